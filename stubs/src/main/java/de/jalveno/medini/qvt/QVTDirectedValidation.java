/*
 * Stand-in for the QVT relations engine's directed validation (the engine is not served by any registry):
 * the queries the project calls, on the stand-in's QVT model. Returned lists are new and mutable.
 */
package de.jalveno.medini.qvt;

import de.jalveno.emf.qvt.EMFQvtProcessorImpl;
import de.jalveno.medini.qvt.model.qvtbase.TypedModel;
import de.jalveno.medini.qvt.model.qvtrelation.Relation;
import de.jalveno.medini.qvt.model.qvtrelation.RelationDomain;
import de.jalveno.medini.qvt.model.qvttemplate.ObjectTemplateExp;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EObject;
import org.oslo.ocl20.semantics.SemanticsVisitable;
import org.oslo.ocl20.semantics.model.expressions.VariableDeclaration;

public class QVTDirectedValidation {

	private QVTDirectedValidation() {
	}

	/** @return the relation the node is in, null if none */
	public static Relation getRelationOf(SemanticsVisitable node) {
		EObject container = node;
		while (container != null && !(container instanceof Relation)) {
			container = container.eContainer();
		}
		return (Relation) container;
	}

	/** @return the variables of all object templates of the relation, nested ones too */
	public static List<VariableDeclaration> collectAllTemplateVariables(Relation relation, TypedModel unused, EMFQvtProcessorImpl processor) {
		List<VariableDeclaration> result = new ArrayList<VariableDeclaration>();
		for (ObjectTemplateExp template : templates(relation, null, true)) {
			result.add(template.getBindsTo());
		}
		return result;
	}

	/** @return the object templates, nested ones too, of the domains that are not over the direction */
	public static List<ObjectTemplateExp> collectAllObjectTemplatesOfRelationExcludingDirection(Relation relation, TypedModel direction,
			EMFQvtProcessorImpl processor) {
		return templates(relation, direction, false);
	}

	/** @return the variables of the object templates of the domains over the direction */
	public static List<VariableDeclaration> collectAllTemplateVariablesInDirection(Relation relation, TypedModel direction,
			EMFQvtProcessorImpl processor) {
		List<VariableDeclaration> result = new ArrayList<VariableDeclaration>();
		for (ObjectTemplateExp template : templates(relation, direction, true)) {
			result.add(template.getBindsTo());
		}
		return result;
	}

	/** @return the root templates of the domains that are not over the direction */
	public static List<ObjectTemplateExp> collectAllDomainsExcludingDirection(Relation relation, TypedModel direction) {
		return roots(relation, direction, false);
	}

	/** @return the root templates of the domains over the direction */
	public static List<ObjectTemplateExp> collectAllDomainsInDirection(Relation relation, TypedModel direction) {
		return roots(relation, direction, true);
	}

	private static List<ObjectTemplateExp> roots(Relation relation, TypedModel direction, boolean in) {
		List<ObjectTemplateExp> result = new ArrayList<ObjectTemplateExp>();
		for (RelationDomain domain : relation.getDomain()) {
			if (domain.getTemplate() != null && (domain.getTypedModel() == direction) == in) {
				result.add(domain.getTemplate());
			}
		}
		return result;
	}

	/** with no direction, the templates of all domains */
	private static List<ObjectTemplateExp> templates(Relation relation, TypedModel direction, boolean in) {
		List<ObjectTemplateExp> result = new ArrayList<ObjectTemplateExp>();
		for (ObjectTemplateExp root : direction == null ? roots(relation, null, false) : roots(relation, direction, in)) {
			result.add(root);
			for (TreeIterator<EObject> contents = root.eAllContents(); contents.hasNext();) {
				EObject content = contents.next();
				if (content instanceof ObjectTemplateExp) {
					result.add((ObjectTemplateExp) content);
				}
			}
		}
		return result;
	}
}
