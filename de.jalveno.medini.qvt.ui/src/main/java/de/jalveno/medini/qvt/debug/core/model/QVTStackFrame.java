/*
 * Shows one suspension of a debugged transformation to the debug UI. QVTThread builds a frame when
 * the engine suspends and drops it on resume; this object reads the relation, line and variables
 * from the engine's QVTFrame. Variables are rebuilt as new QVTVariable and QVTValue objects on
 * each getVariables call. Step, resume and terminate are passed to the owning thread, and step
 * over is the only step offered.
 */
package de.jalveno.medini.qvt.debug.core.model;

import de.jalveno.medini.qvt.execution.debug.stackframe.QVTFrame;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IRegisterGroup;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IVariable;

/**
 * Where a debugged transformation is suspended: before a top relation, with its template variables.
 */
public class QVTStackFrame extends DebugElement implements IStackFrame {

	private final QVTThread thread;

	private final QVTFrame frame;

	public QVTStackFrame(QVTThread thread, QVTFrame frame) {
		// The frame belongs to the same debug target as its thread.
		super(thread.getDebugTarget());
		this.thread = thread;
		this.frame = frame;
	}

	/** @return the engine's frame */
	public QVTFrame getFrame() {
		return frame;
	}

	public String getModelIdentifier() {
		return QVTDebugTarget.MODEL_ID;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getAdapter(Class<T> adapter) {
		if (adapter == QVTStackFrame.class) {
			return (T) this;
		}
		return super.getAdapter(adapter);
	}

	public IThread getThread() {
		return thread;
	}

	public IVariable[] getVariables() {
		List<IVariable> variables = new ArrayList<IVariable>();
		for (Map.Entry<String, Object> variable : frame.getVariables().entrySet()) {
			// The cast holds because the thread, and so this frame, was created with a
			// QVTDebugTarget; each call makes new wrappers in the order of the map's entries.
			variables.add(new QVTVariable(variable.getKey(), new QVTValue((QVTDebugTarget) getDebugTarget(), variable.getValue(), frame)));
		}
		return variables.toArray(new IVariable[variables.size()]);
	}

	public boolean hasVariables() {
		return !frame.getVariables().isEmpty();
	}

	public int getLineNumber() {
		return frame.getLine();
	}

	public int getCharStart() {
		// -1 for start and end gives no character range, so an editor marks the whole line from
		// getLineNumber.
		return -1;
	}

	public int getCharEnd() {
		return -1;
	}

	public String getName() {
		return "relation " + frame.getRelation() + " (line " + frame.getLine() + ")";
	}

	public IRegisterGroup[] getRegisterGroups() {
		return new IRegisterGroup[0];
	}

	public boolean hasRegisterGroups() {
		return false;
	}

	public boolean canStepInto() {
		return false;
	}

	public boolean canStepOver() {
		// Step over runs one whole top relation; stepping into or out of one is not offered.
		return thread.canStepOver();
	}

	public boolean canStepReturn() {
		return false;
	}

	public boolean isStepping() {
		return false;
	}

	public void stepInto() {
	}

	public void stepOver() throws DebugException {
		thread.stepOver();
	}

	public void stepReturn() {
	}

	public boolean canResume() {
		return thread.canResume();
	}

	public boolean canSuspend() {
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

	public boolean canTerminate() {
		return thread.canTerminate();
	}

	public boolean isTerminated() {
		return thread.isTerminated();
	}

	public void terminate() throws DebugException {
		thread.terminate();
	}
}
