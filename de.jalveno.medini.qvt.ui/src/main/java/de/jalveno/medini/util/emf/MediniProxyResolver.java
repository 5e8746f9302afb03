package de.jalveno.medini.util.emf;

import org.eclipse.emf.ecore.EObject;

/**
 * The referrer only supplies the context (its resource and resource set) for finding the target.
 * The proxy is the object to resolve.
 */
public interface MediniProxyResolver
{

  /**
   * Resolve the {@link EObject#eIsProxy() proxy} which is referenced by the
   * specified {@link EObject}.
   * <p>
   * A concrete resolve implementation - depending on a concrete model layer and
   * the way of resolving them - must determine all necessary information (i.e.
   * relations) that are required to resolve a proxy object. Here <i>referrer</i>
   * is an object that contains a reference of the proxy which shall be resolve.
   * <p>
   */
  public abstract EObject resolve(EObject referrer, EObject proxy);

}
