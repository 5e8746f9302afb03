package de.jalveno.medini.kernel.util;

import de.jalveno.medini.kernel.MediniObject;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EStructuralFeature.Setting;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.ECrossReferenceAdapter;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.util.EcoreUtil.UsageCrossReferencer;

/**
 * Utility class for the util package.
 */
public class MediniKernelUtil {
	/**
	 * Filter the iterator for the EClass.
	 * 
	 * @param iterator
	 * @param filter
	 * @param includeSubTypes if false, only objects whose EClass equals the filter are returned
	 * @return
	 */
	public static EList getObjectsByType(Iterator iterator,
			EClassifier filter, boolean includeSubTypes) {
		EList foundList = new BasicEList();
		if (!includeSubTypes) {
			while (iterator.hasNext()) {
				Object obj = iterator.next();
				if (obj instanceof EObject) {
					EObject mo = (EObject) obj;
					EClass cls = mo.eClass();
					// Exact EClass match only: instances of subclasses and items that are not
					// EObjects are dropped.
					if (cls.equals(filter)) {
						foundList.add(obj);
					}
				}
			}
		}
		else {
			while (iterator.hasNext()) {
				Object obj = iterator.next();
				// isInstance also accepts subtypes. An empty iterator yields an empty list, and
				// the iterator is always consumed.
				if (filter.isInstance(obj)) {
					foundList.add(obj);
				}
			}
		}
		return foundList;

	}

	/**
	 * Filter the iterator for the EClass.
	 * 
	 * @param iterator
	 * @param filter
	 * @param includeSubTypes if false, only objects whose EClass equals the filter are returned
	 * @return
	 */
	public static <T> EList<T> getObjectsByType(Class<T> cls, Iterator<?> iterator,
			EClassifier filter, boolean includeSubTypes) {
		EList<T> foundList = new BasicEList<T>();
		if (!includeSubTypes) {
			while (iterator.hasNext()) {
				Object obj = iterator.next();
				if (obj instanceof EObject) {
					// This check makes the unchecked cast to T below hold for every added element.
					if (cls.isInstance(obj)) {
						EObject mo = (EObject) obj;
						EClass clazz = mo.eClass();
						if (clazz.equals(filter)) {
							foundList.add((T) obj);
						}
					}
				}
			}

		}
		else {
			// Allow subtypes
			while (iterator.hasNext()) {
				Object obj = iterator.next();
				// Both the EMF type and the Java class must match, and this keeps the cast to T
				// valid.
				if (filter.isInstance(obj) && cls.isInstance(obj)) {
					foundList.add((T) obj);
				}
			}
		}
		return foundList;

	}

