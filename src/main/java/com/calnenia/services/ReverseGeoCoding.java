/*
 * Looks up a street address and city for a latitude and longitude with one blocking HTTP GET to a
 * JSON geocoding service. The results are kept in two fields that the getters read. Callers run
 * getAddress first and read getAddress1 and getCity afterwards. Each call overwrites both values,
 * and a failure leaves them empty or partly filled.
 */
package com.calnenia.services;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Street address and city of a position, from a Google-Geocoding-style JSON web service.
 * getAddress blocks: call it off the UI thread.
 */
public class ReverseGeoCoding {

    private static final String GEOCODE_URL = "http://maps.googleapis.com/maps/api/geocode/json?latlng=";

    private String address1 = "";
    private String city = "";

    public ReverseGeoCoding() {
    }

    public void getAddress(String lat, String lng) {
        // Cleared first, so a failed or empty lookup never returns the previous position's values.
        address1 = "";
        city = "";
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(GEOCODE_URL + lat + "," + lng).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // Reads the whole body in 4 KB chunks before parsing.
            while ((read = in.read(buffer)) != -1)
                body.write(buffer, 0, read);
            in.close();

            JSONArray results = new JSONObject(body.toString("UTF-8")).getJSONArray("results");
            // No result, so both values stay empty.
            if (results.length() == 0)
                return;
            JSONObject first = results.getJSONObject(0);
            address1 = first.optString("formatted_address", "");
            JSONArray components = first.optJSONArray("address_components");
            for (int i = 0; components != null && i < components.length(); i++) {
                JSONObject component = components.getJSONObject(i);
                JSONArray types = component.getJSONArray("types");
                // A component can carry several types; if more than one component is a locality,
                // the last one wins.
                for (int j = 0; j < types.length(); j++)
                    if ("locality".equals(types.getString(j)))
                        city = component.optString("long_name", "");
            }
        } catch (Exception e) {
            // Any failure is logged and swallowed, including a missing "results" or "types" key.
            // In that case address1 may already be set while the city is still empty.
            Log.e("ReverseGeoCoding", "getAddress: " + e);
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    public String getAddress1() {
        return address1;
    }

    public String getCity() {
        return city;
    }
}
