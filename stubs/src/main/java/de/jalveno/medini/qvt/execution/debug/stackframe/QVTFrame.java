/*
 * Part of the stand-in for the QVT relations engine's debug protocol (the engine is not served by any
 * registry): only what the project calls.
 */
package de.jalveno.medini.qvt.execution.debug.stackframe;

import java.util.Map;

/** Where the engine is suspended: before a top relation, its template variables bound to the matched objects. */
public class QVTFrame {

	private final String relation;

	private final int line;

	private final Map<String, Object> variables;

	public QVTFrame(String relation, int line, Map<String, Object> variables) {
		this.relation = relation;
		this.line = line;
		this.variables = variables;
	}

	public String getRelation() {
		return relation;
	}

	public int getLine() {
		return line;
	}

	/** @return the variables by name, in declaration order */
	public Map<String, Object> getVariables() {
		return variables;
	}
}
