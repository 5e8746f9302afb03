package de.jalveno.medini.util.emf.resource;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.ecore.xmi.XMIResource;

/**
 * All Resources that are used by the medini framework needs to implement this interface.
 * 
 */
public interface MediniResource extends XMIResource, IAdaptable {

    /**
     * Resources call this tracker before and after each object is attached; passing null turns
     * tracking off.
     */
    public void setResourceMoveTracker(ResourceMoveTracker resourceMoveTracker);

}
