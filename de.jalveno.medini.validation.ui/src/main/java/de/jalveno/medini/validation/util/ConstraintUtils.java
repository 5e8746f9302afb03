package de.jalveno.medini.validation.util;

import OCLConstraints.Constraint;

import de.jalveno.medini.validation.parser.MediniOCLModelConstraint;

import java.util.List;

import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.validation.model.Category;
import org.eclipse.emf.validation.service.IConstraintDescriptor;

/**
 * Looks up the classes and constraints that constraint dialogs name.
 */
public class ConstraintUtils {

	private ConstraintUtils() {
	}

	/**
	 * @return the class of the registered packages with these namespace URIs that the context string names, null if
	 *         none
	 */
	public static EClass findClass(String contextString, List<String> nsUris) {
		for (String nsUri : nsUris) {
			EPackage ePackage = EPackage.Registry.INSTANCE.getEPackage(nsUri);
			if (ePackage == null) {
				continue;
			}
			for (TreeIterator<EObject> contents = ePackage.eAllContents(); contents.hasNext();) {
				EObject content = contents.next();
				if (content instanceof EClass && MediniOCLModelConstraint.getContextString((EClass) content).equals(contextString)) {
					return (EClass) content;
				}
			}
		}
		return null;
	}

	/**
	 * @return the constraint with that id in the scope's model, or the descriptor of that id in the category; null if
	 *         there is none
	 */
	public static Object findConstraint(EObject scope, Category category, String id) {
		if (scope != null) {
			if (scope instanceof Constraint && id.equals(((Constraint) scope).getMediniIdentifier())) {
				return scope;
			}
			// the scope's model: its resource, or the objects under it when it is in none
			TreeIterator<?> all = scope.eResource() != null ? scope.eResource().getAllContents() : scope.eAllContents();
			for (TreeIterator<?> contents = all; contents.hasNext();) {
				Object content = contents.next();
				if (content instanceof Constraint && id.equals(((Constraint) content).getMediniIdentifier())) {
					return content;
				}
			}
		}
		if (category != null) {
			for (Object descriptor : category.getConstraints()) {
				if (id.equals(((IConstraintDescriptor) descriptor).getId())) {
					return descriptor;
				}
			}
		}
		return null;
	}
}
