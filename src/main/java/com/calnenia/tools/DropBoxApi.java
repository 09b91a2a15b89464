/*
 * Uploads files to Dropbox through the older client library, using one shared instance whose
 * constructor builds a session from an app key pair and sets an OAuth2 access token on it.
 * Customer pictures get a numbered name chosen by probing which names already exist. Other
 * pictures use the given name, and backup files keep their own file name. Each upload catches
 * every exception and returns an empty string on failure.
 */
package com.calnenia.tools;

import android.content.Context;
import android.util.Log;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AppKeyPair;
import com.calnenia.services.PhotoService;

import java.io.File;
import java.io.FileInputStream;

/**
 *
 * Class to do the dropbox access
 */
public class DropBoxApi {

    private static final String APP_KEY = "YOUR_APP_KEY";
    private static final String APP_SECRET = "YOUR_APP_SECRET";

    private DropboxAPI<AndroidAuthSession> mDBApi;
    /**
     * Created eagerly during class initialization, so the constructor and its logging run once,
     * before the first getInstance call returns.
     */
    private static final DropBoxApi dropBoxApi = new DropBoxApi();

    public static DropBoxApi getInstance(){
        return dropBoxApi;
    }


    private DropBoxApi() {
        Log.i("DB", "Connecting to dropbox");
        AppKeyPair appKeys = new AppKeyPair(APP_KEY, APP_SECRET);
        AndroidAuthSession session = new AndroidAuthSession(appKeys);
        mDBApi = new DropboxAPI<>(session);
        Log.i("DB", "set Session");
        mDBApi.getSession().setOAuth2AccessToken("YOUR_ACCESS_TOKEN");
    }


    public String uploadFile(String fileLocation, String filename,int idCustomer,Context context){
        String result = "";

        try {
            File file = new File(fileLocation);
            // createNewFile makes an empty file when nothing exists at the location, so a missing
            // source leads to a zero-byte upload instead of a FileNotFoundException.
            file.createNewFile();
            FileInputStream inputStream = new FileInputStream(file);
            String realName = getRealName(filename,idCustomer,context);
            Log.i("DBAPI", "Image ="+ realName);
            // The remote path is the customer's picture folder from PhotoService plus the numbered
            // name. The file length tells putFile how many bytes to read from the stream.
            DropboxAPI.Entry response = mDBApi.putFile(PhotoService.calculateRealPath("picture",idCustomer,context) + realName, inputStream,
                    file.length(), null, null);
            Log.i("DB", "The uploaded file's rev is: " + response.rev);
            result = response.rev;
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }


    public String uploadFile(String fileLocation, String filename,Context context){
        String result = "";

        try {
            File file = new File(fileLocation);
            file.createNewFile();
            FileInputStream inputStream = new FileInputStream(file);
            String realName = filename + ".jpg";
            // Customer id 0 builds the folder path, and the name is the given filename plus ".jpg"
            // with no numbering.
            DropboxAPI.Entry response = mDBApi.putFile(PhotoService.calculateRealPath("picture",0,context) + realName, inputStream,
                    file.length(), null, null);
            Log.i("DB", "The uploaded file's rev is: " + response.rev);
            result = response.rev;
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    public String uploadFile(File file, Context context){
        String path = "";

        try {
            FileInputStream inputStream = new FileInputStream(file);
            DropboxAPI.Entry response = mDBApi.putFile(PhotoService.calculateRealPath("backup",0,context) + file.getName(), inputStream,
                    file.length(), null, null);
            Log.i("DB", "The uploaded file's rev is: " + response.rev);
            // Unlike the picture uploads, this returns the remote path of the stored entry rather
            // than its revision.
            path = response.path;
        }catch (Exception e){
            e.printStackTrace();
        }

        return path;
    }




    /**
     * Probes fileName01.jpg, fileName02.jpg and so on with a metadata lookup, and returns the
     * first name whose lookup throws a DropboxException. For example, if 01 and 02 exist, the
     * lookup of 03 fails and "fileName03.jpg" is returned. Past 99 the suffix grows to three
     * digits.
     */
    public String getRealName(String fileName, int idCustomer,Context context) {
        int i = 1;
        String name =  fileName + String.format("%02d",(i)) + ".jpg";
        // Increase the suffix until no file with that name exists
        while(true) {
            try {
                mDBApi.metadata(PhotoService.calculateRealPath("picture",idCustomer,context) + name, 1, null, false, null);
            }
            catch (DropboxException e){
                Log.i("DropAPI"," getName =" + e);
                return name;
            }
            i++;
            name = fileName + String.format("%02d",(i)) + ".jpg";
        }
    }


}
