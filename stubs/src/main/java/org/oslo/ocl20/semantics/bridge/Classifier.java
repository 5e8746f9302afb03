/*
 * Stand-in for the OCL library (not served by any registry): a type, either a metamodel class or a
 * primitive type known by name.
 */
package org.oslo.ocl20.semantics.bridge;

import org.eclipse.emf.ecore.EClass;

public class Classifier {

	private final String name;

	private final EClass eClass;

	public Classifier(EClass eClass) {
		this(eClass.getName(), eClass);
	}

	public Classifier(String name, EClass eClass) {
		this.name = name;
		this.eClass = eClass;
	}

	public String getName() {
		return name;
	}

	/** @return the metamodel class, null for a primitive type */
	public EClass getEClass() {
		return eClass;
	}
}
