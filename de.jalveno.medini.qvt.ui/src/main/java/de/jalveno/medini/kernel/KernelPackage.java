package de.jalveno.medini.kernel;

import de.jalveno.medini.kernel.impl.KernelPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

/**
 * The kernel package: the MediniObject class with its identifier.
 */
public interface KernelPackage extends EPackage {

	public static final String eNAME = "kernel";

	public static final String eNS_URI = "http:///de/jalveno/medini/kernel.ecore";

	public static final String eNS_PREFIX = "de.jalveno.medini.kernel";

	KernelPackage eINSTANCE = KernelPackageImpl.init();

	/** the classifier id of MediniObject */
	public static final int MEDINI_OBJECT = 0;

	/** the feature id of MediniObject's mediniIdentifier */
	public static final int MEDINI_OBJECT__MEDINI_IDENTIFIER = 0;

	/** the number of structural features of MediniObject */
	public static final int MEDINI_OBJECT_FEATURE_COUNT = 1;

	EClass getMediniObject();

	EAttribute getMediniObject_MediniIdentifier();

	KernelFactory getKernelFactory();

	void createPackageContents();

	void initializePackageContents();

	interface Literals {

		EClass MEDINI_OBJECT = eINSTANCE.getMediniObject();

		EAttribute MEDINI_OBJECT__MEDINI_IDENTIFIER = eINSTANCE.getMediniObject_MediniIdentifier();
	}
}
