package com.calnenia;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.calnenia.model.ModulePrivileges;
import com.calnenia.persistence.DaoPhotos;
import com.calnenia.persistence.DaoSms;
import com.calnenia.sellvalidation.SellValidationProvider;
import com.calnenia.services.PhotoService;
import com.calnenia.services.SmsService;
import com.calnenia.tools.DropBoxApiv2;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.StandardHttpRequestor;
import com.dropbox.core.v2.DbxClientV2;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.CompanyServer;

/**
 * Test helper: the device's parts (id, permissions, a fresh process) and the company server
 * replacement the JVM's HTTP proxy points at; the screens built as the host builds them.
 */
public final class Device {

    public static final String IMEI = "356938035643809";
    public static final String PASSWORD = "2468";
    public static final int ROUTE = 12;

    public static CompanyServer server;

    /** A fresh process on a registered-capable device, and a fresh company server. */
    public static CompanyServer start() throws Exception {
        stop();
        server = CompanyServer.start(0);
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(server.port()));
        }
        // Dropbox's client takes no JVM proxy setting: it is pointed at this machine too, where it fails as offline.
        ReflectionHelpers.setField(DropBoxApiv2.getInstance(), "client", new DbxClientV2(DbxRequestConfig.newBuilder("test")
                .withHttpRequestor(new StandardHttpRequestor(StandardHttpRequestor.Config.builder().withProxy(
                        new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.port()))).build())).build(), "token"));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_CALENDAR, Manifest.permission.SEND_SMS);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        // A new process: the app's singletons start empty, as on a device.
        ReflectionHelpers.setStaticField(DaoPhotos.class, "daoPhotos", null);
        ReflectionHelpers.setStaticField(DaoSms.class, "daoSms", null);
        ReflectionHelpers.setStaticField(ModulePrivileges.class, "modulePrivileges", null);
        ReflectionHelpers.setStaticField(SmsService.class, "smsService", null);
        ReflectionHelpers.setStaticField(SellValidationProvider.class, "instance", null);
        PhotoService.localDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/calnenia/";
        return server;
    }

    public static void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** The splash screen as the launcher opens it. */
    public static SplashScreen01 splash() {
        return Robolectric.buildActivity(SplashScreen01.class).setup().get();
    }

    /** Presses the splash's button and waits for the work it starts in the background. */
    public static void press(SplashScreen01 splash) throws Exception {
        splash.findViewById(R.id.btnAction).performClick();
        AsyncTask<?, ?, ?> task = ReflectionHelpers.getField(splash, "myTask");
        task.get(120, TimeUnit.SECONDS);
    }

    /**
     * Registers the device and opens the route as the splash screen's buttons do. The password
     * prompt the splash shows next blocks the host (shared/design.md), so its task is cancelled
     * before it reaches the screen; the test goes on where the prompt leads.
     */
    public static SplashScreen01 openRoute() throws Exception {
        SplashScreen01 splash = splash();
        press(splash);
        idle();
        press(splash);
        ((AsyncTask<?, ?, ?>) ReflectionHelpers.getField(splash, "myTask")).cancel(false);
        return splash;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until done holds, letting background work run. */
    public static void until(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            Thread.sleep(20);
        }
    }

    /** MainActivity as the splash opens it after the right password. */
    public static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The route opened, then MainActivity with its first background sync done. */
    public static MainActivity openMain() throws Exception {
        openRoute();
        MainActivity main = main();
        until(() -> !ReflectionHelpers.<Boolean>getField(main, "asyncTaskRunning"));
        return main;
    }

    /** The upload MainActivity runs when it resumes, run to its end. */
    public static void sync(MainActivity main) throws InterruptedException {
        AsyncTaskSync sync = new AsyncTaskSync(main);
        sync.execute("isOpenRoute");
        until(() -> sync.getStatus() == AsyncTask.Status.FINISHED);
    }

    /** A tab screen as the host builds it inside MainActivity. */
    public static <T extends Activity> T tab(MainActivity main, Class<T> screen) {
        return tabController(main, screen).get();
    }

    /** The same, as its controller, for the pauses and resumes the host gives the tab. */
    public static <T extends Activity> ActivityController<T> tabController(MainActivity main, Class<T> screen) {
        ActivityController<T> controller = Robolectric.buildActivity(screen);
        shadowOf(controller.get()).setParent(main);
        return controller.setup();
    }
}
