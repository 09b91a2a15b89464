package com.calnenia.services;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.calnenia.model.Constants;
import com.calnenia.model.dtConfig;
import com.calnenia.persistence.DaoOpenHelper;
import com.calnenia.persistence.DaoPhotos;
import com.calnenia.tools.FormatAndParse;

import java.io.File;
import java.util.Date;

/**
 * Customer photos: local folders (one per local customer id or cash id under localDir), the
 * Dropbox folder names, and the camera/gallery start.
 */
public class PhotoService {

    private static final int TAKE_PICTURE = 8;
    private static final int TAKE_PICK_GALLERY = 10;

    public static String localDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/calnenia/";

    /** Dropbox folder, ending in "/": /partner/route/type/ plus the customer id when it is not 0. */
    public static String calculateRealPath(String type, int idCustomer, Context context) {
        dtConfig config = new DaoOpenHelper(context).getConfig();
        String path = "/" + config.get_id_Partner() + "/" + config.getRoute() + "/" + type + "/";
        if (idCustomer != 0)
            path += idCustomer + "/";
        return path;
    }

    public static void deleteRecursive(File fileOrDirectory) {
        File[] children = fileOrDirectory.listFiles();
        if (children != null)
            for (File child : children)
                deleteRecursive(child);
        fileOrDirectory.delete();
    }

    public static String getImageName(int idCustomerLocal) {
        Date now = new Date();
        return idCustomerLocal + "_" + FormatAndParse.formatDatePhoto(now, true) + "_" + (now.getTime() % 60000) + ".jpg";
    }

    /**
     * Action 8 opens the camera (to localDir + idCustomerLocal + "/" + photoName), 10 the gallery.
     * Returns false, launching nothing, when the customer already has MAX_IMAGES photos.
     */
    public static boolean takePhoto(int action, int idCustomerLocal, int idCustomerServer,
            String transactionId, String photoName, Activity activity) {
        // Photos are stored under the server customer id (DaoPhotos.savePhoto), so they are counted by it.
        if (DaoPhotos.getInstance(activity).countImages(idCustomerServer) >= Constants.MAX_IMAGES)
            return false;
        if (action == TAKE_PICTURE)
            CameraService.takePicture(activity, photoName, idCustomerLocal);
        else if (action == TAKE_PICK_GALLERY)
            CameraService.selectFromGallery(activity);
        return true;
    }

    public static void savePicture(String localPath, int idCustomerServer, String imageName,
            String transactionId, int idCustomerLocal) {
        DaoPhotos.getInstance().savePhoto(localPath, idCustomerServer, imageName, transactionId, idCustomerLocal);
    }

    public static int countImagesNotSync(int idCustomer) {
        return DaoPhotos.getInstance().countImagesNotSyncCustomer(idCustomer);
    }
}
