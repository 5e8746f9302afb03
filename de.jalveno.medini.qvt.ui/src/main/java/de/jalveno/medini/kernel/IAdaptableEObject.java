/*
 * Joins Eclipse adapter lookup and EMF model objects in one type.
 */
package de.jalveno.medini.kernel;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.ecore.EObject;

/**
 * Declares no members of its own; MediniObject extends it to gain both.
 */
public interface IAdaptableEObject extends IAdaptable, EObject {

}
