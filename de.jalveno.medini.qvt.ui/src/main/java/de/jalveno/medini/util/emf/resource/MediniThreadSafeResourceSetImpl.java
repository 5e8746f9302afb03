/*
 * Serializes resource creation and lookup on the set instance, so concurrent calls to
 * createResource or getResource run one at a time instead of overlapping.
 */
package de.jalveno.medini.util.emf.resource;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;

public class MediniThreadSafeResourceSetImpl extends ResourceSetImpl {

    /**
     * Creates an empty resource set.
     */
    public MediniThreadSafeResourceSetImpl() {
        super();
    }

    @Override
    synchronized public Resource createResource(URI uri, String contentType) {
        return super.createResource(uri, contentType);
    }

    @Override
    synchronized public Resource getResource(URI uri, boolean loadOnDemand) {
        return super.getResource(uri, loadOnDemand);
    }

}
