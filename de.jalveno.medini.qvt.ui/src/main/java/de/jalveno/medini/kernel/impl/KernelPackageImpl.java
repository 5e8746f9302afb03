package de.jalveno.medini.kernel.impl;

import de.jalveno.medini.kernel.KernelFactory;
import de.jalveno.medini.kernel.KernelPackage;
import de.jalveno.medini.kernel.MediniObject;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EOperation;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * This is the package implementation of the kernel model. It creates the meta
 * structures of the model and registers the package in the EMF package registry.
 *
 */
public class KernelPackageImpl extends EPackageImpl implements KernelPackage {
	
    /**
     * <p>The copyright header.</p>
     */
    public static final String copyright = "Copyright (c) 2009 Example Corp\r\nAll Rights Reserved";

    /**
     * <p>The mediniObject EClass instance.</p>
     */
    private EClass mediniObjectEClass = null;

    /** 
     * <p>Creates the package with its namespace URI and factory.</p>
     */
    private KernelPackageImpl() {
        super("http:///de/jalveno/medini/kernel.ecore", KernelFactory.eINSTANCE);
    }

    /** 
     * <p>Whether the package has already been initialized, so it is not set up twice.</p>
	 */
    private static boolean isInited = false;

    /**
     * Creates, initializes and registers the package implementation.
     */
    public static KernelPackage init() {
        // The static flag makes later calls return the registered package instead of building the
        // meta structures again.
        if (isInited) {
			return (KernelPackage)EPackage.Registry.INSTANCE.getEPackage("http:///de/jalveno/medini/kernel.ecore");
		}
        // Registry.get can also hold a descriptor, so only a real KernelPackageImpl is reused.
        // Otherwise a new one is made.
        KernelPackageImpl theKernelPackage = (KernelPackageImpl)
        		(EPackage.Registry.INSTANCE.get("http:///de/jalveno/medini/kernel.ecore") instanceof KernelPackageImpl ? EPackage.Registry.INSTANCE
        				.get("http:///de/jalveno/medini/kernel.ecore")
        				: new KernelPackageImpl());
        // Set before the contents are built, so a nested init call returns early instead of
        // building a second package.
        isInited = true;
        theKernelPackage.createPackageContents();
        theKernelPackage.initializePackageContents();
        // Frozen only after both steps, since create and initialize still change the structures.
        theKernelPackage.freeze();
        // Registered under the same URI the factory and the early return look up.
        EPackage.Registry.INSTANCE.put("http:///de/jalveno/medini/kernel.ecore", theKernelPackage);
        return theKernelPackage;
    }

    public EClass getMediniObject() {
        return mediniObjectEClass;
    }


    public EAttribute getMediniObject_MediniIdentifier() {
        // Index 0 is the attribute made by createEAttribute(mediniObjectEClass, 0). It only works
        // after createPackageContents has run.
        return (EAttribute)mediniObjectEClass.getEStructuralFeatures().get(0);
    }


    public KernelFactory getKernelFactory() {
        return (KernelFactory)getEFactoryInstance();
    }

    private boolean isCreated = false;

    /**
     * <p>Creating the EMF meta structures.</p>
     */
    @Override
    public void createPackageContents() {
        // The guards make creation and initialization run at most once per instance, even when
        // init reuses a registered package.
        if (isCreated) {
			return;
		}
        isCreated = true;
        mediniObjectEClass = createEClass(0);
        createEAttribute(mediniObjectEClass, 0);
    }
    
    private boolean isInitialized = false;

    /**
     * <p>Initializing the EMF meta structures: the class, its attribute and its operations.</p>
     */
    @Override
    public void initializePackageContents() {
        if (isInitialized) {
			return;
		}
        isInitialized = true;
        setName("kernel"); //$NON-NLS-1$
        setNsPrefix("de.jalveno.medini.kernel"); //$NON-NLS-1$
        setNsURI("http:///de/jalveno/medini/kernel.ecore");
        initEClass(mediniObjectEClass, MediniObject.class, "MediniObject", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        // The lower bound of 1 makes mediniIdentifier required. IS_ID makes EMF treat it as the
        // object's ID.
        initEAttribute(getMediniObject_MediniIdentifier(), ecorePackage.getEString(), "mediniIdentifier", null, 1, 1, MediniObject.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED); //$NON-NLS-1$
        // ------------ begin with method containers
        addEOperation(mediniObjectEClass, ecorePackage.getEObject(), "mediniGetMetaObject", 0, 1, IS_UNIQUE, IS_ORDERED); //$NON-NLS-1$
        
        EOperation op = addEOperation(mediniObjectEClass, ecorePackage.getEBoolean(), "mediniHaveSameType", 0, 1, IS_UNIQUE, IS_ORDERED); //$NON-NLS-1$
        this.addEParameter(op, ecorePackage.getEObject(), "anotherModelElement", 0, 1, IS_UNIQUE, IS_ORDERED); //$NON-NLS-1$

        // The return type is the package's own EClass, which is why initialization must follow
        // creation.
        op = addEOperation(mediniObjectEClass, getMediniObject(), "mediniGetProxyObject", 0, 1, IS_UNIQUE, IS_ORDERED); //$NON-NLS-1$
        this.addEParameter(op, ecorePackage.getEString(), "type", 0, 1, IS_UNIQUE, IS_ORDERED); //$NON-NLS-1$
        
        addEOperation(mediniObjectEClass, getMediniObject(), "mediniGetContainer", 0, 1, IS_UNIQUE, IS_ORDERED); //$NON-NLS-1$
     	// ------------ end with method containers
        createResource("http:///de/jalveno/medini/kernel.ecore"); //$NON-NLS-1$
    }

}
