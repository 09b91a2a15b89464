/*
 * Starts each listed screen under Robolectric and checks that its content view exists, so a screen
 * whose layout or resources fail to load fails the test under its own name. Before the loop the
 * application gets READ_PHONE_STATE and a fixed device id, so screens that ask for the phone state
 * or the device id find both.
 */
package com.calnenia;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import android.view.View;

import com.calnenia.calculater.Calculater;
import com.calnenia.calculater.SetupCalculaterKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The screens that need neither the company server nor MainActivity open with all their resources. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void screensOpenWithTheirResources() {
        Class<?>[] screens = {SetupCalculaterKey.class, SplashScreen01.class, ConfigActivity.class,
                RouteConfigurationActivity.class, SendEmail.class, SellerUpdateActivity.class, Calculater.class};
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        for (Class<?> screen : screens) {
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<Activity>) screen).setup().get();
            View content = activity.findViewById(android.R.id.content);
            // The simple name is the assertion message, so a failure names the screen.
            assertNotNull(screen.getSimpleName(), content);
        }
    }
}
