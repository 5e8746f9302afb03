package de.jalveno.medini.host;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Starts an Eclipse runtime (Equinox) with every bundle of the class path: the platform, the 2007 EMF services
 * and the project's plug-ins.
 * <p>
 * {@code Host workbench [workspace]} opens the IDE workbench, {@code Host headless [workspace]} starts the
 * framework without an application. Bundles that Maven Central serves without usable OSGi headers are mended on
 * copies under {@code target/host/bundles}.
 */
public class Host {

	/** plain jars made into bundles: jar name prefix, symbolic name */
	private static final String[][] WRAPPED = {{"batik-css-", "org.apache.batik.css"}, {"batik-util-", "org.apache.batik.util"},
			{"batik-i18n-", "org.apache.batik.i18n"}, {"batik-constants-", "org.apache.batik.constants"},
			{"batik-shared-resources-", "org.apache.batik.shared.resources"}, {"xmlgraphics-commons-", "org.apache.xmlgraphics"},
			{"commons-logging-", "org.apache.commons.logging"}, {"xml-apis-ext-", "org.w3c.css.sac"}};

	/** class path entries that stay out of the framework */
	private static final String[] LEFT_OUT = {"xml-apis-1", "junit-", "hamcrest-", "asm-", "org.eclipse.osgi-", "host-"};

	/** bundles started eagerly, with their start level */
	private static final Map<String, String> STARTED = Map.of("org.eclipse.equinox.common", "@2:start", "org.apache.felix.scr",
			"@2:start", "org.eclipse.equinox.event", "@2:start", "org.eclipse.core.runtime", "@start");

	private static BundleContext context;

	public static void main(String[] args) throws Exception {
		boolean workbench = args.length == 0 || "workbench".equals(args[0]);
		File workspace = new File(args.length > 1 ? args[1] : "target/workspace");
		int exit = 0;
		if (workbench) {
			Object result = EclipseStarter.run(arguments(true, workspace), null);
			exit = result instanceof Integer ? (Integer) result : 0;
		} else {
			start(false, workspace);
			for (Bundle bundle : context.getBundles()) {
				System.out.println(bundle.getBundleId() + "\t" + state(bundle) + "\t" + bundle.getSymbolicName());
			}
			EclipseStarter.shutdown();
		}
		System.exit(exit);
	}

