/*
 * Creates constraints and constraint targets for the constraint model.
 */
package OCLConstraints;

import org.eclipse.emf.ecore.EFactory;

public interface OclConstraintsFactory extends EFactory {

	Constraint createConstraint();

	ConstraintTarget createConstraintTarget();
}
