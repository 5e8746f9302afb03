/*
 * Stand-in for the KMF logging library (not served by any registry): only what the project calls.
 */
package uk.ac.kent.cs.kmf.util;

/**
 * Where the transformation engine reports messages and errors.
 */
public interface ILog {

	void reportMessage(String message);

	void reportError(String message);

	/** @return true once an error was reported */
	boolean hasErrors();
}
