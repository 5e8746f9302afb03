package de.jalveno.medini.util.emf.metaclass;

import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * This interface <code>IMetaClassAnnotation</code> describes a feature of an
 * element with some value.
 * 
 */
public interface IMetaClassAnnotation {

	/**
	 * Return the feature to annotate.
	 * 
	 */
	EStructuralFeature getAnnotationFeature();

	/**
	 * Return the annotated value for the feature.
	 * 
	 */
	Object getAnnotationValue();

}
