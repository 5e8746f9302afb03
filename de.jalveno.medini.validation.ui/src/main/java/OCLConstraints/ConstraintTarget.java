package OCLConstraints;

import org.eclipse.emf.ecore.EObject;

/**
 * A class a constraint applies to, as the OCL context string names it.
 */
public interface ConstraintTarget extends EObject {

	String getClass_();

	void setClass(String value);
}
