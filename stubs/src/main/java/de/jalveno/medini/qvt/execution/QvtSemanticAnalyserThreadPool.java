/*
 * Stand-in for the QVT relations engine (not served by any registry): where its analyser threads log.
 */
package de.jalveno.medini.qvt.execution;

import java.io.PrintStream;

public class QvtSemanticAnalyserThreadPool {

	private static PrintStream logger = System.out;

	private QvtSemanticAnalyserThreadPool() {
	}

	public static void setLogger(PrintStream out) {
		logger = out;
	}

	/** reports what the analysis found */
	public static void log(String message) {
		logger.println(message);
	}
}
