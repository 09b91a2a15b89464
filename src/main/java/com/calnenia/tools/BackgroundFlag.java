package com.calnenia.tools;

/**
 * Whether a screen of the app is in the foreground. Screens call activityResumed in onResume and
 * activityPaused in onPause; a fresh process counts as having no screen shown.
 */
public class BackgroundFlag {
    /**
     * volatile so a value written on the UI thread is seen at once by other threads calling
     * isActivityDestroy.
     */
    private static volatile boolean activityVisible = false;

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    /**
     * True while no screen of the app is in the foreground.
     */
    public static boolean isActivityDestroy() {
        // Also true between onPause and the next onResume, not only after a screen is destroyed.
        return !activityVisible;
    }
}
