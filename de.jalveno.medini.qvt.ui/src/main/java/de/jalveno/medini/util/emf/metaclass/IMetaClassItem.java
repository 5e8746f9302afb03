package de.jalveno.medini.util.emf.metaclass;

import org.eclipse.emf.ecore.EClass;

/**
 * This interface <code>IMetaClassItem</code> provides access to an EClass.
 * 
 */
public interface IMetaClassItem {

	/**
	 * Return the meta class defined in the metaclass item.
	 * 
	 */
	EClass getMetaClass();

	/**
	 * Return the annotation defined in the metaclass item.
	 * 
	 */
	IMetaClassAnnotation getMetaClassAnnotation();

}
