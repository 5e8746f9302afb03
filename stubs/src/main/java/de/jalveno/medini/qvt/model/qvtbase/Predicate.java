/*
 * Stand-in for the transformation engine's QVT model (not served by any registry): only what the project
 * calls. Nodes are contained in each other as the text nests.
 */
package de.jalveno.medini.qvt.model.qvtbase;

import org.oslo.ocl20.semantics.SemanticsVisitable;

/** One clause of a when or where block, kept as its text. */
public class Predicate extends SemanticsVisitable {

	private final String text;

	public Predicate(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	@Override
	public String toString() {
		return text;
	}
}
