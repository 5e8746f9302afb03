package OCLConstraints;

import de.jalveno.medini.kernel.MediniObject;

import org.eclipse.emf.common.util.EList;

/**
 * An OCL invariant on the target classes; its medini identifier is the constraint's id.
 */
public interface Constraint extends MediniObject {

	EList<ConstraintTarget> getTarget();

	String getConstraintExpression();

	void setConstraintExpression(String value);

	ConstraintSeverity getSeverity();

	void setSeverity(ConstraintSeverity value);

	String getDescription();

	void setDescription(String value);

	String getMessage();

	void setMessage(String value);

	ConstraintMode getMode();

	void setMode(ConstraintMode value);
}
