package com.calnenia.services;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.calnenia.model.Constants;

import java.io.File;

/**
 * Starts the camera or the gallery picker; the caller's onActivityResult gets code 1 (camera)
 * or 2 (gallery).
 */
public class CameraService {

    /** The camera writes the photo to PhotoService.localDir + folderId + "/" + fileName. */
    public static void takePicture(Activity activity, String fileName, int folderId) {
        File folder = new File(PhotoService.localDir + folderId);
        folder.mkdirs();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(folder, fileName)));
        activity.startActivityForResult(intent, Constants.TAKE_PHOTO_CODE);
    }

    public static void selectFromGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, Constants.SELECT_PICTURE);
    }
}
