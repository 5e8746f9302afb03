package de.jalveno.medini.util.emf;

/**
 * Concrets resolve the {@link EObject#eIsProxy() proxy} which is referenced by
 * the specified {@link EObject}.
 * <p>
 * The <code>BasicProxyResolver</code> is able to handle a missing
 * <code>ResourceSet</code> as well as the use of a
 * {@link ResourceResolver ResourceResolver}.
 * <p>
 * The method is called {@link #resolve(EObject, EObject) resolve}.
 * <p>
 * The proxy which shall be resolve is the second argument
 * (<code>proxyObject</code>). The first argument (<code>referringObject</code>)
 * is object which contains the reference of the proxy.
 * 
 */
public interface BasicProxyResolver extends MediniProxyResolver
{

	/**
	 * Sets the ResourceResolver that shall be used to determine the contents of
	 * the resource.
	 * 
	 * @param resolver
	 */
  void setResourceResolver(ResourceResolver resolver);

	/**
	 * Returns the concreted ResourceResolver which is used to determine the
	 * contents of a resource.
	 * 
	 * @return the concreted ResourceResolver
	 */
  ResourceResolver getResourceResolver();

}
