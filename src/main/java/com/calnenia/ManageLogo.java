package com.calnenia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calnenia.services.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the partner logo (the URL getimagePathMobile returns) and keeps it in the app's files
 * dir.
 */
public class ManageLogo {
    private static final int TIMEOUT = 15000;

    /**
     * Null for an empty URL or any failure.
     */
    public Bitmap downloadImage(String url) {
        if (url == null || url.equals("")) return null;
        try {
            return fetch(new URL(url));
        } catch (Exception e) {
            Log.e("ManageLogo", "downloadImage " + e);
            return null;
        }
    }

    public String saveImage(Context context, Bitmap bitmap) {
        return save(context, bitmap, "logo.png");
    }

    /**
     * Null unless the server answers 200 with an image.
     */
    static Bitmap fetch(URL url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Writes the bitmap as PNG to the files dir; returns its absolute path, or null on failure.
     */
    static String save(Context context, Bitmap bitmap, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) return null;
            } finally {
                out.close();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            Log.e("ManageLogo", "saveImage " + e);
            return null;
        }
    }
}
