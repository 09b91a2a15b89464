/*
 * Drives customer photos through the route tab's long-press menu, feeding each started intent's
 * result back through Robolectric's shadow activity. Outcomes are read as Customer_Images rows via
 * photos(), each as "customer path flag" in insertion order. The first test's steps build on one
 * another: camera shots and picks create rows and files that the limit, the galleries and
 * DropBoxService then see. Picks resolve through Media, whose static path decides what each pick
 * yields.
 */
package com.calnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.GridView;

import com.calnenia.model.dtRoute_Daily;
import com.calnenia.persistence.DaoPhotos;
import com.calnenia.photos.GalleryPictureActivity;
import com.calnenia.photos.GalleryWebView;
import com.calnenia.services.DropBoxService;
import com.calnenia.services.PhotoService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Job 17: customer photos from the camera and the gallery, the 10-photo limit, the local gallery and the Dropbox upload. */
@RunWith(RobolectricTestRunner.class)
public class PhotoJobsTest extends JobTest {

    @Before
    public void openRoute() throws Exception {
        Device.openRoute();
    }

    @Test
    public void takesAndPicksPhotosUpToTheLimitThenUploadsNothingOffline() throws Exception {
        MainActivity main = Device.main();
        tabRouteActivity route = Device.tab(main, tabRouteActivity.class);
        dtRoute_Daily first = (dtRoute_Daily) route.getListAdapter().getItem(0);
        dtRoute_Daily second = (dtRoute_Daily) route.getListAdapter().getItem(1);

        // Item 8 on row 0 starts the camera with request code 1; the photo goes under
        // PhotoService.localDir in a folder named by the first customer's get_id0.
        IntentForResult shot = menu(route, 0, 8);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE + " 1", shot.intent.getAction() + " " + shot.requestCode);
        File photo = new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals(PhotoService.localDir + first.get_id0(), photo.getParent());
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo); // the camera's picture
        // No data intent comes back, so the app must rely on the output path it chose.
        shadowOf(route).receiveResult(shot.intent, Activity.RESULT_OK, null);

        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // A picked image with no file path (a document provider's) is refused like a non-JPG one.
        for (String picked : new String[] {"/sdcard/DCIM/shop.jpg", "/sdcard/DCIM/shop.png", null, "/sdcard/DCIM/IMG_2.JPG"}) {
            Media.path = picked;
            // Item 10 on row 1 opens the picker with request code 2; the returned URI is the same
            // every time, so only Media.path changes between passes.
            IntentForResult pick = menu(route, 1, 10);
            assertEquals(Intent.ACTION_PICK + " 2", pick.intent.getAction() + " " + pick.requestCode);
            shadowOf(route).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        }
        // The .png and pathless picks add no row; accepted picks keep their source path and start
        // as N.
        assertEquals(List.of(first.get_id_Customer() + " " + photo.getPath() + " N",
                second.get_id_Customer() + " /sdcard/DCIM/shop.jpg N", second.get_id_Customer() + " /sdcard/DCIM/IMG_2.JPG N"), photos());

        // Nine more shots bring the first customer to ten; none of them writes a file.
        for (int i = 1; i < 10; i++) {
            shadowOf(route).receiveResult(menu(route, 0, 8).intent, Activity.RESULT_OK, null);
        }
        // An eleventh request starts nothing; the 12 rows are ten for the first customer and two
        // for the second, so the limit is per customer.
        route.onContextItemSelected(RouteJobsTest.item(0, 8));
        assertNull(shadowOf(route).getNextStartedActivityForResult());
        assertEquals(12, photos().size());

        main.setClient(first); // the customer at hand in the charge tab
        new File(photo.getParent(), ".thumbnails").mkdir(); // an entry that is no picture lays out as an empty cell
        GalleryPictureActivity gallery = SyncJobsTest.fromMenu(main, 5, GalleryPictureActivity.class);
        GridView grid = gallery.findViewById(R.id.gridview);
        // Two entries: the one written photo and .thumbnails.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(2, grid.getChildCount());
        main.setClient(second); // no photo taken: no folder
        grid = SyncJobsTest.fromMenu(main, 5, GalleryPictureActivity.class).findViewById(R.id.gridview);
        // The second customer's two picked rows don't show, as the gallery lists the folder, not
        // the table.
        assertEquals(0, grid.getAdapter().getCount());

        // Menu 9 with the password (a prompt the host can't complete) opens the remote gallery over HTTPS.
        GalleryWebView web = Robolectric.buildActivity(GalleryWebView.class, new Intent().putExtra("route", Device.ROUTE)
                .putExtra("customer", (int) first.get_id_Customer())).setup().get();
        assertTrue(shadowOf((WebView) web.findViewById(R.id.photoGalleryWebView)).getLastLoadedUrl().startsWith("https://"));

        // Runs the service once and waits for it to stop itself before checking that no row became
        // Y and the server's picsSync stays N.
        ServiceController<DropBoxService> service = Robolectric.buildService(DropBoxService.class).create().startCommand(0, 1);
        Device.until(() -> shadowOf(service.get()).isStoppedBySelf());
        assertEquals(first.get_id_Customer() + " " + photo.getPath() + " N", photos().get(0));
        assertEquals(0, photos().stream().filter(p -> p.endsWith(" Y")).count());
        assertEquals("N", server.customers.get(first.get_id_Customer()).picsSync);
    }

    /** A stored photo that does not decode as an image is kept as it is and marked, not uploaded. */
    @Test
    public void anUnreadablePhotoIsKeptAndNotUploaded() throws Exception {
        File photo = new File(PhotoService.localDir, "note.jpg");
        photo.getParentFile().mkdirs();
        Files.writeString(photo.toPath(), "not a picture");
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as a device: no bitmap from such a file
        DaoPhotos.getInstance(RuntimeEnvironment.getApplication()).savePhoto(photo.getPath(), 101, "note.jpg", "", Device.ROUTE);
        DaoPhotos.getInstance().syncPhotosDropBox();
        assertEquals("not a picture", Files.readString(photo.toPath()));
        // The sync marks the row E instead of Y and leaves the file's bytes unchanged.
        assertEquals(List.of("101 " + photo.getPath() + " E"), photos());
    }

    /**
     * Selects item id on the row at position and returns what that selection started for result,
     * or null if nothing was started.
     */
    private static IntentForResult menu(tabRouteActivity route, int position, int id) {
        route.onContextItemSelected(RouteJobsTest.item(position, id));
        return shadowOf(route).getNextStartedActivityForResult();
    }

    /**
     * Ordered by _id, so rows read in the order they were saved.
     */
    private static List<String> photos() {
        List<String> rows = new ArrayList<>();
        try (Cursor c = DaoPhotos.getInstance().getReadableDatabase().rawQuery(
                "SELECT id_Customer, imageLocalRoute, syncStorage FROM Customer_Images ORDER BY _id", null)) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + " " + c.getString(1) + " " + c.getString(2));
            }
        }
        return rows;
    }

    /** Stand-in for the device's media store: a picked image's file path. */
    public static class Media extends ContentProvider {
        /**
         * Static so the provider instance Robolectric creates shares it with the test; set before
         * each pick.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores URI and selection and answers one row holding path, so the projection must name
         * exactly one column.
         */
        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(columns);
            c.addRow(new Object[] {path});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is typed as JPEG, so the .png pick is refused on its path alone.
            return "image/jpeg";
        }

        /**
         * Insert yields no URI; delete and update below change no rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
