package de.jalveno.medini.util.emf.metaclass;

import org.eclipse.core.runtime.Assert;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * A <code>MetaClassItem</code> describes a meta class with an optional
 * annotation.
 * 
 */
public class MetaClassItem implements IMetaClassItem {

	/** The eclass to access. */
	private EClass metaClass;

	/** The annotation of the eclass. */
	private IMetaClassAnnotation metaClassAnnotation = null;

	/**
	 * Creates a new <code>MetaClassItem</code> instance.
	 * 
	 * @param metaClass
	 *            the meta class to access
	 */
	public MetaClassItem(final EClass metaClass) {
		// Every item needs a metaclass; a null fails this assertion, so getMetaClass never returns
		// null.
		Assert.isNotNull(metaClass,
				"Wrong usage of MetaClassItem: missing metaclass");
		this.metaClass = metaClass;
	}

	/**
	 * Creates a new <code>MetaClassItem</code> instance.
	 * 
	 * @param metaClass
	 *            the meta class to access
	 * @param metaClassAnnotation
	 *            the annotation for the meta class
	 */
	public MetaClassItem(final EClass metaClass,
			final IMetaClassAnnotation metaClassAnnotation) {
		// Delegating runs the metaclass null check before the annotation is set.
		this(metaClass);
		// Null is allowed here and means the item has no annotation.
		this.metaClassAnnotation = metaClassAnnotation;
	}

	/**
	 * Creates a new <code>MetaClassItem</code> instance.
	 * 
	 * @param metaClass
	 *            the meta class to access
	 * @param annotationFeature
	 *            the annotation feature for the meta class
	 * @param annotationValue
	 *            the annotation value for the meta class
	 */
	public MetaClassItem(final EClass metaClass,
			final EStructuralFeature annotationFeature,
			final Object annotationValue) {
		// A null feature yields no annotation, so any value passed with it is dropped.
		this(metaClass, createMetaClassAnnotation(annotationFeature,
				annotationValue));
	}

	/**
	 * Create a new meta class annotation for the passed annotation feature and
	 * value, or <code>null</code> if no feature is given.
	 * 
	 * @param annotationFeature
	 *            the annotation feature for the meta class
	 * @param annotationValue
	 *            the annotation value for the meta class
	 */
	private static MetaClassAnnotation createMetaClassAnnotation(
			final EStructuralFeature annotationFeature,
			final Object annotationValue) {
		// Only the feature decides: a null value with a feature still makes an annotation.
		return (annotationFeature != null) ? new MetaClassAnnotation(
				annotationFeature, annotationValue) : null;
	}

	/**
	 * Return the annotation defined in the metaclass item.
	 * 
	 */
	@Override
	public IMetaClassAnnotation getMetaClassAnnotation() {
		return this.metaClassAnnotation;
	}

	/**
	 * Return the eclass defined in the metaclass item.
	 * 
	 */
	@Override
	public EClass getMetaClass() {
		return this.metaClass;
	}

}
