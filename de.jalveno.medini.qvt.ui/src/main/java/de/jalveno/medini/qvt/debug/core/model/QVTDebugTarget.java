/*
 * Acts as the session listener of a debugged run. The engine reports suspended(frame) and
 * terminated() here; the target passes each to its single QVTThread and then fires its own event.
 * The UI's resume, terminate and capability queries are delegated to that thread, so all execution
 * state lives there and the target only keeps the terminated flag. Breakpoints, suspend requests,
 * disconnecting and memory access are not offered.
 */
package de.jalveno.medini.qvt.debug.core.model;

import de.jalveno.medini.qvt.execution.debug.QVTDebugSession;
import de.jalveno.medini.qvt.execution.debug.stackframe.QVTFrame;

import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IThread;

/**
 * The debug target of a QVT launch: one thread, the transformation, which suspends before each top relation.
 */
public class QVTDebugTarget extends DebugElement implements IDebugTarget, QVTDebugSession.Listener {

	/** the identifier of the QVT debug model */
	public static final String MODEL_ID = "qvt.debugModel";

	private final ILaunch launch;

	private final IProcess process;

	private final QVTThread thread;

	/**
	 * Set by terminated(); from then on getThreads is empty and hasThreads is false.
	 */
	private boolean terminated;

	public QVTDebugTarget(ILaunch launch, IProcess process) {
		// There is no parent target to pass; getDebugTarget returns this object instead.
		super(null);
		this.launch = launch;
		this.process = process;
		thread = new QVTThread(this);
		// The creation event is fired only after the thread exists, so views that query getThreads
		// on it find the thread.
		fireCreationEvent();
	}

	public void setSession(QVTDebugSession session) {
		thread.setSession(session);
	}

	public void suspended(QVTFrame frame) {
		// The thread stores the frame before the suspend event goes out, so views that ask for
		// stack frames on that event find it.
		thread.suspended(frame);
		fireSuspendEvent(DebugEvent.BREAKPOINT);
	}

	public void terminated() {
		terminated = true;
		// The thread fires its own terminate event before the target fires its event.
		thread.terminated();
		fireTerminateEvent();
	}

	@Override
	public IDebugTarget getDebugTarget() {
		return this;
	}

	@Override
	public ILaunch getLaunch() {
		return launch;
	}

	public String getModelIdentifier() {
		return MODEL_ID;
	}

	public IProcess getProcess() {
		return process;
	}

	public IThread[] getThreads() {
		return terminated ? new IThread[0] : new IThread[] {thread};
	}

	public boolean hasThreads() {
		return !terminated;
	}

	public String getName() {
		return process.getLabel();
	}

	public boolean supportsBreakpoint(IBreakpoint breakpoint) {
		// Every suspension comes from the engine before a top relation, never from a breakpoint.
		return false;
	}

	public boolean canTerminate() {
		return thread.canTerminate();
	}

	public boolean isTerminated() {
		return terminated;
	}

	public void terminate() throws DebugException {
		thread.terminate();
	}

	public boolean canResume() {
		return thread.canResume();
	}

	public boolean canSuspend() {
		// The UI cannot pause at will; execution stops only at the engine's own suspension points.
		return false;
	}

	public boolean isSuspended() {
		return thread.isSuspended();
	}

	public void resume() throws DebugException {
		thread.resume();
	}

	public void suspend() {
	}

	public void breakpointAdded(IBreakpoint breakpoint) {
	}

	public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {
	}

	public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {
	}

	public boolean canDisconnect() {
		return false;
	}

	public void disconnect() {
	}

	public boolean isDisconnected() {
		return false;
	}

	public boolean supportsStorageRetrieval() {
		return false;
	}

	public IMemoryBlock getMemoryBlock(long startAddress, long length) {
		return null;
	}
}