	/**
	 * Starts the framework once for this JVM; in workbench mode the workbench runs on a thread of its own and this
	 * returns when its first window is open.
	 */
	public static synchronized BundleContext start(boolean workbench, File workspace) throws Exception {
		if (context != null) {
			return context;
		}
		String[] args = arguments(workbench, workspace);
		if (!workbench) {
			context = EclipseStarter.startup(args, null);
			return context;
		}
		Thread ui = new Thread(() -> {
			try {
				EclipseStarter.run(args, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}, "workbench");
		ui.setDaemon(true);
		ui.start();
		long end = System.currentTimeMillis() + 180000;
		while (System.currentTimeMillis() < end && ui.isAlive()) {
			BundleContext system = EclipseStarter.getSystemBundleContext();
			Bundle bundle = system == null ? null : bundle(system, "org.eclipse.ui.workbench");
			if (bundle != null && bundle.getState() == Bundle.ACTIVE) {
				Class<?> platformUI = bundle.loadClass("org.eclipse.ui.PlatformUI");
				if ((Boolean) platformUI.getMethod("isWorkbenchRunning").invoke(null)) {
					Object wb = platformUI.getMethod("getWorkbench").invoke(null);
					if (((Object[]) wb.getClass().getMethod("getWorkbenchWindows").invoke(wb)).length > 0) {
						context = system;
						return context;
					}
				}
			}
			Thread.sleep(200);
		}
		throw new IllegalStateException("the workbench did not open");
	}

	/**
	 * @return the bundle with that symbolic name, null if none is installed
	 */
	public static Bundle bundle(BundleContext context, String symbolicName) {
		for (Bundle bundle : context.getBundles()) {
			if (symbolicName.equals(bundle.getSymbolicName())) {
				return bundle;
			}
		}
		return null;
	}

	private static String state(Bundle bundle) {
		switch (bundle.getState()) {
		case Bundle.ACTIVE: return "ACTIVE";
		case Bundle.STARTING: return "STARTING";
		case Bundle.RESOLVED: return "RESOLVED";
		case Bundle.INSTALLED: return "INSTALLED";
		default: return String.valueOf(bundle.getState());
		}
	}

	private static String[] arguments(boolean workbench, File workspace) throws IOException {
		File area = new File("target/host").getAbsoluteFile();
		File bundles = new File(area, "bundles");
		bundles.mkdirs();
		System.setProperty("osgi.bundles", String.join(",", bundles(bundles)));
		System.setProperty("osgi.bundles.defaultStartLevel", "4");
		System.setProperty("osgi.install.area", area.toURI().toString());
		System.setProperty("osgi.configuration.area", new File(area, "configuration").toURI().toString());
		System.setProperty("osgi.user.area", new File(area, "user").toURI().toString());
		System.setProperty("osgi.instance.area", workspace.getAbsoluteFile().toURI().toString());
		System.setProperty("osgi.clean", "true");
		// a registry cached by an earlier start would hide the plug-ins that changed since
		System.setProperty("eclipse.noRegistryCache", "true");
		System.setProperty("eclipse.consoleLog", "true");
		// set as the Eclipse launcher does: the time the start began
		System.setProperty("eclipse.startTime", System.getProperty("eclipse.startTime", Long.toString(System.currentTimeMillis())));
		// tests in the framework share JUnit with the JVM that runs them
		System.setProperty("osgi.parentClassloader", "app");
		System.setProperty("org.osgi.framework.bootdelegation", "org.junit,org.junit.*,org.hamcrest,org.hamcrest.*");
		// a class a bundle cannot see through its wiring is an error, not a copy from the class path
		System.setProperty("osgi.compatibility.bootdelegation", "false");
		if (workbench) {
			System.setProperty("eclipse.application", "org.eclipse.ui.ide.workbench");
		} else {
			System.setProperty("eclipse.ignoreApp", "true");
			System.setProperty("osgi.noShutdown", "true");
		}
		return new String[] {"-consoleLog"};
	}

	/**
	 * @return the osgi.bundles entries for every bundle of the class path
	 */
	private static List<String> bundles(File work) throws IOException {
		String path = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		List<String> entries = new ArrayList<String>();
		for (String element : path.split(File.pathSeparator)) {
			File file = new File(element).getAbsoluteFile();
			String name = file.getName();
			if (!file.exists() || leftOut(name)) {
				continue;
			}
			Manifest manifest = manifest(file);
			String symbolicName = manifest == null ? null : manifest.getMainAttributes().getValue("Bundle-SymbolicName");
			String wrapped = wrappedName(name);
			if (wrapped != null && symbolicName == null) {
				file = wrap(file, new File(work, name), wrapped);
				symbolicName = wrapped;
			} else if (symbolicName == null) {
				continue;
			} else if (name.startsWith("transaction-1.1")) {
				file = copy(file, new File(work, name), manifest, true);
			} else if (name.startsWith("validation-1.1")) {
				Attributes main = manifest.getMainAttributes();
				main.putValue("Require-Bundle", main.getValue("Require-Bundle").replace("com.ibm.icu;bundle-version=\"[3.4.3,4.0.0)\"", "com.ibm.icu"));
				file = copy(file, new File(work, name), manifest, false);
			} else if (name.startsWith("commons-jxpath-")) {
				Attributes main = manifest.getMainAttributes();
				main.putValue("Import-Package", optional(main.getValue("Import-Package"), "javax.servlet", "org.jdom", "org.apache.commons.beanutils"));
				file = copy(file, new File(work, name), manifest, false);
			}
			String id = symbolicName.split(";")[0].trim();
			entries.add("reference:" + file.toURI() + STARTED.getOrDefault(id, ""));
		}
		return entries;
	}

	private static boolean leftOut(String name) {
		if (name.contains("surefire")) {
			return true;
		}
		for (String prefix : LEFT_OUT) {
			if (name.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	private static String wrappedName(String name) {
		for (String[] wrapped : WRAPPED) {
			if (name.startsWith(wrapped[0]) && name.endsWith(".jar")) {
				return wrapped[1];
			}
		}
		return null;
	}

	private static Manifest manifest(File file) throws IOException {
		if (file.isDirectory()) {
			File mf = new File(file, "META-INF/MANIFEST.MF");
			if (!mf.isFile()) {
				return null;
			}
			try (InputStream in = Files.newInputStream(mf.toPath())) {
				return new Manifest(in);
			}
		}
		if (!file.getName().endsWith(".jar")) {
			return null;
		}
		try (JarFile jar = new JarFile(file)) {
			return jar.getManifest();
		}
	}

	/** marks the imports of the given package prefixes optional */
	private static String optional(String header, String... prefixes) {
		List<String> clauses = new ArrayList<String>();
		StringBuilder clause = new StringBuilder();
		boolean quoted = false;
		for (char c : (header + ",").toCharArray()) {
			if (c == '"') {
				quoted = !quoted;
			}
			if (c == ',' && !quoted) {
				String text = clause.toString().trim();
				for (String prefix : prefixes) {
					if (text.startsWith(prefix)) {
						text += ";resolution:=optional";
						break;
					}
				}
				clauses.add(text);
				clause.setLength(0);
			} else {
				clause.append(c);
			}
		}
		return String.join(",", clauses);
	}

	/** a plain jar as a bundle that exports all its packages */
	private static File wrap(File jar, File target, String symbolicName) throws IOException {
		Set<String> packages = new TreeSet<String>();
		try (JarFile in = new JarFile(jar)) {
			for (Enumeration<JarEntry> e = in.entries(); e.hasMoreElements();) {
				String name = e.nextElement().getName();
				if (name.endsWith(".class") && name.indexOf('/') > 0) {
					packages.add(name.substring(0, name.lastIndexOf('/')).replace('/', '.'));
				}
			}
		}
		Manifest manifest = new Manifest();
		Attributes main = manifest.getMainAttributes();
		main.putValue("Manifest-Version", "1.0");
		main.putValue("Bundle-ManifestVersion", "2");
		main.putValue("Bundle-SymbolicName", symbolicName);
		String version = jar.getName().replaceAll(".*-([0-9][0-9.]*)\\.jar", "$1");
		main.putValue("Bundle-Version", version);
		if (!packages.isEmpty()) {
			main.putValue("Export-Package", String.join(",", packages.stream().map(p -> p + ";version=\"" + version + "\"").toList()));
		}
		main.putValue("DynamicImport-Package", "*");
		return copy(jar, target, manifest, false);
	}

	/**
	 * copies the jar with another manifest; with redirect, the transaction's Lock asks Job instead of Platform for
	 * the job manager (Platform.getJobManager() is gone from the current runtime)
	 */
	private static File copy(File jar, File target, Manifest manifest, boolean redirect) throws IOException {
		try (JarFile in = new JarFile(jar); JarOutputStream out = new JarOutputStream(new FileOutputStream(target), manifest)) {
			for (Enumeration<JarEntry> e = in.entries(); e.hasMoreElements();) {
				JarEntry entry = e.nextElement();
				if (entry.getName().equalsIgnoreCase("META-INF/MANIFEST.MF") || entry.isDirectory()) {
					continue;
				}
				byte[] bytes;
				try (InputStream stream = in.getInputStream(entry)) {
					bytes = stream.readAllBytes();
				}
				if (redirect && entry.getName().endsWith(".class")) {
					bytes = redirectJobManager(bytes);
				}
				out.putNextEntry(new JarEntry(entry.getName()));
				out.write(bytes);
				out.closeEntry();
			}
		}
		return target;
	}

	private static byte[] redirectJobManager(byte[] bytes) {
		ClassReader reader = new ClassReader(bytes);
		ClassWriter writer = new ClassWriter(0);
		reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
			@Override
			public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
				return new MethodVisitor(Opcodes.ASM9, super.visitMethod(access, name, descriptor, signature, exceptions)) {
					@Override
					public void visitMethodInsn(int opcode, String owner, String method, String desc, boolean isInterface) {
						if ("org/eclipse/core/runtime/Platform".equals(owner) && "getJobManager".equals(method)) {
							owner = "org/eclipse/core/runtime/jobs/Job";
						}
						super.visitMethodInsn(opcode, owner, method, desc, isInterface);
					}
				};
			}
		}, 0);
		return writer.toByteArray();
	}
}
