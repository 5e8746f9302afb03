package de.jalveno.medini.util.emf.metaclass;

import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * A <code>MetaClassAnnotation</code> implements an annotation for an
 * element feature.
 * 
 */
public class MetaClassAnnotation implements IMetaClassAnnotation {

	/** The element feature to annotate. */
	private EStructuralFeature annotationFeature;

	/** The annotated value for the element feature. */
	private Object annotationValue;

	/**
	 * Creates a new <code>MetaClassAnnotation</code> instance.
	 * 
	 * @param annotationFeature
	 *            the feature to annotate
	 * @param annotationValue
	 *            the value for the element feature
	 */
	public MetaClassAnnotation(
			EStructuralFeature annotationFeature, Object annotationValue) {
		// Neither argument is checked; a null feature or value is stored and returned as is.
		this.annotationFeature = annotationFeature;
		// The value is kept by reference, not copied.
		this.annotationValue = annotationValue;
	}

	@Override
	public EStructuralFeature getAnnotationFeature() {
		return this.annotationFeature;
	}

	@Override
	public Object getAnnotationValue() {
		return this.annotationValue;
	}

}
