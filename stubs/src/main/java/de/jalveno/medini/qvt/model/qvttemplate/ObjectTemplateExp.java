/*
 * Stand-in for the transformation engine's QVT model (not served by any registry): only what the project
 * calls. Nodes are contained in each other as the text nests.
 */
package de.jalveno.medini.qvt.model.qvttemplate;

import org.oslo.ocl20.semantics.SemanticsVisitable;
import org.oslo.ocl20.semantics.model.expressions.VariableDeclaration;

/** An object template "var : Type { feature = value, ... }". */
public class ObjectTemplateExp extends SemanticsVisitable {

	private final VariableDeclaration bindsTo;

	public ObjectTemplateExp(VariableDeclaration bindsTo) {
		this.bindsTo = bindsTo;
	}

	public VariableDeclaration getBindsTo() {
		return bindsTo;
	}

	@Override
	public String toString() {
		return bindsTo.toString();
	}
}
