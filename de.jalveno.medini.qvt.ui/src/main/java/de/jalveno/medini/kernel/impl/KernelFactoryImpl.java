package de.jalveno.medini.kernel.impl;

import de.jalveno.medini.kernel.KernelFactory;
import de.jalveno.medini.kernel.KernelPackage;
import de.jalveno.medini.kernel.MediniObject;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * This is the factory implementation of the kernel model. It creates the
 * instances of the kernel classes.
 *
 */
public class KernelFactoryImpl extends EFactoryImpl implements KernelFactory {
	
    /**
     * <p>The copyright header.</p>
     */
    public static final String copyright = "Copyright (c) 2009 Example Corp\r\nAll Rights Reserved";

    /**
     * <p>Returns the registered factory, or creates the default factory implementation.</p> 
     */
    public static KernelFactory init() {
        try {
            // A factory already registered under the namespace URI wins over a fresh one. A
            // registered object of another type makes the cast fail, and that is handled below.
            KernelFactory theKernelFactory = (KernelFactory)EPackage.Registry.INSTANCE.getEFactory("http:///de/jalveno/medini/kernel.ecore"); 
            if (theKernelFactory != null) {
                return theKernelFactory;
            }
        }
        catch (Exception exception) {
            // Failures are only logged, so init always returns a factory.
            EcorePlugin.INSTANCE.log(exception);
        }
        return new KernelFactoryImpl();
    }

    /**
     * <p>Creates the factory.</p>
     */
    public KernelFactoryImpl() {
        super();
    }

    /**
     * <p>This creator method is used to instantiate EObject classes in this factory.</p>
     */
    @Override
    public EObject create(EClass eClass) {
        // Classifier ID 0 is the MediniObject EClass built by createEClass(0) in
        // KernelPackageImpl. The two numbers must stay in step.
        switch (eClass.getClassifierID()) {
            case 0:
                return createMediniObject();
            default:
                // Any other classifier of this package, or of another package, ends up here.
                throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * <p>This creator method is used to instantiate MediniObject classes in this factory.</p>
     */
    public MediniObject createMediniObject() {
        MediniObjectImpl mediniObject = new MediniObjectImpl();
        return mediniObject;
    }

    /** 
     * <p>The getter method returns the package for this factory.</p>
     */
    public KernelPackage getKernelPackage() {
        return (KernelPackage) getEPackage();
    }

    /** 
     * <p>The getter method returns the package for this factory.</p>
     */
    @Deprecated
    public static KernelPackage getPackage() {
        return KernelPackage.eINSTANCE;
    }

}
