// Stand-in for the Fabric crash-reporting SDK: with() only notes the kits; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    public static void with(Context context, Kit... kits) {
        Log.i("Fabric", "initialized with " + kits.length + " kit(s)");
    }
}
