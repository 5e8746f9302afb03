package de.jalveno.medini.util.eclipse.core;

/**
 * <p/>
 * Simple class used to benchmark code. At construction, it notes the start time. After every step you'd like to
 * benchmark, call {@link #mark(String)}.
 * </p>
 * <p/>
 * To make sure the benchmark is not active in production please turn the switch in this class.
 * </p>
 * 
 */
public class MediniDebugBenchmark {

    /**
     * This global switch is read at construction and on every mark. An instance built while it was
     * off keeps startTime 0, so if the switch is turned on later, mark reports milliseconds since
     * the epoch.
     */
    public static boolean enabled = false;
    private long startTime        = 0L;
    private long startMemoryUsage = 0L;

    public MediniDebugBenchmark() {
        if (enabled == true) {
            startTime = System.currentTimeMillis();
            startMemoryUsage = Runtime.getRuntime().totalMemory();
        }
    }

    public void mark(String message) {
        if (enabled == true) {
            // Memory is the growth of the heap reserved by the JVM, not of used memory, so it can
            // be zero or negative.
            System.err.println(String.format("%s: took %,d ms, consumed %,.0f kb of memory", //$NON-NLS-1$
                    new Object[] { message, System.currentTimeMillis() - startTime,
                            (Runtime.getRuntime().totalMemory() - startMemoryUsage) / 1024.0 }));
        }
    }
}
