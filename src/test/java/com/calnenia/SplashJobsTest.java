/*
 * Drives SplashScreen01 against the in-process CompanyServer held in server, and checks what lands
 * in the local database through dao. Device builds the splash, presses its action button and idles
 * the main looper; each press moves the screen one step, the first registering the device and the
 * next downloading the open route. The tests also cover an unknown device falling back to the
 * contact form, a route closed today, a blocked app version, a rotation during registration, a
 * database upgrade, login with a pending visit, and the splash's images.
 */
package com.calnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;

import com.calnenia.model.dtConfig;
import com.calnenia.model.dtRoute_Daily;
import com.calnenia.persistence.DaoOpenHelper;
import com.calnenia.persistence.PrefManager;
import com.calnenia.tools.Misc;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import server.CompanyServer;

/** Jobs 1-3 and the splash's logo, advert and contact (28): register, download the route, log in. */
@RunWith(RobolectricTestRunner.class)
public class SplashJobsTest extends JobTest {

    @Test
    public void registersTheDeviceThenDownloadsTheRoute() throws Exception {
        SplashScreen01 splash = Device.splash();
        Device.press(splash);
        // Runs the queued main-thread work, so the registration's result is in the database before
        // getConfig reads it.
        Device.idle();
        dtConfig config = dao.getConfig();
        assertEquals(Device.ROUTE, config.getRoute());
        assertEquals(Device.PASSWORD, config.get_Password());
        // Registration alone leaves the route closed, and the button then offers the consult step.
        assertFalse(config.isOpen());
        assertEquals(splash.getString(R.string.consult), text(splash, R.id.btnAction));

        // The second press opens the route: the config then carries the cash id the server made
        // for it.
        Device.press(splash);
        config = dao.getConfig();
        assertTrue(config.isOpen());
        assertEquals(server.routes.get(Device.ROUTE).cash.id, config.get_id_Cash());
        assertEquals(5, dao.countClients(false));
        // The counts are what the server's route serves: 3 products, 5 keys, 6 saved keys, 2
        // messages and 4 cities, paired by index; the table name is the assertion message.
        String[] tables = {"Products", "KeysAuth", "Saved_Keys", "Messages", "cities"};
        long[] rows = {3, 5, 6, 2, 4};
        for (int i = 0; i < tables.length; i++) {
            assertEquals(tables[i], rows[i], rows(tables[i]));
        }
    }

