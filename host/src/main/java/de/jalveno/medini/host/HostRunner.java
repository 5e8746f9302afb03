package de.jalveno.medini.host;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Runs a test class inside the host: the framework is started once for the JVM (the workbench when the system
 * property host.mode is "workbench", else headless), and the class is loaded from the test bundle, so that its
 * methods run with the plug-ins' own classes.
 */
public class HostRunner extends BlockJUnit4ClassRunner {

	public static final String TEST_BUNDLE = "de.jalveno.medini.host.tests";

	private static boolean started;

	public HostRunner(Class<?> testClass) throws Exception {
		super(load(testClass));
	}

	private static Class<?> load(Class<?> testClass) throws Exception {
		boolean workbench = "workbench".equals(System.getProperty("host.mode"));
		File workspace = new File("target/workspace-" + (workbench ? "ui" : "headless"));
		if (!started) {
			// each test run starts on an empty workspace
			started = true;
			if (workspace.exists()) {
				try (Stream<Path> files = Files.walk(workspace.toPath())) {
					files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
				}
			}
		}
		BundleContext context = Host.start(workbench, workspace);
		Bundle bundle = Host.bundle(context, TEST_BUNDLE);
		if (bundle == null) {
			throw new IllegalStateException("no test bundle " + TEST_BUNDLE);
		}
		return bundle.loadClass(testClass.getName());
	}
}
