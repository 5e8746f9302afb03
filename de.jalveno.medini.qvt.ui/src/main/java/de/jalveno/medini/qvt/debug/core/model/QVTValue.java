/*
 * Wraps one value seen in a suspended transformation for the debug views. Model objects are shown
 * by class name and "name" feature, and each structural feature becomes a child variable whose
 * value is wrapped again only when getVariables is called, so object graphs expand step by step.
 * Any other value is shown with String.valueOf and has no children.
 */
package de.jalveno.medini.qvt.debug.core.model;

import de.jalveno.medini.qvt.execution.debug.stackframe.QVTFrame;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * A value in a suspended transformation; a model object's features are its variables.
 */
public class QVTValue extends DebugElement implements IValue {

	private final Object value;

	private final QVTFrame frame;

	public QVTValue(QVTDebugTarget target, Object value, QVTFrame frame) {
		super(target);
		this.value = value;
		this.frame = frame;
	}

	public String getModelIdentifier() {
		return QVTDebugTarget.MODEL_ID;
	}

	public String getReferenceTypeName() {
		if (value instanceof EObject) {
			return ((EObject) value).eClass().getName();
		}
		// Non-model values show their Java class name, and null shows "null".
		return value == null ? "null" : value.getClass().getSimpleName();
	}

	public String getValueString() {
		if (value instanceof EObject) {
			EObject object = (EObject) value;
			// The "name" feature is looked up by name; with none the text is only the class name,
			// and a name without a value gives e.g. "Rule null".
			EStructuralFeature name = object.eClass().getEStructuralFeature("name");
			return object.eClass().getName() + (name != null ? " " + object.eGet(name) : "");
		}
		return String.valueOf(value);
	}

	public boolean isAllocated() {
		return true;
	}

	public IVariable[] getVariables() {
		List<IVariable> variables = new ArrayList<IVariable>();
		if (value instanceof EObject) {
			EObject object = (EObject) value;
			// Every feature, references included, becomes a child; a many-valued feature's list is
			// not a model object, so it shows as text with no children.
			for (EStructuralFeature feature : object.eClass().getEAllStructuralFeatures()) {
				variables.add(new QVTVariable(feature.getName(), new QVTValue((QVTDebugTarget) getDebugTarget(), object.eGet(feature), frame)));
			}
		}
		return variables.toArray(new IVariable[variables.size()]);
	}

	public boolean hasVariables() {
		return value instanceof EObject;
	}
}
