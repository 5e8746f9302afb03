/*
 * Part of the stand-in for the QVT relations engine's debug protocol (the engine is not served by any
 * registry): only what the project calls.
 */
package de.jalveno.medini.qvt.execution.debug;

import de.jalveno.medini.qvt.execution.debug.replies.QVTDebugReply;
import de.jalveno.medini.qvt.execution.debug.replies.QVTDebugReplyFailure;
import de.jalveno.medini.qvt.execution.debug.replies.QVTDebugReplyGetValue;
import de.jalveno.medini.qvt.execution.debug.requests.QVTDebugRequest;
import de.jalveno.medini.qvt.execution.debug.requests.QVTDebugRequestGetValue;
import de.jalveno.medini.qvt.execution.debug.stackframe.QVTFrame;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Between a debugged engine and its debugger: the engine suspends in a frame and waits; the debugger sends
 * requests and gets the engine's replies.
 */
public class QVTDebugSession {

	/** told when the engine suspends and when it ends */
	public interface Listener {
		void suspended(QVTFrame frame);

		void terminated();
	}

	private final Listener listener;

	private QVTFrame frame;

	private QVTDebugRequest command;

	private boolean stepping = true, terminated;

	public QVTDebugSession(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Called by the engine before a top relation: suspends there when stepping, until resumed.
	 *
	 * @return false when the debugger asked to terminate
	 */
	public synchronized boolean suspend(QVTFrame at) throws InterruptedException {
		if (terminated) {
			return false;
		}
		if (!stepping) {
			return true;
		}
		frame = at;
		command = null;
		listener.suspended(at);
		while (command == null) {
			wait();
		}
		frame = null;
		stepping = command == QVTDebugRequest.STEP;
		terminated = command == QVTDebugRequest.TERMINATE;
		return !terminated;
	}

	/** called by the engine when it ends */
	public synchronized void end() {
		terminated = true;
		listener.terminated();
		notifyAll();
	}

	/** @return the engine's reply; a failure when it is not suspended or cannot answer */
	public synchronized QVTDebugReply send(QVTDebugRequest request) {
		if (request instanceof QVTDebugRequestGetValue) {
			return evaluate((QVTDebugRequestGetValue) request);
		}
		if (request == QVTDebugRequest.TERMINATE && frame == null) {
			terminated = true;
			stepping = true;
			return new QVTDebugReply();
		}
		if (frame == null) {
			return new QVTDebugReplyFailure("The transformation is not suspended");
		}
		command = request;
		notifyAll();
		return new QVTDebugReply();
	}

	private QVTDebugReply evaluate(QVTDebugRequestGetValue request) {
		QVTFrame in = request.getExpression().getFrame();
		String[] path = request.getExpression().getExpression().trim().split("\\.");
		if (in == null || !in.getVariables().containsKey(path[0])) {
			return new QVTDebugReplyFailure("Unknown variable " + path[0]);
		}
		Object value = in.getVariables().get(path[0]);
		for (int i = 1; i < path.length; i++) {
			EStructuralFeature feature = value instanceof EObject ? ((EObject) value).eClass().getEStructuralFeature(path[i]) : null;
			if (feature == null) {
				return new QVTDebugReplyFailure("Unknown feature " + path[i] + " of " + (value instanceof EObject ? ((EObject) value).eClass().getName() : String.valueOf(value)));
			}
			value = ((EObject) value).eGet(feature);
		}
		return new QVTDebugReplyGetValue(value);
	}
}
