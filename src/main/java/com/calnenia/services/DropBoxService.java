package com.calnenia.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.calnenia.persistence.DaoPhotos;

/**
 * Uploads the pending customer and expense photos to Dropbox on a background thread, then stops.
 */
public class DropBoxService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final DaoPhotos daoPhotos = DaoPhotos.getInstance(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // One upload pass at a time, so a second start does not send the same rows again.
                synchronized (DropBoxService.class) {
                    try {
                        Log.i("DBServ", "Starting the sync ...");
                        int photos = daoPhotos.syncPhotosDropBox();
                        int expenses = daoPhotos.syncPhotosExpensesDropBox();
                        Log.i("DBServ", "Synced photos: " + photos + ", expense photos: " + expenses);
                    } catch (Exception e) {
                        Log.e("DBServ", "Error: " + e);
                    }
                }
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
