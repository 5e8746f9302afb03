/*
 * Stand-in for the OCL library's QVT syntax tree (not served by any registry): the transformation
 * headers of a parsed QVT file.
 */
package org.oslo.ocl20.syntax.ast.qvt;

import java.util.ArrayList;
import java.util.List;

public class TopLevelAS {

	private final List<TransformationAS> transformations = new ArrayList<TransformationAS>();

	public List<TransformationAS> getTransformations() {
		return transformations;
	}
}