    @Test
    public void unknownDeviceStaysUnregisteredAndWritesToTheCompany() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A device id other than the one used elsewhere, so registration finds no partner and
        // partner and route stay 0.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("359881030314356");
        SplashScreen01 splash = Device.splash();
        Device.press(splash);
        Device.idle();
        dtConfig config = dao.getConfig();
        assertEquals(0, config.get_id_Partner());
        assertEquals(0, config.getRoute());
        // The button asks again to register the device, and the contact button is shown.
        assertEquals(splash.getString(R.string.register_device), text(splash, R.id.btnAction));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.btnContact).getVisibility());

        splash.findViewById(R.id.btnContact).performClick();
        // The click only records the started intent; the test builds SendEmail from it to go on.
        SendEmail form = Robolectric.buildActivity(SendEmail.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        int[] fields = {R.id.edtname, R.id.edtlastname, R.id.edtcellphone, R.id.edtemail};
        String[] values = {"Ana", "Diaz", "5512345678", "ana@mail.example"};
        ((EditText) form.findViewById(R.id.edtname)).setText("Ana");
        // Only the name is filled, so the missing-fields message must name the email but not the
        // name, and no activity starts.
        form.findViewById(R.id.btnSendEmail).performClick();
        String missing = message();
        assertTrue(missing.contains(form.getString(R.string.MOD_CUSTOMERINFO_EMAIL)));
        assertFalse(missing.contains(form.getString(R.string.MOD_CUSTOMERINFO_NAME)));
        assertNull(shadowOf(form).getNextStartedActivity());

        // With all four fields filled, fields and values pairing by index, the send starts a
        // chooser wrapping an ACTION_SEND to the company address, with the full name in the body.
        for (int i = 0; i < fields.length; i++) {
            ((EditText) form.findViewById(fields[i])).setText(values[i]);
        }
        form.findViewById(R.id.btnSendEmail).performClick();
        Intent chooser = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("contact@company.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Ana Diaz"));
    }

    @Test
    public void closedRouteDownloadsNothing() throws Exception {
        SplashScreen01 splash = Device.splash();
        Device.press(splash);
        Device.idle();
        // The route is marked closed as of today on the server, so the next press must not open
        // it.
        server.routes.get(Device.ROUTE).lastClosed = LocalDate.now().toString();
        Device.press(splash);
        Device.idle();
        dtConfig config = dao.getConfig();
        // Nothing opens: no cash on the device or the server, no route rows, and the button still
        // offers consult.
        assertFalse(config.isOpen());
        assertEquals(0, config.get_id_Cash());
        assertTrue(server.cashes.isEmpty());
        assertEquals(0, rows("Route_Details"));
        assertEquals(splash.getString(R.string.consult), text(splash, R.id.btnAction));

        // A version the server blocks: its notice comes first, nothing is loaded before it.
        CompanyServer.Route route = server.routes.get(Device.ROUTE);
        // With lastClosed cleared the route is open again, so only the raised AppVersionActual
        // stands between the press and the download.
        route.lastClosed = "";
        route.cfg.put("AppVersionActual", 2);
        Device.press(splash);
        // The notice blocks the host: the finished task stops before it.
        ((AsyncTask<?, ?, ?>) ReflectionHelpers.getField(splash, "myTask")).cancel(false);
        // BlockDevice is set while Route_Details is still empty, so the block is decided before
        // any route data loads.
        assertEquals(Misc.inAction.BlockDevice, ReflectionHelpers.getField(splash, "statusAction"));
        assertEquals(0, rows("Route_Details"));
    }

    @Test
    public void turningTheDeviceWhileRegisteringKeepsTheScreenItUpdates() throws Exception {
        // Built directly rather than through Device.splash so the controller can apply a
        // configuration change.
        ActivityController<SplashScreen01> controller = Robolectric.buildActivity(SplashScreen01.class).setup();
        List<Runnable> tasks = new ArrayList<>();
        // Tasks are held in the list instead of run, so the registration task is still pending
        // when the screen turns.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        controller.get().findViewById(R.id.btnAction).performClick();
        Configuration turned = new Configuration(controller.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        turned.screenWidthDp = turned.screenHeightDp;
        // The old width is read before configurationChange, so height and width swap as in a real
        // rotation.
        turned.screenHeightDp = controller.get().getResources().getConfiguration().screenWidthDp;
        controller.configurationChange(turned);
        // The held task runs on its own thread and join waits for it; idle then delivers its
        // result on the main looper.
        Thread worker = new Thread(tasks.get(0));
        worker.start();
        worker.join();
        Device.idle();
        // controller.get() is the recreated activity, so these checks prove the result reached the
        // new screen.
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.btnAction).getVisibility());
        assertEquals(controller.get().getString(R.string.consult), text(controller.get(), R.id.btnAction));
    }

    /** An update that raises the database version: the first open after it rebuilds the route tables. */
    @Test
    public void anUpdatedDatabaseStartsOnRebuiltRouteTables() throws Exception {
        Device.press(Device.splash());
        // A second helper on the same database with mNewVersion raised to 2 makes
        // getWritableDatabase run the upgrade, which must leave Config and Saved_Keys both empty
        // after the press had filled Config.
        DaoOpenHelper updated = new DaoOpenHelper(RuntimeEnvironment.getApplication());
        ReflectionHelpers.setField(SQLiteOpenHelper.class, updated, "mNewVersion", 2); // the raised DATABASE_VERSION
        SQLiteDatabase db = updated.getWritableDatabase();
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "Config") + DatabaseUtils.queryNumEntries(db, "Saved_Keys"));
    }

    @Test
    public void logsInToTheOpenRoute() throws Exception {
        Device.openRoute();
        dtRoute_Daily row = dao.getRouteDay("", false, true, 0, 10).get(0);
        // One instalment is paid, e.g. a final value of 1200 over 12 payments gives 100, and the
        // row is checked but not synchronized.
        row.set_TAmount_paid(row.get_FinalValue() / row.get_NumberPayments());
        row.set_Payment_number(1);
        row.set_Checked("Y");
        row.set_Synchronized("N");
        row.set_TransactionID("T00001");
        dao.updateClient(row);

        SplashScreen01 splash = Device.splash();
        // With the route open the button reads continue, and pressing it reaches AskingPassword.
        assertEquals(splash.getString(R.string.lcontinue), text(splash, R.id.btnAction));
        Device.press(splash);
        assertEquals(Misc.inAction.AskingPassword, ReflectionHelpers.getField(splash, "statusAction"));
        // The finished task would show the password prompt, which the host cannot run.
        ((AsyncTask<?, ?, ?>) ReflectionHelpers.getField(splash, "myTask")).cancel(false);
        CompanyServer.Cash cash = server.routes.get(Device.ROUTE).cash;
        // Logging in uploads the pending visit; the test polls until the server's cash holds
        // exactly one, whose amount must equal the one paid.
        Device.until(() -> cash.visits.size() == 1);
        JSONObject visit = cash.visits.values().iterator().next();
        assertEquals(row.get_TAmount_paid(), visit.getDouble("TAmountpaid"), 0.001);

        // The password prompt is the host limit: the test goes on with MainActivity as the splash opens it.
        TabHost tabs = Device.main().getTabHost();
        Class<?>[] screens = {tabChargemoneyActivity.class, TabNewsellActivity.class, tabRouteActivity.class, TabMessagesActivity.class};
        String[] tags = {"charge", "sell", "route", "messages"};
        // Tags pair with screens by index: each tab's content intent must name its screen's class,
        // and tab 2, the route tab, starts selected.
        for (int i = 0; i < tags.length; i++) {
            assertEquals(screens[i].getName(), shadowOf(shadowOf(tabs).getSpecByTag(tags[i])).getContentAsIntent().getComponent().getClassName());
        }
        assertEquals(2, tabs.getCurrentTab());
    }

    @Test
    public void splashShowsTheLogoAndTheAdvert() throws Exception {
        Device.openRoute();
        SplashScreen01 splash = Device.splash();
        ImageView logo = splash.findViewById(R.id.imageViewLogo);
        ImageView advert = splash.findViewById(R.id.imgPublicity);
        // The images load in the background, so the test polls; the logo's path saved under
        // PathLogo must then exist on disk.
        Device.until(() -> logo.getDrawable() != null && advert.getDrawable() != null);
        assertTrue(new File(PrefManager.getPrefString("PathLogo", "", splash)).exists());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.lytPublicity).getVisibility());
    }
}
