package com.calnenia.model.temporal;

/**
 * A spinner entry: the text shown (toString) and the code behind it.
 */
public class DataSpinner {
    String description;
    int code;

    public DataSpinner(String description, int code) {
        this.description = description;
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return description;
    }
}
