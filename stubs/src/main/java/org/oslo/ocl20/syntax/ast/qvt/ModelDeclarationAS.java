/*
 * Stand-in for the OCL library's QVT syntax tree (not served by any registry): "id : Metamodel" in a
 * transformation header.
 */
package org.oslo.ocl20.syntax.ast.qvt;

public class ModelDeclarationAS {

	private final String modelId;

	public ModelDeclarationAS(String modelId) {
		this.modelId = modelId;
	}

	public String getModelId() {
		return modelId;
	}
}
