/*
 * Part of the stand-in for the QVT relations engine's debug protocol (the engine is not served by any
 * registry): only what the project calls.
 */
package de.jalveno.medini.qvt.execution.debug.replies;

/** A request the engine could not answer, and why. */
public class QVTDebugReplyFailure extends QVTDebugReply {

	private final String message;

	public QVTDebugReplyFailure(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
