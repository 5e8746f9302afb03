/*
 * Collects one shared set of default load and save options for XMI resources and copies them into
 * every resource this factory creates. When the class is first loaded, the static block fills the
 * maps in a fixed order: the XMI defaults first, then UTF-8 encoding and XML 1.1, then options
 * declared under the kernel plugin's resourceOption extension point. Since later puts replace
 * earlier ones, a plugin.xml entry can override anything set before it. createResource then copies
 * both maps onto the new resource returned by doCreateResource.
 */
package de.jalveno.medini.util.emf.resource;

import de.jalveno.medini.util.eclipse.core.MediniExceptionUtil;
import de.jalveno.medini.util.eclipse.core.MediniExtensionPointUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.XMIResource;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;

/**
 * In the plugin.xml those options could be set:
 * 
 * <pre>
 * &lt;extension point=&quot;de.jalveno.medini.kernel.resourceOption&quot;&gt;
 *   &lt;loadOption key=&quot;OPTION_KEY&quot; value=&quot;false&quot;/&gt;
 *   &lt;saveOption key=&quot;OPTION_KEY&quot; value=&quot;false&quot; /&gt;
 * &lt;/extension&gt;
 * </pre>
 * 
 */
public class MediniResourceFactoryImpl extends XMIResourceFactoryImpl {

    /**
     * Static and shared by every factory instance; getDefaultLoadOptions hands out this same map,
     * so changes made through it reach every resource created afterwards.
     */
    private static final Map<Object, Object> loadOptions = new HashMap<Object, Object>();

    private static final Map<Object, Object> saveOptions = new HashMap<Object, Object>();

    private static final String RESOURCE_OPTION_EXTENSION_POINT = "resourceOption";

    private static final String LOAD_OPTION_EXTENSION = "loadOption";

    private static final String SAVE_OPTION_EXTENSION = "saveOption";

    static {
        // A throwaway resource, used only to read the stock XMIResourceImpl default options.
        XMIResource resource = new XMIResourceImpl();
        loadOptions.putAll(resource.getDefaultLoadOptions());
        saveOptions.putAll(resource.getDefaultSaveOptions());

        saveOptions.put(XMLResource.OPTION_ENCODING, "UTF-8");
        saveOptions.put(XMLResource.OPTION_XML_VERSION, "1.1");

        // Extension entries are applied last, so a loadOption or saveOption with the same key,
        // such as the encoding, replaces the value set above.
        loadOptions.putAll(getLoadOptionsFromExtension());
        saveOptions.putAll(getSaveOptionsFromExtension());
    }

    public static Map<Object, Object> getLoadOptionsFromExtension() {
        return getOptionsFromExtension(LOAD_OPTION_EXTENSION);
    }

    public static Map<Object, Object> getSaveOptionsFromExtension() {
        return getOptionsFromExtension(SAVE_OPTION_EXTENSION);
    }

    /**
     * Scans every configuration element of every extension and keeps only those whose element name
     * matches extensionName. If no extensions are found, it returns an empty map. With duplicate
     * keys, the element reached later in the loop wins. A failure on one element is logged and
     * skipped, so the other elements are still read.
     */
    private static Map<Object, Object> getOptionsFromExtension(final String extensionName) {
        IExtension[] extensions = MediniExtensionPointUtil.getExtensions("de.jalveno.medini.kernel",
                RESOURCE_OPTION_EXTENSION_POINT);
        if (extensions == null) {
            return Collections.emptyMap();
        }
        Map<Object, Object> result = new HashMap<Object, Object>();
        for (int i = 0; i < extensions.length; i++) {
            IExtension extension = extensions[i];
            IConfigurationElement[] elements = extension.getConfigurationElements();
            for (int j = 0; j < elements.length; j++) {
                IConfigurationElement element = elements[j];
                try {
                    if (extensionName.equals(element.getName())) {
                        String name = element.getAttribute("key");
                        String value = element.getAttribute("value");
                        // Case-insensitive: "TRUE" or "False" become Boolean values, while any
                        // other text, such as "yes", stays a String.
                        if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
                            result.put(name, Boolean.parseBoolean(value));
                        } else {
                            result.put(name, value);
                        }
                    }
                } catch (Exception exception) {
                    MediniExceptionUtil.logMediniException(
                            "Problems on loading extension point for medini resource factory", exception,
                            "de.jalveno.medini.kernel");
                }
            }
        }
        return result;
    }

    public static Map<Object, Object> getDefaultLoadOptions() {
        return loadOptions;
    }

    public static Map<Object, Object> getDefaultSaveOptions() {
        return saveOptions;
    }

    @Override
    public Resource createResource(URI uri) {
        MediniResourceImpl result = doCreateResource(uri);
        // The options are copied into the resource's own default maps, so later edits to the
        // shared maps do not reach resources that already exist.
        result.getDefaultLoadOptions().putAll(loadOptions);
        result.getDefaultSaveOptions().putAll(saveOptions);
        return result;
    }

    /**
     * Subclasses can override this to return a different MediniResourceImpl, and it still receives
     * the shared options.
     */
    protected MediniResourceImpl doCreateResource(URI uri) {
        return new MediniResourceImpl(uri);
    }

}
