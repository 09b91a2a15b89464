/*
 * Holds process-wide app state: login flag, user id, barcode type and a scanning flag, reached
 * through a static instance.
 */
package com.calnenia.classes;

import android.app.Application;

public class MyApplication extends Application {
    // singleton
    private static MyApplication instance = new MyApplication();

    private boolean isLoggedUser =false;
    private long id_User=0L;
    /**
     * Starts at 2 until setCodBarType changes it.
     */
    private int CodBarType=2;
    private boolean Scanning=false;

    public MyApplication() { }

    public void set_Scanning(boolean scanning) {
        Scanning = scanning;
    }

    public boolean isScanning() {
        return Scanning;
    }

    public boolean ifLoggedUser() {
        return isLoggedUser;
    }

    public void setLoggedUser(boolean user) {
        isLoggedUser = user;
    }

    public long getId_User() {
        return id_User;
    }

    public void setId_User(long id_User) {
        this.id_User = id_User;
    }

    /**
     * Returns the object built when the class loads, so every caller going through here shares the
     * same fields.
     */
    public static MyApplication getInstance() {
        return instance;
    }

    public int getCodBarType() {
        return CodBarType;
    }

    public void setCodBarType(int codBarType) {
        this.CodBarType = codBarType;
    }
}
