/*
 * Stand-in for the OCL library (not served by any registry): a declared variable and its type.
 */
package org.oslo.ocl20.semantics.model.expressions;

import org.oslo.ocl20.semantics.SemanticsVisitable;
import org.oslo.ocl20.semantics.bridge.Classifier;

public class VariableDeclaration extends SemanticsVisitable {

	private final String name;

	private final Classifier type;

	public VariableDeclaration(String name, Classifier type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public Classifier getType() {
		return type;
	}

	@Override
	public String toString() {
		return name + " : " + type.getName();
	}
}
