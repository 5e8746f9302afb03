package de.jalveno.medini.util.emf.resource;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.xmi.XMLResource;

/**
 * Tracks all EObjects within a resource. If they are moved, or temporaly detached/attached
 * from/to a resource, then the ids will be held temporally and moved between the resources.
 * 
 * 
 */
public class ResourceMoveTracker {

    private Map<EObject, String> modelElementToIDMap;

    public ResourceMoveTracker() {
        modelElementToIDMap = new HashMap<EObject, String>();
    }

    private String getID(EObject modelElement) {
        return modelElementToIDMap.get(modelElement);
    }

    public void preAttachedHelper(EObject modelElement, XMLResource resource) {
        // the element could be moved, or re-attached temporally, so set the
        // old id temporally
        // fill in the old id from the tracked model element to ID map
        // so that the element will be registered under the same old id again
        String currentID = getID(modelElement);
        // Elements without a tracked ID are left to the resource's normal ID assignment.
        if (currentID != null) {
            resource.setID(modelElement, currentID);
        }
    }

    public void postAttachedHelper(EObject modelElement, XMLResource resource) {
        // after the element has been attached/re-attached, we use the ID of the resource
        // if the tracker holds no ID for the given model element yet, then remember
        // the id the resource has assigned
        // if an ID from the resource has been assigned, then assign the same ID to the element
        // in the tracker map
        // this will occur after a move, or copy of an element
        String currentIDInTracker = getID(modelElement);
        String currentIDInResource = resource.getID(modelElement);
        // On the first attach, the ID the resource assigned is recorded, even if it is null.
        // Later, a non-null differing ID replaces the tracked one: tracked "a" and resource "b"
        // gives "b". A null from the resource keeps the tracked ID.
        if (currentIDInTracker == null) {
            setID(modelElement, currentIDInResource);
        } else if (currentIDInResource != null && !currentIDInTracker.equals(currentIDInResource)) {
            setID(modelElement, currentIDInResource);
        }
    }

    private void setID(EObject modelElement, String id) {
        modelElementToIDMap.put(modelElement, id);
    }

}
