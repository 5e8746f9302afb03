package de.jalveno.medini.util.eclipse.core;

import de.jalveno.medini.util.eclipse.core.internal.ExtensionPriorityComparator;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Extension point util - a set of functions for reading extension point functions
 * 
 */
public class MediniExtensionPointUtil {

	/**
	 * Attribute names read from contributed configuration elements.
	 */
	public final static String EXECUTABLE_EXTENSION_IDENTIFIER = "class";
	public final static String PRIORITY_EXTENSION_IDENTIFIER = "priority";
	
	/**
	 * the extension registry - which keeps all available extension points
	 */
	private static IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();

	/**
	 * retrieves all Extensions declared in a certain extension-point
	 * 
	 * @param pluginID
	 *            the ID of the declaring plug-in
	 * @param extensionPointID
	 *            the simple name of the extension point
	 * @return the array of all extensions in an extension point, or null if the extension point does not exist
	 */
	public static IExtension[] getExtensions(String pluginID, String extensionPointID) {
		// The registry was fetched when this class was loaded, so the platform must have been
		// running by then.
		IExtensionPoint extensionPoint = extensionRegistry.getExtensionPoint(pluginID, extensionPointID);

		// Null means the extension point does not exist. An empty array means it exists but has no
		// contributions.
		return extensionPoint == null ? null : extensionPoint.getExtensions();
	}

	/**
	 * retrieves all ConfigurationElements declared in a certain extension-point
	 * 
	 * @param pluginID
	 *            the ID of the declaring plug-in
	 * @param extensionPointID
	 *            the simple name of the extension point
	 * @return the array of all configuration-elements in an extension point
	 */
	public static IConfigurationElement[] getConfigurationElements(String pluginID, String extensionPointID) {
		// Unlike getExtensions, this returns an empty array when the extension point does not
		// exist.
		return extensionRegistry.getConfigurationElementsFor(pluginID, extensionPointID);
	}

	
	/**
	 * Sorts a list of configuration elements by priority
	 * @param ext the list of configuration elements
	 */
	public static void sortByPriority(List<IConfigurationElement> ext) {
		// sort extension elements by priority
		Collections.sort(ext, new ExtensionPriorityComparator());
	}
	
	/**
	 * Sorts an array of configuration elements by priority
	 * @param ext the array of configuration elements
	 */
	public static void sortByPriority(IConfigurationElement[] ext) {
		// sort extension elements by priority
		Arrays.sort(ext, new ExtensionPriorityComparator());
	}


	
}
