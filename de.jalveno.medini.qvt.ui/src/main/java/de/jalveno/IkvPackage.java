package de.jalveno;

import de.jalveno.impl.IkvPackageImpl;

import org.eclipse.emf.ecore.EPackage;

/**
 * Reading eINSTANCE runs IkvPackageImpl.init() once, which also sets up the medini package and
 * nests it as a subpackage.
 */
public interface IkvPackage extends EPackage{

	public static final String copyright = "Copyright (c) 2007 Example Vendor Inc\r\n"
			+ "All Rights Reserved";

	/**
	 * The package name.
	 *
	 *
	 */
	public static final String eNAME = "ikv";

	/**
	 * The package namespace URI.
	 *
	 *
	 */
	public static final String eNS_URI = "http:///de/jalveno.ecore";

	/**
	 * The package namespace name.
	 *
	 *
	 */
	public static final String eNS_PREFIX = "de.jalveno";

	/**
	 * The singleton instance of the package.
	 *
	 *
	 */
	IkvPackage eINSTANCE = IkvPackageImpl.init();

}
