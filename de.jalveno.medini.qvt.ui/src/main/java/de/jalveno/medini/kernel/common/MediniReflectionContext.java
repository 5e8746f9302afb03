/*
 * Holds the object that walkMeta visits; the same instance is passed to every callback.
 */
package de.jalveno.medini.kernel.common;

import org.eclipse.emf.ecore.EObject;

public class MediniReflectionContext {

	public EObject objectToWalkOn;
}
