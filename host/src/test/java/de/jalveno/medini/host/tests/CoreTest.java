/*
 * Exercises the core utilities bundle inside the host: logging of exceptions and statuses, error
 * collections, localized strings, extension lookup and sorting, bundle files and state location,
 * workspace text files, debug tracing, and operations run through the undo history. Logging checks
 * go through log(), which registers the shared listener around a single action and insists that
 * exactly one status was logged. noListenerLeft removes the listener again after every test. The
 * tracing test changes JVM-wide settings (System.out, System.err, EclipseStarter.debug,
 * MediniDebugBenchmark.enabled) and puts them back in finally blocks so that later tests see the
 * usual values.
 */
package de.jalveno.medini.host.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.eclipse.osgi.service.debug.DebugOptions;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

import de.jalveno.medini.host.HostRunner;
import de.jalveno.medini.util.eclipse.core.MediniBundleLocationUtil;
import de.jalveno.medini.util.eclipse.core.MediniDebugBenchmark;
import de.jalveno.medini.util.eclipse.core.MediniDebugTraceUtil;
import de.jalveno.medini.util.eclipse.core.MediniErrorCollection;
import de.jalveno.medini.util.eclipse.core.MediniErrorCollections;
import de.jalveno.medini.util.eclipse.core.MediniException;
import de.jalveno.medini.util.eclipse.core.MediniExceptionUtil;
import de.jalveno.medini.util.eclipse.core.MediniExtensionPointUtil;
import de.jalveno.medini.util.eclipse.core.MediniIFileUtil;
import de.jalveno.medini.util.eclipse.core.internal.MediniUtilEclipseCorePlugin;
import de.jalveno.medini.util.eclipse.core.nls.MediniLocalizable;
import de.jalveno.medini.util.eclipse.core.nls.MediniLocalizableFactory;
import de.jalveno.medini.util.eclipse.core.nls.MediniMessagesUtil;
import de.jalveno.medini.util.eclipse.core.operations.MediniAbstractOperation;

/** The jobs of the core utilities bundle, run inside the headless host. */
@RunWith(HostRunner.class)
public class CoreTest {

	/**
	 * The id of this test bundle. Bundle strings, the sample extensions and the trace options are
	 * all looked up under it.
	 */
	static final String TESTS = "de.jalveno.medini.host.tests";

	/**
	 * Filled by listener and cleared at the start of each log() call.
	 */
	private final List<IStatus> logged = new ArrayList<IStatus>();
	private final ILogListener listener = (status, plugin) -> logged.add(status);

	/**
	 * Runs the action with the listener registered and returns the one status it logged. The
	 * listener is removed in finally even when the action throws. Zero or several statuses fail
	 * the assertion.
	 */
	private IStatus log(Runnable action) {
		logged.clear();
		Platform.addLogListener(listener);
		try {
			action.run();
		} finally {
			Platform.removeLogListener(listener);
		}
		assertEquals(1, logged.size());
		return logged.get(0);
	}

	@Test
	public void exceptionsAndStatusesReachThePluginLog() throws Exception {
		// An error with a cause is logged under the given plug-in id, and the status keeps the
		// cause.
		IStatus status = log(() -> MediniExceptionUtil.logError("it broke", new IllegalStateException("cause"), "some.plugin"));
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertEquals("some.plugin", status.getPlugin());
		assertEquals("cause", status.getException().getMessage());

		MediniException original = new MediniException("inner", "inner.plugin");
		MediniException[] thrown = new MediniException[1];
		// The one-element array lets the lambda hand back the returned exception.
		status = log(() -> thrown[0] = MediniExceptionUtil.logMediniException("outer", original, "outer.plugin"));
		// the status of a MediniException cause is logged as it is
		assertSame(original.getStatus(), status);
		// The returned exception carries the outer message even though the inner status was
		// logged.
		assertEquals("outer", thrown[0].getMessage());

		IStatus warning = log(() -> MediniExceptionUtil.logWarning("careful", "w.plugin"));
		assertEquals(IStatus.WARNING, warning.getSeverity());

		MediniException wrapped = MediniExceptionUtil.getMediniException("failed", new RuntimeException("deep"), "p");
		String text = wrapped.getStatusMessagesAndStackTrace();
		// The text must contain the message, the cause's message and a stack frame from this
		// class.
		assertTrue(text, text.contains("failed") && text.contains("deep") && text.contains("CoreTest"));
	}

