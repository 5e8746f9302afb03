/*
 * Runs and debugs a QVT transformation from a launch configuration on workspace files set up for
 * each test, then checks target models, console output, abort messages and debugger suspensions.
 * Before each test, the persons metamodel from the test bundle becomes the QVT metamodel
 * preference, the program and source model are written under /qvt, and any old target file is
 * removed. After each test that preference is reset to its default. Configurations are built from
 * attribute maps, launches are polled with waitFor, and persons() reads the names back from the
 * target model.
 */
package de.jalveno.medini.host.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IWatchExpressionResult;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.ui.console.MessageConsole;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import de.jalveno.medini.host.HostRunner;
import de.jalveno.medini.qvt.debug.core.eval.WatchExpressionDelegate;
import de.jalveno.medini.qvt.debug.core.launcher.QVTLaunchDelegate;
import de.jalveno.medini.qvt.ui.MediniQvtEditorUiPlugin;
import de.jalveno.medini.qvt.ui.preferences.QVTPreferenceInitializer;
import de.jalveno.medini.util.eclipse.view.MediniConsoleViewUtil;

/** Running and debugging a QVT transformation from a launch configuration. */
@RunWith(HostRunner.class)
public class LaunchUITest {

	static final String QVT = "transformation Copy(source : families; target : persons) {\n"
			+ "  top relation MemberToPerson {\n"
			+ "    checkonly domain source m : Member { name = n };\n"
			+ "    enforce domain target p : Person { name = n };\n"
			+ "  }\n"
			+ "  top relation Again {\n"
			+ "    checkonly domain source a : Member {};\n"
			+ "  }\n"
			+ "}\n";

	/**
	 * A source model with two members, Ann and Bob, so a run should create two persons with these
	 * names.
	 */
	static final String FAMILIES = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<xmi:XMI xmi:version=\"2.0\" xmlns:xmi=\"http://www.omg.org/XMI\" xmlns:families=\"http://test/families\">\n"
			+ "  <families:Member name=\"Ann\"/>\n  <families:Member name=\"Bob\"/>\n</xmi:XMI>\n";

	@Before
	public void metamodelsAndFiles() throws Exception {
		// The metamodel is located as a file in the test bundle, and its path is stored as the QVT
		// metamodel preference.
		String persons = FileLocator.toFileURL(Platform.getBundle("de.jalveno.medini.host.tests").getEntry("/models/Persons.ecore")).getFile();
		MediniQvtEditorUiPlugin.getDefault().getPreferenceStore().setValue(QVTPreferenceInitializer.METAMODEL_URLS, persons);
		QvtUITest.file("copy.qvt", QVT);
		QvtUITest.file("families.xmi", FAMILIES);
		// Creating and then deleting the target file means each test starts without persons.xmi.
		IFile target = QvtUITest.file("persons.xmi", "");
		target.delete(true, null);
	}

	@After
	public void preferences() {
		MediniQvtEditorUiPlugin.getDefault().getPreferenceStore().setToDefault(QVTPreferenceInitializer.METAMODEL_URLS);
	}

	static ILaunchConfigurationWorkingCopy configuration(Map<String, String> attributes) throws CoreException {
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		// Each map key is stored with the qvt.debugModel. prefix, so ATTR_DIRECTION becomes
		// qvt.debugModel.ATTR_DIRECTION.
		ILaunchConfigurationWorkingCopy configuration = manager.getLaunchConfigurationType("de.jalveno.medini.qvt.launchConfigurationType").newInstance(null, "copy");
		for (Map.Entry<String, String> attribute : attributes.entrySet()) {
			configuration.setAttribute("qvt.debugModel." + attribute.getKey(), attribute.getValue());
		}
		return configuration;
	}

