/*
 * Part of the stand-in for the QVT relations engine's debug protocol (the engine is not served by any
 * registry): only what the project calls.
 */
package de.jalveno.medini.qvt.execution.debug.replies;

/** The value of an expression. */
public class QVTDebugReplyGetValue extends QVTDebugReply {

	private final Object value;

	public QVTDebugReplyGetValue(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}
}