	@Test
	public void errorCollectionsAreLocalizedAndLoggedAsOneMultiStatus() {
		// One collection is keyed by an instance and one by a class. Either way, messages are
		// resolved for CoreTest and logged under the test bundle.
		MediniErrorCollection first = new MediniErrorCollection(this);
		first.addError("missing", "a.qvt", "project");
		MediniErrorCollection second = new MediniErrorCollection(CoreTest.class);
		second.addWarning("old", "m.xmi");
		// The combined collection starts from first and adds second, so it has both an error and a
		// warning.
		MediniErrorCollections all = new MediniErrorCollections(first);
		all.addCollection(second);
		assertTrue(all.hasError() && all.hasWarning());
		try {
			// Adding an item straight to the combined collection throws IllegalStateException.
			all.addError("x");
			fail("a collection of collections takes no items of its own");
		} catch (IllegalStateException expected) {
		}

		// The pattern is filled in ({0} becomes model), and the result is one ERROR status with a
		// child per item. For example, key missing with a.qvt and project becomes File a.qvt is
		// missing in project.
		IStatus status = log(() -> all.log("Checking {0}", "model"));
		assertEquals("Checking model", status.getMessage());
		assertEquals(IStatus.ERROR, status.getSeverity());
		IStatus[] children = status.getChildren();
		assertEquals("File a.qvt is missing in project", children[0].getMessage());
		assertEquals("Model m.xmi is old", children[1].getMessage());
		assertEquals(TESTS, children[0].getPlugin());
	}

	@Test
	public void localizedStringsFromMessagesAndBundleFiles() {
		// Messages keys carry the class's simple name as prefix. A missing key comes back wrapped
		// in exclamation marks instead of throwing.
		assertEquals("Title of x", MediniMessagesUtil.getFormattedString("CoreTest.title", "x", CoreTest.class));
		assertEquals("!CoreTest.nothing!", MediniMessagesUtil.getString("CoreTest.nothing", CoreTest.class));
		MediniLocalizable localizable = MediniLocalizableFactory.create(CoreTest.class);
		// Localizable keys have no prefix, and i18n without arguments returns the raw pattern.
		assertEquals("Title of {0}", localizable.i18n("title"));
		assertEquals("Title of y", localizable.i18n("title", "y"));
		// an anonymous class reads the keys of its enclosing class
		assertEquals("Title of z", new MediniLocalizable() {}.i18n("title", "z"));

		// A null locale reads the default bundle.properties and de the German file. A locale
		// without a file (fr) or an unknown bundle gives null.
		assertEquals("Hello from the bundle", MediniMessagesUtil.getBundleString("greeting", TESTS, null));
		assertEquals("Hallo aus dem Bundle", MediniMessagesUtil.getBundleString("greeting", TESTS, "de"));
		assertNull(MediniMessagesUtil.getBundleString("greeting", TESTS, "fr"));
		assertNull(MediniMessagesUtil.getBundleString("greeting", "no.such.bundle", null));
	}

	@Test
	public void extensionsAreSortedByPriority() {
		// An unknown extension point gives null, not an empty array.
		assertNull(MediniExtensionPointUtil.getExtensions(TESTS, "none"));
		assertEquals(4, MediniExtensionPointUtil.getExtensions(TESTS, "sample").length);
		IConfigurationElement[] elements = MediniExtensionPointUtil.getConfigurationElements(TESTS, "sample");
		// Sorts the array in place. The expected order runs highest, normal, low, none.
		MediniExtensionPointUtil.sortByPriority(elements);
		List<String> names = new ArrayList<String>();
		for (IConfigurationElement element : elements) {
			names.add(element.getAttribute("name"));
		}
		assertEquals(List.of("highest", "normal", "low", "none"), names);
	}

