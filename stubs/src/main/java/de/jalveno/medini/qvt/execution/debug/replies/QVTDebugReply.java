/*
 * Part of the stand-in for the QVT relations engine's debug protocol (the engine is not served by any
 * registry): only what the project calls.
 */
package de.jalveno.medini.qvt.execution.debug.replies;

/** The engine's answer to a request. */
public class QVTDebugReply {
}
