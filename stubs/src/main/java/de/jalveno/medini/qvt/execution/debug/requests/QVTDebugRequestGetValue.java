/*
 * Part of the stand-in for the QVT relations engine's debug protocol (the engine is not served by any
 * registry): only what the project calls.
 */
package de.jalveno.medini.qvt.execution.debug.requests;

import de.jalveno.medini.qvt.execution.debug.stackframe.QVTStackFrameExpression;

/** Asks for the value of an expression in a frame. */
public class QVTDebugRequestGetValue extends QVTDebugRequest {

	private final QVTStackFrameExpression expression;

	public QVTDebugRequestGetValue(QVTStackFrameExpression expression) {
		super("getValue");
		this.expression = expression;
	}

	public QVTStackFrameExpression getExpression() {
		return expression;
	}
}
