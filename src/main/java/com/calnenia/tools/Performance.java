/*
 * Times a span of code: startMeasure returns a System.nanoTime reading, and endMeasure logs the
 * elapsed time under tag PF.
 */
package com.calnenia.tools;

import com.calnenia.services.Log;

public class Performance {
    public static long startMeasure() {
        return System.nanoTime();
    }

    public static void endMeasure(String tag, long start) {
        long endTimeNanos = System.nanoTime();
        // Converts nanoseconds to seconds, so 1500000000 ns gives 1.5.
        double elapsedSeconds = (endTimeNanos - start) / 1000000000.0;
        Log.i("PF", "Perfomance" + "[" + tag + "] = " + elapsedSeconds + " seconds. ");
    }
}
