/*
 * Supplies default values for the QVT editor preferences: an empty metamodel URI list and detailed
 * logging turned on.
 */
package de.jalveno.medini.qvt.ui.preferences;

import de.jalveno.medini.qvt.ui.MediniQvtEditorUiPlugin;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

public final class QVTPreferenceInitializer extends AbstractPreferenceInitializer {

	/**
	 * The bar means alternation in a regex, so String.split needs this escaped form; the plain
	 * delimiter is used for joining and searching.
	 */
	public static final String METAMODEL_URLS_DELIMITER_REGEX = "\\|";
	public static final String METAMODEL_URLS_DELIMITER       = "|";
	public static final String METAMODEL_URLS                 = "METAMODEL_URLS";
	public static final String DETAILED_LOG					  = "DETAILED_LOG";

	public QVTPreferenceInitializer() {		
	}

	public void initializeDefaultPreferences() {
		Preferences preferences = MediniQvtEditorUiPlugin.getDefault().getPluginPreferences();
		initializeVerificationPreferences(preferences);			
	}
	
	private static void initializeVerificationPreferences(Preferences preferences) {
		// An empty string means no external metamodels, and registerMetaModels skips parsing it.
		preferences.setDefault(METAMODEL_URLS, "");
		preferences.setDefault(DETAILED_LOG, "true");
	}
		
}
