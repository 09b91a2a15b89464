package com.calnenia.services;

import android.content.Context;

/**
 * SMS service singleton, created at start-up; keeps the application context of the first call.
 */
public class SmsService {

    private static SmsService smsService;
    private Context context;

    private SmsService(Context context) {
        this.context = context;
    }

    /**
     * Only the first call's context is kept, and later arguments are ignored. Keeping the
     * application context means no activity is held by this static.
     */
    public static SmsService getInstance(Context context) {
        if (smsService == null)
            smsService = new SmsService(context.getApplicationContext());
        return smsService;
    }
}
