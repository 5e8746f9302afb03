package de.jalveno.medini.impl;

import de.DePackage;
import de.jalveno.IkvPackage;
import de.jalveno.impl.IkvPackageImpl;
import de.jalveno.medini.MediniPackage;
import de.jalveno.medini.kernel.KernelPackage;
import de.jalveno.medini.kernel.impl.KernelPackageImpl;
import de.welmefen.DePackageImpl;

import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

public class MediniPackageImpl extends EPackageImpl implements MediniPackage {

	public static final String copyright = "Copyright (c) 2007 Example Vendor Inc\r\n"
			+ "All Rights Reserved";

	/**
	 * Creates an instance of the model <b>Package</b>, registered with
	 * {@link org.eclipse.emf.ecore.EPackage.Registry EPackage.Registry} by the
	 * package
	 * package URI value.
	 * <p>
	 * Note: the correct way to create the package is via the static factory
	 * method {@link #init init()}, which also performs initialization of the
	 * package, or returns the registered package, if one already exists. <!--
	 * end-user-doc -->
	 *
	 * @see org.eclipse.emf.ecore.EPackage.Registry
	 * @see de.jalveno.medini.MediniPackage#eNS_URI
	 * @see #init()
	 * @generated
	 */
	private MediniPackageImpl() {
		super(eNS_URI);
	}

	private static boolean isInited = false;

	/**
	 * Creates, registers, and initializes the <b>Package</b> for this model,
	 * and
	 * for any others upon which it depends. Simple dependencies are satisfied
	 * by calling this method on all dependent packages before doing anything
	 * else. This method drives initialization for interdependent packages
	 * directly, in parallel with this package, itself.
	 * <p>
	 * Of this package and its interdependencies, all packages which have not
	 * yet
	 * been registered by their URI values are first created and registered. The
	 * packages are then initialized in two steps: meta-model objects for all
	 * of the packages are created before any are initialized, since one
	 * package's meta-model objects may refer to those of another.
	 * <p>
	 * Invocation of this method will not affect any packages that have already
	 * been initialized. <!-- begin-user-doc --> <!-- end-user-doc -->
	 *
	 * @see #eNS_URI
	 * @see #createPackageContents()
	 * @see #initializePackageContents()
	 */
	public static MediniPackage init() {
		if (isInited)
			return (MediniPackage) EPackage.Registry.INSTANCE
					.getEPackage(MediniPackage.eNS_URI);

		// Obtain or create and register package
		MediniPackageImpl theMediniPackage = (MediniPackageImpl) (EPackage.Registry.INSTANCE
				.getEPackage(MediniPackage.eNS_URI) instanceof MediniPackageImpl ? EPackage.Registry.INSTANCE
				.getEPackage(MediniPackage.eNS_URI)
				: new MediniPackageImpl());

		isInited = true;

		// Initialize simple dependencies
		DePackageImpl theDePackage = (DePackageImpl) (EPackage.Registry.INSTANCE
				.getEPackage("http:///de.ecore") instanceof DePackageImpl ? EPackage.Registry.INSTANCE
				.getEPackage("http:///de.ecore")
				: DePackage.eINSTANCE);
		IkvPackageImpl theIkvPackage = (IkvPackageImpl) (EPackage.Registry.INSTANCE
				.getEPackage(IkvPackage.eNS_URI) instanceof IkvPackageImpl ? EPackage.Registry.INSTANCE
				.getEPackage(IkvPackage.eNS_URI)
				: IkvPackage.eINSTANCE);

		KernelPackageImpl theKernelPackage = (KernelPackageImpl) (EPackage.Registry.INSTANCE
				.getEPackage("http:///de/jalveno/medini/kernel.ecore") instanceof KernelPackageImpl ? EPackage.Registry.INSTANCE
				.getEPackage("http:///de/jalveno/medini/kernel.ecore")
				: KernelPackage.eINSTANCE);

		// Create package meta-data objects
		theMediniPackage.createPackageContents();
		theDePackage.createPackageContents();
		theIkvPackage.createPackageContents();
		theKernelPackage.createPackageContents();

		// Initialize created meta-data
		theMediniPackage.initializePackageContents();
		theDePackage.initializePackageContents();
		theIkvPackage.initializePackageContents();
		theKernelPackage.initializePackageContents();

		// Mark meta-data to indicate it can't be changed
		theMediniPackage.freeze();

		// Return the package
		return theMediniPackage;
	}

	private boolean isCreated = false;

	/**
	 * Creates the meta-model objects for the package. This method is guarded to
	 * have no affect on any invocation but its first. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 *
	 */
	public void createPackageContents() {
		if (isCreated)
			return;
		isCreated = true;
	}

	private boolean isInitialized = false;

	/**
	 * Complete the initialization of the package and its meta-model. This
	 * method is guarded to have no affect on any invocation but its first.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 *
	 *
	 */
	public void initializePackageContents() {
		if (isInitialized)
			return;
		isInitialized = true;

		// Initialize package
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);

		// Add the kernel package as subpackage
		KernelPackage kernelPackage = (KernelPackage) EPackage.Registry.INSTANCE
				.getEPackage("http:///de/jalveno/medini/kernel.ecore");
		this.getESubpackages().add(kernelPackage);
	}
}
