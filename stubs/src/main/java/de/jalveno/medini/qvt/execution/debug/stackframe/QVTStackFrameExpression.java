/*
 * Part of the stand-in for the QVT relations engine's debug protocol (the engine is not served by any
 * registry): only what the project calls.
 */
package de.jalveno.medini.qvt.execution.debug.stackframe;

/** An expression, "variable" or "variable.feature", to evaluate in a frame. */
public class QVTStackFrameExpression {

	private final String expression;

	private final QVTFrame frame;

	public QVTStackFrameExpression(String expression, QVTFrame frame) {
		this.expression = expression;
		this.frame = frame;
	}

	public String getExpression() {
		return expression;
	}

	public QVTFrame getFrame() {
		return frame;
	}
}
