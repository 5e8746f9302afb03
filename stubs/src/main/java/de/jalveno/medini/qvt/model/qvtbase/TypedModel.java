/*
 * Stand-in for the transformation engine's QVT model (not served by any registry): only what the project
 * calls. Nodes are contained in each other as the text nests.
 */
package de.jalveno.medini.qvt.model.qvtbase;

import org.oslo.ocl20.semantics.SemanticsVisitable;

/** A model parameter "id : Metamodel" of a transformation. */
public class TypedModel extends SemanticsVisitable {

	private final String name, metamodel;

	public TypedModel(String name, String metamodel) {
		this.name = name;
		this.metamodel = metamodel;
	}

	public String getName() {
		return name;
	}

	public String getMetamodel() {
		return metamodel;
	}

	@Override
	public String toString() {
		return name + " : " + metamodel;
	}
}