	@Test
	public void bundleFilesAndStateLocation() throws Exception {
		// Read as ISO-8859-1, the encoding of properties files.
		try (InputStream in = MediniBundleLocationUtil.getInputStream(TESTS, "/OSGI-INF/l10n/bundle.properties")) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1).startsWith("greeting="));
		}
		// A missing entry gives null rather than an exception.
		assertNull(MediniBundleLocationUtil.getURL(TESTS, "/no/such/file"));
		// The path resolves to a real file on disk, not to an entry inside a jar.
		assertTrue(new File(MediniBundleLocationUtil.getAbsolutePath(TESTS, "/plugin.xml")).isFile());

		// The file exists after the call, and a second call gives an equal File.
		File state = MediniBundleLocationUtil.getStateLocationFile(MediniUtilEclipseCorePlugin.getDefault(), "state.txt");
		assertTrue(state.isFile());
		assertEquals(state, MediniBundleLocationUtil.getStateLocationFile(MediniUtilEclipseCorePlugin.getDefault(), "state.txt"));
	}

	@Test
	public void workspaceFilesAsText() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("files");
		// Created only when missing and opened in any case, so the test can run again on the same
		// workspace.
		if (!project.exists()) {
			project.create(null);
		}
		project.open(null);
		IFile file = project.getFile("a.txt");
		// A missing file gives null.
		assertNull(MediniIFileUtil.stringFromFile(file));
		MediniIFileUtil.createFile(file, "first");
		// A second create replaces the first content instead of failing.
		MediniIFileUtil.createFile(file, "second line\nthird");
		assertEquals("second line\nthird", MediniIFileUtil.stringFromFile(file));
		// a change on disk is seen after the refresh
		java.nio.file.Files.writeString(file.getLocation().toFile().toPath(), "from disk");
		assertEquals("from disk", MediniIFileUtil.stringFromFile(file));
	}

	@Test
	public void tracesFollowTheDebugOptions() throws Exception {
		ServiceReference<DebugOptions> reference = FrameworkUtil.getBundle(getClass()).getBundleContext().getServiceReference(DebugOptions.class);
		DebugOptions options = FrameworkUtil.getBundle(getClass()).getBundleContext().getService(reference);
		options.setDebugEnabled(true);
		// Only the trace option is switched on. The other option stays unset, so its trace stays
		// silent.
		options.setOption(TESTS + "/trace", "true");
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Captures System.out with autoflush, so every traced line lands in the buffer.
		System.setOut(new PrintStream(buffer, true));
		boolean debug = EclipseStarter.debug;
		try {
			MediniDebugTraceUtil.traceConsole(TESTS + "/trace", "shown {0}", 1);
			MediniDebugTraceUtil.traceConsole(TESTS + "/other", "hidden");
			// A null option prints without any check.
			MediniDebugTraceUtil.traceConsole(null, "always");
			// Prints no line of its own: the third line is the took line of the next call.
			MediniDebugTraceUtil.traceBenchmark();
			MediniDebugTraceUtil.traceBenchmark(TESTS + "/trace", "took {0}");
			// Switched on only for the start-time trace and restored in finally.
			EclipseStarter.debug = true;
			MediniDebugTraceUtil.traceStartTime("started {0}", "x");
		} finally {
			System.setOut(out);
			EclipseStarter.debug = debug;
		}
		// Splits on any line break, so the check does not depend on the platform.
		String[] lines = buffer.toString().split("\\R");
		assertEquals("shown 1", lines[0]);
		assertEquals("always", lines[1]);
		assertTrue(lines[2], lines[2].startsWith("took "));
		// the time since the framework started, not since 1970
		long elapsed = Long.parseLong(lines[3].substring("started x: ".length()));
		// The elapsed time must lie between 0 and 3600000 ms (one hour). A value counted from 1970
		// would be far larger.
		assertTrue(lines[3], elapsed >= 0 && elapsed < 3600000);

		// With the option still on, the trace also goes to the plug-in log as one status.
		IStatus status = log(() -> MediniDebugTraceUtil.traceErrorLog(TESTS + "/trace", "traced", null, TESTS));
		assertEquals("traced", status.getMessage());
		options.setDebugEnabled(false);

		PrintStream err = System.err;
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		System.setErr(new PrintStream(errors, true));
		try {
			// The flag is static, so it is reset in finally. mark writes step: took … to
			// System.err.
			MediniDebugBenchmark.enabled = true;
			new MediniDebugBenchmark().mark("step");
		} finally {
			MediniDebugBenchmark.enabled = false;
			System.setErr(err);
		}
		assertTrue(errors.toString(), errors.toString().startsWith("step: took "));
	}

	@Test
	public void operationsRunThroughTheUndoableHistory() throws Exception {
		// Undo context tied to this test instance, so undo touches only operations tagged with it.
		IUndoContext context = new ObjectUndoContext(this);
		int[] value = {0};
		// A local class can capture value and context, and the shared counter shows each execute
		// and undo.
		class Increment extends MediniAbstractOperation {
			/**
			 * A field, so the same class can also return a failing status.
			 */
			IStatus result = Status.OK_STATUS;

			Increment() {
				super("increment");
				addContext(context);
			}

			public IStatus execute(IProgressMonitor monitor, IAdaptable info) {
				value[0]++;
				return result;
			}

			public IStatus redo(IProgressMonitor monitor, IAdaptable info) {
				return execute(monitor, info);
			}

			public IStatus undo(IProgressMonitor monitor, IAdaptable info) {
				value[0]--;
				return Status.OK_STATUS;
			}
		}
		// clientExecute runs through the operation history, so undoing the context afterwards
		// reverts it, from 1 back to 0.
		new Increment().clientExecute(null, null);
		assertEquals(1, value[0]);
		OperationHistoryFactory.getOperationHistory().undo(context, null, null);
		assertEquals(0, value[0]);

		Increment failing = new Increment();
		failing.result = Status.warning("not quite");
		try {
			// A WARNING status from execute surfaces as an ExecutionException carrying the status
			// message.
			failing.clientExecute(null, null);
			fail("a status other than OK is an ExecutionException");
		} catch (ExecutionException expected) {
			assertEquals("not quite", expected.getMessage());
		}
		// execute still ran, taking value from 0 to 1, and the failure was reported only
		// afterwards.
		assertEquals(1, value[0]);
	}

	@After
	public void noListenerLeft() {
		// Removes the listener after every test as well, for a test that fails between adding and
		// removing it.
		Platform.removeLogListener(listener);
	}
}
