/*
 * Collects the EPackages a QVT editor works against and registers them by nsURI in a resource
 * set's package registry. registerMetaModels first loads the Ecore files contributed through the
 * metamodels extension point, then those listed in the METAMODEL_URLS preference, and returns the
 * packages in that order. Each load sets the shared preferQualifiedName flag, which
 * getPreferQualifiedName reports afterwards. The detailed-log helpers read and write the
 * DETAILED_LOG plugin preference.
 */
package de.jalveno.medini.qvt.ui.util;

import de.jalveno.medini.qvt.ui.MediniQvtEditorUiPlugin;
import de.jalveno.medini.qvt.ui.preferences.QVTPreferenceInitializer;
import de.jalveno.medini.util.eclipse.MediniUIUtil;
import de.jalveno.medini.util.eclipse.core.MediniExceptionUtil;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.osgi.framework.Bundle;

public class MetamodelUtil {
	
	/**
	 * Each uncached registerMetaModels run resets this to true and then overwrites it for each
	 * loaded metamodel; it is false until the first such run.
	 */
	private static boolean preferQualifiedName;

	/**
	 * Keeps first-seen order, and because EObjects use identity equality, only the same package
	 * instance counts as already present.
	 */
	protected static void addMetaModel(List<EPackage> packagesToRegister, EPackage metamodel) {
		if (!packagesToRegister.contains(metamodel)) {
			packagesToRegister.add(metamodel);
		}
	}
	
	/**
	 * Registers every EPackage the iterator yields under its nsURI, replacing any earlier package
	 * with that nsURI, and ignores other objects; with onlyRegisterNS the list is left unchanged.
	 */
	protected static void registerMetaModel(List<EPackage> packagesToRegister, Iterator iter, ResourceSet rset, boolean onlyRegisterNS) {
		while (iter.hasNext()) {
			Object o = iter.next();
			if (o instanceof EPackage) {
				EPackage metamodel = (EPackage) o;
				rset.getPackageRegistry().put(metamodel.getNsURI(), metamodel);
				if (!onlyRegisterNS) {
					addMetaModel(packagesToRegister, metamodel);
				}
			}
		}
	}

	protected static void registerMetaModel(List<EPackage> packagesToRegister, EPackage metamodel, ResourceSet rset) {
		rset.getPackageRegistry().put(metamodel.getNsURI(), metamodel);
		addMetaModel(packagesToRegister, metamodel);
		// Nested subpackages become resolvable by nsURI, but only the top package is added to the
		// list.
		registerMetaModel(packagesToRegister, EcoreUtil.getAllContents(metamodel, true), rset, true);
	}

	protected static EPackageImpl buildMetaModelFromEcoreFile(final String path, 
			final ResourceSet rset) {
		
		URI simpleMMFileUri = null;
		try
		{
			// A plain path is a file; a string with a scheme (platform:, http:, file:) is a URI.
			simpleMMFileUri = new File(path).isAbsolute() || URI.createURI(path).scheme() == null
					? URI.createFileURI(path) : URI.createURI(path);
		}
		catch (Exception e)
		{
			simpleMMFileUri = URI.createURI(path);
		}
		
		// A missing or unreadable file throws here; preference entries catch this, but for
		// extension entries it propagates out of registerMetaModels.
		Resource simpleMMResource = rset.getResource(simpleMMFileUri, true);

		
		// Requires the first root object to be an EPackageImpl; empty or other content makes this
		// get or cast throw.
		Object o = simpleMMResource.getContents().get(0);
		EPackageImpl companyPackage = (EPackageImpl) o;
		rset.getPackageRegistry().put(companyPackage.getNsURI(), companyPackage);
		simpleMMResource.getContents().add(companyPackage);
		return companyPackage;
	}
	
