/*
 * Stand-in for the OCL library's QVT syntax tree (not served by any registry): "id : Metamodel" in a
 * transformation header.
 */
package org.oslo.ocl20.syntax.ast.qvt;

public class ModelDeclarationAS {

	private final String modelId, metamodel;

	public ModelDeclarationAS(String modelId, String metamodel) {
		this.modelId = modelId;
		this.metamodel = metamodel;
	}

	public String getModelId() {
		return modelId;
	}

	public String getMetamodel() {
		return metamodel;
	}
}
