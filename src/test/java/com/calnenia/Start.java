/*
 * Starts the server through Device, then follows the app's launch chain from SetupCalculaterKey:
 * for each screen it waits until another activity is started, prints the hop and builds the next
 * screen from that intent, stopping at SplashScreen01. print then walks the splash's view tree
 * depth first and writes each shown, non-empty text before Device.stop ends the server.
 */
package com.calnenia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnenia.calculater.SetupCalculaterKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README start (mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false): the company
 * server replacement, then the launcher as a device opens it, followed to the splash screen, whose
 * texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Device.start();
        Activity screen = Robolectric.buildActivity(SetupCalculaterKey.class).setup().get();
        while (!(screen instanceof SplashScreen01)) {
            Activity from = screen;
            // The next start may come after background work, so the test polls; peek leaves the
            // intent for getNextStartedActivity to take.
            Device.until(() -> shadowOf(from).peekNextStartedActivity() != null);
            Intent next = shadowOf(from).getNextStartedActivity();
            System.out.println(from.getClass().getSimpleName() + " -> " + next.getComponent().getShortClassName());
            // Passing next to buildActivity hands the new screen the extras its caller set.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
        print(screen.getWindow().getDecorView());
        Device.stop();
    }

    static void print(View view) {
        // isShown is false when the view or any ancestor is hidden.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        // The instanceof check sits in the loop condition, so a leaf view skips the loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
