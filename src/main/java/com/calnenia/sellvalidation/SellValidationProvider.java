package com.calnenia.sellvalidation;

import com.calnenia.model.Constants;

/**
 * Holds the validator for the configured validation type and whether the last code was sent.
 */
public class SellValidationProvider {
    private static SellValidationProvider instance;

    private SellValidator validator;
    private boolean messageSent;

    public static synchronized SellValidationProvider getInstance() {
        if (instance == null) instance = new SellValidationProvider();
        return instance;
    }

    /**
     * Picks the validator for the type; Constants.VALIDATION_TYPE_SMS is the only type there is.
     */
    public static synchronized SellValidationProvider getInstance(String type) {
        SellValidationProvider provider = getInstance();
        if (Constants.VALIDATION_TYPE_SMS.equals(type)) {
            provider.validator = new SmsSellValidator();
        }
        return provider;
    }

    public SellValidator getValidator() {
        return validator;
    }

    public void setMessageSent(boolean messageSent) {
        this.messageSent = messageSent;
    }

    /**
     * Ends the current validation: drops the validator, keeps the sent flag for later readers.
     */
    public void cleanData() {
        validator = null;
    }
}
