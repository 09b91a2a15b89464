package com.calnenia;

import android.content.Context;
import android.graphics.Bitmap;

import com.calnenia.services.Log;

import java.net.URL;

/**
 * Downloads the splash advertising image and keeps it in the app's files dir. paths is what
 * Webservices.getimagePathPublicity returns: [0] the image, [1] isPathUrl; [1] is null when the
 * server sent an error or nothing.
 */
public class ManagePublicity {
    // A relative path is relative to the host that serves the advertising (GetAdvertisingByPartnerCountry).
    private static final String BASE_URL = "http://x.routes.example/";

    /**
     * paths[0] is a full URL or a path on BASE_URL. Null when there is nothing to show or on any
     * failure.
     */
    public Bitmap downloadImage(String[] paths) {
        if (paths[1] == null || paths[0].equals("")) return null;
        try {
            return ManageLogo.fetch(new URL(new URL(BASE_URL), paths[0]));
        } catch (Exception e) {
            Log.e("ManagePublicity", "downloadImage " + e);
            return null;
        }
    }

    public String saveImage(Context context, Bitmap bitmap) {
        return ManageLogo.save(context, bitmap, "publicity.png");
    }
}
