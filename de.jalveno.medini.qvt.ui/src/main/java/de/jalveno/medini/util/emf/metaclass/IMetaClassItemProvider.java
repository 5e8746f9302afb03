package de.jalveno.medini.util.emf.metaclass;

import java.util.List;

/**
 * This interface <code>IMetaClassItemProvider</code> provides access to
 * metaclass items.
 * 
 */
public interface IMetaClassItemProvider {

	/**
	 * Return the list of the metaclass items.
	 * 
	 */
	List<IMetaClassItem> getMetaClassItems();

}
