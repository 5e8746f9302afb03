/*
 * Visits the features of an EObject's class through abstract callbacks. walkMeta takes the object
 * from the context and goes over every attribute, including inherited ones from getEAllAttributes,
 * then every reference. It skips any feature the subclass blacklists or the flag fields exclude,
 * reads each remaining value with eGet, and dispatches it by multiplicity and type to one of six
 * callbacks. All nine flags start true, so by default only blacklisted features are skipped.
 * Subclasses change the flags through the protected setters, and the values in effect while
 * walkMeta runs decide the filtering.
 */
package de.jalveno.medini.kernel.common;

import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;

/**
 * Walks over all attributes and references of an EObject's EClass and reports every
 * feature that is not filtered out to the abstract callbacks.
 *
 */
public abstract class MediniReflection {

	/**
	 * When false, the whole attribute loop is skipped; the three attribute flags below only narrow
	 * that loop while it runs.
	 */
	private boolean performAttributes = true;
	private boolean performAttributeDerived = true;
	private boolean performAttributeNotChangeable = true;
	private boolean performAttributeUnsettable = true;
	
	/**
	 * When false, the whole reference loop is skipped; the four reference flags below only narrow
	 * that loop while it runs.
	 */
	private boolean performReferences = true;
	private boolean performReferenceDerived = true;
	private boolean performReferenceNotChangeable = true;
	private boolean performReferenceContainment = true;
	private boolean performReferenceContainer = true;
	
	/**
	 * Precondition: the context and its objectToWalkOn must be non-null, or a NullPointerException
	 * is thrown before any callback runs. Callbacks fire in feature order, with all attributes
	 * before all references, and the same context instance reaches each of them.
	 */
	protected final void walkMeta(MediniReflectionContext _context) {
		if(_context == null) {
			throw new NullPointerException("You have to provide a context when walking meta!");
		}
		if(_context.objectToWalkOn == null) {
			throw new NullPointerException("You have to provide a object to walk on in the context!");
		}
		EClass eClass = _context.objectToWalkOn.eClass();
		
		if(performAttributes) {
			List<EAttribute> eAttributes = eClass.getEAllAttributes();
			Iterator<EAttribute> eAttributeIterator = eAttributes.iterator();
			while(eAttributeIterator.hasNext()) {
				EAttribute eAttribute = eAttributeIterator.next();
				// The blacklist is checked before the flags, so a blacklisted feature is skipped
				// whatever the flags say. eGet is never called for a skipped feature.
				if(this.isAttributeBlackListed(eAttribute, _context)) {
					continue;
				}
				// A flag set to false drops features having that property; for example, with
				// performAttributeDerived false a derived attribute hits continue before its value
				// is read.
				if(!(performAttributeDerived) && eAttribute.isDerived()) {
					continue;
				}
				if(!(performAttributeNotChangeable) && !(eAttribute.isChangeable())) {
					continue;
				}
				if(!(performAttributeUnsettable) && eAttribute.isUnsettable()) {
					continue;
				}
				// A single-valued feature with nothing set can yield null here, which is handed to
				// the callback as is.
				Object value = _context.objectToWalkOn.eGet(eAttribute);
				EClassifier eClassifier = eAttribute.getEType();
				// The attribute's type picks the callback: an EClass type casts the value to
				// EObject, and an EDataType type passes it unchanged. Any other classifier throws
				// a RuntimeException and ends the walk partway through.
				if(!(eAttribute.isMany())) {			
					if(eClassifier instanceof EClass) {
						this.onSingleObjectAttribute(eAttribute, (EObject) value, _context);
					}
					else if(eClassifier instanceof EDataType) {
						this.onSingleDataTypeAttribute(eAttribute, value, _context);
					}
					else {
						throw new RuntimeException("MediniReflection.walkMeta: multi attribute with unknown type!");
					}
				}
				else {
					// Must be a List
					// several values, ordered or unordered
					if(eClassifier instanceof EClass) {
						// For a many-valued feature eGet yields a list, which is cast unchecked to
						// List<Object> for the callback.
						this.onMultiObjectAttribute(eAttribute, (List<Object>) value, _context);
					}
					else if(eClassifier instanceof EDataType) {
						this.onMultiDataTypeAttribute(eAttribute, (List<Object>) value, _context);
					}
					else {
						throw new RuntimeException("MediniReflection.walkMeta: single attribute with unknown type!");
					}
				}
			}
		}
		
		if(performReferences) {
			List<EReference> eReferences = eClass.getEAllReferences();
			Iterator<EReference> eReferenceIterator = eReferences.iterator();
			while(eReferenceIterator.hasNext()) {
				EReference eReference = eReferenceIterator.next();
				if(this.isReferenceBlackListed(eReference, _context)) {
					continue;
				}
				if(!(performReferenceDerived) && eReference.isDerived()) {
					continue;
				}				
				if(!(performReferenceNotChangeable) && !(eReference.isChangeable())) {
					continue;
				}			
				// These two flags filter by direction: containment references point to owned
				// children, and container references point back to the owning object.
				if(!(performReferenceContainment) && eReference.isContainment()) {
					continue;
				}		
				if(!(performReferenceContainer) && eReference.isContainer()) {
					continue;
				}
				Object value = _context.objectToWalkOn.eGet(eReference);
				if(!(eReference.isMany())) {
					// A single reference value is cast to EObject and may be null when the
					// reference is unset.
					EObject ref = (EObject) value;
					this.onSingleReference(eReference, ref, _context);
				}
				else {
					// Else it must be a List with several values, ordered or unordered
					this.onMultiReference(eReference, (List<Object>) value, _context);
				}
			}
		}
	}
	
