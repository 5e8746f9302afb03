/*
 * Checks, inside the workbench host, how the cockpit plug-in's earlyStartup creates an example
 * project named qvt.examples. Both tests begin with created(), which waits until all five example
 * files exist. The first test calls earlyStartup again on fresh plug-in instances to check that
 * existing content is kept, that a file blocking the project location only logs one warning, and
 * that a deleted project is created again. The second opens the QVT program in the editor, reads
 * its outline, runs the bundled launch configuration and loads the model it writes. Both tests
 * share one workspace, so the first test's last step leaves the project in place.
 */
package de.jalveno.medini.host.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.junit.Test;
import org.junit.runner.RunWith;

import de.jalveno.medini.host.HostRunner;
import de.jalveno.medini.qvt.cockpit.MediniQvtCockpitPlugin;
import de.jalveno.medini.qvt.ui.editors.QVTEditor;
import de.jalveno.medini.util.eclipse.MediniUIUtil;

/** The example project that the cockpit creates at startup. */
@RunWith(HostRunner.class)
public class CockpitUITest {

	/**
	 * A handle only: it can be held before the project exists and stays valid after the project is
	 * deleted.
	 */
	private final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("qvt.examples");

	/** waits until the startup has created the example with all its files */
	private void created() throws InterruptedException {
		// The condition holds only when every listed file exists, so a half-created project keeps
		// the wait going.
		LaunchUITest.waitFor("the example project", () -> List.of("Families.ecore", "Persons.ecore", "Families2Persons.qvt", "families.xmi", "Families2Persons.launch")
				.stream().allMatch(file -> project.getFile(file).exists()));
	}

	@Test
	public void theExampleIsCreatedOnceAndAFailureIsOnlyLogged() throws Exception {
		created();
		IFile program = project.getFile("Families2Persons.qvt");
		// Overwrites the program with a marker text; a second creation that rewrote the file would
		// lose it.
		program.setContents(new ByteArrayInputStream("-- my own\n".getBytes()), true, false, null);
		new MediniQvtCockpitPlugin().earlyStartup();
		assertEquals("-- my own\n", new String(program.getContents().readAllBytes()));

		// the project's location is taken by a file: a warning, and the workbench goes on
		project.delete(true, true, null);
		// The project's directory on disk below the workspace root. Writing a plain file there
		// makes the project's directory impossible to create.
		File taken = ResourcesPlugin.getWorkspace().getRoot().getLocation().append("qvt.examples").toFile();
		Files.writeString(taken.toPath(), "in the way");
		// Collects every status logged while the listener is registered.
		List<IStatus> logged = new ArrayList<IStatus>();
		ILogListener listener = (status, plugin) -> logged.add(status);
		Platform.addLogListener(listener);
		try {
			new MediniQvtCockpitPlugin().earlyStartup();
		} finally {
			// Removing the listener and the blocking file in finally keeps a failing startup from
			// leaving either behind for later tests.
			Platform.removeLogListener(listener);
			taken.delete();
		}
		assertEquals(1, logged.size());
		assertEquals(IStatus.WARNING, logged.get(0).getSeverity());
		assertEquals(MediniQvtCockpitPlugin.PLUGIN_ID, logged.get(0).getPlugin());
		// The workbench still has its one window, so the failure did not bring it down.
		assertEquals(1, (int) UI.sync(() -> PlatformUI.getWorkbench().getWorkbenchWindowCount()));

		// an empty workspace gets the example again
		new MediniQvtCockpitPlugin().earlyStartup();
		// The project was deleted and the blocking file removed, so this call must create the
		// example from scratch.
		assertTrue(project.getFile("Families2Persons.qvt").exists());
	}

	@Test
	public void theExampleOpensInTheEditorAndRuns() throws Exception {
		created();
		QVTEditor editor = UI.sync(() -> {
			// Showing the Content Outline view first gives the editor's outline page a control to
			// read.
			MediniUIUtil.getActivePage().showView("org.eclipse.ui.views.ContentOutline");
			return (QVTEditor) IDE.openEditor(MediniUIUtil.getActivePage(), project.getFile("Families2Persons.qvt"));
		});
		String outline = UI.sync(() -> {
			// Item 0 is the transformation, and its child at index 2 is expected to be the
			// relation MemberToPerson.
			TreeItem transformation = ((org.eclipse.swt.widgets.Tree) ((IContentOutlinePage) editor.getAdapter(IContentOutlinePage.class)).getControl()).getItems()[0];
			return transformation.getText() + " / " + transformation.getItems()[2].getText();
		});
		assertEquals("transformation Families2Persons / top relation MemberToPerson", outline);
		// false closes the editors without asking to save.
		UI.run(() -> MediniUIUtil.getActivePage().closeAllEditors(false));

		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		ILaunch launch = manager.getLaunchConfiguration(project.getFile("Families2Persons.launch")).launch(ILaunchManager.RUN_MODE, null);
		// Done only when the launch has exactly one process and that process has ended.
		LaunchUITest.waitFor("the run", () -> launch.getProcesses().length == 1 && launch.getProcesses()[0].isTerminated());
		assertEquals(0, launch.getProcesses()[0].getExitValue());
		ResourceSetImpl set = new ResourceSetImpl();
		// Registers the Persons package, read from the plug-in's own copy, under its namespace URI
		// so that the generated persons.xmi can be read with its types.
		set.getPackageRegistry().put("http://qvt.examples/Persons",
				set.getResource(URI.createURI("platform:/plugin/de.jalveno.medini.qvt.cockpit/examples/qvt.examples/Persons.ecore"), true).getContents().get(0));
		// The run must have written four root objects.
		assertEquals(4, set.getResource(URI.createPlatformResourceURI("/qvt.examples/persons.xmi", true), true).getContents().size());
	}
}
