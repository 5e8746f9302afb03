/*
 * Stand-in for the transformation engine's QVT model (not served by any registry): only what the project
 * calls. Nodes are contained in each other as the text nests.
 */
package de.jalveno.medini.qvt.model.qvttemplate;

import java.util.LinkedHashMap;
import java.util.Map;

import org.oslo.ocl20.semantics.SemanticsVisitable;
import org.oslo.ocl20.semantics.model.expressions.VariableDeclaration;

/** An object template "var : Type { feature = value, ... }". */
public class ObjectTemplateExp extends SemanticsVisitable {

	private final VariableDeclaration bindsTo;

	private final Map<String, String> properties = new LinkedHashMap<String, String>();

	public ObjectTemplateExp(VariableDeclaration bindsTo) {
		this.bindsTo = bindsTo;
	}

	public VariableDeclaration getBindsTo() {
		return bindsTo;
	}

	/** @return the property templates, feature name to the value's text */
	public Map<String, String> getProperties() {
		return properties;
	}

	@Override
	public String toString() {
		return bindsTo.toString();
	}
}
