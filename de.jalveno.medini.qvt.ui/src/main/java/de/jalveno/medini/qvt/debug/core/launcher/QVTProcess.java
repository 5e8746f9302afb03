/*
 * Runs one QVT launch as a workspace process. The launcher calls startNonDebug or startDebug once;
 * both end in start, which registers the process, fires CREATE and runs run on a daemon thread.
 * run calls the engine, writes errors, the engine log and the elapsed time to the console,
 * refreshes the resources, then sets exitValue, ends any debug session and fires TERMINATE.
 * exitValue is the only state shared with UI threads, and session is non-null only in debug mode.
 */
package de.jalveno.medini.qvt.debug.core.launcher;

import de.jalveno.emf.qvt.EMFQvtProcessorImpl;
import de.jalveno.medini.qvt.debug.core.model.QVTDebugTarget;
import de.jalveno.medini.qvt.execution.debug.QVTDebugSession;
import de.jalveno.medini.util.eclipse.view.MediniConsoleViewUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStreamsProxy;

/**
 * The process of a QVT launch: runs the engine on the program towards the direction on a thread of its own,
 * shows the engine's log and the timings in the "QVT" console, refreshes the given resources when done and
 * terminates with exit value 0, or 1 when the engine reported errors. In debug mode it also creates the
 * debug target.
 */
public class QVTProcess extends PlatformObject implements IProcess {

	private final String label;

	private final ILaunch launch;

	private final EMFQvtProcessorImpl processor;

	private final Reader program;

	private final String direction;

	private final Set<IResource> resources;

	private final ByteArrayOutputStream engineLog;

	private final Map<String, String> attributes = new HashMap<String, String>();

	/**
	 * Null while the transformation runs. It is volatile so that isTerminated and getExitValue,
	 * called from UI threads, see the value the run thread writes.
	 */
	private volatile Integer exitValue;

	/**
	 * Set only by startDebug before the thread starts, so the run thread sees it; null means a
	 * plain run, which canTerminate and terminate rely on.
	 */
	private QVTDebugSession session;

	public QVTProcess(String label, ILaunch launch, EMFQvtProcessorImpl processor, Reader program, String parseUnitURI, String direction,
			Set<IResource> resources, ByteArrayOutputStream engineLog) {
		this.label = label;
		this.launch = launch;
		this.processor = processor;
		this.program = program;
		this.direction = direction;
		this.resources = resources;
		this.engineLog = engineLog;
	}

	public void startNonDebug() {
		start();
	}

	public void startDebug() {
		QVTDebugTarget target = new QVTDebugTarget(launch, this);
		// The session must exist before start, because run hands it to the engine; wiring the
		// target first lets it receive the engine's first suspension.
		session = new QVTDebugSession(target);
		target.setSession(session);
		launch.addDebugTarget(target);
		start();
	}

	private void start() {
		launch.addProcess(this);
		fireEvent(DebugEvent.CREATE);
		// A daemon thread does not keep the VM alive while a transformation is still running.
		Thread thread = new Thread(this::run, label);
		thread.setDaemon(true);
		thread.start();
	}

	private void run() {
		PrintStream console = new PrintStream(MediniConsoleViewUtil.getConsoleView("QVT", true, false).newMessageStream(), true);
		PerformanceIndicator performance = new PerformanceIndicator();
		performance.setOut(console);
		// ok stays false when transform throws, so a crash gives exit value 1.
		boolean ok = false;
		try {
			ok = processor.transform(program, direction, session);
		} catch (Throwable e) {
			e.printStackTrace(console);
		} finally {
			// The engine log is written to the console in one piece after the run rather than
			// streamed, and it is decoded as UTF-8.
			console.print(engineLog.toString(StandardCharsets.UTF_8));
			performance.printElapsedTime("executing the transformation", true);
			// Each resource is refreshed in full depth so the workspace sees what the engine
			// wrote; a failing refresh is printed and the others still run.
			for (IResource resource : resources) {
				try {
					resource.refreshLocal(IResource.DEPTH_INFINITE, null);
				} catch (CoreException e) {
					e.printStackTrace(console);
				}
			}
			// exitValue is set before the session ends and TERMINATE is fired, so listeners that
			// react to either already see isTerminated as true.
			exitValue = ok ? 0 : 1;
			if (session != null) {
				session.end();
			}
			fireEvent(DebugEvent.TERMINATE);
		}
	}

	private void fireEvent(int kind) {
		DebugPlugin plugin = DebugPlugin.getDefault();
		// When the debug plug-in has no default instance, no event is sent.
		if (plugin != null) {
			plugin.fireDebugEventSet(new DebugEvent[] {new DebugEvent(this, kind)});
		}
	}

	public String getLabel() {
		return label;
	}

	public ILaunch getLaunch() {
		return launch;
	}

	public IStreamsProxy getStreamsProxy() {
		return null;
	}

	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public String getAttribute(String key) {
		return attributes.get(key);
	}

	public int getExitValue() throws DebugException {
		// While the run is unfinished this throws instead of returning a made-up code.
		if (exitValue == null) {
			throw new DebugException(new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.IStatus.ERROR, "de.jalveno.medini.qvt.ui",
					DebugException.TARGET_REQUEST_FAILED, "The transformation is still running", null));
		}
		return exitValue;
	}

	public boolean canTerminate() {
		// Only a debugged run can be stopped, because terminate needs the session to send the
		// request.
		return !isTerminated() && session != null;
	}

	public boolean isTerminated() {
		return exitValue != null;
	}

	/** ends a debugged run at its next suspension; a plain run ends by itself */
	public void terminate() throws DebugException {
		if (session != null) {
			session.send(de.jalveno.medini.qvt.execution.debug.requests.QVTDebugRequest.TERMINATE);
		}
	}
}
