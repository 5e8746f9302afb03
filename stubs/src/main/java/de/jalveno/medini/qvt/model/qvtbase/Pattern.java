/*
 * Stand-in for the transformation engine's QVT model (not served by any registry): only what the project
 * calls. Nodes are contained in each other as the text nests.
 */
package de.jalveno.medini.qvt.model.qvtbase;

import org.oslo.ocl20.semantics.SemanticsVisitable;

/** A pattern: the template of a domain, or the clauses of a when or where block. */
public class Pattern extends SemanticsVisitable {

	private final String kind;

	public Pattern(String kind) {
		this.kind = kind;
	}

	@Override
	public String toString() {
		return kind;
	}
}
