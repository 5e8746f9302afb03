/*
 * Eclipse plug-in activator that holds its running instance in a static field between start and
 * stop, and at early startup asks the examples bundle to create example projects.
 */
package de.jalveno.medini.qvt.cockpit;

import de.jalveno.medini.qvt.examples.MediniQVTExamples;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IStartup;
import org.osgi.framework.BundleContext;

public class MediniQvtCockpitPlugin extends Plugin implements IStartup {

  public static final String PLUGIN_ID = "de.jalveno.medini.qvt.cockpit";

  private static MediniQvtCockpitPlugin plugin;

  @Override
  public void start(BundleContext context) throws Exception {
    super.start(context);

    // Set only after super.start returns, so getDefault yields null before start and after stop.
    plugin = this;

  }

  @Override
  public void stop(BundleContext context) throws Exception {
    plugin = null;

    super.stop(context);
  }

  public static MediniQvtCockpitPlugin getDefault() {
    return plugin;
  }

  // ---------------------------------------------------------------------------
  // IStartup

  @Override
  public void earlyStartup() {

    try {
      MediniQVTExamples.getDefault().createExampleProjects();

    } catch (Exception ex) {
      // Failures are logged as warnings, not rethrown; this needs start to have set plugin first.
      ILog log = MediniQvtCockpitPlugin.getDefault().getLog();
      log.log(new Status(IStatus.WARNING, PLUGIN_ID,
          "Failed to open example projects in the workspace", ex));
    }
  }

}
