package de.jalveno.medini.util.emf;

import java.io.InputStream;

import org.eclipse.emf.common.util.URI;

/**
 * Determines the contents of an {@link org.eclipse.emf.ecore.resource.Resource
 * Resource} which is identified by a {@link org.eclipse.emf.common.util.URI
 * URI}.
 * 
 * @see org.eclipse.emf.ecore.resource.Resource#load(java.io.InputStream, java.util.Map)
 * @see org.eclipse.emf.ecore.resource.Resource#load(java.io.InputStream, java.util.Map)
 */
public interface ResourceResolver
{

  /**
   * Returns the contents of the specified <code>resourceURI</code>.
   * 
   * @param resourceURI the <code>URI</code> of the resource whose contents are
   *          requested
   * @return an input stream that has the contents of <code>resourceURI</code> or
   *         <code>null</code>
   */
  public InputStream getResourceContents (URI resourceURI);
  
}
