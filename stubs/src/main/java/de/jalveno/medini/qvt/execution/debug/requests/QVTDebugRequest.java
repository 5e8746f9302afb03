/*
 * Part of the stand-in for the QVT relations engine's debug protocol (the engine is not served by any
 * registry): only what the project calls.
 */
package de.jalveno.medini.qvt.execution.debug.requests;

/** A request from the debugger to the suspended engine: resume, step to the next relation, or terminate. */
public class QVTDebugRequest {

	public static final QVTDebugRequest RESUME = new QVTDebugRequest("resume"), STEP = new QVTDebugRequest("step"),
			TERMINATE = new QVTDebugRequest("terminate");

	private final String kind;

	protected QVTDebugRequest(String kind) {
		this.kind = kind;
	}

	@Override
	public String toString() {
		return kind;
	}
}
