/*
 * Pairs a name from a frame or a feature with its QVTValue. The variable is read-only: both
 * setValue methods do nothing, supportsValueModification and both verifyValue methods return
 * false, and hasValueChanged is always false.
 */
package de.jalveno.medini.qvt.debug.core.model;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;

/**
 * A named value of a suspended transformation: a template variable, or a feature of a model object.
 */
public class QVTVariable extends DebugElement implements IVariable {

	private final String name;

	private final QVTValue value;

	public QVTVariable(String name, QVTValue value) {
		// The variable takes its debug target from the value, so both belong to the same target.
		super(value.getDebugTarget());
		this.name = name;
		this.value = value;
	}

	public String getModelIdentifier() {
		return QVTDebugTarget.MODEL_ID;
	}

	public IValue getValue() {
		return value;
	}

	public String getName() {
		return name;
	}

	public String getReferenceTypeName() {
		// The type shown is the value's: the class of a model object, or the Java type otherwise.
		return value.getReferenceTypeName();
	}

	public boolean hasValueChanged() {
		return false;
	}

	public void setValue(String expression) throws DebugException {
	}

	public void setValue(IValue newValue) throws DebugException {
	}

	public boolean supportsValueModification() {
		return false;
	}

	public boolean verifyValue(String expression) {
		return false;
	}

	public boolean verifyValue(IValue newValue) {
		return false;
	}
}
