package com.calnenia.web;

import android.content.Context;

import com.calnenia.services.Log;
import com.calnenia.tools.Misc;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Internet check: the device must have a connected network and a short HTTP probe must answer
 * 204. It uses the network, so it must be called off the UI thread.
 */
public class ConnectionChecker {
    private static final String PROBE_URL = "http://clients3.google.com/generate_204";
    /**
     * The timeout applies to connect and to read separately, so one probe can take about 8 s.
     */
    private static final int TIMEOUT = 4000;

    public static boolean hasInternetAccess(Context context) {
        // With no connected network, the probe and its timeout wait are skipped.
        if (!Misc.IFInternetConnection(context)) return false;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(PROBE_URL).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // With caching off, a stored response cannot stand in for a live answer.
            conn.setUseCaches(false);
            // Only 204 counts; any other code, such as a 200 page, is treated as no access.
            return conn.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT;
        } catch (Exception e) {
            Log.e("ConnectionChecker", "" + e);
            return false;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
