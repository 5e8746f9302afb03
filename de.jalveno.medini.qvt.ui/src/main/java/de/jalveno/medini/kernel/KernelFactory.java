package de.jalveno.medini.kernel;

import de.jalveno.medini.kernel.impl.KernelFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * eINSTANCE is built by KernelFactoryImpl.init() the first time this interface is initialized;
 * callers share that one factory.
 */
public interface KernelFactory extends EFactory{

	public static final String copyright = "Copyright (c) 2009 Example Vendor Inc\r\n"
			+ "All Rights Reserved";
	/**
	 * The singleton instance of the factory.
	 */
	KernelFactory eINSTANCE = KernelFactoryImpl.init();

	/**
	 * Returns a new object of class '<em>MediniObject</em>'.
	 */
	MediniObject createMediniObject();

	/**
	 * Returns the package supported by this factory.
	 * @return the package supported by this factory.
	 */
	KernelPackage getKernelPackage();

}
