package com.calnenia.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.crashlytics.android.Crashlytics;
import com.calnenia.model.dtConfig;
import com.calnenia.model.dtDeviceInfo;
import com.calnenia.model.dtRoute_Daily;
import com.calnenia.services.Log;
import com.calnenia.services.ServerLog;
import com.calnenia.tools.FormatAndParse;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class DaoOpenHelper extends SQLiteOpenHelper {

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    //region Config

    // Returns null when the table has no row, and an empty config on error.
    public dtConfig getConfig(final SQLiteDatabase database) {

        Cursor cursor = null;

        dtConfig c = null;

        try {
            String selectQuery = "";
            cursor = database.query(true, "Config", dtConfig.columns,
                    selectQuery, null, null, null, null, null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                c = new dtConfig(
                        cursor.getLong(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getInt(3),
                        cursor.getInt(4),
                        cursor.getString(5),
                        cursor.getString(6),
                        cursor.getString(7).contentEquals("Y"),
                        cursor.getDouble(8),
                        cursor.getString(9),
                        cursor.getString(10),
                        cursor.getString(11).contentEquals("Y"),
                        null,
                        dtConfig.get_OrderByRouteName(cursor.getString(cursor.getColumnIndex("OrderByRoute"))),
                        cursor.getInt(cursor.getColumnIndex("id_Cash")),
                        null,
                        cursor.getInt(cursor.getColumnIndex("id_Partner")),
                        cursor.getString(cursor.getColumnIndex("UseGPS")),
                        cursor.getDouble(cursor.getColumnIndex("Limit_LoanValue")),
                        cursor.getDouble(cursor.getColumnIndex("Limit_ExpenseDaily")),
                        cursor.getInt(cursor.getColumnIndex("Quota_Limit")),
                        cursor.getString(cursor.getColumnIndex("Contract")),
                        null,
                        cursor.getInt(cursor.getColumnIndex("Max_Loan_Days")),
                        cursor.getDouble(cursor.getColumnIndex("Min_Interest_Rate")),
                        cursor.getString(cursor.getColumnIndex("Pay_Freqs_Allowed")),
                        cursor.getInt(cursor.getColumnIndex("maxFees")),
                        cursor.getString(cursor.getColumnIndex("updateInfo")),
                        cursor.getString(cursor.getColumnIndex("imageModule")),
                        cursor.getString(cursor.getColumnIndex("insViewVerified")).contentEquals("Y"),
                        cursor.getString(cursor.getColumnIndex("sellValidation")),
                        cursor.getString(cursor.getColumnIndex("sellValidationType")),
                        cursor.getString(cursor.getColumnIndex("mapModule")),
                        cursor.getInt(cursor.getColumnIndex("deviceCountry")),
                        cursor.getString(cursor.getColumnIndex("validationKey")),
                        cursor.getString(cursor.getColumnIndex("phoneRegex")),
                        cursor.getString(cursor.getColumnIndex("notifyPayToCustomer")),
                        cursor.getString(cursor.getColumnIndex("isOpenValidation")),
                        cursor.getString(cursor.getColumnIndex("ValidationCall")),
                        cursor.getString(cursor.getColumnIndex("campaign")),
                        cursor.getString(cursor.getColumnIndex("imageExpense")),
                        cursor.getString(cursor.getColumnIndex("callCenter")),
                        cursor.getString(cursor.getColumnIndex("verifyConnectionWifi")),
                        cursor.getString(cursor.getColumnIndex("automaticKeys")),
                        cursor.getString(cursor.getColumnIndex("updateCustomerInfo")),
                        cursor.getDouble(cursor.getColumnIndex("Limit_withdrawalDaily"))
                );



                // Each date is parsed in its own try block, so a bad LastSync, Cash_Date or
                // Contract_Date value is logged and leaves only that field unset while the config
                // is still returned.
                try {
                    c.set_LastSync(FormatAndParse.TryDateParse(cursor.getString(cursor
                            .getColumnIndex("LastSync"))));
                } catch (Exception e) {
                    ServerLog.logErrorDevice(e, "DaoOpenHelper");
                    Log.e("getConfigArg", "" + e);
                }

                try {
                    c.set_Cash_Date(FormatAndParse.TryDateParse(cursor.getString(cursor
                            .getColumnIndex("Cash_Date"))));
                } catch (Exception e) {
                    ServerLog.logErrorDevice(e, "DaoOpenHelper");
                    Log.e("getConfigArg", "" + e);
                }

                try {
                    c.setContractDate(FormatAndParse.TryDateParse(cursor.getString(cursor
                            .getColumnIndex("Contract_Date"))));
                } catch (Exception e) {
                    ServerLog.logErrorDevice(e, "DaoOpenHelper");
                    Log.e("getConfigArg", "" + e);
                }
            }
        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.e("getConfig", "" + e);
            c = new dtConfig();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return c;
    }

    /**
     * Compares the stored flag with "Y". This depends on getConfig() returning a row.
     */
    public boolean ifScanning() {
        return getConfig().get_Scanning().equals("Y");
    }

    /**
     * Reads the config first to get its _id and the flag as stored, then writes only the Scanning
     * column of that row.
     */
    public void set_Scanning(boolean bln) {
        SQLiteDatabase db = null;
        try {
            dtConfig c = getConfig();
            c.set_Scanning(bln);

            ContentValues cv = new ContentValues();
            cv.put("Scanning", c.get_Scanning());

            Log.d("Scanning", "set Config2 - value: " + c.get_Scanning());
            db = getWritableDatabase();
            db.update("Config", cv, "_id=?", new String[] {
                    String.valueOf(c.getID())
            });
            Log.d("Scanning", "set Config3");
        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.e("Scanning", "" + e);
        }
        closeResources(null, db);
    }

    /**
     * Copies the device settings into the stored config and writes back the whole row. Numeric
     * fields go through the Try*Parse helpers. A missing Config row is only logged and nothing is
     * written.
     */
    public void set_DeviceInfo(dtDeviceInfo deviceInfo) {

        try {

            int idPartner = FormatAndParse.TryIntParse(deviceInfo.getId_Partner());
            int idRoute = FormatAndParse.TryIntParse(deviceInfo.getId_Route());
            String server = deviceInfo.getURLServer();
            String gps = deviceInfo.getUseGPS();
            double limitLoan = FormatAndParse.TryDoubleParse(deviceInfo.getLimit_LoanValue());
            double limitExpense = FormatAndParse.TryDoubleParse(deviceInfo.getLimit_ExpenseDaily());
            int maxLoan = FormatAndParse.TryIntParse(deviceInfo.getDaysNumberMaxLoan());
            // The quota limit comes from the overdue-payment key count sent with the device info.
            int maxQuota = FormatAndParse.TryIntParse(deviceInfo.getKeyAskOverdueNumPayment());

            dtConfig c = getConfig();

            if (c != null) {
                c.set_IMEI(deviceInfo.getIMEI());
                c.set_Password(deviceInfo.getPassword());
                c.setRoute(idRoute);
                c.setServer(server);
                c.set_id_Partner(idPartner);
                c.set_UseGPS(gps);
                c.set_Limit_LoanValue(limitLoan);
                c.set_Limit_ExpenseDaily(limitExpense);
                c.setQuotaLimit(maxQuota);
                c.setMaxLoanDays(maxLoan);

                UpdateConfig(c);
            } else {
                Log.i("DaoOpenHelper", "set_DeviceInfo::config null");
            }
        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.e("set_DeviceInfo", "" + e);
        }
    }

    /**
     * Unlike set_DeviceInfo, this keeps the route, partner, quota and loan-day limits. There is no
     * null check, so with no Config row the exception is caught and logged and nothing is written.
     */
    public void update_DeviceInfo(dtDeviceInfo deviceInfo) {

        try {

            String server = deviceInfo.getURLServer();
            String gps = deviceInfo.getUseGPS();
            double limitLoan = FormatAndParse.TryDoubleParse(deviceInfo.getLimit_LoanValue());
            double limitExpense = FormatAndParse.TryDoubleParse(deviceInfo.getLimit_ExpenseDaily());

            dtConfig c = getConfig();
            c.set_IMEI(deviceInfo.getIMEI());
            c.set_Password(deviceInfo.getPassword());
            c.setServer(server);
            c.set_UseGPS(gps);
            c.set_Limit_LoanValue(limitLoan);
            c.set_Limit_ExpenseDaily(limitExpense);

            UpdateConfig(c);

        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.e("update_DeviceInfo", "" + e);
        }
    }

    /**
     * Writes just the insViewVerified column of the existing Config row, using the value as
     * dtConfig holds it after the setter.
     */
    public void set_insViewVerified(boolean bln) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            dtConfig c = getConfig();
            c.set_insViewVerified(bln);

            ContentValues cv = new ContentValues();
            cv.put("insViewVerified", c.get_insViewVerified());

            db = getWritableDatabase();
            db.update("Config", cv, "_id=?", new String[] {
                    String.valueOf(c.getID())
            });
        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.e("set_insViewVerified", "" + e);
        }
        closeResources(null, db);
    }

    /**
     * Writes just the showAllCustomers column of the existing Config row.
     */
    public void setShowAllCustomers(boolean bln) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            dtConfig c = getConfig();
            c.setShowAllCustomers(bln);

            ContentValues cv = new ContentValues();
            cv.put("showAllCustomers", c.getShowAllCustomers());

            db = getWritableDatabase();
            db.update("Config", cv, "_id=?", new String[] {
                    String.valueOf(c.getID())
            });
        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.e("setShowAllCustomers", "" + e);
        }
        closeResources(null, db);
    }

    // endregion

    // region Others

    public void lstColumns(String tablename) {
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {

            database = getReadableDatabase();
            cursor = database.rawQuery("PRAGMA table_info(" + tablename + ")", null);
            if (cursor.moveToFirst()) {
                do {
                    Log.d("Charge", tablename + " col: " + cursor.getString(1));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.e("lstColumns", "" + e);
        }
        closeResources(cursor, database);
    }

    /**
     * Runs one statement on its own handle. Returns false and reports the error when SQLite
     * rejects the statement. Other exception types are not caught.
     */
    public boolean updateSQL(String sql) {
        boolean blnRet = false;
        SQLiteDatabase db = null;

        try {
            db = getWritableDatabase();
            db.execSQL(sql);
            blnRet = true;
        } catch (SQLException e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.e("updateSQL", "" + e);
            Crashlytics.getInstance();
            Crashlytics.logException(e);
        }

        closeResources(null, db);
        return blnRet;
    }

    /**
     * Uses the caller's handle and never closes it, so it can run inside a transaction the caller
     * owns.
     */
    public boolean updateSQLTransaction(String sql, SQLiteDatabase db) {
        boolean blnRet = false;

        try {
            db.execSQL(sql);
            blnRet = true;
        } catch (SQLException e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.e("updateSQL", "" + e);
        }
        return blnRet;
    }

    // endregion

    // region Count

    public int PendingClients() {
        int intRet = 0;
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {

            database = getReadableDatabase();
            String selectQuery = "SELECT Count(*) Qtye FROM Route_Details " +
                    "WHERE (Checked = 'N') OR (Synchronized = 'N'); ";

            cursor = database.rawQuery(selectQuery, new String[] {});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                intRet = cursor.getInt(cursor.getColumnIndex("Qtye"));
            }

        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.e("PendingClients", "" + e);
        }
        closeResources(cursor, database);
        return intRet;
    }

    public int countCheckedClients() {
        int intRet = 0;
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {

            database = getReadableDatabase();
            String selectQuery = "SELECT Count(*) Qtye FROM Route_Details " +
                    "WHERE (Checked = 'Y') OR (Synchronized = 'Y'); ";

            cursor = database.rawQuery(selectQuery, new String[] {});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                intRet = cursor.getInt(cursor.getColumnIndex("Qtye"));
            }

        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.e("countCheckedClients", "" + e);
        }

        closeResources(cursor, database);

        return intRet;
    }

    /**
     * When blnAll is false, rows with visible set to 'N' are left out, and a NULL visible counts
     * as shown.
     */
    public int countClients(boolean blnAll) {
        int intRet = 0;
        SQLiteDatabase database = null;
        Cursor cursor = null;

        database = getReadableDatabase();
        String selectQuery = "SELECT Count(*) Qtye FROM Route_Details ";

        if (!blnAll) {
            selectQuery += " WHERE visible != 'N' OR visible IS NULL ";
        }

        selectQuery += " ; ";

        cursor = database.rawQuery(selectQuery, new String[] {});
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                intRet = cursor.getInt(cursor.getColumnIndex("Qtye"));

            }
        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.e("countClients", "" + e);
        }
        closeResources(cursor, database);

        return intRet;
    }

    /**
     * Counts only rows whose id is not 0.
     */
    public int countOldClients() {
        int intRet = 0;
        SQLiteDatabase database = null;
        Cursor cursor = null;

        database = getReadableDatabase();
        String selectQuery = "SELECT Count(*) Qtye FROM Route_Details WHERE id!=0;";

        cursor = database.rawQuery(selectQuery, new String[] {});
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                intRet = cursor.getInt(cursor.getColumnIndex("Qtye"));

            }
        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.e("countOldClients", "" + e);
        }
        closeResources(cursor, database);

        return intRet;
    }

    /**
     * Ids of 1 or less return 0 without querying.
     */
    public int countLoans(long idCustomer) {

        int retInt = 0;
        if (idCustomer > 1) {
            SQLiteDatabase db = getReadableDatabase();
            String query = "SELECT Count(*) Qtye FROM Route_Details " +
                    "WHERE id_Customer=" + idCustomer + "; ";
            Cursor cursor = db.rawQuery(query, new String[] {});

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                retInt = cursor.getInt(cursor.getColumnIndex("Qtye"));
            }
            closeResources(cursor, db);
        }

        return retInt;
    }

    // endregion

    // region Route

    public void addRoute_Daily(List<dtRoute_Daily> listRoute) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        long id;
        for (dtRoute_Daily a : listRoute) {
            // The returned value is the new rowid, and it is written back onto the object so later
            // steps for this row use the stored key.
            id = database.insert("Route_Details", "", mapRouteToContentValue(a));
            if (id > -1) {
                a.set_id0(id);// Update the id
                // Runs on the same handle as the insert, so the Dateof_Payment update stays inside
                // the open transaction.
                updateDateof_Payment2(database, id);
                insKeysRoute(database, a);
            }
        }
        database.setTransactionSuccessful();
        database.endTransaction();
        closeResources(null, database);
    }

    public void insKeysRoute(SQLiteDatabase database, dtRoute_Daily route) {
        // Saved keys are kept only for rows with a positive customer id.
        if (route.get_id_Customer() > 0) {
            String key = "";
            String keys = route.get_NewKeys_id();
            if (keys.length() > 0) {
                Log.i("DOH", "key = " + keys);

            }

            // A comma list is split and each key goes through insSavedKeysRoute in order, so with
            // more than three keys only the last three stay in the slots. The test "indexOf > 0"
            // means a list that starts with a comma is stored whole as a single key.
            if ( keys.length() > 0 && keys.indexOf(",") > 0 ){
                String[] keysArr = keys.split(",");
                for (String keyVal : keysArr) {
                    key = keyVal;
                    insSavedKeysRoute(route.get_id_Customer(),
                            route.get_NickName(),
                            route.get_Phone(),
                            key,
                            database);
                }
            } else{
                if (keys.compareTo("") != 0) {
                    key = keys;
                    insSavedKeysRoute(route.get_id_Customer(),
                            route.get_NickName(),
                            route.get_Phone(),
                            key,
                            database);
                }

            }
        }
    }

    public void insSavedKeysRoute(long id_Customer, String nickname, String phone, String key,
                                  SQLiteDatabase database) {

        // ifNull turns missing key slots into empty strings, so the length checks below treat a
        // NULL slot and an empty one the same way.
        String query = "SELECT ifNull(Keys_id1, '') Keys_id1, ifNull(Keys_id2, '') Keys_id2, " +
                "ifNull(Keys_id3, '') Keys_id3 FROM Saved_Keys WHERE [id_Customer] = " +
                id_Customer + "; ";

        try {
            Cursor cursor = database.rawQuery(query, new String[] {});

            query = "";
            ArrayList<Object> args = new ArrayList<>();
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                if (key.trim().length() > 0) {
                    String keys_id1 = cursor.getString(cursor.getColumnIndex("Keys_id1"));
                    String keys_id2 = cursor.getString(cursor.getColumnIndex("Keys_id2"));
                    String keys_id3 = cursor.getString(cursor.getColumnIndex("Keys_id3"));

                    // The leading comma and the separators give one searchable string. For
                    // example, slots "A1", "B2" and "" become ",A1,B2,". The contains test is a
                    // plain substring match, so a key that is part of a stored key counts as
                    // already present.
                    String keysFull = "," + keys_id1 + "," + keys_id2 + "," + keys_id3;

                    if (!keysFull.contains(key)) {
                        // Holds at most three keys per customer. With all three slots full, the
                        // keys shift down one slot, the oldest in Keys_id1 is dropped and the new
                        // key goes into Keys_id3. Otherwise the new key fills the first empty
                        // slot, checked from the second slot down to the first.
                        if (keys_id3.length() > 0)
                            query = "UPDATE Saved_Keys SET Keys_id1=Keys_id2 " +
                                    ",Keys_id2=Keys_id3 " +
                                    ",Keys_id3=? ";
                        else if (keys_id2.length() > 0)
                            query = "UPDATE Saved_Keys SET Keys_id2=? ";
                        else
                            query = "UPDATE Saved_Keys SET Keys_id1=? ";
                        args.add(key);

                        // An empty phone never overwrites the stored one. The Phone column is only
                        // set when a value was given.
                        if (phone.length() > 0) {
                            query += " ,Phone=? ";
                            args.add(phone);
                        }

                        query += " WHERE [id_Customer] = " + id_Customer + "; ";

                    } else {
                        if (phone.length() > 0) {
                            query = "UPDATE Saved_Keys SET Phone=? WHERE [id_Customer] = "
                                    + id_Customer + "; ";
                            args.add(phone);
                        }
                    }
                } else {
                    if (phone.length() > 0) {
                        query = "UPDATE Saved_Keys SET Phone=? WHERE [id_Customer] = "
                                + id_Customer + "; ";
                        args.add(phone);
                    }
                }
            } else {
                // Single quotes are stripped from the nickname before it is stored, even though it
                // is passed as a bound argument.
                nickname = nickname.replace("'", "");

                // The first time a customer is seen, a row is created with this key in slot one.
                // This also happens when the key is empty.
                query = "INSERT INTO Saved_Keys ([id_Customer] " +
                        ",[NickName] " +
                        ",[Phone] " +
                        ",[Keys_id1]) " +
                        "VALUES (" + id_Customer +
                        " ,? ,? ,? ); ";
                args.add(nickname);
                args.add(phone);
                args.add(key);
            }

            // The query stays empty when there is nothing to write, for example a key already
            // stored and no phone, and then no statement runs.
            if (query.length() > 0) {
                database.execSQL(query, args.toArray());
            }

            cursor.close();
        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.d("Error insSavedKeys: ", "insSavedKeys : " + e);
        }
    }

    // endregion

    // region ContentValues and Objects (dt)

    private ContentValues mapRouteToContentValue(dtRoute_Daily rv) {
        ContentValues cv = new ContentValues();

        cv.put("id", rv.get_id());
        cv.put("id_Customer", rv.get_id_Customer());
        cv.put("id_Loan", rv.get_id_Loan());
        cv.put("NickName", rv.get_NickName());
        cv.put("FinalValue", rv.get_FinalValue());
        cv.put("Amount_paid", rv.get_Amount_paid());

        cv.put("TotNumPayments", rv.get_TotNumPayments());

        // Dates are stored as "yyyy-MM-dd HH:mm:ss" text in the default time zone. A null date
        // throws here and stops the whole insert.
        cv.put("LastDPayment", this.dateFormat.format(rv.get_LastDPayment()));

        cv.put("Checked", rv.get_Checked());
        cv.put("Synchronized", rv.get_Synchronized());

        cv.put("NumberPayments", rv.get_NumberPayments());

        cv.put("Phone", rv.get_Phone());
        cv.put("daysOverdue", rv.get_daysOverdue());
        cv.put("OrderIndex", rv.get_OrderIndex());
        cv.put("OrderIndex_New", rv.get_OrderIndex_New());
        cv.put("Keys_id", rv.get_Keys_id());
        cv.put("id_RoutePrefix", rv.getId_RoutePrefix());

        cv.put("Phone", rv.get_Phone());
        cv.put("keyAuth", rv.getKeyAuth());

        cv.put("OrderIndex_New", rv.get_OrderIndex_New());

        cv.put("dataGPS", rv.getDataGPS());
        cv.put("Dateof_Sale", this.dateFormat.format(rv.getDateOfSale()));
        cv.put("pay_frequency", rv.getPayFrequency());
        cv.put("Week_Day_Collect", rv.getWeekDay_Collect());
        cv.put("Fee_Value", rv.getPeriodValue_Collect());
        cv.put("visible", rv.getVisible());
        cv.put("rating", rv.getRating());
        cv.put("hasPhotos", rv.hasPhotos());
        cv.put("amount", rv.getAmount());

        return cv;
    }

    /**
     * Sets the payment time to the device's local time through SQLite, not UTC.
     */
    private boolean updateDateof_Payment(long _id_Route) {
        return updateSQL("UPDATE Route_Details " +
                "SET Dateof_Payment=DATETIME('now','localtime') " +
                " WHERE _id = " + _id_Route);
    }

    private boolean updateDateofPaymentTransaction(long _id_Route, SQLiteDatabase database) {

        boolean ret = false;

        ret = updateSQLTransaction(
                "UPDATE Route_Details " +
                        "SET Dateof_Payment=DATETIME('now','localtime') " +
                        " WHERE _id = " + _id_Route,
                database);

        return ret;
    }

    // endregion
}
