/*
 * Stand-in for the KMF logging library (not served by any registry): only what the project calls.
 */
package uk.ac.kent.cs.kmf.util;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes messages and errors as lines to a stream.
 */
public class OutputStreamLog implements ILog {

	private final PrintStream out;

	private boolean errors;

	public OutputStreamLog(OutputStream stream) {
		out = stream instanceof PrintStream ? (PrintStream) stream : new PrintStream(stream, true, StandardCharsets.UTF_8);
	}

	public void reportMessage(String message) {
		out.println(message);
	}

	public void reportError(String message) {
		errors = true;
		out.println("Error " + message);
	}

	public boolean hasErrors() {
		return errors;
	}
}
