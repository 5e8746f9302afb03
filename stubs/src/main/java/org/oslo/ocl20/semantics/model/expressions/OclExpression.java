/*
 * Stand-in for the OCL library (not served by any registry): an analysed expression, such as a
 * navigation "self.name", with the type it evaluates to (null where unknown).
 */
package org.oslo.ocl20.semantics.model.expressions;

import org.oslo.ocl20.semantics.SemanticsVisitable;
import org.oslo.ocl20.semantics.bridge.Classifier;

public class OclExpression extends SemanticsVisitable {

	private final String text;

	private final Classifier type;

	public OclExpression(String text, Classifier type) {
		this.text = text;
		this.type = type;
	}

	public String getText() {
		return text;
	}

	public Classifier getType() {
		return type;
	}

	@Override
	public String toString() {
		return text;
	}
}