	/**
	 * Called once for each feature on each walk, before any flag test; returning true skips that
	 * feature entirely.
	 */
	protected abstract boolean isAttributeBlackListed(EAttribute _eAttribute, MediniReflectionContext _context);
	protected abstract boolean isReferenceBlackListed(EReference _eReference, MediniReflectionContext _context);
	
	protected abstract void onSingleDataTypeAttribute(EAttribute _eAttribute, Object _attribureValue, MediniReflectionContext _context);
	protected abstract void onSingleObjectAttribute(EAttribute _eAttribute, EObject _attribureValue, MediniReflectionContext _context);
	
	protected abstract void onMultiDataTypeAttribute(EAttribute _eAttribute, List<Object> _attribureValues, MediniReflectionContext _context);
	protected abstract void onMultiObjectAttribute(EAttribute _eAttribute, List<Object> _attribureValues, MediniReflectionContext _context);
	
	protected abstract void onSingleReference(EReference _eReference, EObject _referenceValue, MediniReflectionContext _context);
	protected abstract void onMultiReference(EReference _eReference, List<Object> _referenceValues, MediniReflectionContext _context);
	
	/**
	 * Each getter and setter pair reads or writes one filter flag; a change takes effect on the
	 * next walkMeta call.
	 */
	protected final boolean isPerformAttributeDerived() {
		return performAttributeDerived;
	}

	protected final void setPerformAttributeDerived(boolean _performAttributeDerived) {
		this.performAttributeDerived = _performAttributeDerived;
	}

	protected final boolean isPerformAttributeNotChangeable() {
		return performAttributeNotChangeable;
	}

	protected final void setPerformAttributeNotChangeable(boolean _performAttributeNotChangeable) {
		this.performAttributeNotChangeable = _performAttributeNotChangeable;
	}

	protected final boolean isPerformAttributes() {
		return performAttributes;
	}

	protected final void setPerformAttributes(boolean _performAttributes) {
		this.performAttributes = _performAttributes;
	}

	protected final boolean isPerformAttributeUnsettable() {
		return performAttributeUnsettable;
	}

	protected final void setPerformAttributeUnsettable(boolean _performAttributeUnsettable) {
		this.performAttributeUnsettable = _performAttributeUnsettable;
	}

	protected final boolean isPerformReferenceContainer() {
		return performReferenceContainer;
	}

	protected final void setPerformReferenceContainer(boolean _performReferenceContainer) {
		this.performReferenceContainer = _performReferenceContainer;
	}

	protected final boolean isPerformReferenceContainment() {
		return performReferenceContainment;
	}

	protected final void setPerformReferenceContainment(boolean _performReferenceContainment) {
		this.performReferenceContainment = _performReferenceContainment;
	}

	protected final boolean isPerformReferenceDerived() {
		return performReferenceDerived;
	}

	protected final void setPerformReferenceDerived(boolean _performReferenceDerived) {
		this.performReferenceDerived = _performReferenceDerived;
	}

	protected final boolean isPerformReferenceNotChangeable() {
		return performReferenceNotChangeable;
	}

	protected final void setPerformReferenceNotChangeable(boolean _performReferenceNotChangeable) {
		this.performReferenceNotChangeable = _performReferenceNotChangeable;
	}

	protected final boolean isPerformReferences() {
		return performReferences;
	}

	protected final void setPerformReferences(boolean _performReferences) {
		this.performReferences = _performReferences;
	}
	
	
}
