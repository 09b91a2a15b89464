/*
 * Receives signal-strength changes and hands each one straight to the base PhoneStateListener,
 * keeping the context it was built with.
 */
package com.calnenia.classes;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

public class MyPhoneStateListener extends PhoneStateListener {

    Context context;

    public MyPhoneStateListener(Context context){
        this.context=context;
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
    }

}