	public static List<EPackage> staticMetaModels = null;
	public static List<EPackage> registerMetaModels(ResourceSet rset) 
		throws IOException {
		
		// A non-null cache is returned as is: the resource set is not touched and
		// preferQualifiedName keeps its value.
		if(staticMetaModels != null){
			return staticMetaModels;
		}
		
		List<EPackage> packagesToRegister = new ArrayList<EPackage>();
		
		preferQualifiedName = true; // set to true as default, overridden by metamodel extension

		IExtensionRegistry registry = Platform.getExtensionRegistry ();
        IExtensionPoint extensionPoint = registry.getExtensionPoint ("de.jalveno.medini.qvt.ui.metamodels");
        
        IConfigurationElement[] configElements = extensionPoint.getConfigurationElements();

        // Each contribution names a bundle and a path within it; entries whose bundle, entry or
        // extracted file cannot be found are reported on standard error and skipped.
        for(IConfigurationElement metamodel : configElements) {
        	String pluginID = metamodel.getAttribute("pluginID");
        	Bundle bundle = Platform.getBundle(pluginID);
        	if (bundle == null) {
        		// it will appear on the console window
        		System.err.println("QVT Editor: cannot find bundle from plugin '" + pluginID + "'!");
        		continue;
        	}
        	String location = metamodel.getAttribute("pluginRelativeURL");
        	URL url = bundle.getEntry(location);
        	
        	if (url == null) {
        		// it will appear on the console window
        		System.err.println("QVT Editor: metamodel located at '" + location + "' does not exist!");
        		continue;
        	}
        	
        	String file = FileLocator.toFileURL(url).getFile();
        	File fileObj = new File(file);
        	if (!fileObj.exists()) {
        		// it will appear on the console window
        		System.err.println("QVT Editor: metamodel located at '" + file + "' does not exist!");
        		continue;			
        	}

        	EPackageImpl metaModel = buildMetaModelFromEcoreFile(file, rset);
        	String allowPartialQualification = metamodel.getAttribute("allowPartialQualification");
        	// A missing attribute gives new Boolean(null), which is false, so preferQualifiedName
        	// becomes true; only "true", in any case, selects the unqualified branch. After the
        	// loop the flag holds the last contribution's setting.
        	preferQualifiedName = !new Boolean(allowPartialQualification);
        	if (preferQualifiedName) {
        		EcoreUtil.resolveAll(rset);
        		registerMetaModel(packagesToRegister, metaModel, rset);
        	} else {
        		EcoreUtil.resolveAll(rset);
        		// Adds every EPackage in the whole resource set; packages loaded earlier are not
        		// added a second time.
        		registerMetaModel(packagesToRegister, EcoreUtil.getAllContents(rset, true), rset, false);
        	}
        }
		
		// Load external metamodels (defined in the plugin preferences)
		Preferences preferences = 
			MediniQvtEditorUiPlugin.getDefault().getPluginPreferences();
		
		String modelElementHtmlIdAttributesString = 
			preferences.getString(QVTPreferenceInitializer.METAMODEL_URLS);

		if(!"".equals(modelElementHtmlIdAttributesString)){
			String [] modelElementHtmlIdAttributes = 
				modelElementHtmlIdAttributesString.split(QVTPreferenceInitializer.METAMODEL_URLS_DELIMITER_REGEX);
			// Each entry is loaded separately; a failure is logged and shown to the user, and the
			// loop moves on to the next entry.
			for (String url : modelElementHtmlIdAttributes) {
				try {
					EPackageImpl metaModel = buildMetaModelFromEcoreFile(url, rset);
					preferQualifiedName = new Boolean(true);
					// For an http: entry, the package added is the one the global registry holds
					// under that same string as nsURI, if there is one, and it skips the duplicate
					// check.
					if (url.startsWith("http:")) {
						EPackage p = EPackage.Registry.INSTANCE.getEPackage(url);
						if (p != null) {
							packagesToRegister.add(p);
						}
					} else if (preferQualifiedName) {
						EcoreUtil.resolveAll(rset);
						registerMetaModel(packagesToRegister, metaModel, rset);
					} else {
						EcoreUtil.resolveAll(rset);
						registerMetaModel(packagesToRegister, EcoreUtil.getAllContents(rset, true), rset, false);
					}
				} catch (Exception e) {
					MediniUIUtil
						.logAndDisplayMediniCockpitException(
							"QVT Settings",
							"Error registering metamodel at " + url,
							MediniExceptionUtil
								.getMediniException(
										"",
										e, 
										"de.jalveno.medini.qvt.ui"),
							"de.jalveno.medini.qvt.ui");
				}
			}
		}
		
		return packagesToRegister;
	}

	public static boolean getPreferQualifiedName() {
		return preferQualifiedName;
	}
	
	public static boolean detailedLogEnabled() {
		Preferences preferences = 
			MediniQvtEditorUiPlugin.getDefault().getPluginPreferences();
		
		String value = 
			preferences.getString(QVTPreferenceInitializer.DETAILED_LOG);
		
		// Boolean parsing means only "true", in any case, enables logging; with the initializer's
		// default in place, an unset value reads as true.
		if(value != null && new Boolean(value)) return true;
		
		return false;
	}
	
	public static void setDetailedLogEnabled(boolean enabled) {
		Preferences preferences = 
			MediniQvtEditorUiPlugin.getDefault().getPluginPreferences();
		
		// Writes to the plugin preferences, the same place the preference page copies store
		// changes into.
		preferences.setValue(QVTPreferenceInitializer.DETAILED_LOG, enabled);	
	}
}
