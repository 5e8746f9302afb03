package de.jalveno.medini.util.emf;

import de.jalveno.medini.kernel.util.MediniKernelUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EModelElement;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.change.ChangeDescription;
import org.eclipse.emf.ecore.change.FeatureChange;
import org.eclipse.emf.ecore.change.FeatureMapEntry;
import org.eclipse.emf.ecore.change.ListChange;
import org.eclipse.emf.ecore.change.ResourceChange;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.DelegatingFeatureMap;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.util.FeatureMap;
import org.eclipse.emf.ecore.util.FeatureMapUtil;
import org.eclipse.emf.transaction.impl.ResourceSetManager;
import org.eclipse.emf.transaction.util.CompositeChangeDescription;
import org.eclipse.emf.workspace.util.WorkspaceSynchronizer;

/**
 * <i>medini</i> specific extensions for EMF utility functions
 *
 * @see org.eclipse.emf.ecore.util.EcoreUtil
 */
@SuppressWarnings("unchecked")
public class MediniEMFUtil {

    /**
     * Simple filter to filter adapters when notifying
     */
    public interface IAdapterFilter {
        boolean accept(Adapter adapter);
    }

    /**
     * @param classifier The base classifier instances must have to pass the filter
     * @param includeSubTypes Whether sub types of the given classifier are accepted
     * @see MediniKernelUtil#getObjectsByType(Iterator, EClassifier, boolean)
     */
    @Deprecated
    public static EList<EObject> getObjectsByType(Iterator<EObject> iterator, EClassifier classifier,
            boolean includeSubTypes) {
        return MediniKernelUtil.getObjectsByType(iterator, classifier, includeSubTypes);
    }

    // -- CREATE UTILITY BEGIN --

    /**
     * @param name The source name of the EAnnotation
     * @return a new EAnnotation added to element
     */
    public static EAnnotation annotateElement(EModelElement element, String name) {
        EAnnotation annotation = EcoreFactory.eINSTANCE.createEAnnotation();
        annotation.setSource(name);
        // Added at the end of the element's annotations. An existing annotation with the same
        // source is kept, so sources can repeat.
        element.getEAnnotations().add(annotation);
        return annotation;
    }

    // -- GET UTILITY BEGIN --

    /**
     * @param o Must be a resource or an EObject
     * @return the ResourceSet of the given object. In case of an EObject this is the ResourceSet of
     *         it's resource it is contained in. The value is 'null' if the given object is not related
     *         to a ResourceSet, the given object is not an instance of Resource/EObject, or it is an
     *         EObject which's Resource is not contained yet.
     */
    public static ResourceSet getResourceSet(Object o) {
        if (o == null) {
            return null;
        }
        if (o instanceof Resource) {
            return ((Resource) o).getResourceSet();
        }
        if (o instanceof EObject) {
            Resource r = ((EObject) o).eResource();

            if (r == null) {
                return null;
            }
            return r.getResourceSet();
        }
        return null;
    }

    /**
     * @return the value of the given EObject's ID attribute, or 'null' if there is no such attribute
     */
    public static Object getIDAttributeValue(EObject o) {
        // o must not be null. Only an ID attribute declared on the class, or inherited from a
        // supertype, is read.
        EAttribute idAttribute = o.eClass().getEIDAttribute();
        if (idAttribute == null) {
            return null;
        }
        return o.eGet(idAttribute);
    }

    /**
     * Copies all attributes and feature maps of all attributes from o1 to o2.
     * Containment references, containment feature maps and non-containment
     * references of o1 are completely ignored.
     */
    public static void copyAttributes(EObject o1, EObject o2) {
        // Features are taken from o1's class and set on o2, so o2's class must have every
        // changeable, non-derived attribute of o1. Many-valued attributes are set from o1's list.
        EClass eClass1 = o1.eClass();
        final int featureCount = eClass1.getFeatureCount();
        for (int i = 0; i < featureCount; i++) {
            EStructuralFeature feature = eClass1.getEStructuralFeature(i);
            if (feature.isChangeable() && !feature.isDerived()) {
                if (feature instanceof EAttribute) {
                    /*
                     * Copy all attributes and feature maps of all
                     * attributes from o1 to o2. Containment references,
                     * containment feature maps and non-containment
                     * references of o1 are completely ignored.
                     */
                    Object value = o1.eGet(feature);
                    o2.eSet(feature, value);
                }
            }
        }
    }

    /**
     * Copies all containment references and containment feature maps from o1 to o2
     * Non-containment references of o1 are completely ignored.
     */
    public static void moveContents(EObject o1, EObject o2) {
        EClass eClass1 = o1.eClass();
        // Only containments that o2's class also has are set, so eSet never gets a feature o2
        // lacks.
        final EList<EReference> allContainments2 = o2.eClass().getEAllContainments();
        final int featureCount = eClass1.getFeatureCount();
        for (int i = 0; i < featureCount; i++) {
            EStructuralFeature feature = eClass1.getEStructuralFeature(i);
            if (feature.isChangeable() && !feature.isDerived()) {
                if (feature instanceof EReference) {
                    /*
                     * Copy all containment references and containment feature maps
                     * from o1 to o2. Non-containment references of o1 are completely ignored.
                     */

                    EReference reference = (EReference) feature;

                    /*
                     * Only move the reference if allowed (no constraint violation)
                     */
                    if (reference.isContainment()) {
                        Object value = o1.eGet(reference);
                        if (value != null && allContainments2.contains(reference)) {
                            // Setting a containment on o2 takes the values out of o1, because an
                            // object has only one container. Null values are skipped; empty lists
                            // are not.
                            o2.eSet(reference, value);
                        }
                    }
                }
            }
        }
    }

    /**
     * Deletes a resource and all it's contents
     *
     * @param resource the EMF resource to delete its contents
     * @param options a Map of key/values passed to the resource's delete operation.
     * @throws IOException If there's a problem accessing the resource contents.
     * @see Resource#delete(Map)
     * @deprecated Use {@link Resource#delete(Map)} instead.
     */
    @Deprecated
    public static void deleteResource(Resource resource, Map<?, ?> options) throws IOException {
        resource.delete(options);
    }

