package de.jalveno.medini.util.emf.metaclass;

import java.util.List;

import org.eclipse.emf.ecore.EClass;

/**
 * This interface <code>IMetaClassProvider</code> defines a provider of classes
 * organized in groups.
 * 
 * 
 */
public interface IMetaClassProvider {

	/**
	 * Return a list of classes.
	 * 
	 * 
	 * @return list of classes
	 */
	List<EClass> getMetaClasses();

	/**
	 * Return a list with all class group names.
	 * 
	 * 
	 * @return list of group names
	 */
	List<String> getMetaClassGroups();

	/**
	 * Return a list of classes of a class group.
	 * 
	 * @param groupName
	 *            name of the class group
	 * @return list of classes
	 */
	List<EClass> getMetaClasses(String groupName);

}
