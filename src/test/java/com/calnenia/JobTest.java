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

import server.CompanyServer;

/** Base of the job tests: a fresh device and company server per test, the device's database, and reads of it and of the screens. */
public abstract class JobTest {

    CompanyServer server;
    DaoOpenHelper dao;

    @Before
    public void setUp() throws Exception {
        server = Device.start();
        dao = new DaoOpenHelper(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        Device.stop();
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