    // -- HELP function BEGIN --
    /**
     * @param resource The EMF resource whose underlying file is checked for existence
     * @return 'true' if underlying file of the EMF resource exists, 'false' otherwise
     */
    public static boolean existsResourceFile(Resource resource) {
        IFile file = WorkspaceSynchronizer.getFile(resource);
        // Both the workspace resource and the file on disk must exist. A file without a local
        // location counts as missing.
        if (file != null && file.exists() && file.getLocation() != null && file.getLocation().toFile().exists()) {
            return true;
        }
        return false;
    }

    /**
     * @return 'true' in case one of the given descriptions contains EMF changes
     * @see #hasEMFChanges(ChangeDescription)
     */
    public static boolean hasEMFChanges(List<? extends ChangeDescription> changeDescriptions) {
        // An empty list gives false.
        for (ChangeDescription cd : changeDescriptions) {
            if (hasEMFChanges(cd)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return 'true' if o or any of its superclasses has the given instance type
     */
    public static boolean hasInstanceType(EClass o, String instanceType) {
        return hasInstanceType(o, instanceType, true);
    }

    /**
     * @return 'true' if o has the given instance type; if checkAllSuper is true the instance type will be checked recursively for the superclasses
     */
    public static boolean hasInstanceType(EClass o, String instanceType, boolean checkAllSuper) {
        // Depth-first through the supertypes; the first match ends the search. Names are compared
        // with the fully qualified class name.
        String iType = o.getInstanceClassName();
        if (iType != null && iType.equals(instanceType)) {
            return true;
        } else if (checkAllSuper) {
            for (EClass superClass : o.getESuperTypes()) {
                if (hasInstanceType(superClass, instanceType, checkAllSuper)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @return 'true' in case the given description contains EMF changes
     */
    public static boolean hasEMFChanges(ChangeDescription changeDescription) {
        // Only object and resource changes count. Other parts of the description are ignored.
        if (changeDescription.getObjectChanges().isEmpty()
                && changeDescription.getResourceChanges().isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    // -- HELP function END

    /**
     * Same as {@link #canApplyChanges(ChangeDescription, boolean)} for a list of {@link ChangeDescription}s
     */
    public static boolean canApplyChanges(List<? extends ChangeDescription> changeDescriptions,
            boolean undoChanges) {
        try {
            ApplyChangesContext context = new ApplyChangesContext();
            int fromIndex, limitIndex, step;
            if (!undoChanges) {
                fromIndex = 0;
                limitIndex = changeDescriptions.size();
                step = 1;
            } else {
                fromIndex = changeDescriptions.size() - 1;
                limitIndex = -1;
                step = -1;
            }
            // When testing undo, the descriptions are visited last to first. All of them share one
            // context, so each one is tested against the state the earlier ones left behind.
            for (int i = fromIndex; i != limitIndex; i += step) {
                if (!canApplyChanges(changeDescriptions.get(i), undoChanges, context)) {
                    // Clears the shared context before the early return, because
                    // validateAndDispose is not reached on this path.
                    context.dispose();
                    return false;
                }
            }
            // The final model is checked only after every description has been tested, so
            // detachments and re-attachments made by later descriptions count.
            return context.validateAndDispose();
        } catch (ConcurrentModificationException e) {
            return false;
        }
    }

    /**
     * Tests whether the given change description can be applied without
     * throwing an exception and without changing the affected element's contents.
     *
     * @param undoChanges Set <code>false</code> to test applying the change description to an element (the default),
     *            or <code>true</code> to test undoing the change description for the affected elements
     * @return <code>true</code>, if the given description can be applied;
     *         this is in case the description contains EMF changes, the affected elements exist, all affected features exist in the affected elements, all affected features allow for unsetting and
     *         hold values which conform to the original projects,
     *         the description contains non-containment references only referencing elements existing in the model.
     * @see ChangeDescription#applyAndReverse()
     */
    public static boolean canApplyChanges(ChangeDescription changeDescription, boolean undoChanges) {
        try {
            ApplyChangesContext context = new ApplyChangesContext();
            if (canApplyChanges(changeDescription, undoChanges, context)
                    && context.validateAndDispose()) {
                return true;
            } else {
                return false;
            }
        } catch (ConcurrentModificationException e) {
            return false;
        }
    }

    /**
     * Actual implementation of {@link MediniEMFUtil#canApplyChanges(ChangeDescription, boolean)}.
     */
    private static boolean canApplyChanges(ChangeDescription changeDescription, boolean undoChanges,
            MediniEMFUtil.ApplyChangesContext context) {
        // Sets the walk direction for both loops below. A plain description is walked from the
        // back when testing apply and from the front when testing undo; a
        // CompositeChangeDescription is walked the other way round. Every list change then meets
        // the indexes left by the changes tested before it.
        boolean fromBack = (changeDescription instanceof CompositeChangeDescription) ^ !undoChanges;

        // test resource changes
        EList<ResourceChange> resourcChangeList = changeDescription.getResourceChanges();
        int fromIndex, limitIndex, step;
        if (!fromBack) {
            fromIndex = 0;
            limitIndex = resourcChangeList.size();
            step = 1;
        } else {
            fromIndex = resourcChangeList.size() - 1;
            limitIndex = -1;
            step = -1;
        }
        for (int i = fromIndex; i != limitIndex; i += step) {
            ResourceChange resourceChange = resourcChangeList.get(i);
            Resource resource = resourceChange.getResource();

            // sanity checks
            if (!resource.isLoaded()) {
                if (ResourceSetManager.getInstance().isUnloading(resource)) {
                    return false;
                }
                IFile file = WorkspaceSynchronizer.getFile(resource);
                if (file != null && !file.exists()) {
                    return false;
                }
                try {
                    resource.load(Collections.EMPTY_MAP);
                } catch (IOException e) {
                    return false;
                }
            }

            // process list changes for resource changes
            EList<ListChange> listChange = resourceChange.getListChanges();
            // Tracks a copy of the resource contents. The list changes below edit only this copy.
            EList<EObject> resourceContents = context.getResourceContents(resource);
            // With no owner object and no reference, the list is treated as unique, and every add
            // and remove updates the container tracking.
            if (!canApplyChanges(listChange, resourceContents, null, null, context)) {
                return false;
            }
        }

        // test object changes
        EMap<EObject, EList<FeatureChange>> objectChanges = changeDescription.getObjectChanges();
        if (!fromBack) {
            fromIndex = 0;
            limitIndex = objectChanges.size();
            step = 1;
        } else {
            fromIndex = objectChanges.size() - 1;
            limitIndex = -1;
            step = -1;
        }
        for (int i = fromIndex; i != limitIndex; i += step) {
            Map.Entry<EObject, EList<FeatureChange>> objectChange = objectChanges.get(i);
            EObject object = objectChange.getKey();

            // sanity check
            if (!context.isValidObject(object, false)) {
                return false;
            }

            if (!canApplyChanges(objectChange.getValue(), object, context)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Tests the feature changes which modify the given object.
     */
    private static boolean canApplyChanges(List<FeatureChange> objectChanges, EObject object,
            MediniEMFUtil.ApplyChangesContext context) {
        for (FeatureChange featureChange : objectChanges) {
            EStructuralFeature feature = featureChange.getFeature();
            if (FeatureMapUtil.isFeatureMap(feature)) {
                // Always a tracking copy made by the context, so editing it leaves the model's
                // feature map unchanged.
                FeatureMap featureMap = (FeatureMap) context.getFeatureValue(object, feature);
                if (featureChange.isSet()) {

                    // test feature map list changes
                    EList<ListChange> listChange = featureChange.getListChanges();
                    if (!canApplyChanges(listChange, featureMap, object, context)) {
                        return false;
                    }
                } else {
                    // The map is the context's copy, so clearing it does not touch the model
                    // object.
                    featureMap.clear(); // can be safely done in this context
                }
            } else if (feature instanceof EReference) {
                EReference reference = (EReference) feature;
                if (!reference.isMany()) {

                    // references and feature->reference->inverse chains sets/unsets
                    if (featureChange.isSet()) {
                        EObject referenceValue = featureChange.getReferenceValue();
                        // sanity check
                        if (referenceValue != null && !context.isValidObject(referenceValue, false)) {
                            return false;
                        }
                        // Goes through setFeatureValue instead of a plain store so that
                        // containment and container references update containerObjectsMap.
                        context.setFeatureValue(object, feature, referenceValue); // to track containment changes
                    } else {
                        context.setFeatureValue(object, feature, null); // to track containment changes
                    }
                } else {
                    // The copy is a containment list for containment references, so adds and
                    // removes on it record the new containers.
                    EList<EObject> referenceList = (EList<EObject>) context.getFeatureValue(object, feature);
                    if (featureChange.isSet()) {

                        // test reference list changes
                        EList<ListChange> listChange = featureChange.getListChanges();
                        if (!canApplyChanges(listChange, referenceList, object, reference, context)) {
                            return false;
                        }
                    } else {
                        referenceList.clear(); // can be safely done in this context
                    }
                }
            } else if (feature instanceof EAttribute) {
                EAttribute attribute = (EAttribute) feature;
                if (!feature.isMany()) {

                    // attributes sets/unsets
                    Object dataValue;
                    if (featureChange.isSet()) {
                        dataValue = featureChange.getValue();
                    } else {
                        // An unset single attribute is modelled by the default value of its data
                        // type, which may be null.
                        dataValue = attribute.getEAttributeType().getDefaultValue();
                    }
                    context.setFeatureValue(object, feature, dataValue);
                } else {
                    EList<Object> dataList = (EList<Object>) context.getFeatureValue(object, feature);
                    if (featureChange.isSet()) {

                        // test attribute list changes
                        EList<ListChange> listChange = featureChange.getListChanges();
                        if (!canApplyChanges(listChange, dataList, attribute, context)) {
                            return false;
                        }
                    } else {
                        dataList.clear(); // can be safely done in this context
                    }
                }
            }
        }
        return true;
    }

    /**
     * Tests the feature map list changes for the given feature map which is an
     * attribute of the given object.
     */
    private static boolean canApplyChanges(List<ListChange> listChanges, FeatureMap featureMap, EObject object,
            MediniEMFUtil.ApplyChangesContext context) {
        FeatureMap list = featureMap;
        // listSize is the size of the working copy and is refreshed after each add and remove.
        // MOVE leaves the size unchanged.
        int listSize = list.size();
        for (ListChange listChange : listChanges) {
            switch (listChange.getKind()) {
                case ADD_LITERAL:
                    int insertIndex = listChange.getIndex();
                    // -1 means append. An index equal to the size also appends; one above it
                    // fails. Example: size 3, index 3 passes, index 4 fails.
                    if (insertIndex != -1 && insertIndex > listSize) {
                        return false;
                    } else if (insertIndex == -1) {
                        insertIndex = listSize;
                    }
                    final EList<FeatureMapEntry> addFeatureMapEntries = listChange.getFeatureMapEntryValues();
                    for (FeatureMapEntry addFeatureMapEntry : addFeatureMapEntries) {
                        EStructuralFeature addFeature = addFeatureMapEntry.getFeature();
                        if (FeatureMapUtil.isFeatureMap(addFeature)) {
                            // A nested feature map becomes a fresh copy that is owned by the same
                            // object. It is filled with copies of the entry's own entries after it
                            // has been inserted.
                            FeatureMap addValue = context.createFeatureMap(object, addFeature);
                            list.add(insertIndex++, addFeature, addValue);
                            context.initFeatureMap(addValue, (FeatureMap) addFeatureMapEntry.getValue());
                        } else if (addFeature instanceof EReference) {
                            EObject addValue = addFeatureMapEntry.getReferenceValue();
                            // A null reference value passes this check. A proxy fails.
                            if (!context.isValidObject(addValue, false)) {
                                return false;
                            }
                            list.add(insertIndex++, addFeature, addValue);
                        } else if (addFeature instanceof EAttribute) {
                            Object addValue = addFeatureMapEntry.getValue();
                            list.add(insertIndex++, addFeature, addValue);
                        }
                    }
                    listSize = list.size();
                    break;
                case REMOVE_LITERAL:
                    int removeIndex = listChange.getIndex();
                    final EList<FeatureMapEntry> removeFeatureMapEntries = listChange.getFeatureMapEntryValues();
                    if (!removeFeatureMapEntries.isEmpty()) {
                        // Every entry is checked and removed at the same index, because each
                        // removal moves the next element into that slot. Example: index 2 with two
                        // entries checks the original positions 2 and 3.
                        for (FeatureMapEntry removeFeatureMapEntry : removeFeatureMapEntries) {
                            EStructuralFeature removeFeature = removeFeatureMapEntry.getFeature();
                            // The index must lie inside the current list; entries are not looked
                            // up by value.
                            if (removeIndex < 0 || removeIndex >= list.size()) {
                                return false;
                            }
                            FeatureMap.Entry removeEntry = list.get(removeIndex);
                            Object removeValue = removeEntry.getValue();
                            // Features are compared by identity, not by name.
                            if (removeEntry.getEStructuralFeature() != removeFeature) {
                                return false;
                            } else if (FeatureMapUtil.isFeatureMap(removeFeature)) {
                                // no sub-values needed
                            } else if (removeFeature instanceof EReference) {
                                EObject removeFeatureMapValue = removeFeatureMapEntry.getReferenceValue();
                                if (!context.isValidObject(removeFeatureMapValue, false)
                                        || removeValue != removeFeatureMapValue) {
                                    return false;
                                }
                            } else if (removeFeature instanceof EAttribute) {
                                Object removeFeatureMapValue = removeFeatureMapEntry.getValue();
                                // Compares attribute values by equals, null-safe.
                                if (removeFeatureMapValue != null ? !removeFeatureMapValue.equals(removeValue)
                                        : removeValue != null) {
                                    return false;
                                }
                            }
                            list.remove(removeIndex);
                        }
                    } else {
                        // With no recorded values the index alone decides, and it must lie inside
                        // the current list.
                        if (removeIndex >= listSize) {
                            return false;
                        }
                        list.remove(removeIndex);
                    }
                    listSize = list.size();
                    break;
                case MOVE_LITERAL:
                    int fromIndex = listChange.getIndex();
                    int toIndex = listChange.getMoveToIndex();
                    if (fromIndex < listSize && toIndex < listSize) {
                        // EList.move takes the target position first and the source position
                        // second.
                        list.move(toIndex, fromIndex);
                    } else {
                        return false;
                    }
                    break;
            }
        }
        return true;
    }

    /**
     * Tests the reference list changes for the given reference list.
     */
    private static boolean canApplyChanges(List<ListChange> listChanges, EList<EObject> referenceList,
            EObject object, EReference owningReference, MediniEMFUtil.ApplyChangesContext context) {
        // A null reference means the list is a resource's contents, which are always checked for
        // duplicates.
        boolean uniqueValues = owningReference != null ? owningReference.isUnique() : true; // no reference for resource contents
        EList<EObject> list = referenceList;
        int listSize = list.size();
        for (ListChange listChange : listChanges) {
            switch (listChange.getKind()) {
                case ADD_LITERAL:
                    int insertIndex = listChange.getIndex();
                    if (insertIndex != -1 && insertIndex > listSize) {
                        return false;
                    }
                    final EList<EObject> addValues = listChange.getReferenceValues();
                    for (EObject addValue : addValues) {
                        // sanity check
                        if (!context.isValidObject(addValue, false)) {
                            return false;
                        }
                        // The list is a FastCompare copy, so this duplicate check compares by
                        // identity.
                        if (uniqueValues && referenceList.contains(addValue)) {
                            return false;
                        }
                        // -1 appends each value in turn. Otherwise the values land at consecutive
                        // positions starting at the index.
                        if (insertIndex != -1) {
                            referenceList.add(insertIndex++, addValue);
                        } else {
                            referenceList.add(addValue);
                        }
                    }
                    listSize = list.size();
                    break;
                case REMOVE_LITERAL:
                    int removeIndex = listChange.getIndex();
                    // -1 is allowed only when values are given; they are then removed by value
                    // instead of by position.
                    if (removeIndex != -1 && removeIndex >= listSize) {
                        return false;
                    }
                    final EList<EObject> removeValues = listChange.getReferenceValues();
                    if (!removeValues.isEmpty()) {
                        for (EObject removeValue : removeValues) {
                            if (!context.isValidObject(removeValue, false)) {
                                return false;
                            }
                            if (removeIndex != -1) {
                                // Identity check: the object at the index must be the recorded
                                // one. Each removal moves the next object into the same slot.
                                if (removeIndex >= list.size() || list.get(removeIndex) != removeValue) {
                                    return false;
                                }
                                list.remove(removeIndex);
                            } else {
                                list.remove(removeValue);
                            }
                        }
                    } else {
                        // Without recorded values there is nothing to look up by value, so a valid
                        // index is required.
                        if (removeIndex == -1 || removeIndex >= listSize) {
                            return false;
                        }
                        list.remove(removeIndex);
                    }
                    listSize = list.size();
                    break;
                case MOVE_LITERAL:
                    int fromIndex = listChange.getIndex();
                    int toIndex = listChange.getMoveToIndex();
                    if (fromIndex < listSize && toIndex < listSize) {
                        list.move(toIndex, fromIndex);
                    } else {
                        return false;
                    }
                    break;
            }
        }
        return true;
    }

    /**
     * Tests the attribute list changes for the given attribute list.
     */
    private static boolean canApplyChanges(List<ListChange> listChanges, EList<Object> attributeList,
            EAttribute owningAttribute, MediniEMFUtil.ApplyChangesContext context) {
        EList<Object> list = attributeList;
        int listSize = list.size();
        for (ListChange listChange : listChanges) {
            switch (listChange.getKind()) {
                case ADD_LITERAL:
                    int insertIndex = listChange.getIndex();
                    if (insertIndex != -1 && insertIndex > listSize) {
                        return false;
                    } else if (insertIndex == -1) {
                        // Unlike the reference case, -1 is turned into the current size here, so
                        // that appended values keep their order.
                        insertIndex = listSize;
                    }
                    final EList<Object> addValues = listChange.getValues();
                    for (Object addValue : addValues) {
                        // The list is a FastCompare copy, so contains compares by identity.
                        if (owningAttribute.isUnique() && attributeList.contains(addValue)) {
                            return false;
                        }
                        list.add(insertIndex++, addValue);
                    }
                    listSize = list.size();
                    break;
                case REMOVE_LITERAL:
                    int removeIndex = listChange.getIndex();
                    if (removeIndex != -1 && removeIndex >= listSize) {
                        return false;
                    }
                    final EList<Object> removeValues = listChange.getValues();
                    if (!removeValues.isEmpty()) {
                        for (Object removeValue : removeValues) {
                            if (removeIndex != -1) {
                                // The value at the index is compared by equals, null-safe.
                                // Consecutive values are checked at the same index because each
                                // removal shifts the list.
                                if (removeIndex >= list.size() || (removeValue != null ? !removeValue.equals(list.get(removeIndex))
                                        : list.get(removeIndex) != null)) {
                                    return false;
                                }
                                list.remove(removeIndex);
                            } else {
                                list.remove(removeValue);
                            }
                        }
                    } else {
                        if (removeIndex == -1 || removeIndex >= listSize) {
                            return false;
                        }
                        list.remove(removeIndex);
                    }
                    listSize = list.size();
                    break;
                case MOVE_LITERAL:
                    int fromIndex = listChange.getIndex();
                    int toIndex = listChange.getMoveToIndex();
                    if (fromIndex < listSize && toIndex < listSize) {
                        list.move(toIndex, fromIndex);
                    } else {
                        return false;
                    }
                    break;
            }
        }
        return true;
    }

    /**
     * Generic validation context for {@link MediniEMFUtil#canApplyChanges(ChangeDescription, boolean)}.
     */
    private static class ApplyChangesContext {

        private final Map<EObject, Map<EStructuralFeature, Object>> featureValueMap = new IdentityHashMap<>();
        private final Map<Resource, EList<EObject>> resourceContentsMap = new IdentityHashMap<>();
        /**
         * Records, for each object whose containment was touched, its new container, or null once
         * it has been removed. The roots of tracked resource contents also get null entries,
         * because their list has no owner object.
         */
        private final Map<EObject, EObject> containerObjectsMap = new IdentityHashMap<>();

        /**
         * Explicitly clears all references of this context.
         */
        public void dispose() {
            // Clears the inner maps and lists as well, so that the copies no longer hold model
            // objects.
            for (Map<EStructuralFeature, Object> featureValues : featureValueMap.values()) {
                featureValues.clear();
            }
            featureValueMap.clear();

            for (EList<EObject> resourceContents : resourceContentsMap.values()) {
                resourceContents.clear();
            }
            resourceContentsMap.clear();

            containerObjectsMap.clear();
        }

        /**
         * Validates the expected model (the contents of the tested change description)
         * as calculated by this context.
         *
         * @see #validateAndDispose()
         */
        public boolean validate() {
            // Stays true only while no tracked object has changed a containment reference or a
            // reference with an opposite. In that case every non-detached object gets a strict
            // check again in the second pass.
            boolean checkDetachedObjects = true;
            for (Map.Entry<EObject, Map<EStructuralFeature, Object>> fvmEntry : featureValueMap.entrySet()) {
                EObject object = fvmEntry.getKey();
                // Lenient test: only objects known to be detached are skipped. Objects outside the
                // tracked resources are still validated.
                if (isDetachedObject(object, true)) {
                    continue; // ignore this object
                }

                boolean contChange = false;
                for (Map.Entry<EStructuralFeature, Object> fvEntry : fvmEntry.getValue().entrySet()) {
                    EStructuralFeature feature = fvEntry.getKey();
                    if (FeatureMapUtil.isFeatureMap(feature)) {
                        // test feature map list
                        if (!validateFeatureMap((FeatureMap) fvEntry.getValue())) {
                            return false;
                        }
                    } else if (feature instanceof EReference) {
                        EReference reference = (EReference) feature;
                        // A change to a containment reference or to a reference with an opposite
                        // can move objects. Such an object gets the strict check below.
                        contChange |= reference.isContainment() || reference.getEOpposite() != null;
                        if (!feature.isMany()) {
                            // test references for valid values
                            if (!isValidObject((EObject) fvEntry.getValue(), true)) {
                                return false;
                            }
                        } else {
                            // test reference list
                            for (Iterator<EObject> referenceIterator = ((EList<EObject>) fvEntry.getValue())
                                    .iterator(); referenceIterator.hasNext();) {
                                EObject referenceValue = referenceIterator.next();
                                if (!isValidObject(referenceValue, true)) {
                                    return false;
                                }
                            }
                        }
                    }
                }
                if (!isValidObject(object, contChange)) {
                    return false;
                }
                checkDetachedObjects &= !contChange;
            }
            if (checkDetachedObjects) {
                for (EObject object : featureValueMap.keySet()) {
                    if (!isDetachedObject(object, true)) {
                        if (!isValidObject(object, true)) {
                            return false;
                        }
                    }
                }
            }
            return true;
        }

        /**
         * Combines {@link #validate()} and {@link #dispose()} into one call.
         */
        public boolean validateAndDispose() {
            boolean result = validate();
            dispose();
            return result;
        }

        /**
         * Validates a feature map feature of an object's contents.
         */
        private boolean validateFeatureMap(FeatureMap featureMap) {
            for (Iterator<FeatureMap.Entry> featureMapIterator = featureMap.iterator(); featureMapIterator
                    .hasNext();) {
                FeatureMap.Entry featureMapEntry = featureMapIterator.next();
                EStructuralFeature entryFeature = featureMapEntry.getEStructuralFeature();
                if (FeatureMapUtil.isFeatureMap(entryFeature)) {
                    if (!validateFeatureMap((FeatureMap) featureMapEntry.getValue())) {
                        return false;
                    }
                } else if (entryFeature instanceof EReference && !isValidObject(
                        (EObject) featureMapEntry.getValue(), true)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Tests a new or modified object for a valid state.
         */
        public boolean isValidObject(EObject object, boolean mayBeInContainingObject) {
            // null is always accepted. A proxy is always rejected. Only with the flag set is the
            // object also rejected when isDetachedObject (non-lenient) reports it detached.
            if (object != null) {
                if (object.eIsProxy()) {
                    return false;
                } else if (mayBeInContainingObject) {
                    return !isDetachedObject(object, false);
                }
            }
            return true;
        }

        /**
         * Tests whether the given object is inside a contained object detached from its resources contents.
         */
        private boolean isDetachedObject(EObject object, boolean lenient) {
            // The root is computed from the tracked container changes first, so objects detached
            // or re-attached during the test are judged by their simulated position.
            EObject rootContainer = getRootContainerObject(object);
            EObject rootObject = rootContainer != null ? rootContainer : object;
            // This check must come before the containsKey test below, because the roots of tracked
            // resource contents also carry null entries in containerObjectsMap.
            for (EList<EObject> resourceContents : resourceContentsMap.values()) {
                if (resourceContents.contains(rootObject)) {
                    return false; // object is in a loaded resources contents
                }
            }
            if (containerObjectsMap.containsKey(rootObject)) {
                return true; // object or container has been detached during one of the changes containment changes
            }
            if (lenient) {
                return false; // object could possibly be contained in a loaded scope
            }
            // The context found no container, and the real container chain ends in a change
            // description. The object is held by that description, not by the model.
            if (rootContainer == null && EcoreUtil.getRootContainer(object) instanceof ChangeDescription) {
                return true; // object is in a change description's contents
            }
            if (rootObject.eResource() == null) {
                return true; // object or container has no resource
            }
            return false; // normally, this should not occur
        }

        /**
         * Returns the top-most container object for the given object as calculated by this context.<br>
         * 'Containment changes' encountered so far will also be incorporated in the result of this method.
         *
         * @return the top-most container object or 'null' if there is no such object (the object has
         *         not been contained by another object so far)
         */
        private EObject getRootContainerObject(EObject object) {
            EObject rootContainerObject = null;
            // Follows tracked containers first and eContainer otherwise. It returns the last
            // container found, or null when the object itself has none.
            for (EObject containerObject = getContainerObject(object); containerObject != null; containerObject = getContainerObject(containerObject)) {
                rootContainerObject = containerObject;
            }
            return rootContainerObject;
        }

        /**
         * Returns the container object for the given object as calculated by this context.<br>
         * 'Containment changes' encountered so far will also be incorporated in the result of this method.
         *
         * @return the container object or 'null' if there is no such object (the object has not been contained by another object so far)
         */
        private EObject getContainerObject(EObject object) {
            EObject containerObject = containerObjectsMap.get(object);
            // A null entry marks a detached object; only an object with no entry falls back to the
            // real container.
            if (containerObject == null && !containerObjectsMap.containsKey(object)) {
                containerObject = object.eContainer();
                // A change description as container counts as no container, so objects held by it
                // become roots of their own.
                if (containerObject instanceof ChangeDescription) {
                    return null;
                }
            }
            return containerObject;
        }

        /**
         * Creates a new feature map without registering it to any object nor with any resource
         */
        public FeatureMap createFeatureMap(EObject object, EStructuralFeature feature) {
            // feature should be an actual EStructuralFeature if the FeatureMap implementation is needed, but this is not enforced here
            return new ACFeatureMap(object, feature);
        }

        /**
         * Initializes a feature map with copies of the entries of another given feature map.
         *
         * @param targetFeatureMap has to be a feature map acquired by {@link #createFeatureMap(EObject, EStructuralFeature)}
         */
        public void initFeatureMap(FeatureMap targetFeatureMap, FeatureMap sourceFeatureMap) {
            ((ACFeatureMap) targetFeatureMap).initialize(sourceFeatureMap);
        }

        /**
         * Collects all (modified) feature values for a given object and its features.
         *
         * @return the modified feature value if there is one, otherwise the feature's original value.
         */
        public Object getFeatureValue(EObject object, EStructuralFeature feature) {
            Map<EStructuralFeature, Object> featureValues = featureValueMap.get(object);
            if (featureValues == null) {
                featureValues = new IdentityHashMap<>();
                featureValueMap.put(object, featureValues);
            }
            // note that the value stored may be 'null'
            Object value;
            // containsKey rather than a null check, because a stored value of null is a real
            // tracked value.
            if (!featureValues.containsKey(feature)) {
                value = object.eGet(feature);
                if (value instanceof FeatureMap) {
                    FeatureMap originalFeatureMap = (FeatureMap) value;
                    // The copy is stored before it is filled.
                    value = createFeatureMap(object, feature);
                    featureValues.put(feature, value);
                    initFeatureMap((ACFeatureMap) value, originalFeatureMap);
                } else if (value instanceof EList) {
                    EList<Object> valuesList = (EList<Object>) value;
                    if (feature instanceof EReference) {
                        EReference reference = (EReference) feature;
                        if (reference.isContainment()) {
                            // Copying the original elements into a containment list records each
                            // of them with this object as container.
                            value = new ACContainmentList(object);
                        } else {
                            value = new ACReferenceList(object);
                        }
                        featureValues.put(feature, value);
                        ((EList<Object>) value).addAll(valuesList);
                    } else {
                        // Attribute lists are copied into a plain FastCompare list, which has no
                        // tracking hooks.
                        value = new BasicEList.FastCompare<>(valuesList);
                        featureValues.put(feature, value);
                    }
                } else {
                    featureValues.put(feature, value);
                }
            } else {
                value = featureValues.get(feature);
            }
            return value;
        }

        /**
         * Registers a (modified) feature value for a given object and its features.
         */
        public void setFeatureValue(EObject object, EStructuralFeature feature, Object value) {
            Map<EStructuralFeature, Object> featureValues = featureValueMap.get(object);
            if (featureValues == null) {
                featureValues = new IdentityHashMap<>();
                featureValueMap.put(object, featureValues);
            }
            Object oldValue = featureValues.put(feature, value);
            // Setting the same object again records nothing. Only references change the container
            // tracking.
            if (value != oldValue && feature instanceof EReference) {
                EReference reference = (EReference) feature;
                EObject valueObject = (EObject) value;
                if (reference.isContainment()) {
                    // The replaced child is marked detached, and the new child is recorded under
                    // this object.
                    if (oldValue != null) {
                        containerObjectsMap.put((EObject) oldValue, null);
                    }
                    if (valueObject != null) {
                        containerObjectsMap.put(valueObject, object);
                    }
                } else if (reference.isContainer()) {
                    // Setting the container side of a containment moves this object itself under
                    // the new value; null marks it detached.
                    containerObjectsMap.put(object, valueObject);
                }
            }
        }

        /**
         * Collects the (modified) contents of resources.
         *
         * @return the tracked contents of the given resource, initialized from its original contents.
         */
        public EList<EObject> getResourceContents(Resource resource) {
            EList<EObject> resourceContents = resourceContentsMap.get(resource);
            if (resourceContents == null) {
                // A null owner makes every resource root map to null in containerObjectsMap.
                // isDetachedObject finds these roots through the resource contents check first.
                resourceContents = new ACContainmentList(null);
                resourceContentsMap.put(resource, resourceContents);
                resourceContents.addAll(resource.getContents());
            }
            return resourceContents;
        }

        /**
         * List for tracking non-containment references.
         */
        private class ACReferenceList extends BasicEList.FastCompare<EObject> {

            private static final long serialVersionUID = 1L;

            protected EObject object;

            public ACReferenceList(EObject object) {
                this.object = object;
            }
        }

        /**
         * List for tracking containment references as well as for tracking contents of {@link Resource}s.
         */
        private class ACContainmentList extends ACReferenceList {

            private static final long serialVersionUID = 1L;

            public ACContainmentList(EObject object) {
                super(object);
            }

            /**
             * Keeps containerObjectsMap in step with every add and remove, so list changes on
             * containment lists and resource contents show up as containment changes.
             */
            @Override
            protected void didAdd(int index, EObject newObject) {
                super.didAdd(index, newObject);
                containerObjectsMap.put(newObject, object);
            }

            @Override
            protected void didRemove(int index, EObject oldObject) {
                super.didRemove(index, oldObject);
                containerObjectsMap.put(oldObject, null);
            }
        }

        /**
         * Minimal feature map backend for this special environment.
         */
        private class ACFeatureMap extends DelegatingFeatureMap {

            private static final long serialVersionUID = 1L;

            /**
             * A plain list holds the entries. Nothing is stored in the owner object.
             */
            private final List<FeatureMap.Entry> delegateList = new ArrayList<>();

            public ACFeatureMap(EObject eObject, EStructuralFeature feature) {
                // The owner must be an InternalEObject, and the feature's ID is used as the map's
                // feature ID.
                super((InternalEObject) eObject, feature.getFeatureID());
            }

            public void initialize(FeatureMap sourceFeatureMap) {
                for (FeatureMap.Entry sourceEntry : sourceFeatureMap) {
                    // Goes through createEntry, so nested maps and lists are copied deeply rather
                    // than shared with the source.
                    add(createEntry(sourceEntry.getEStructuralFeature(), sourceEntry.getValue()));
                }
            }

            @Override
            protected List<FeatureMap.Entry> delegateList() {
                return delegateList;
            }

            @Override
            protected Entry createEntry(EStructuralFeature feature, Object value) {
                return createRawEntry(feature, value);
            }

            @Override
            protected FeatureMap.Entry.Internal createRawEntry(EStructuralFeature feature, Object value) {
                Object recursiveValue;
                if (value instanceof FeatureMap) {
                    // Nested feature maps and lists get new copies, so edits during the test never
                    // reach the source entries.
                    recursiveValue = new ACFeatureMap(getEObject(), feature);
                    ((ACFeatureMap) recursiveValue).initialize((FeatureMap) value);
                } else if (value instanceof EList) {
                    if (feature instanceof EReference) {
                        EReference reference = (EReference) feature;
                        if (reference.isContainment()) {
                            recursiveValue = new ACContainmentList(getEObject());
                        } else {
                            recursiveValue = new ACReferenceList(getEObject());
                        }
                        ((EList<Object>) recursiveValue).addAll((EList<Object>) value);
                    } else {
                        recursiveValue = new BasicEList.FastCompare<>((EList<Object>) value);
                    }
                } else {
                    recursiveValue = value;
                }
                return new ACFeatureMapEntry(feature, recursiveValue);
            }
        }

        /**
         * Minimal feature map entry backend for this special environment.
         */
        private static class ACFeatureMapEntry implements FeatureMap.Entry.Internal {

            private final EStructuralFeature.Internal feature;
            private Object value;

            public ACFeatureMapEntry(EStructuralFeature feature, Object value) {
                this.feature = (EStructuralFeature.Internal) feature;
                this.value = value;
            }

            @Override
            public EStructuralFeature getEStructuralFeature() {
                return feature;
            }

            @Override
            public Object getValue() {
                return value;
            }

            /**
             * Accepts every value, so values are not checked against the feature's type.
             */
            @Override
            public void validate(Object value) {
                // nothing to do here
            }

            @Override
            public FeatureMap.Entry.Internal createEntry(Object value) {
                return new ACFeatureMapEntry(feature, value);
            }

            @Override
            public FeatureMap.Entry.Internal createEntry(InternalEObject value) {
                return new ACFeatureMapEntry(feature, value);
            }

            @Override
            public boolean equals(Object object) {
                if (this == object) {
                    return true;
                }
                if (!(object instanceof FeatureMap.Entry)) {
                    return false;
                }
                FeatureMap.Entry that = (FeatureMap.Entry) object;
                // Same feature by identity, and the values equal by equals, null-safe. hashCode
                // below uses the same two parts.
                if (that.getEStructuralFeature() == feature) {
                    return value == null ? that.getValue() == null : value.equals(that.getValue());
                }
                return false;
            }

            @Override
            public int hashCode() {
                return feature.hashCode() ^ (value == null ? 0 : value.hashCode());
            }

            @Override
            public NotificationChain inverseAdd(InternalEObject owner, int featureID,
                    NotificationChain notifications) {
                // The inverse operations return the chain unchanged, so adding or removing entries
                // in the copy updates no opposite ends on model objects.
                return notifications;// do nothing by default
            }

            @Override
            public NotificationChain inverseAdd(InternalEObject owner, Object otherEnd, int featureID,
                    NotificationChain notifications) {
                return notifications;// do nothing by default
            }

            @Override
            public NotificationChain inverseRemove(InternalEObject owner, int featureID,
                    NotificationChain notifications) {
                return notifications;// do nothing by default
            }

            @Override
            public NotificationChain inverseRemove(InternalEObject owner, Object otherEnd, int featureID,
                    NotificationChain notifications) {
                return notifications;// do nothing by default
            }
        }
    }

    // -- FILTER UTILITY BEGIN --
    /**
     * Filters the given list, keeping only those objects that belong to the given source. Decided by getAnnotation(source) != null. All other elements of the listToFilter list will be removed
     *
     * @param listToFilter The list to filter elements from
     * @param source The source used for the filter
     */
    public static void filterObjects(List<? extends EModelElement> listToFilter, String source) {
        // Removes in place, so the list must support removal through its iterator.
        for (Iterator<? extends EModelElement> iterator = listToFilter.iterator(); iterator.hasNext();) {
            EModelElement el = iterator.next();
            if (el.getEAnnotation(source) == null) {
                iterator.remove();
            }
        }
    }

    // -- PROXY HANDLING BEGIN --

    public static void resolveProxies(EObject modelElement, ResourceSet set) {
        resolveProxies(modelElement, Collections.singleton(set));
    }

    /**
     * Resolves all proxies in the given object and its children, updating (proxies inside) FeatureMaps and other references of the given object if needed
     */
    public static void resolveProxies(EObject o, Collection<? extends ResourceSet> resourceSets) {
        for (EStructuralFeature feature : o.eClass().getEAllStructuralFeatures()) {
            if (feature.isChangeable() && !feature.isDerived()) {
                // Resolve FeatureMap features
                if (FeatureMapUtil.isFeatureMap(feature)) {
                    // Reads without resolving, so proxies are found as they stand and resolved
                    // against the given sets, not the object's own resource set.
                    FeatureMap featureMap = (FeatureMap) o.eGet(feature, false);
                    resolveProxies(featureMap, resourceSets);
                } else if (feature instanceof EReference) {
                    EReference reference = (EReference) feature;
                    // Containment and container references are skipped here. Contained children
                    // are reached through eContents below instead.
                    if (!reference.isContainment() && !reference.isContainer()) {
                        // Resolve non containing refereces
                        if (reference.isMany()) {
                            EList<EObject> references = (EList<EObject>) o.eGet(reference, false);
                            // ListIterator does support replacing elements while iterating. Can avoid ConcurrentModificationExceptions
                            ListIterator<EObject> iterator = references.listIterator();
                            while (iterator.hasNext()) {
                                EObject value = iterator.next();
                                EObject resolvedValue = resolveProxy(value, resourceSets);
                                if (resolvedValue != value) {
                                    // set on the list iterator replaces the element in place
                                    // without disturbing the iteration.
                                    iterator.set(resolvedValue);
                                }
                            }
                        } else {
                            EObject value = (EObject) o.eGet(reference, false);
                            EObject resolvedValue = resolveProxy(value, resourceSets);
                            if (resolvedValue != value) {
                                o.eSet(reference, resolvedValue);
                            }
                        }
                    }
                }
            }
        }
        // Recurses into every contained child, so the whole subtree is processed.
        for (EObject child : o.eContents()) {
            resolveProxies(child, resourceSets);
        }
    }

    /**
     * Resolves all NOT-containment references stored in the given FeatureMap.
     */
    private static void resolveProxies(FeatureMap featureMap, Collection<? extends ResourceSet> resourceSets) {
        ListIterator<FeatureMap.Entry> iterator = featureMap.listIterator();
        while (iterator.hasNext()) {
            FeatureMap.Entry entry = iterator.next();
            EStructuralFeature feature = entry.getEStructuralFeature();
            if (feature.isChangeable() && !feature.isDerived()) {
                if (FeatureMapUtil.isFeatureMap(feature)) {
                    resolveProxies((FeatureMap) entry.getValue(), resourceSets);
                } else if (feature instanceof EReference) {
                    EReference reference = (EReference) feature;
                    if (!reference.isContainment() && !reference.isContainer()) {
                        // Resolve non containing refereces
                        EObject value = (EObject) entry.getValue();
                        EObject resolvedValue = resolveProxy(value, resourceSets);
                        if (resolvedValue != value) {
                            // A new entry replaces the old one, because an entry's value is only
                            // read here and never set.
                            iterator.set(FeatureMapUtil.createEntry(reference, resolvedValue));
                        }
                    }
                }
            }
        }
    }

    private static EObject resolveProxy(EObject eObject, Collection<? extends ResourceSet> sets) {
        if (eObject == null || !eObject.eIsProxy()) {
            return eObject;
        }
        EObject resolvedObject = eObject;
        // The sets are tried in order until one of them returns an object other than the proxy.
        // EcoreUtil.resolve returns the proxy itself when it cannot be resolved, so with no set,
        // or none that helps, the proxy is returned.
        for (Iterator<? extends ResourceSet> iterator = sets.iterator(); resolvedObject == eObject && iterator
                .hasNext();) {
            resolvedObject = EcoreUtil.resolve(eObject, iterator.next());
        }
        return resolvedObject;
    }

    /**
     * Resolves all proxies in the given objects and all their children.
     */
    public static void resolveProxies(Collection<? extends EObject> modelElements, ResourceSet set) {
        for (EObject o : modelElements) {
            resolveProxies(o, Collections.singleton(set));
        }
    }

    /**
     * Resolves all proxies in the given objects and all their children.
     */
    public static void resolveProxies(Collection<? extends EObject> modelElements,
            Collection<? extends ResourceSet> resourceSets) {
        for (EObject o : modelElements) {
            resolveProxies(o, resourceSets);
        }
    }

    // -- PROXY HANDLING END --

    public static String getProjectRelativePath(URI uri) {
        if (uri.isPlatform()) {
            // The URI string is decoded, then the first segment, the project, is dropped. Example:
            // "/proj/models/a%20b.xmi" gives "models/a b.xmi".
            IPath path = new Path(uri.toPlatformString(true));
            IPath shorten = path.removeFirstSegments(1);
            return shorten.toString();
        } else {
            // Any URI that is not a platform URI must be a relative file URI, or the assertion
            // throws. Such a URI is returned as it is.
            Assert.isTrue(uri.isRelative() && uri.isFile(),
                    "The URI is expected to be a relative file URI at this point in time");
        }
        return uri.toString();
    }

    /**
     * Sends the given notification to those adapters of the notifier which are accepted by all given filters,
     * provided the notifier delivers notifications. Filters are tested in order; once a filter rejects an adapter,
     * the remaining filters are skipped and the adapter is not notified.
     */
    public static void notifyFiltered(Notifier notifier, Notification n, IAdapterFilter... filters) {
        if (notifier == null || n == null) {
            return;
        }
        EList<Adapter> adapters = notifier.eAdapters();
        // Nothing is sent when the notifier has delivery turned off.
        if (adapters == null || !notifier.eDeliver()) {
            return;
        }

        // Iterates over a snapshot, so adapters may add or remove adapters while being notified
        // without breaking the loop.
        for (Adapter a : adapters.toArray(new Adapter[0])) {
            boolean decline = false;
            // With no filters, every adapter is notified.
            for (IAdapterFilter f : filters) {
                if (!f.accept(a)) {
                    decline = true;
                    break;
                }
            }
            if (!decline) {
                a.notifyChanged(n);
            }
        }
    }

}
