package de.welmefen;

import de.DePackage;
import de.jalveno.IkvPackage;
import de.jalveno.impl.IkvPackageImpl;
import de.jalveno.medini.MediniPackage;
import de.jalveno.medini.impl.MediniPackageImpl;
import de.jalveno.medini.kernel.KernelPackage;
import de.jalveno.medini.kernel.impl.KernelPackageImpl;

import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model <b>Package</b>.
 * <!-- end-user-doc -->
 * @generated
 */
public class DePackageImpl extends EPackageImpl implements DePackage {
  /**
     * Creates an instance of the model <b>Package</b>, registered with
   * {@link org.eclipse.emf.ecore.EPackage.Registry EPackage.Registry} by the package
   * package URI value.
   * <p>Note: the correct way to create the package is via the static
   * factory method {@link #init init()}, which also performs
   * initialization of the package, or returns the registered package,
   * if one already exists.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see org.eclipse.emf.ecore.EPackage.Registry
   * @see #init()
   * @generated
   */
  private DePackageImpl()
  {
    super("http:///de.ecore");
  }

    public static final String copyright = "Copyright (c) 2007 Example Vendor\r\nAll Rights Reserved";

    /**
     * <!-- begin-user-doc --> Whether {@link #init()} has already been run.
     * <!-- end-user-doc -->
     * @generated
     */
  private static boolean isInited = false;

  /**
     * <!-- begin-user-doc --> Returns the registered package if it has already been
     * initialized; otherwise creates, initializes and freezes it together with the
     * packages it depends on. <!-- end-user-doc -->
   * @see #createPackageContents()
   * @see #initializePackageContents()
   * @generated NOT
   */
  public static DePackage init()
  {
    if (isInited)
      return (DePackage)EPackage.Registry.INSTANCE.getEPackage("http:///de.ecore");

    // Obtain or create and register package
    DePackageImpl theDePackage = (DePackageImpl)(EPackage.Registry.INSTANCE
        .getEPackage("http:///de.ecore") instanceof DePackageImpl ? EPackage.Registry.INSTANCE
        .getEPackage("http:///de.ecore") : new DePackageImpl());

    isInited = true;

    // Initialize dependancies packages
    IkvPackageImpl theIkvPackage = (IkvPackageImpl)(EPackage.Registry.INSTANCE.getEPackage("http:///de/jalveno.ecore") instanceof IkvPackageImpl ? EPackage.Registry.INSTANCE
        .getEPackage("http:///de/jalveno.ecore") : IkvPackage.eINSTANCE);
    MediniPackageImpl theMediniPackage = (MediniPackageImpl)(EPackage.Registry.INSTANCE.getEPackage("http:///de/jalveno/medini.ecore") instanceof MediniPackageImpl ? EPackage.Registry.INSTANCE
        .getEPackage("http:///de/jalveno/medini.ecore") : MediniPackage.eINSTANCE);
    KernelPackageImpl theKernelPackage = (KernelPackageImpl)(EPackage.Registry.INSTANCE.getEPackage("http:///de/jalveno/medini/kernel.ecore") instanceof KernelPackageImpl ? EPackage.Registry.INSTANCE
        .getEPackage("http:///de/jalveno/medini/kernel.ecore") : KernelPackage.eINSTANCE);

    // Create package meta-data objects
    theDePackage.createPackageContents();
    theIkvPackage.createPackageContents();
    theMediniPackage.createPackageContents();
    theKernelPackage.createPackageContents();

    // Initialize created meta-data
    theDePackage.initializePackageContents();
    theIkvPackage.initializePackageContents();
    theMediniPackage.initializePackageContents();
    theKernelPackage.initializePackageContents();

    // Mark meta-data to indicate it can't be changed
    theDePackage.freeze();

      // Return the package
    return theDePackage;
  }

  /**
     * <!-- begin-user-doc --> Whether {@link #createPackageContents()} has already been run.
     * <!-- end-user-doc -->
   * @generated
     */
  private boolean isCreated = false;

  /**
     * <!-- begin-user-doc --> Creates the meta-model objects for the package.
     * This method is guarded to have no affect on any invocation but its first. <!--
     * end-user-doc -->
     * @see #isCreated
   * @see #initializePackageContents()
   * @generated
     */
  public void createPackageContents()
  {
    if (isCreated)
      return;
    isCreated = true;
  }

  /**
     * <!-- begin-user-doc --> Whether {@link #initializePackageContents()} has already been run.
     * <!-- end-user-doc -->
   * @generated
     */
  private boolean isInitialized = false;

  /**
     * <!-- begin-user-doc --> Complete the initialization of the package and its meta-model.
     * This method is guarded to have no affect on any invocation but its first. <!--
     * end-user-doc -->
     * @see #isInitialized
   * @see #createPackageContents()
   * @generated
     */
  public void initializePackageContents()
  {
    if (isInitialized)
      return;
    isInitialized = true;

    // Initialize package
    setName("de");
    setNsPrefix("de");
    setNsURI("http:///de.ecore");

    // Obtain other dependent packages
    IkvPackage theIkvPackage = (IkvPackage)EPackage.Registry.INSTANCE.getEPackage("http:///de/jalveno.ecore");

    // Add subpackages
    getESubpackages().add(theIkvPackage);

    // Create resource
    createResource("http:///de.ecore");
  }

} // DePackageImpl
