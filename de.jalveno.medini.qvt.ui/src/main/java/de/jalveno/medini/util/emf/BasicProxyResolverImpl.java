package de.jalveno.medini.util.emf;

import de.jalveno.medini.util.eclipse.core.MediniExceptionUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * A concreted implementation of a
 * {@link BasicProxyResolver BasicProxyResolver}
 * <p>
 * This implementation is able to handle a missing <code>ResourceSet</code>
 * as well as the use of a {@link ResourceResolver ResourceResolver}.
 * <p>
 */
public class BasicProxyResolverImpl implements BasicProxyResolver
{

	/**
	 * The concreted ResourceResolver
	 */
	ResourceResolver	resourceResolver;

	/**
	 * Keeps track of an resource which contents has been loaded.
	 */
	private HashSet<URI>	loadedResourceURIs	= new HashSet<URI>();

	/**
	 * Creates a new <code>BasicProxyResolver</code> with a concreted
	 * <code>ResourceResolver</code>.
	 * 
	 * @param resourceResolver
	 *            the concreted <code>ResourceResolver</code>
	 */
	public BasicProxyResolverImpl(ResourceResolver resourceResolver)
	{
		this.resourceResolver = resourceResolver;
	}

	/**
	 * @see BasicProxyResolver#getResourceResolver()
	 */
	public ResourceResolver getResourceResolver()
	{
		return resourceResolver;
	}

	/**
	 * @see BasicProxyResolver#setResourceResolver(ResourceResolver)
	 */
	public void setResourceResolver(ResourceResolver resourceResolver)
	{
		this.resourceResolver = resourceResolver;
	}

	/**
	 * Computes the URI of the document which the proxy references.
	 * 
	 * @param sourceResource
	 *            the document that contains the reference.
	 * @param proxyObject
	 *            the proxy which references another document
	 * @return the <code>URI</code> of the source
	 */
	protected URI getTargetURI(Resource sourceResource, EObject proxyObject)
	{
		// sourceResource is not used. The target is the proxy URI without its fragment, e.g.
		// "models/a.xmi#//@x" gives "models/a.xmi".
		URI proxyURI = EcoreUtil.getURI(proxyObject);
		return proxyURI.trimFragment();
	}

	/**
	 * @see BasicProxyResolver#resolve(EObject, EObject)
	 */
	public EObject resolve(EObject referringObject, EObject proxyObject)
	{
		// A non-proxy is returned unchanged. Every failure below also returns the proxy itself,
		// never null.
		if (!proxyObject.eIsProxy())
		{
			return proxyObject;
		}
		final ResourceSet targetResourceSet = getResourceSet(referringObject);
		// A referrer that is null or has no resource or resource set leaves the proxy unresolved.
		if (targetResourceSet == null)
		{
			return proxyObject;
		}
		URI targetResourceURI = getTargetURI(referringObject.eResource(),
				proxyObject);
		final Resource targetResource = getTargetResource(targetResourceURI,
				targetResourceSet);
		if (targetResource == null)
		{
			return proxyObject;
		}
		// Resolves the proxy against the loaded target resource.
		return EcoreUtil.resolve(proxyObject, targetResource);
	}

	/**
	 * Tries to retrieves the target <code>Resource</code>.
	 * 
	 * @param targetResourceURI
	 *            the <code>URI</code> of the target <code>Resource</code>
	 * @param targetResourceSet
	 *            the <code>ResourceSet</code> into that the method tries to
	 *            retrieves or loads the <code>Resource</code>
	 * @return the <code>Resource</code> for <code>targetResourceURI</code>
	 */
	private Resource getTargetResource(URI targetResourceURI,
			ResourceSet targetResourceSet)
	{
		// A URI loaded earlier by this resolver is not fetched again. This returns null if that
		// resource has since been removed from the set.
		if (loadedResourceURIs.contains(targetResourceURI))
		{
			// already loaded by the resolver
			return targetResourceSet.getResource(targetResourceURI, false);
		}

		// Requires a non-null resourceResolver. A null stream means the contents are unavailable,
		// and the proxy stays unresolved.
		InputStream inputStream = resourceResolver
				.getResourceContents(targetResourceURI);
		if (inputStream == null)
		{
			return null;
		}

		Resource targetResource = targetResourceSet.getResource(
				targetResourceURI, false);
		if (targetResource == null)
		{
			targetResource = targetResourceSet.createResource(targetResourceURI);
		}

		// A resource that is already loaded is returned without reading the stream and is not
		// recorded in loadedResourceURIs. The stream is closed on every way out.
		try
		{
			if (targetResource.isLoaded())
			{
				return targetResource;
			}
			targetResource.load(inputStream, Collections.EMPTY_MAP);
			// Recorded only after a successful load.
			loadedResourceURIs.add(targetResourceURI);
		}
		catch (IOException ioException)
		{
			MediniExceptionUtil.logMediniException("Could not retrieves the contents of " + targetResourceURI, 
        ioException,"de.jalveno.medini.util.emf.plugin");
			// The failed resource is removed from the set, and the URI stays unrecorded, so a
			// later call can try again.
			targetResourceSet.getResources().remove(targetResource);
			targetResource = null;
		}
		finally
		{
			try
			{
				inputStream.close();
			}
			catch (IOException closeException)
			{
				// the contents have been read or refused already
			}
		}
		return targetResource;
	}

	/**
	 * Returns the <code>ResourceSet</code> that is used to resolve
	 * references.
	 * 
	 * @param eObject
	 *            the <code>EObject</code> which contains the reference.
	 * @return <code>ResourceSet</code> that is used to resolve references
	 */
	private ResourceSet getResourceSet(EObject eObject)
	{
		if (eObject == null || eObject.eResource() == null)
		{
			return null;
		}
		return eObject.eResource().getResourceSet();
	}

}
