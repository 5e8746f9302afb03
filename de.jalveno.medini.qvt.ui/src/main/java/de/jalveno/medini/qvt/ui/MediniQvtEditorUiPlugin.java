package de.jalveno.medini.qvt.ui;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the QVT editor plug-in. Its preference store and its plug-in preferences are the
 * same instance-scope node of this bundle.
 */
public class MediniQvtEditorUiPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "de.jalveno.medini.qvt.ui";

	private static MediniQvtEditorUiPlugin plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static MediniQvtEditorUiPlugin getDefault() {
		return plugin;
	}
}
