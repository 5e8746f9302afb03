/*
 * Stand-in for the OCL library's QVT syntax tree (not served by any registry): a transformation header.
 */
package org.oslo.ocl20.syntax.ast.qvt;

import java.util.ArrayList;
import java.util.List;

public class TransformationAS {

	private final List<ModelDeclarationAS> modelDeclarations = new ArrayList<ModelDeclarationAS>();

	public List<ModelDeclarationAS> getModelDeclarations() {
		return modelDeclarations;
	}
}
