/*
 * Implements a constraint by reading and writing each feature beyond the inherited identifier
 * through eGet and eSet on the package's feature objects instead of Java fields. The constructor
 * sets the EClass first, so every accessor resolves its feature on that class.
 */
package OCLConstraints.impl;

import OCLConstraints.Constraint;
import OCLConstraints.ConstraintMode;
import OCLConstraints.ConstraintSeverity;
import OCLConstraints.ConstraintTarget;
import OCLConstraints.OclConstraintsPackage;

import de.jalveno.medini.kernel.impl.MediniObjectImpl;

import org.eclipse.emf.common.util.EList;

/**
 * A constraint; the features beyond the identifier are kept as the model's dynamic settings.
 */
public class ConstraintImpl extends MediniObjectImpl implements Constraint {

	/**
	 * Reading eINSTANCE builds and registers the package on first use.
	 */
	private static final OclConstraintsPackage PACKAGE = OclConstraintsPackage.eINSTANCE;

	protected ConstraintImpl() {
		// This must run before any eGet or eSet, or the features would not belong to this object's
		// class.
		eSetClass(PACKAGE.getConstraint());
	}

	@SuppressWarnings("unchecked")
	public EList<ConstraintTarget> getTarget() {
		// The target reference is a many-valued containment, so this returns the object's own
		// list, and adding a target to it makes this constraint its container.
		return (EList<ConstraintTarget>) eGet(PACKAGE.getConstraint_Target());
	}

	public String getConstraintExpression() {
		return (String) eGet(PACKAGE.getConstraint_ConstraintExpression());
	}

	public void setConstraintExpression(String value) {
		eSet(PACKAGE.getConstraint_ConstraintExpression(), value);
	}

	public ConstraintSeverity getSeverity() {
		return (ConstraintSeverity) eGet(PACKAGE.getConstraint_Severity());
	}

	public void setSeverity(ConstraintSeverity value) {
		eSet(PACKAGE.getConstraint_Severity(), value);
	}

	public String getDescription() {
		return (String) eGet(PACKAGE.getConstraint_Description());
	}

	public void setDescription(String value) {
		eSet(PACKAGE.getConstraint_Description(), value);
	}

	public String getMessage() {
		return (String) eGet(PACKAGE.getConstraint_Message());
	}

	public void setMessage(String value) {
		eSet(PACKAGE.getConstraint_Message(), value);
	}

	public ConstraintMode getMode() {
		return (ConstraintMode) eGet(PACKAGE.getConstraint_Mode());
	}

	public void setMode(ConstraintMode value) {
		eSet(PACKAGE.getConstraint_Mode(), value);
	}
}
