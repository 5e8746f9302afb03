package de.jalveno.medini.kernel;

import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.domain.EditingDomain;

/**
 * Two delete variants exist; the one taking an EditingDomain is deprecated. mediniIsCompareable
 * matches by type and identifier, while mediniIsEquivalent compares feature values.
 * mediniCopyContents declares only an unchecked exception, so callers are not forced to catch it.
 */
public interface MediniObject extends IAdaptableEObject{

	public static final String copyright = "Copyright (c) 2009 Example Vendor Inc\r\n"
			+ "All Rights Reserved";

	/**
	 * @return the medini identifier of this object
	 */
	public String getMediniIdentifier();

	/**
	 * @param mediniIdentifier
	 *            the new medini identifier of this object
	 */
	public abstract void setMediniIdentifier(String mediniIdentifier);

	/**
	 * @return the meta object of this object
	 */
	public abstract EObject mediniGetMetaObject();

	/**
	 * @param otherObject
	 * @return true, if the metaObject of the specified object equals the
	 *         metaObject of the interpreted object
	 */
	public abstract boolean mediniHaveSameType(EObject otherObject);

	/**
	 * Gets a proxy object for the object with the given identifier.
	 *
	 * @param identifier
	 *            identifier of the target object
	 * @return the proxy object
	 */
	public abstract MediniObject mediniGetProxyObject(String identifier);

	/**
	 * @return the containing object of this one
	 */
	public abstract MediniObject mediniGetContainer();

	/**
	 * @param otherObject
	 *            Proxy or local
	 * @return true if both elements are of the same type and have the same
	 *         mediniIdentifier.
	 */
	public abstract boolean mediniIsCompareable(EObject otherObject);

	/**
	 * Creates a copy of the current mediniObject together with its contained
	 * (sub-) mediniObjects.
	 *
	 * @return A copy of the mediniObject
	 */
	public abstract MediniObject mediniCopy();

	/**
	 * Creates a value copy of the current mediniObject.
	 *
	 * @return A copy of the mediniObject
	 */
	public abstract MediniObject mediniValueCopy();

	/**
	 * Deletes this object using the given editing domain.
	 *
	 * @param domain
	 *            the editing domain
	 * @deprecated
	 */
	@Deprecated
	public abstract void mediniDelete(EditingDomain domain);

	/**
	 * Deletes this object.
	 */
	public abstract void mediniDelete();

	/**
	 * Deletes this element.
	 *
	 * @return a list of objects affected by the deletion
	 */
	public abstract List<EObject> delete_element();

	/**
	 * Copies the contents of the given source object into this object.
	 *
	 * @param source
	 *            the object to copy from
	 */
	public abstract void mediniCopyContents(EObject source)
			throws RuntimeException;

	/**
	 * Check if provides equivalent values.
	 *
	 * @return true when objects provide the same featurevalue
	 */
	public abstract boolean mediniIsEquivalent(EObject otherObject);

}
