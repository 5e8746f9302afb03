package de.jalveno.medini.validation.parser;

import org.eclipse.emf.ecore.EClass;

/**
 * OCL constraints on model classes.
 */
public class MediniOCLModelConstraint {

	private MediniOCLModelConstraint() {
	}

	/**
	 * @return the class as an OCL context names it, "package::Class"; "" for no class
	 */
	public static String getContextString(EClass context) {
		if (context == null) {
			return "";
		}
		return context.getEPackage() == null ? context.getName() : context.getEPackage().getName() + "::" + context.getName();
	}
}
