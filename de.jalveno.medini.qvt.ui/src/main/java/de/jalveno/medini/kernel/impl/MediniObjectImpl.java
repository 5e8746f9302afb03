package de.jalveno.medini.kernel.impl;

import de.jalveno.medini.kernel.KernelPackage;
import de.jalveno.medini.kernel.MediniObject;
import de.jalveno.medini.kernel.util.MediniObjectCopier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.edit.command.DeleteCommand;
import org.eclipse.emf.edit.domain.EditingDomain;

/**
 * A model object with a medini identifier: a UUID given at creation, so that it is never null.
 */
public class MediniObjectImpl extends EObjectImpl implements MediniObject {

	protected String mediniIdentifier = EcoreUtil.generateUUID();

	protected MediniObjectImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return KernelPackage.Literals.MEDINI_OBJECT;
	}

	public String getMediniIdentifier() {
		return mediniIdentifier;
	}

	public void setMediniIdentifier(String newMediniIdentifier) {
		String oldMediniIdentifier = mediniIdentifier;
		mediniIdentifier = newMediniIdentifier;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, KernelPackage.MEDINI_OBJECT__MEDINI_IDENTIFIER,
					oldMediniIdentifier, mediniIdentifier));
		}
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		if (featureID == KernelPackage.MEDINI_OBJECT__MEDINI_IDENTIFIER) {
			return getMediniIdentifier();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		if (featureID == KernelPackage.MEDINI_OBJECT__MEDINI_IDENTIFIER) {
			setMediniIdentifier((String) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		if (featureID == KernelPackage.MEDINI_OBJECT__MEDINI_IDENTIFIER) {
			setMediniIdentifier(null);
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		if (featureID == KernelPackage.MEDINI_OBJECT__MEDINI_IDENTIFIER) {
			return mediniIdentifier != null;
		}
		return super.eIsSet(featureID);
	}

	public EObject mediniGetMetaObject() {
		return eClass();
	}

	public boolean mediniHaveSameType(EObject otherObject) {
		return otherObject != null && eClass() == otherObject.eClass();
	}

	/**
	 * @return an unresolved object of this type that stands for the object with that identifier in this object's
	 *         resource
	 */
	public MediniObject mediniGetProxyObject(String identifier) {
		MediniObject proxy = (MediniObject) EcoreUtil.create(eClass());
		proxy.setMediniIdentifier(identifier);
		URI base = eResource() == null ? URI.createURI("") : eResource().getURI();
		((InternalEObject) proxy).eSetProxyURI(base.appendFragment(identifier));
		return proxy;
	}

	public MediniObject mediniGetContainer() {
		return eContainer() instanceof MediniObject ? (MediniObject) eContainer() : null;
	}

	public boolean mediniIsCompareable(EObject otherObject) {
		if (!mediniHaveSameType(otherObject)) {
			return false;
		}
		String otherIdentifier = otherObject.eIsProxy() ? ((InternalEObject) otherObject).eProxyURI().fragment()
				: ((MediniObject) otherObject).getMediniIdentifier();
		return mediniIdentifier != null && mediniIdentifier.equals(otherIdentifier);
	}

	/**
	 * @return a copy with the contained objects, each with an identifier of its own
	 */
	public MediniObject mediniCopy() {
		MediniObjectCopier copier = new MediniObjectCopier();
		EObject copy = copier.copy(this);
		copier.copyReferences();
		return (MediniObject) copy;
	}

	/**
	 * @return a copy of this object's attribute values, without contained or referenced objects
	 */
	public MediniObject mediniValueCopy() {
		MediniObject copy = (MediniObject) EcoreUtil.create(eClass());
		for (EAttribute attribute : eClass().getEAllAttributes()) {
			if (copyable(attribute) && eIsSet(attribute)) {
				copy.eSet(attribute, eGet(attribute));
			}
		}
		return copy;
	}

	@Deprecated
	public void mediniDelete(EditingDomain domain) {
		if (domain == null) {
			mediniDelete();
		} else {
			domain.getCommandStack().execute(DeleteCommand.create(domain, this));
		}
	}

	/**
	 * Removes this object from its container or resource, and every reference to it or its contents within its
	 * resource set.
	 */
	public void mediniDelete() {
		EcoreUtil.delete(this, true);
	}

	/**
	 * @return this object and its contents, deleted
	 */
	public List<EObject> delete_element() {
		List<EObject> deleted = new ArrayList<EObject>();
		deleted.add(this);
		for (TreeIterator<EObject> contents = eAllContents(); contents.hasNext();) {
			deleted.add(contents.next());
		}
		mediniDelete();
		return deleted;
	}

	/**
	 * Takes the values of the source, an object of the same type: attributes as they are, contained objects as
	 * copies, other references to the same objects. The identifier stays.
	 */
	@SuppressWarnings("unchecked")
	public void mediniCopyContents(EObject source) throws RuntimeException {
		if (!mediniHaveSameType(source)) {
			throw new IllegalArgumentException("Cannot copy the contents of " + source + " into " + this);
		}
		for (EStructuralFeature feature : eClass().getEAllStructuralFeatures()) {
			if (!copyable(feature)) {
				continue;
			}
			Object value = source.eGet(feature);
			if (feature instanceof EReference && ((EReference) feature).isContainment()) {
				MediniObjectCopier copier = new MediniObjectCopier();
				value = feature.isMany() ? copier.copyAll((Collection<EObject>) value) : copier.copy((EObject) value);
				copier.copyReferences();
			}
			eSet(feature, value);
		}
	}

	/**
	 * @return whether the other object has the same type and equal values in all features but the identifier
	 */
	public boolean mediniIsEquivalent(EObject otherObject) {
		return new EcoreUtil.EqualityHelper() {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean haveEqualAttribute(EObject eObject1, EObject eObject2, EAttribute attribute) {
				return attribute == KernelPackage.Literals.MEDINI_OBJECT__MEDINI_IDENTIFIER
						|| super.haveEqualAttribute(eObject1, eObject2, attribute);
			}
		}.equals(this, otherObject);
	}

	private static boolean copyable(EStructuralFeature feature) {
		return feature.isChangeable() && !feature.isDerived() && !feature.isTransient()
				&& feature != KernelPackage.Literals.MEDINI_OBJECT__MEDINI_IDENTIFIER;
	}

	@SuppressWarnings("rawtypes")
	public Object getAdapter(Class adapter) {
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	@Override
	public String toString() {
		if (eIsProxy()) {
			return super.toString();
		}
		return super.toString() + " (mediniIdentifier: " + mediniIdentifier + ')';
	}
}
