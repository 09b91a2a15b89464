package com.calnenia.services;

import com.calnenia.model.dtConfig;
import com.crashlytics.android.Crashlytics;

/**
 * Error reporting from catch blocks: sends the exception to the crash reporter and the log.
 * Never throws.
 */
public class ServerLog {

    /**
     * Same as logError with an empty config message.
     */
    public static void logErrorDevice(Exception e, String source) {
        logError(e, source, "");
    }

    public static void logError(Exception e, String source, String configMessage) {
        try {
            // The log line is written first, so it survives even if the crash reporter call
            // throws.
            Log.e("ServerLog", source + ": " + e + " " + configMessage);
            Crashlytics.logException(e);
        } catch (Throwable t) {
            // Reporting must never break the caller.
        }
    }

    /** One-line summary of the config, without its password. */
    public static String configMessage(dtConfig config) {
        if (config == null)
            return "config=null";
        try {
            return "route=" + config.getRoute() + " partner=" + config.get_id_Partner()
                    + " IMEI=" + config.get_IMEI() + " cash=" + config.get_id_Cash()
                    + " user=" + config.getUser() + " version=" + config.get_Version()
                    + " server=" + config.getServerDB();
        } catch (Throwable t) {
            // A config getter that throws still yields a string, so the caller's error report goes
            // on.
            return "config=" + t;
        }
    }
}
