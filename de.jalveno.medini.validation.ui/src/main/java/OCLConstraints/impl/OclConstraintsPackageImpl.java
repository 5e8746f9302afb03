/*
 * Builds the constraint metamodel in code once per class loader and registers it. init creates the
 * single instance under a lock, fills it through createContents and then puts it in the global
 * package registry under its namespace URI. createContents makes two enumerations from the Java
 * enums, ConstraintTarget with a string attribute, and Constraint extending MediniObject with a
 * containment reference to targets and five attributes. The getters return the objects that
 * createContents stored, and the nested Factory maps the two classes to their implementations.
 */
package OCLConstraints.impl;

import OCLConstraints.Constraint;
import OCLConstraints.ConstraintMode;
import OCLConstraints.ConstraintSeverity;
import OCLConstraints.ConstraintTarget;
import OCLConstraints.OclConstraintsFactory;
import OCLConstraints.OclConstraintsPackage;

import de.jalveno.medini.kernel.KernelPackage;

import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EEnumLiteral;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * Builds the constraint model once and registers it under its namespace URI.
 */
public class OclConstraintsPackageImpl extends EPackageImpl implements OclConstraintsPackage {

	/**
	 * Null until init runs; Factory.create reads it.
	 */
	private static OclConstraintsPackageImpl instance;

	/**
	 * These exist from construction, before createContents names them, and Factory matches against
	 * them by identity.
	 */
	private final EClass constraint = EcoreFactory.eINSTANCE.createEClass(), constraintTarget = EcoreFactory.eINSTANCE.createEClass();

	/**
	 * Target and the attribute fields below are null until createContents sets them.
	 */
	private EReference target;

	private EAttribute expression, severity, description, message, mode, targetClass;

	private OclConstraintsPackageImpl() {
		super(eNS_URI, new Factory());
	}

	public static synchronized OclConstraintsPackage init() {
		if (instance == null) {
			instance = new OclConstraintsPackageImpl();
			instance.createContents();
			// Registration comes after createContents, so a lookup by URI always finds the
			// complete package.
			EPackage.Registry.INSTANCE.put(eNS_URI, instance);
		}
		return instance;
	}

	private void createContents() {
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);
		// The enumerations are made first because severity and mode use them as types; they are
		// also added to the classifiers first.
		EEnum severities = enumeration("ConstraintSeverity", ConstraintSeverity.values());
		EEnum modes = enumeration("ConstraintMode", ConstraintMode.values());
		constraintTarget.setName("ConstraintTarget");
		targetClass = attribute(constraintTarget, "class", EcorePackage.Literals.ESTRING);
		constraint.setName("Constraint");
		// Constraint inherits its identifier from MediniObject, which is why ConstraintImpl
		// extends MediniObjectImpl.
		constraint.getESuperTypes().add(KernelPackage.Literals.MEDINI_OBJECT);
		target = EcoreFactory.eINSTANCE.createEReference();
		target.setName("target");
		target.setEType(constraintTarget);
		target.setContainment(true);
		// An upper bound of -1 means unbounded: a constraint holds any number of targets, and
		// being a containment, each target has at most one containing constraint.
		target.setUpperBound(-1);
		constraint.getEStructuralFeatures().add(target);
		expression = attribute(constraint, "constraintExpression", EcorePackage.Literals.ESTRING);
		severity = attribute(constraint, "severity", severities);
		description = attribute(constraint, "description", EcorePackage.Literals.ESTRING);
		message = attribute(constraint, "message", EcorePackage.Literals.ESTRING);
		mode = attribute(constraint, "mode", modes);
		getEClassifiers().add(constraint);
		getEClassifiers().add(constraintTarget);
		createResource(eNS_URI);
	}

	private EEnum enumeration(String name, Enumerator[] values) {
		EEnum eEnum = EcoreFactory.eINSTANCE.createEEnum();
		eEnum.setName(name);
		// The runtime array type carries the enum: ConstraintSeverity.values() is a
		// ConstraintSeverity[], so the component type is ConstraintSeverity.class even though the
		// parameter is declared Enumerator[].
		eEnum.setInstanceClass(values.getClass().getComponentType());
		for (Enumerator value : values) {
			EEnumLiteral literal = EcoreFactory.eINSTANCE.createEEnumLiteral();
			literal.setName(value.getName());
			literal.setLiteral(value.getLiteral());
			literal.setValue(value.getValue());
			// For WARNING this gives name "WARNING", literal "warning" and value 1. setInstance
			// ties the literal to the Java constant, so the model's values are the enum constants
			// themselves.
			literal.setInstance(value);
			eEnum.getELiterals().add(literal);
		}
		getEClassifiers().add(eEnum);
		return eEnum;
	}

	/**
	 * The new attribute keeps EMF's default bounds, so it holds a single value.
	 */
	private static EAttribute attribute(EClass owner, String name, EClassifier type) {
		EAttribute attribute = EcoreFactory.eINSTANCE.createEAttribute();
		attribute.setName(name);
		attribute.setEType(type);
		owner.getEStructuralFeatures().add(attribute);
		return attribute;
	}

	public OclConstraintsFactory getOclConstraintsFactory() {
		// The cast holds because the constructor passed a Factory to the superclass.
		return (OclConstraintsFactory) getEFactoryInstance();
	}

	public EClass getConstraint() {
		return constraint;
	}

	public EReference getConstraint_Target() {
		return target;
	}

	public EAttribute getConstraint_ConstraintExpression() {
		return expression;
	}

	public EAttribute getConstraint_Severity() {
		return severity;
	}

	public EAttribute getConstraint_Description() {
		return description;
	}

	public EAttribute getConstraint_Message() {
		return message;
	}

	public EAttribute getConstraint_Mode() {
		return mode;
	}

	public EClass getConstraintTarget() {
		return constraintTarget;
	}

	public EAttribute getConstraintTarget_Class() {
		return targetClass;
	}

	/**
	 * It reads the instance's class fields, so create works only after init has assigned instance.
	 */
	private static class Factory extends EFactoryImpl implements OclConstraintsFactory {
		@Override
		public EObject create(EClass eClass) {
			if (eClass == instance.constraint) {
				return createConstraint();
			}
			if (eClass == instance.constraintTarget) {
				return createConstraintTarget();
			}
			// Any other EClass falls back to the generic EFactoryImpl creation.
			return super.create(eClass);
		}

		public Constraint createConstraint() {
			return new ConstraintImpl();
		}

		public ConstraintTarget createConstraintTarget() {
			return new ConstraintTargetImpl();
		}
	}
}
