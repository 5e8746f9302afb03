/*
 * An XMI resource that always uses UUIDs, but gives each MediniObject its medini identifier as its
 * ID. An optional ResourceMoveTracker is called before and after each object is attached.
 */
package de.jalveno.medini.util.emf.resource;

import de.jalveno.medini.kernel.MediniObject;

import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;

public class MediniResourceImpl extends XMIResourceImpl implements MediniResource {

    private ResourceMoveTracker resourceMoveTracker;

    public MediniResourceImpl(URI uri) {
        super(uri);
    }

    public void setResourceMoveTracker(ResourceMoveTracker resourceMoveTracker) {
        this.resourceMoveTracker = resourceMoveTracker;
    }

    @Override
    protected void attachedHelper(EObject eObject) {
        // The tracker runs before the superclass attach, so it can register a remembered ID first;
        // it runs again afterwards to record the ID the resource ended up with.
        if (resourceMoveTracker != null) {
            resourceMoveTracker.preAttachedHelper(eObject, this);
        }
        super.attachedHelper(eObject);
        if (resourceMoveTracker != null) {
            resourceMoveTracker.postAttachedHelper(eObject, this);
        }
    }

    @Override
    protected boolean useUUIDs() {
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setID(EObject eObject, String id) {
        // An ID that differs from the medini identifier is only added as an extra lookup key. For
        // example, with identifier "a", calling setID(o, "b") maps "b" to o, while getID still
        // returns "a".
        if (eObject instanceof MediniObject && id != null) {
            String mediniIdentifier = ((MediniObject) eObject).getMediniIdentifier();
            if (!id.equals(mediniIdentifier)) {
                getIDToEObjectMap().put(id, eObject);
                return;
            }
        }
        super.setID(eObject, id);
        // When the ID is cleared, the entry keyed by the medini identifier is also removed from
        // the lookup map.
        if (eObject instanceof MediniObject && id == null) {
            String mediniIdentifier = ((MediniObject) eObject).getMediniIdentifier();
            if (mediniIdentifier != null) {
                getIDToEObjectMap().remove(mediniIdentifier);
            }
        }
    }

    @Override
    public String getID(EObject eObject) {
        if (eObject instanceof MediniObject) {
            return ((MediniObject) eObject).getMediniIdentifier();
        }
        return super.getID(eObject);
    }

    @SuppressWarnings("unchecked")
    public Object getAdapter(Class adapter) {
        return Platform.getAdapterManager().getAdapter(this, adapter);
    }

}
