/*
 * Uploads files to Dropbox through the version 2 client, which is built once from a request config
 * and a fixed access token. Backup uploads return the stored display path. Customer picture
 * uploads return the revision and name each picture by counting the entries already in the
 * customer's folder. Failures are logged and yield an empty string.
 */
package com.calnenia.tools;

import android.content.Context;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.calnenia.services.Log;
import com.calnenia.services.PhotoService;

import java.io.File;
import java.io.FileInputStream;

public class DropBoxApiv2 {

    /**
     * A shared instance is created at class load, but the public constructor also allows separate
     * clients.
     */
    static DropBoxApiv2 dropBoxApiv2 =new DropBoxApiv2();
    DbxClientV2 client;

    private static final String ACCESS_TOKEN = "YOUR_ACCESS_TOKEN";

    public static DropBoxApiv2 getInstance(){
        return dropBoxApiv2;
    }


    public DropBoxApiv2(){
        DbxRequestConfig config = new DbxRequestConfig("dropbox/java-tutorial", "en_US");
        client = new DbxClientV2(config, ACCESS_TOKEN);
    }


    public String uploadFile(File file, Context context) {
        String result = "";

        try {
            FileInputStream inputStream = new FileInputStream(file);

            FileMetadata metadata = client.files().uploadBuilder(PhotoService.calculateRealPath("backup",0,context) + file.getName())
                    .uploadAndFinish(inputStream);
            result = metadata.getPathDisplay();
        }catch (Exception e){
            Log.e("DropBoxApiv2","Error: " + e);
        }

        return result;
    }


    public String uploadFile(String fileLocation, String filename,int idCustomer,Context context){
        String result = "";

        try {
            File file = new File(fileLocation);
            file.createNewFile();
            FileInputStream inputStream = new FileInputStream(file);
            String realName = getRealName(filename,idCustomer,context);
            Log.i("DBAPI", "Image ="+ realName);
            FileMetadata metadata = client.files().uploadBuilder(PhotoService.calculateRealPath("picture",idCustomer,context) + realName)
                    .withAutorename(true).uploadAndFinish(inputStream);
            Log.i("DB", "The uploaded file's rev is: " + metadata);
            result = metadata.getRev();
        }catch (Exception e){
            Log.e("DropBoxApiv2","Error: " + e);
        }

        return result;
    }

    /**
     * The suffix is the folder's entry count plus one, two digits wide, so three entries give
     * "fileName04.jpg". If listing throws, the unnumbered "fileName.jpg" is returned.
     */
    public String getRealName(String fileName, int idCustomer,Context context) {
        String name = fileName + ".jpg";

        try{
            ListFolderResult list = client.files().listFolder(PhotoService.calculateRealPath("picture",idCustomer,context));

            Log.i("DropBoxApiv2", "getList: " + list.getEntries().size());
            name =  fileName + String.format("%02d",(list.getEntries().size() + 1)) + ".jpg";

        } catch (Exception e) {
            Log.e("DropBoxApiv2"," getName() Error: " + e);
        }

        return name;
    }


}
