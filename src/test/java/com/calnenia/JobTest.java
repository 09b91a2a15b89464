package com.calnenia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.calnenia.persistence.DaoOpenHelper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.CompanyServer;

/** Base of the job tests: a fresh device and company server per test, the device's database, and reads of it and of the screens. */
public abstract class JobTest {

    CompanyServer server;
    DaoOpenHelper dao;
    /** What background threads died of, uncaught (a device's app would crash), once crashes() is called. */
    final List<Throwable> crashes = new CopyOnWriteArrayList<>();
    private Thread.UncaughtExceptionHandler handler;

    @Before
    public void setUp() throws Exception {
        server = Device.start();
        dao = new DaoOpenHelper(RuntimeEnvironment.getApplication());
        handler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(handler);
        Device.stop();
    }

    List<Throwable> crashes() {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        return crashes;
    }

    String q(String sql, String... args) {
        return DatabaseUtils.stringForQuery(dao.getReadableDatabase(), sql, args);
    }

    long rows(String table) {
        return DatabaseUtils.queryNumEntries(dao.getReadableDatabase(), table);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void fill(Activity screen, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) screen.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    /** The latest alert dialog's message. */
    static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
