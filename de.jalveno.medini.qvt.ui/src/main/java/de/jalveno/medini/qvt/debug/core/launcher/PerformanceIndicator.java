/*
 * Measures wall-clock milliseconds since construction or the last reset and prints them to a
 * settable stream, standard output by default. The print methods can restart the measurement, so
 * that consecutive steps are timed one after another. While silent, they neither print nor
 * restart.
 */
package de.jalveno.medini.qvt.debug.core.launcher;

import java.io.PrintStream;
import java.util.Date;

public class PerformanceIndicator {
	private long start;
	private boolean silent = false;
	
	public PerformanceIndicator() {
		this.start = new Date().getTime();
	}
	
	private PrintStream out = System.out;
	
	public void printElapsedTime (int count, String task, boolean setReset) {
		if (!silent) {
			long stop = new Date().getTime();
			long diff = stop - start;
	    	if (count==0) {
	    		out.println("Took "+diff+" ms totally for "+count+" "+task);
	    	} else {
	    		// Turns milliseconds into average microseconds per item: 50 ms over 4 items gives
	    		// 1000*50/4 = 12500.
	    		out.println("Took "+diff+" ms totally for "+count+" "+task+", "+1000*diff/count+" microseconds average");
	    	}
	    	// With setReset the next measurement starts from this stop time.
	    	if (setReset) {
	    		start = stop;
	    	}
		}
	}

	public void printElapsedTime (String task, boolean setReset) {
		if (!silent) {
			long stop = new Date().getTime();
			long diff = stop - start;
	    	out.println("Took "+diff+" ms totally for "+task);
	    	if (setReset) {
	    		start = stop;
	    	}
		}
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}
	public void setOut(PrintStream stream) {
		this.out = stream;
	}

	public void reset() {
		this.start = new Date().getTime();
	}
}