	/**
	 * A complete run: the program, direction target, the source model and the target model.
	 */
	static final Map<String, String> RUN = Map.of("ATTR_QVT_PROGRAM", "/qvt/copy.qvt", "ATTR_DIRECTION", "target", "ATTR_QVT_MODEL", "/qvt/families.xmi",
			"ATTR_QVT_TARGETMODEL", "/qvt/persons.xmi");

	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// Polls every 50 ms and fails once 20 seconds pass without the condition holding.
		for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(50)) {
			if (System.currentTimeMillis() > end) {
				fail("waited in vain for " + what);
			}
		}
	}

	static List<String> persons() {
		ResourceSet set = new ResourceSetImpl();
		// The persons package is loaded from the test bundle and registered under its namespace,
		// so the saved target model can be read in a fresh set.
		set.getPackageRegistry().put("http://test/persons", new ResourceSetImpl().getResource(URI.createURI("platform:/plugin/de.jalveno.medini.host.tests/models/Persons.ecore"), true).getContents().get(0));
		List<String> names = new ArrayList<String>();
		for (EObject person : set.getResource(URI.createPlatformResourceURI("/qvt/persons.xmi", true), true).getContents()) {
			// The class is dynamic, so the name is read through its feature looked up by name.
			names.add((String) person.eGet(person.eClass().getEStructuralFeature("name")));
		}
		return names;
	}

	@Test
	public void runCreatesTheTargetObjectsAndLogsToTheConsole() throws Exception {
		ILaunch launch = configuration(RUN).launch(ILaunchManager.RUN_MODE, null);
		// Waits for the single process to end. Exit value 0 marks a successful run, and the target
		// model then holds Ann and Bob in source order.
		waitFor("the process to end", () -> launch.getProcesses().length == 1 && launch.getProcesses()[0].isTerminated());
		assertEquals(0, launch.getProcesses()[0].getExitValue());
		assertEquals(List.of("Ann", "Bob"), persons());
		MessageConsole console = MediniConsoleViewUtil.getConsoleView("QVT", true, false);
		// The console fills asynchronously, so its text is polled for the per-relation summary of
		// two matches and two created objects.
		waitFor("the log in the console", () -> console.getDocument().get().contains("relation MemberToPerson: 2 matches, 2 objects created"));
		assertTrue(console.getDocument().get(), console.getDocument().get().contains("Took "));

		// the model-list form, and the in-place form with one list
		ILaunch list = configuration(Map.of("ATTR_QVT_PROGRAM", "/qvt/copy.qvt", "ATTR_DIRECTION", "target", "ATTR_CLEAR", "true",
				"ATTR_QVT_MODELLIST", "/qvt/families.xmi\n/qvt/persons.xmi")).launch(ILaunchManager.RUN_MODE, null);
		waitFor("the model-list run", () -> list.getProcesses()[0].isTerminated());
		assertEquals(List.of("Ann", "Bob"), persons());
		ILaunch inPlace = configuration(Map.of("ATTR_QVT_PROGRAM", "/qvt/copy.qvt", "ATTR_DIRECTION", "target", "ATTR_QVT_MODELLIST", "/qvt/families.xmi"))
				.launch(ILaunchManager.RUN_MODE, null);
		waitFor("the in-place run", () -> inPlace.getProcesses()[0].isTerminated());
		assertEquals(0, inPlace.getProcesses()[0].getExitValue());
	}

	@Test
	public void missingOrWrongInputAbortsTheLaunch() throws Exception {
		QvtUITest.file("empty.qvt", "-- no transformation\n");
		// Each expected abort message maps to the attributes that trigger it; launching must throw
		// a CoreException whose status message is that text.
		Map<String, Map<String, String>> cases = Map.of(
				"QVT transformation direction unspecified.", Map.of("ATTR_QVT_PROGRAM", "/qvt/copy.qvt"),
				"QVT program unspecified.", Map.of("ATTR_DIRECTION", "target"),
				"QVT script /qvt/none.qvt does not exist.", Map.of("ATTR_DIRECTION", "target", "ATTR_QVT_PROGRAM", "/qvt/none.qvt"),
				"Input model for QVT transformation unspecified.", Map.of("ATTR_DIRECTION", "target", "ATTR_QVT_PROGRAM", "/qvt/copy.qvt"),
				"Cannot parse directions from QVT file!", Map.of("ATTR_DIRECTION", "target", "ATTR_QVT_PROGRAM", "/qvt/empty.qvt", "ATTR_QVT_MODEL", "/qvt/families.xmi"),
				"3modelResources", Map.of("ATTR_DIRECTION", "target", "ATTR_QVT_PROGRAM", "/qvt/copy.qvt", "ATTR_QVT_MODELLIST", "/qvt/families.xmi\n/qvt/persons.xmi\n/qvt/other.xmi"));
		for (Map.Entry<String, Map<String, String>> expected : cases.entrySet()) {
			try {
				configuration(expected.getValue()).launch(ILaunchManager.RUN_MODE, null);
				fail("no abort for " + expected.getValue());
			} catch (CoreException e) {
				assertEquals(expected.getKey(), e.getStatus().getMessage());
			}
		}
	}

	@Test
	public void debugSuspendsBeforeEachTopRelationAndAnswersWatchExpressions() throws Exception {
		// In debug mode the run suspends before the first top relation. The frame is named after
		// the relation and its line, and its first variable m holds member Ann.
		ILaunch launch = configuration(RUN).launch(ILaunchManager.DEBUG_MODE, null);
		IDebugTarget target = launch.getDebugTarget();
		assertNotNull(target);
		IThread thread = target.getThreads()[0];
		waitFor("the first suspension", thread::isSuspended);
		IStackFrame frame = thread.getTopStackFrame();
		assertEquals("relation MemberToPerson (line 2)", frame.getName());
		assertEquals("m", frame.getVariables()[0].getName());
		assertEquals("Member Ann", frame.getVariables()[0].getValue().getValueString());

		List<IWatchExpressionResult> results = new ArrayList<IWatchExpressionResult>();
		WatchExpressionDelegate watch = new WatchExpressionDelegate();
		// Evaluation answers through a callback, so the list size is noted first and the wait ends
		// when this expression's result arrives.
		for (String expression : List.of("m.name", "nobody")) {
			int count = results.size();
			watch.evaluateExpression(expression, frame, results::add);
			waitFor("the value of " + expression, () -> results.size() > count);
		}
		assertEquals("Ann", results.get(0).getValue().getValueString());
		// An unknown name yields a result with errors instead of a value.
		assertTrue(results.get(1).hasErrors());
		assertEquals("Unknown variable nobody", results.get(1).getErrorMessages()[0]);
		// Evaluating against the debug target instead of a stack frame hands back a null result.
		watch.evaluateExpression("m", target, results::add);
		assertNull(results.get(2));

		thread.stepOver();
		waitFor("the next relation", () -> thread.isSuspended());
		assertEquals("relation Again (line 6)", thread.getTopStackFrame().getName());
		thread.resume();
		waitFor("the end", target::isTerminated);
		waitFor("the process to end", () -> launch.getProcesses()[0].isTerminated());
		assertEquals(List.of("Ann", "Bob"), persons());

		// A run terminated while suspended ends with exit value 1 and can no longer be terminated.
		ILaunch stopped = configuration(RUN).launch(ILaunchManager.DEBUG_MODE, null);
		waitFor("the suspension", () -> stopped.getDebugTarget().isSuspended());
		stopped.getDebugTarget().terminate();
		waitFor("the terminated run", () -> stopped.getProcesses()[0].isTerminated());
		assertEquals(1, stopped.getProcesses()[0].getExitValue());
		assertFalse(stopped.getDebugTarget().canTerminate());
	}

	@Test
	public void directionsAreTheModelIdsOfTheFirstTransformation() throws Exception {
		String program = QvtUITest.file("copy.qvt", QVT).getLocation().toString();
		// The directions are the model ids in the transformation header, source and target here; a
		// missing file gives null.
		assertEquals(List.of("source", "target"), QVTLaunchDelegate.getDirections(program));
		assertNull(QVTLaunchDelegate.getDirections("/no/such/file.qvt"));
	}
}
