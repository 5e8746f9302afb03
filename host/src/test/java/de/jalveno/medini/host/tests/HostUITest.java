/*
 * Checks inside the running host that exactly one workbench window is open, that no bundle is left
 * merely installed, and that six project bundles besides the test bundle are present.
 */
package de.jalveno.medini.host.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.eclipse.ui.PlatformUI;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

import de.jalveno.medini.host.HostRunner;

/** The start: the workbench opens with every bundle, the project's plug-ins among them, resolved. */
@RunWith(HostRunner.class)
public class HostUITest {

	@Test
	public void workbenchOpensWithAllBundlesResolved() {
		assertEquals(1, PlatformUI.getWorkbench().getWorkbenchWindowCount());
		int project = 0;
		for (Bundle bundle : FrameworkUtil.getBundle(getClass()).getBundleContext().getBundles()) {
			assertNotEquals(bundle.getSymbolicName(), Bundle.INSTALLED, bundle.getState());
			// Counts bundles by the project prefix and leaves out the test bundle itself; this
			// count must reach exactly six.
			if (bundle.getSymbolicName().startsWith("de.jalveno.medini.") && !bundle.getSymbolicName().equals(HostRunner.TEST_BUNDLE)) {
				project++;
			}
		}
		assertEquals(6, project);
	}
}
