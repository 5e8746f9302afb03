package de.jalveno.medini;

import de.jalveno.medini.impl.MediniPackageImpl;

import org.eclipse.emf.ecore.EPackage;

/**
 * Reading eINSTANCE runs MediniPackageImpl.init(), which pulls in the ikv package too; each init
 * sets its isInited flag before touching the other, so the mutual calls stop.
 */
public interface MediniPackage extends EPackage{

	public static final String copyright = "Copyright (c) 2007 Example Vendor Inc\r\n"
			+ "All Rights Reserved";

	/**
	 * The package name.
	 *
	 *
	 */
	public static final String eNAME = "medini";

	/**
	 * The package namespace URI.
	 *
	 *
	 */
	public static final String eNS_URI = "http:///de/jalveno/medini.ecore";

	/**
	 * The package namespace name.
	 *
	 *
	 */
	public static final String eNS_PREFIX = "de.jalveno.medini";

	/**
	 * The singleton instance of the package.
	 *
	 *
	 */
	MediniPackage eINSTANCE = MediniPackageImpl.init();

}
