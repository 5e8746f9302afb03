package de;

import de.welmefen.DePackageImpl;

import org.eclipse.emf.ecore.EPackage;

/**
 * The root package "de"; reading eINSTANCE runs DePackageImpl.init() once, which nests the ikv, medini and
 * kernel packages below it.
 */
public interface DePackage extends EPackage {

	public static final String eNAME = "de";

	public static final String eNS_URI = "http:///de.ecore";

	public static final String eNS_PREFIX = "de";

	DePackage eINSTANCE = DePackageImpl.init();
}
