/*
 * Prints trace output only when the named platform debug option parses as true, and measures
 * elapsed times. traceStartTime reports time since Eclipse start when the starter's debug flag is
 * set. traceBenchmark reports time since a shared static timestamp, which a call with no arguments
 * resets.
 */
package de.jalveno.medini.util.eclipse.core;

import java.text.MessageFormat;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.adaptor.EclipseStarter;

public class MediniDebugTraceUtil {
    private MediniDebugTraceUtil() {}

    public static void traceConsole(String filterID, String message, Object... arguments) {
        // A null filter skips the option check, so the message always prints.
        if (filterID != null && isDebug(filterID) == false)
            return;
        System.out.println(MessageFormat.format(message, arguments));
    }

    public static void traceConsole(String filterID, String message) {
        if (filterID != null && isDebug(filterID) == false)
            return;
        System.out.println(message);
    }

    /**
     * @param filterID
     *            the debug option that must be enabled
     * @param message
     * @param t
     *            exception or null
     */
    public static void traceErrorLog(String filterID, String message, Throwable t, String pluginId) {
        if (isDebug(filterID) == false)
            return;
        MediniExceptionUtil.logMediniException(message, t, pluginId);
    }

    public static boolean isDebug(String filterID) {
        String debugOption = Platform.getDebugOption(filterID);
        if (debugOption != null && Boolean.valueOf(debugOption))
            return true;
        return false;
    }

    public static void traceStartTime(String station, Object... arguments) {
        if (EclipseStarter.debug == false)
            return;
        String timeString = System.getProperty("eclipse.startTime");
        // A missing eclipse.startTime property counts from 0, so the printed value is the raw
        // current time in milliseconds.
        long time = timeString == null ? 0 : Long.parseLong(timeString);
        System.out.println(MessageFormat.format(station, arguments) + ": " + (System.currentTimeMillis() - time));
    }

    /**
     * One timestamp shared by every caller; it is set at class load and on each reset.
     */
    private static long benchmark = System.currentTimeMillis();

    /**
     * Trace the benchmark time.
     * 
     * @param filterAndMessage
     *            must be empty for reset. Must be filter, message (with {0}) for write.
     */
    public static void traceBenchmark(String... filterAndMessage) {
        if (filterAndMessage.length == 0)
            benchmark = System.currentTimeMillis();
        else {
            // Any argument count other than 0 or 2 fails here with an IllegalArgumentException.
            Assert.isLegal(filterAndMessage.length == 2);
            long duration = System.currentTimeMillis() - benchmark;
            // The duration fills {0} of the message: "{0} ms" with 250 prints "250 ms".
            traceConsole(filterAndMessage[0], filterAndMessage[1], duration);
        }
    }
}