	/**
	 * Resources are searched in list order and the first match wins. Later objects with the same
	 * identifier are never returned, and null means no match anywhere.
	 */
	public static EObject getObjectsById(ResourceSet rs, String mediniIdentifier) {
		Assert.isLegal(rs != null, "resource set argument must not be null");
		Assert.isLegal(mediniIdentifier != null, "ID argument must not be null");
		EList<Resource> resources = rs.getResources();
		EObject result;
		for (Resource resource : resources) {
			result = MediniKernelUtil.getObjectsById(resource, mediniIdentifier);
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	public static EObject getObjectsById(Resource resource, String mediniIdentifier) {
		Assert.isLegal(resource != null, "resource argument must not be null");
		TreeIterator<EObject> allContents = resource.getAllContents();
		return getObjectsById(allContents, mediniIdentifier);
	}

	public static EObject getObjectsById(Iterator<EObject> allContents, String mediniIdentifier) {
		Assert.isLegal(allContents != null, "iterator argument must not be null");
		Assert.isLegal(mediniIdentifier != null, "ID argument must not be null");
		EObject eObject;
		while (allContents.hasNext()) {
			eObject = allContents.next();
			if (eObject instanceof MediniObject) {
				MediniObject mo = (MediniObject) eObject;
				// The call is made on the argument so that objects whose identifier is null are
				// simply skipped.
				if (mediniIdentifier.equals(mo.getMediniIdentifier())) {
					return eObject;
				}
			}
		}
		return null;
	}

	/**
	 * Save all Resources contained in this resource set, but only those which are
	 * loaded.
	 * 
	 * @param resourceSet resource set
	 * @throws IOException
	 */
	public static void saveResources(ResourceSet resourceSet) throws IOException {
		saveResources(resourceSet, false);
	}

	/**
	 * Save all Resources contained in this resource set.
	 * 
	 * @param resourceSet resource set
	 * @param forceSave if true, even unloaded should be saved.
	 * @throws IOException
	 */
	public static void saveResources(ResourceSet resourceSet, boolean forceSave) throws IOException {
		// A null resource set is a no-op.
		if (resourceSet == null) {
			return;
		}
		EList<Resource> resources = resourceSet.getResources();
		for (Resource resource : resources) {
			// Without forceSave, resources that are not loaded are skipped. An IOException from
			// one resource stops the loop, so later resources stay unsaved.
			if (forceSave || resource.isLoaded()) {
				// An empty options map means each resource saves with its default options.
				Map options = Collections.EMPTY_MAP;
				resource.save(options);
			}
		}
	}

	/**
	 * Receives the resource set of the given object
	 * 
	 * @param obj resource or EObject
	 * @return if object is a Resource or an EObject the related ResourceSet is returned
	 */
	public static ResourceSet getResourceSet(Object obj) {
		// Null is also returned for any other type, for an EObject outside a resource, and for a
		// resource outside a set.
		if (obj == null) {
			return null;
		}
		if (obj instanceof Resource) {
			return ((Resource) obj).getResourceSet();
		}
		if (obj instanceof EObject) {
			Resource resource = ((EObject) obj).eResource();
			if (resource == null) {
				return null;
			}
			return resource.getResourceSet();
		}
		return null;
	}

	/**
	 * Returns true if the haystack contains a MediniObject equivalent to the
	 * provided MediniObject needle.
	 * 
	 * @param hayStack
	 * @param needle
	 * @return
	 */
	public static boolean contains(Collection<? extends MediniObject> hayStack, MediniObject needle) {
		if (hayStack == null || hayStack.isEmpty() || needle == null) {
			/*
			 * initial check; if one of these parameters are the case, then it definitely
			 * does not contain an equivalence
			 */
			return false;
		}
		MediniObject listObject;
		for (Iterator<? extends MediniObject> listIterator = hayStack.iterator(); listIterator.hasNext();) {
			listObject = listIterator.next();
			// Equivalence is decided by mediniIsEquivalent on each element, not by equals.
			if (listObject.mediniIsEquivalent(needle)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes and destroys the given object and all incoming references. If the 
	 * resource of that object is part of a resource set, then this behaves like
	 * a cross resource {@code delete} of the object. If the resource is standalone,
	 * then the object is destroyed and all inner references of the resource are deleted.
	 * The resource itself won't be deleted.
	 *  
	 * @param object the {@code EObject} to delete
	 * 
	 * @see EcoreUtil#remove(EObject)
	 */
	public static void delete(EObject object) {
		Collection<Setting> usages;
		// The search scope is the outermost context that holds the object: its resource set, else
		// its resource, else its detached root. An installed cross-reference adapter is used when
		// present; otherwise the whole scope is scanned.
		EObject rootEObject = EcoreUtil.getRootContainer(object);
		Resource resource = rootEObject.eResource();
		if(resource == null) {
			// The object is not contained in a resource
			ECrossReferenceAdapter adapter = ECrossReferenceAdapter.getCrossReferenceAdapter(rootEObject);
			if(adapter != null) {
				usages = adapter.getInverseReferences(object);
			}
			else {
				usages = UsageCrossReferencer.find(object, rootEObject);
			}
		}
		else {
			// The object is contained in a resource
			ResourceSet resourceSet = resource.getResourceSet();
			if(resourceSet == null) {
				// The resource has no resource set
				ECrossReferenceAdapter adapter = ECrossReferenceAdapter.getCrossReferenceAdapter(resource);
				if(adapter != null) {
					usages = adapter.getInverseReferences(object);
				}
				else {
					usages = UsageCrossReferencer.find(object, resource);
				}
			}
			else {
				// The resource is in a resource set
				ECrossReferenceAdapter adapter = ECrossReferenceAdapter.getCrossReferenceAdapter(resourceSet);
				if(adapter != null) {
					usages = adapter.getInverseReferences(object);
				}
				else {
					usages = UsageCrossReferencer.find(object, resourceSet);
				}
			}
		}
		
		// Remove every changeable non-containment reference to the object,
		// then remove the object itself
		for (Setting referenceSetting : usages) {
			EStructuralFeature feature = referenceSetting.getEStructuralFeature();
			// Containment settings are left to the final remove of the object below, and
			// non-changeable features are skipped because they cannot be set.
			if(feature instanceof EReference && ((EReference)feature).isContainment() || !feature.isChangeable()) {
				continue;
			}
			EcoreUtil.remove(referenceSetting, object);
		}
		EcoreUtil.remove(object);
	}
	
	/**
	 * Removes and destroys the given object and all incoming references as well
	 * as all contained objects. If the resource of that object is part of a
	 * resource set, then this behaves like a cross resource {@code delete} of
	 * the object. If the resource is standalone, then the object is destroyed
	 * and all inner references of the resource are deleted. The resource itself
	 * won't be deleted.
	 * 
	 * @param object
	 *            the {@code EObject} to delete
	 * @param recursive
	 *            if true, all contents of {@code object} are destroyed as well
	 * 
	 * @see EcoreUtil#remove(EObject)
	 */
	public static void delete(EObject object, boolean recursive) {
		// Non-recursive delete uses the single-object path; contents then go with the object only
		// through containment.
		if (!recursive) {
			delete(object);
			return;
		}
		
		// Collect the contents of the EObject, organizing them into containment in the same resource
		Set<EObject> inResource = new HashSet<EObject>();
		Set<EObject> crossResource = new HashSet<EObject>();
		inResource.add(object);
		TreeIterator<EObject> contentsIterator = object.eAllContents();
		while (contentsIterator.hasNext()) {
			 // The cast gives access to eDirectResource; a non-null value means this child is
			 // stored in its own resource rather than inside its container's.
			 InternalEObject content = (InternalEObject) contentsIterator.next();
			 // An object with a direct resource is stored in a different resource than its container
			 if (content.eDirectResource() != null) {
			     crossResource.add(content);
			 }
			 else {
			     inResource.add(content);
			 }
		}
		
		// Collect the references to the EObject
		Map<EObject, Collection<Setting>> usagesToEObject;
		EObject rootEObject = EcoreUtil.getRootContainer(object);
		Resource resource = rootEObject.eResource();
		if (resource == null) {
			// The object is not contained in a resource
			ECrossReferenceAdapter adapter = ECrossReferenceAdapter.getCrossReferenceAdapter(rootEObject);
			if (adapter != null) {
				usagesToEObject = findUsages(adapter, inResource);
			}
			else {
				usagesToEObject = UsageCrossReferencer.findAll(inResource, rootEObject);
			}
		}
		else {
			// The object is contained in a resource
			ResourceSet resourceSet = resource.getResourceSet();
			if (resourceSet == null) {
				// The resource has no resource set
				ECrossReferenceAdapter adapter = ECrossReferenceAdapter.getCrossReferenceAdapter(resource);
				if (adapter != null) {
					usagesToEObject = findUsages(adapter, inResource);
				}
				else {
					usagesToEObject = UsageCrossReferencer.findAll(inResource, resource);
				}
			}
			else {
				// The resource is in a resource set
				ECrossReferenceAdapter adapter = ECrossReferenceAdapter.getCrossReferenceAdapter(resourceSet);
				if (adapter != null) {
					usagesToEObject = findUsages(adapter, inResource);
				}
				else {
					usagesToEObject = UsageCrossReferencer.findAll(inResource, resourceSet);
				}
			}
		}

		// Remove the references to each of the objects being deleted
		for (Entry<EObject, Collection<Setting>> deletedEObjectToUsages : usagesToEObject.entrySet()) {
			EObject deletedEObject = deletedEObjectToUsages.getKey();
			// For each changeable inverse reference that's not held by one of the objects being deleted
			for (Setting referenceSetting : deletedEObjectToUsages.getValue()) {			
				// References held by objects in the deleted subtree are left alone, since those
				// objects go away with it. Only objects in inResource are looked up, so references
				// to cross-resource children are not removed.
				if (!inResource.contains(referenceSetting.getEObject()) && referenceSetting.getEStructuralFeature().isChangeable()) {
					// Splice the usage out of the inverse relationship
					EcoreUtil.remove(referenceSetting, deletedEObject);
				}
			}
		}

		// Remove the object itself and detach the contents that are stored in other resources
		EcoreUtil.remove(object);
		for (EObject external : crossResource) {
		     // The subtree is already detached here, so eContainer is the child's container inside
		     // that subtree; this cuts each cross-resource child off from it.
		     EcoreUtil.remove(external.eContainer(), external.eContainmentFeature(), external);
		}
	}
	
	/**
	 * Find all non-containment usages of a collection of objects by an ECrossReferenceAdapter. 
	 */
	private static Map<EObject, Collection<Setting>> findUsages(ECrossReferenceAdapter adapter, Collection<? extends EObject> eObjects) {
		// Keys are compared by identity, and only objects with at least one inverse reference get
		// an entry.
		Map<EObject, Collection<Setting>> inverseReferencesMap = new IdentityHashMap<EObject, Collection<Setting>>();
		for (EObject eObject : eObjects) {
			final Collection<Setting> inverseReferences = adapter.getInverseReferences(eObject);
			if (!inverseReferences.isEmpty()) {
				inverseReferencesMap.put(eObject, inverseReferences);
			}
		}
		return inverseReferencesMap;
	}
	
	/**
	 * Returns all of the cross references to this object within the given context
	 * 
	 * @param e The object to look for.
	 * @param root The context to search in.
	 * 
	 * @return a Collection of Settings to the object
	 */
	 public static Collection<Setting> findUsages(EObject e, Notifier root) {
		 ECrossReferenceAdapter adapter = ECrossReferenceAdapter.getCrossReferenceAdapter(root);
		 if(adapter != null) {
			 return adapter.getInverseReferences(e);
		 }
		 else {
			 if(root instanceof EObject) {
				 return UsageCrossReferencer.find(e, (EObject)root);
			 }
			 else if(root instanceof Resource) {
				 return UsageCrossReferencer.find(e, (Resource)root);
			 }
			 else if(root instanceof ResourceSet) {
				 return UsageCrossReferencer.find(e, (ResourceSet)root);
			 }
			 // Any context other than an EObject, Resource or ResourceSet is rejected.
			 throw new IllegalArgumentException("invalid context: "+((root != null) ? root.getClass().getName() : "null"));
		 }
	}
	 
	/**
	 * Returns all of the cross references to each object of the given <code>eObjects</code>
	 * Collection in context of <code>root</code>.
	 * 
	 * @param eObjects The objects to look for references in context of <code>root</code>.
	 * 		  The returning <code>Map</code> will use all objects in this <code>Collection</code> as key.
	 * @param root The context to search in.
	 * 
	 * @return a <code>Map</code> of <code>EObject</code> objects to their <code>Collection</code> of <code>EStructuralFeature.Setting</code>s
	 */
	public static Map<EObject, Collection<Setting>> findUsages(Collection<? extends EObject> eObjects, Notifier root) {
		ECrossReferenceAdapter adapter = ECrossReferenceAdapter.getCrossReferenceAdapter(root);
		if(adapter != null) {
			return findUsages(adapter, eObjects);
		}
		else {
			if(root instanceof EObject) {
				return UsageCrossReferencer.findAll(eObjects, (EObject)root);
			}
			else if(root instanceof Resource) {
				return UsageCrossReferencer.findAll(eObjects, (Resource)root);
			}
			else if(root instanceof ResourceSet) {
				return UsageCrossReferencer.findAll(eObjects, (ResourceSet)root);
			}
			// Any context other than an EObject, Resource or ResourceSet is rejected.
			throw new IllegalArgumentException("invalid context: "+((root != null) ? root.getClass().getName() : "null"));
		}
	}
	
	/**
	 * Returns all of the cross references to each object of the given <code>eObjects</code>
	 * Collection in context of <code>root</code>. If <code>recursive</code> is true, all
	 * contents of these objects are searched for as well, collected in an identity based set.
	 * 
	 * @param eObjects The objects to look for references in context of <code>root</code>.
	 * 		  The returning <code>Map</code> will use all objects in this <code>Collection</code> as key.
	 * @param root The context to search in.
	 * @param recursive Indicates whether the contents of the objects should be searched for as well
	 * 
	 * @return a <code>Map</code> of <code>EObject</code> objects to their <code>Collection</code> of <code>EStructuralFeature.Setting</code>s
	 * 
	 * @see Collections#newSetFromMap(java.util.Map)
	 * @see IdentityHashMap
	 */
	public static Map<EObject, Collection<EStructuralFeature.Setting>> findUsages(Collection<? extends EObject> eObjects, Notifier root, boolean recursive) {
		// Non-recursive search looks up only the given objects, not their contents.
		if (!recursive) {
			return findUsages(eObjects, root);
		}
		
		// Search is happening on object identity, not equality, so use an identity based set.
		Set<EObject> allobjects = Collections.newSetFromMap(new IdentityHashMap<EObject, Boolean>());
		// The iterator yields the given objects as well as all their contents, so the roots are
		// searched for too.
		for (Iterator<EObject> iter = EcoreUtil.getAllContents(eObjects); iter.hasNext();) {
			allobjects.add(iter.next());
		}
		
		return findUsages(allobjects, root);
	 }
}
