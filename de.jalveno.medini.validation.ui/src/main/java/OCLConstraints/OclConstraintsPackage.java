package OCLConstraints;

import OCLConstraints.impl.OclConstraintsPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * The model of OCL constraints: a Constraint, a MediniObject whose identifier is the constraint's id, with
 * its expression, severity, description, message, mode and target classes.
 */
public interface OclConstraintsPackage extends EPackage {

	String eNAME = "OCLConstraints";

	String eNS_URI = "http:///OCLConstraints.ecore";

	String eNS_PREFIX = "OCLConstraints";

	OclConstraintsPackage eINSTANCE = OclConstraintsPackageImpl.init();

	OclConstraintsFactory getOclConstraintsFactory();

	EClass getConstraint();

	EReference getConstraint_Target();

	EAttribute getConstraint_ConstraintExpression();

	EAttribute getConstraint_Severity();

	EAttribute getConstraint_Description();

	EAttribute getConstraint_Message();

	EAttribute getConstraint_Mode();

	EClass getConstraintTarget();

	EAttribute getConstraintTarget_Class();
}
