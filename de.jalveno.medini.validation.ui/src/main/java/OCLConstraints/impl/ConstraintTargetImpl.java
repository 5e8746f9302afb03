/*
 * Stores a target's class name as a setting of a dynamic object, through the single class
 * attribute of the ConstraintTarget EClass.
 */
package OCLConstraints.impl;

import OCLConstraints.ConstraintTarget;
import OCLConstraints.OclConstraintsPackage;

import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * A target class of a constraint.
 */
public class ConstraintTargetImpl extends DynamicEObjectImpl implements ConstraintTarget {

	protected ConstraintTargetImpl() {
		// Giving the EClass here lets eGet and eSet find that attribute.
		super(OclConstraintsPackage.eINSTANCE.getConstraintTarget());
	}

	public String getClass_() {
		return (String) eGet(OclConstraintsPackage.eINSTANCE.getConstraintTarget_Class());
	}

	public void setClass(String value) {
		eSet(OclConstraintsPackage.eINSTANCE.getConstraintTarget_Class(), value);
	}
}
