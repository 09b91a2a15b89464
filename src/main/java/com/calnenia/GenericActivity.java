package com.calnenia;

import android.app.Activity;

/**
 * Base of the app's screens; its subclasses use nothing beyond Activity.
 */
public class GenericActivity extends Activity {

    public GenericActivity() {
        super();
    }
}
