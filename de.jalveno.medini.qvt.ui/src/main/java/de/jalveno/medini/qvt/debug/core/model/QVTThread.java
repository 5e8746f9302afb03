/*
 * Keeps the state of the only thread of a debugged transformation. The target calls suspended with
 * the engine's frame and terminated at the end; the frame field is null while running, which
 * drives isSuspended, canResume and the stack frames. resume and stepOver go through command,
 * which sends a request to the engine through the session. queueRunnable hands work to a single
 * daemon executor that terminated shuts down.
 */
package de.jalveno.medini.qvt.debug.core.model;

import de.jalveno.medini.qvt.execution.debug.QVTDebugSession;
import de.jalveno.medini.qvt.execution.debug.replies.QVTDebugReply;
import de.jalveno.medini.qvt.execution.debug.replies.QVTDebugReplyFailure;
import de.jalveno.medini.qvt.execution.debug.requests.QVTDebugRequest;
import de.jalveno.medini.qvt.execution.debug.stackframe.QVTFrame;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;

/**
 * The thread of a debugged transformation; requests to the engine go through it, runnables run on its
 * request queue.
 */
public class QVTThread extends DebugElement implements IThread {

	/**
	 * A single worker runs queued runnables one at a time in the order given; as a daemon it does
	 * not keep the VM alive.
	 */
	private final ExecutorService requests = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "QVT debug requests");
		thread.setDaemon(true);
		return thread;
	});

	/**
	 * Set once by the target before the process starts; sendRequest refuses to send while it is
	 * null.
	 */
	private QVTDebugSession session;

	/**
	 * Written from the engine's side and read by UI threads, hence volatile; null means running.
	 */
	private volatile QVTStackFrame frame;

	private volatile boolean terminated;

	public QVTThread(QVTDebugTarget target) {
		super(target);
	}

	void setSession(QVTDebugSession session) {
		this.session = session;
	}

	void suspended(QVTFrame at) {
		// No event is fired here; the target fires the suspend event after this call.
		frame = new QVTStackFrame(this, at);
	}

	void terminated() {
		frame = null;
		terminated = true;
		// After shutdown, runnables already queued still run, but queueRunnable then throws
		// RejectedExecutionException.
		requests.shutdown();
		fireTerminateEvent();
	}

	public String getModelIdentifier() {
		return QVTDebugTarget.MODEL_ID;
	}

	/** runs the runnable on the thread's request queue */
	public void queueRunnable(Runnable runnable) {
		requests.execute(runnable);
	}

	/** @return the engine's reply to the request */
	public QVTDebugReply sendRequest(QVTDebugRequest request) throws DebugException {
		// Rejects requests once the run has ended or when no session was set, rather than sending
		// them.
		if (terminated || session == null) {
			throw new DebugException(new Status(IStatus.ERROR, "de.jalveno.medini.qvt.ui", DebugException.TARGET_REQUEST_FAILED,
					"The transformation has ended", null));
		}
		return session.send(request);
	}

	/** the frame is let go before the engine goes on, since it may suspend again at once */
	private void command(QVTDebugRequest request, int detail) throws DebugException {
		QVTStackFrame current = frame;
		frame = null;
		fireResumeEvent(detail);
		QVTDebugReply reply = sendRequest(request);
		if (reply instanceof QVTDebugReplyFailure) {
			// On a failed reply the old frame is restored and a suspend event fired, so the UI
			// shows the thread suspended again before the error is raised.
			frame = current;
			fireSuspendEvent(DebugEvent.CLIENT_REQUEST);
			throw new DebugException(new Status(IStatus.ERROR, "de.jalveno.medini.qvt.ui", DebugException.TARGET_REQUEST_FAILED,
					((QVTDebugReplyFailure) reply).getMessage(), null));
		}
	}

	public IStackFrame[] getStackFrames() {
		// The volatile field is read once, so a concurrent change cannot make the null check and
		// the returned frame disagree.
		QVTStackFrame top = frame;
		return top == null ? new IStackFrame[0] : new IStackFrame[] {top};
	}

	public boolean hasStackFrames() {
		return frame != null;
	}

	public int getPriority() {
		return 0;
	}

	public IStackFrame getTopStackFrame() {
		return frame;
	}

	public String getName() {
		QVTStackFrame top = frame;
		// Suspended before relation "R" this gives "Transformation (suspended before R)", while
		// running just "Transformation".
		return "Transformation" + (top == null ? "" : " (suspended before " + top.getFrame().getRelation() + ")");
	}

	public IBreakpoint[] getBreakpoints() {
		return new IBreakpoint[0];
	}

	public boolean canResume() {
		return isSuspended();
	}

	public boolean canSuspend() {
		return false;
	}

	public boolean isSuspended() {
		return frame != null;
	}

	public void resume() throws DebugException {
		command(QVTDebugRequest.RESUME, DebugEvent.CLIENT_REQUEST);
	}

	public void suspend() {
	}

	public boolean canStepInto() {
		return false;
	}

	public boolean canStepOver() {
		return isSuspended();
	}

	public boolean canStepReturn() {
		return false;
	}

	public boolean isStepping() {
		return false;
	}

	public void stepInto() {
	}

	/** runs the relation and suspends before the next one */
	public void stepOver() throws DebugException {
		command(QVTDebugRequest.STEP, DebugEvent.STEP_OVER);
	}

	public void stepReturn() {
	}

	public boolean canTerminate() {
		return !terminated;
	}

	public boolean isTerminated() {
		return terminated;
	}

	public void terminate() throws DebugException {
		// Only asks the engine to stop; the thread counts as terminated once the engine reports
		// terminated through the target.
		sendRequest(QVTDebugRequest.TERMINATE);
	}
}
