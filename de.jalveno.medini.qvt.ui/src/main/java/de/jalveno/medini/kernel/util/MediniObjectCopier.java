package de.jalveno.medini.kernel.util;

import de.jalveno.medini.kernel.KernelPackage;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Extension of an EMF Copier that excludes the MediniIdentifier attribute from the copy.
 */
public class MediniObjectCopier extends EcoreUtil.Copier {
	
	private static final long	serialVersionUID	= -2698238400324919135L;

	/**
	 * Creates a copy of the given attribute in the given eObject. 
	 * @param eAttribute The original attribute.
	 * @param source The original Object.
	 * @param target The copy.
	 */
	@Override
	protected void copyAttribute(EAttribute eAttribute, EObject source, EObject target) {
		// The check is by identity against the feature literal, so the copy keeps its identifier
		// unset rather than sharing the source's.
		if(eAttribute == KernelPackage.Literals.MEDINI_OBJECT__MEDINI_IDENTIFIER) {
			//ignore identifiers
			return;
		}
		super.copyAttribute(eAttribute, source, target);
	}

}
