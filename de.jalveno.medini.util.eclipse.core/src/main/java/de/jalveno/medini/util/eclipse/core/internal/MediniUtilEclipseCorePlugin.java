package de.jalveno.medini.util.eclipse.core.internal;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the bundle de.jalveno.medini.util.eclipse.core; its log is where the
 * MediniExceptionUtil and the error collections write.
 */
public class MediniUtilEclipseCorePlugin extends Plugin {

	public static final String PLUGIN_ID = "de.jalveno.medini.util.eclipse.core";

	private static MediniUtilEclipseCorePlugin plugin;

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

	/**
	 * @return the shared instance, null while the bundle is not active
	 */
	public static MediniUtilEclipseCorePlugin getDefault() {
		return plugin;
	}
}
