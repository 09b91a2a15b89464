package com.calnenia.persistence;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.calnenia.model.dtClientFull;
import com.calnenia.model.dtRouteChecked;
import com.calnenia.model.dtRoute_Audit;
import com.calnenia.model.dtRoute_Daily;
import com.calnenia.services.Log;
import com.calnenia.services.ServerLog;
import com.calnenia.tools.FormatAndParse;
import java.util.ArrayList;
import java.util.List;

public class DaoOpenHelper extends SQLiteOpenHelper {

    /**
     * Returns the route rows already checked on the device but not yet sent. Rows without a
     * positive loan and customer id, and rows whose visible is 'N', are left out. Any failure is
     * logged and whatever was read so far is returned, possibly an empty list.
     */
    public List<dtRouteChecked> GetMissingRouteChecked() {
        List<dtRouteChecked> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            // The m* columns turn the stored date into epoch milliseconds: strftime('%s') gives
            // seconds and the query multiplies by 1000, so '1970-01-02 00:00:00' becomes 86400000.
            // daysPayment uses integer division, so 200000 seconds since the last payment gives
            // 3333 minutes, then 55 hours, then 2 whole days. Partial days are dropped.
            String sql = "SELECT [_id],  [id], [id_Customer], [id_Loan], [NickName], FinalValue, Amount_paid, TotNumPayments, (strftime('%s',LastDPayment) * 1000) AS mLastDPayment, " +
                "strftime('%Y-%m-%d %H:%M:%S',LastDPayment) AS fLastDPayment, LastDPayment, [Keys_id], [NewKeys_id], [Payment_number], [TAmount_paid], " +
                "[Comments], (strftime('%s',[Dateof_Payment]) * 1000) AS mDateof_Payment, strftime('%Y-%m-%d %H:%M:%S',[Dateof_Payment]) fDateof_Payment, " +
                "[Dateof_Payment], [Checked], [Synchronized], NumberPayments, CollectPmwithKey, TransactionID, id_RoutePrefix," +
                "Phone, OrderIndex, OrderIndex_New,  ((((strftime('%s',current_timestamp)-strftime('%s',lastDPayment))/60)/60)/24) daysPayment, daysOverdue ," +
                "dataGPS ,keyAuth ,strftime('%Y-%m-%d %H:%M:%S',Dateof_Sale) Dateof_Sale , pay_frequency, Week_Day_Collect, Fee_Value , visible , rating , hasPhotos , amount , alarm" +
                " FROM [Route_Details] " +
                " WHERE (id_Loan>0) AND (id_Customer>0) AND (Synchronized='N' AND Checked='Y' AND visible != 'N') ; ";

            cursor = db.rawQuery(sql, new String[]{});
            if (cursor.getCount() > 0) {
                // Every row is mapped even if some of its optional columns fail.
                // setCursor2RouteChecked keeps its own defaults for those columns.
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    dtRouteChecked drc = setCursor2RouteChecked(cursor);
                    list.add(drc);
                }
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.e("GetMissingRouteChecked", " Error, dtRouteChecked : " + e);
        }
        closeResources(cursor, db);
        return list;
    }

    /**
     * Same columns as GetMissingRouteChecked, but every checked row is returned, whatever its
     * Synchronized or visible value. Because already-sent rows are included, one call can resend
     * them all.
     */
    public List<dtRouteChecked> GetRoutetoForce() {
        List<dtRouteChecked> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            String sql = "SELECT [_id],  [id], [id_Customer], [id_Loan], [NickName], FinalValue, Amount_paid, TotNumPayments, (strftime('%s',LastDPayment) * 1000) AS mLastDPayment, " +
                "strftime('%Y-%m-%d %H:%M:%S',LastDPayment) AS fLastDPayment, LastDPayment, [Keys_id], [NewKeys_id], [Payment_number], [TAmount_paid], " +
                "[Comments], (strftime('%s',[Dateof_Payment]) * 1000) AS mDateof_Payment, strftime('%Y-%m-%d %H:%M:%S',[Dateof_Payment]) fDateof_Payment, " +
                "[Dateof_Payment], [Checked], [Synchronized], NumberPayments, CollectPmwithKey, TransactionID, id_RoutePrefix," +
                "Phone, OrderIndex, OrderIndex_New,  ((((strftime('%s',current_timestamp)-strftime('%s',lastDPayment))/60)/60)/24) daysPayment, daysOverdue ," +
                "dataGPS ,keyAuth ,strftime('%Y-%m-%d %H:%M:%S',Dateof_Sale) Dateof_Sale , pay_frequency, Week_Day_Collect, Fee_Value , visible , rating , hasPhotos , amount , alarm" +
                " FROM [Route_Details] " +
                " WHERE (id_Loan>0) AND (id_Customer>0) AND (Checked='Y'); ";

            cursor = db.rawQuery(sql, new String[]{});
            if (cursor.getCount() > 0) {
                Log.d("DaoHelper", "GetMissingRoutetoForce Count " + cursor.getCount());
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    dtRouteChecked drc = setCursor2RouteChecked(cursor);
                    list.add(drc);
                }
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.e("GetMissingRoutetoForce", " Error, dtRouteChecked : " + e);
        }
        closeResources(cursor, db);
        return list;
    }

    /**
     * Returns every New_Customers row still marked Synchronized='N', with no limit on the row
     * count. On error the list holds only the rows read before the failure.
     */
    public List<dtClientFull> GetMissingClientsCheckedAll() {
        List<dtClientFull> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM New_Customers WHERE (Synchronized='N') ; ";
            cursor = db.rawQuery(sql, new String[]{});
            if (cursor.getCount() > 0) {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    dtClientFull drc = setCursor2fullClient(cursor);
                    list.add(drc);
                }
            }
        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.e("GetMissingClientsChe", " Error, dtRouteChecked : " + e);
        }
        closeResources(cursor, db);
        return list;
    }

    /**
     * Like GetMissingClientsCheckedAll, but it reads at most the given number of rows. The int
     * goes straight into LIMIT. In SQLite, 0 returns no rows and a negative value removes the
     * limit.
     */
    public List<dtClientFull> GetMissingClientsChecked(int clients) {
        List<dtClientFull> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM New_Customers WHERE (Synchronized='N') LIMIT " + clients + "; ";
            cursor = db.rawQuery(sql, new String[]{});
            if (cursor.getCount() > 0) {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    dtClientFull drc = setCursor2fullClient(cursor);
                    list.add(drc);
                }
            }
        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.e("GetMissingClientsChe", " Error, dtRouteChecked : " + e);
        }
        closeResources(cursor, db);
        return list;
    }

    /**
     * Reads pending edits from Upd_Customers rather than New_Customers. Each row is mapped with
     * the update-specific mapper.
     */
    public List<dtClientFull> getMissingCustomersToUpdate() {
        List<dtClientFull> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM Upd_Customers WHERE (Synchronized='N'); ";
            cursor = db.rawQuery(sql, new String[]{});
            if (cursor.getCount() > 0) {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    dtClientFull dtc = setCursor2fullClienttoUpdate(cursor);
                    list.add(dtc);
                }
            }
        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.e("getMissingCustomersToUp", "" + e);
        }
        closeResources(cursor, db);
        return list;
    }

    /**
     * Falls back to the Saved_Keys history table. Only id_Customer and NickName are filled in,
     * taken from the first match. Returns null when nothing matches or an error occurs.
     */
    public dtRoute_Daily findClientHistbyKey(String nickname) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        dtRoute_Daily rd = null;
        try {
            String sql = "SELECT id_Customer ,NickName FROM Saved_Keys"
                + " WHERE (Keys_id1 Like ?) OR (Keys_id2 Like ?) OR (Keys_id3 Like ?); ";
            // The key is wrapped in % signs, so this is a substring match on all three key
            // columns. Any % or _ inside the key also acts as a LIKE wildcard.
            String pattern = "%" + nickname + "%";
            Log.d("charge", sql);
            cursor = db.rawQuery(sql, new String[]{pattern, pattern, pattern});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                rd = new dtRoute_Daily();
                rd.set_id_Customer(cursor.getLong(cursor.getColumnIndex("id_Customer")));
                // If NickName is NULL, trim throws. The catch then leaves rd with only the
                // customer id set.
                rd.set_NickName(cursor.getString(cursor.getColumnIndex("NickName")).trim());
            }
            cursor.close();
        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.e("findClientHistbyKey: ", "" + e);
        }
        closeResources(cursor, db);
        return rd;
    }

    /**
     * Searches the current route first, by old key or new key, and takes the first matching row.
     * Only when no route row matches does it look in the saved-key history. That means the caller
     * may get a partly filled dtRoute_Daily.
     */
    public dtRoute_Daily findClientbyKey(String nickname) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        dtRoute_Daily rd = null;
        try {
            String sql = "SELECT [_id],  [id], [id_Customer], [id_Loan], [NickName], FinalValue, Amount_paid, TotNumPayments, (strftime('%s',LastDPayment) * 1000) AS mLastDPayment, " +
                    "strftime('%Y-%m-%d %H:%M:%S',LastDPayment) AS fLastDPayment, LastDPayment, [Keys_id], [NewKeys_id], [Payment_number], [TAmount_paid], " +
                    "[Comments], (strftime('%s',[Dateof_Payment]) * 1000) AS mDateof_Payment, strftime('%Y-%m-%d %H:%M:%S',[Dateof_Payment]) fDateof_Payment, " +
                    "[Dateof_Payment], [Checked], [Synchronized], NumberPayments, CollectPmwithKey, TransactionID, id_RoutePrefix," +
                    "Phone, OrderIndex, OrderIndex_New,  ((((strftime('%s',current_timestamp)-strftime('%s',lastDPayment))/60)/60)/24) daysPayment, daysOverdue ," +
                    "dataGPS ,keyAuth ,strftime('%Y-%m-%d %H:%M:%S',Dateof_Sale) Dateof_Sale , pay_frequency, Week_Day_Collect, Fee_Value , visible , rating , hasPhotos , amount , alarm" +
                    " FROM [Route_Details] " +
                    " WHERE (Keys_id Like ?) OR (NewKeys_id Like ?); ";
            // This is a substring match. A short key can match several rows, and only the first
            // row SQLite returns is used.
            String pattern = "%" + nickname + "%";
            Log.d("charge", sql);
            cursor = db.rawQuery(sql, new String[]{pattern, pattern});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                rd = setCursor2Client(cursor);
            } else {
                // This call opens and closes its own cursor and database handle before the
                // closeResources call below runs.
                rd = findClientHistbyKey(nickname);
            }
        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.e("Error findClientbyKey: ", "" + e);
        }
        closeResources(cursor, db);
        return rd;
    }

    /**
     * Looks up one route row by its local _id. Returns null if there is no such row or an error
     * occurs.
     */
    public dtRoute_Daily findClientby_id(long id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        dtRoute_Daily rd = null;
        try {
            String sql = "SELECT [_id],  [id], [id_Customer], [id_Loan], [NickName], FinalValue, Amount_paid, TotNumPayments, (strftime('%s',LastDPayment) * 1000) AS mLastDPayment, " +
                    "strftime('%Y-%m-%d %H:%M:%S',LastDPayment) AS fLastDPayment, LastDPayment, [Keys_id], [NewKeys_id], [Payment_number], [TAmount_paid], " +
                    "[Comments], (strftime('%s',[Dateof_Payment]) * 1000) AS mDateof_Payment, strftime('%Y-%m-%d %H:%M:%S',[Dateof_Payment]) fDateof_Payment, " +
                    "[Dateof_Payment], [Checked], [Synchronized], NumberPayments, CollectPmwithKey, TransactionID, id_RoutePrefix," +
                    "Phone, OrderIndex, OrderIndex_New,  ((((strftime('%s',current_timestamp)-strftime('%s',lastDPayment))/60)/60)/24) daysPayment, daysOverdue ," +
                    "dataGPS ,keyAuth ,strftime('%Y-%m-%d %H:%M:%S',Dateof_Sale) Dateof_Sale , pay_frequency, Week_Day_Collect, Fee_Value , visible , rating , hasPhotos , amount , alarm" +
                    " FROM [Route_Details] " +
                    "WHERE (_id = " + String.valueOf(id) + "); ";
            cursor = db.rawQuery(sql, new String[]{});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                rd = setCursor2Client(cursor);
            }
        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.e("Error findClientby_id: ", "" + e);
        }
        closeResources(cursor, db);
        return rd;
    }

    /**
     * Substring match on NewKeys_id in New_Customers only. The first match wins, and null is
     * returned when nothing matches.
     */
    public dtClientFull findFullClientbyKey(String nickname) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        dtClientFull rd = null;
        try {
            String sql = "SELECT * FROM New_Customers WHERE (NewKeys_id Like ?); ";
            String pattern = "%" + nickname + "%";
            Log.d("charge", sql);
            cursor = db.rawQuery(sql, new String[]{pattern});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                rd = setCursor2fullClient(cursor);
            }
        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.d("E_findFullClientbyKey: ", "findFullClientbyKey : " + e);
        }
        closeResources(cursor, db);
        return rd;
    }

    /**
     * Looks up a new customer by its local _id. Returns null when it is absent.
     */
    public dtClientFull findFullClientby_id(long id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        dtClientFull rd = null;
        try {
            String sql = "SELECT * FROM New_Customers" +
                " WHERE (_id = " + String.valueOf(id) + "); ";
            Log.d("charge", sql);
            cursor = db.rawQuery(sql, new String[]{});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                rd = setCursor2fullClient(cursor);
            }
            cursor.close();
        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.d("E_findFullClientby_id: ", "findFullClientby_id : " + e);
        }
        closeResources(cursor, db);
        return rd;
    }

    /**
     * Finds the new-customer row linked to a route row through id_DRoute. Only the first match is
     * used if several rows share the link.
     */
    public dtClientFull findFullClientby_Id_DRoute(long idD) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        dtClientFull dfc = null;
        try {
            String sql = "SELECT * FROM New_Customers " +
                "WHERE (id_DRoute = " + String.valueOf(idD) + "); ";
            cursor = db.rawQuery(sql, new String[]{});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                dfc = setCursor2fullClient(cursor);
            }
        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.d("fFullClientbyIdDRoute", "Error findFullClientby_Id_DRoute : " + e);
        }
        closeResources(cursor, db);
        return dfc;
    }

    /**
     * Builds the record used for upload. Each optional text column is read in its own try, so a
     * missing column or failed read keeps that field's default "" and the rest of the row is still
     * mapped.
     */
    private dtRouteChecked setCursor2RouteChecked(Cursor cursor) {
        String DateofPayment = "";
        try {
            DateofPayment = cursor.getString(cursor.getColumnIndex("Dateof_Payment"));
        } catch (Exception e) {
            Log.d("Charge: ", " Error setCursor2RouteChecked, Dateof_Payment ::> " + e);
        }
        String notPayment = "";
        try {
            // A non-blank comment marks the row as a non-payment ("Y"). A NULL comment throws on
            // trim and is caught, which gives "N".
            notPayment = cursor.getString(cursor.getColumnIndex("Comments")).trim().length() > 0 ? "Y" : "N";
        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            notPayment = "N";
            Log.d("Charge: ", " Error setCursor2RouteChecked, NotPayment ::> " + e);
        }
        String newKeys_id = "";
        try {
            newKeys_id = cursor.getString(cursor.getColumnIndex("NewKeys_id"));
        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.d("Charge: ", " Error setCursor2RouteChecked, NewKeys_id ::> " + e);
        }
        String comm = "";
        try {
            comm = cursor.getString(cursor.getColumnIndex("Comments"));
        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.d("Charge: ", " Error setCursor2RouteChecked, Comments ::> " + e);
        }
        String withKey = "";
        try {
            withKey = cursor.getString(cursor.getColumnIndex("CollectPmwithKey"));
        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.d("Charge: ", " Error setCursor2RouteChecked, CollectPmwithKey ::> " + e);
        }
        String transaction = "";
        try {
            transaction = cursor.getString(cursor.getColumnIndex("TransactionID"));
        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.d("Charge: ", " Error setCursor2RouteChecked, TransactionID ::> " + e);
        }
        String id_prefix = "";
        try {
            id_prefix = cursor.getString(cursor.getColumnIndex("id_RoutePrefix"));
        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.d("Charge: ", " Error setCursor2RouteChecked, id_RoutePrefix ::> " + e);
        }
        String phone = "";
        try {
            phone = cursor.getString(cursor.getColumnIndex("Phone"));
        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.d("Charge: ", " Error setCursor2RouteChecked, Phone ::> " + e);
        }
        String dataGPS = "";
        try {
            dataGPS = cursor.getString(cursor.getColumnIndex("dataGPS"));
        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.d("Charge: ", " Error setCursor2RouteChecked, dataGPS ::> " + e);
        }
        String keyAuth = "";
        try {
            keyAuth = cursor.getString(cursor.getColumnIndex("keyAuth"));
        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.d("Charge: ", " Error setCursor2RouteChecked, keyAuth ::> " + e);
        }

        // The id and amount columns are read as text and handed to the FormatAndParse helpers
        // instead of being read with typed getters. Column names here must match the aliases in
        // the route queries.
        dtRouteChecked dr = new dtRouteChecked(
                FormatAndParse.TryLongParse(cursor.getString(cursor.getColumnIndex("_id"))),
                FormatAndParse.TryLongParse(cursor.getString(cursor.getColumnIndex("id"))),
                FormatAndParse.TryLongParse(cursor.getString(cursor.getColumnIndex("id_Customer"))),
                FormatAndParse.TryLongParse(cursor.getString(cursor.getColumnIndex("id_Loan"))),
                newKeys_id,
                FormatAndParse.TryIntParse(cursor.getString(cursor.getColumnIndex("Payment_number"))),
                FormatAndParse.TryDoubleParse(cursor.getString(cursor.getColumnIndex("TAmount_paid"))),
                comm, DateofPayment, withKey, transaction, notPayment, id_prefix, phone, keyAuth,
                FormatAndParse.TryIntParse(cursor.getString(cursor.getColumnIndex("OrderIndex_New"))), dataGPS);
        return dr;
    }

    /**
     * Maps a full route row, so the cursor must come from one of the Route_Details queries above.
     * The three dates are passed as null here and set afterwards from the formatted columns.
     */
    private dtRoute_Daily setCursor2Client(Cursor cursor) {
        dtRoute_Daily rd = new dtRoute_Daily(
                cursor.getLong(cursor.getColumnIndex("_id")),
                cursor.getLong(cursor.getColumnIndex("id")),
                cursor.getLong(cursor.getColumnIndex("id_Customer")),
                cursor.getLong(cursor.getColumnIndex("id_Loan")),
                cursor.getString(cursor.getColumnIndex("NickName")),
                cursor.getDouble(cursor.getColumnIndex("FinalValue")),
                cursor.getDouble(cursor.getColumnIndex("Amount_paid")),
                cursor.getInt(cursor.getColumnIndex("TotNumPayments")),
                null,
                cursor.getString(cursor.getColumnIndex("Keys_id")),
                cursor.getString(cursor.getColumnIndex("NewKeys_id")),
                cursor.getInt(cursor.getColumnIndex("Payment_number")),
                cursor.getDouble(cursor.getColumnIndex("TAmount_paid")),
                cursor.getString(cursor.getColumnIndex("Comments")),
                null,
                cursor.getString(cursor.getColumnIndex("Checked")),
                cursor.getString(cursor.getColumnIndex("Synchronized")),
                cursor.getInt(cursor.getColumnIndex("NumberPayments")),
                cursor.getString(cursor.getColumnIndex("CollectPmwithKey")),
                cursor.getString(cursor.getColumnIndex("TransactionID")),
                cursor.getDouble(cursor.getColumnIndex("daysPayment")),
                cursor.getString(cursor.getColumnIndex("Phone")),
                cursor.getInt(cursor.getColumnIndex("daysOverdue")),
                cursor.getInt(cursor.getColumnIndex("OrderIndex")),
                cursor.getInt(cursor.getColumnIndex("OrderIndex_New")),
                cursor.getString(cursor.getColumnIndex("id_RoutePrefix")),
                cursor.getString(cursor.getColumnIndex("keyAuth")),
                cursor.getString(cursor.getColumnIndex("dataGPS")),
                null,
                cursor.getInt(cursor.getColumnIndex("pay_frequency")),
                cursor.getInt(cursor.getColumnIndex("Week_Day_Collect")),
                cursor.getDouble(cursor.getColumnIndex("Fee_Value")),
                cursor.getString(cursor.getColumnIndex("visible")),
                cursor.getInt(cursor.getColumnIndex("rating")),
                cursor.getString(cursor.getColumnIndex("hasPhotos")),
                cursor.getDouble(cursor.getColumnIndex("amount")),
                cursor.getString(cursor.getColumnIndex("alarm")));
        // fLastDPayment is the 'yyyy-MM-dd HH:mm:ss' text built in SQL, not the raw column. If
        // this fails, only the date stays null and the rest of the row is kept.
        try {
            rd.set_LastDPayment(FormatAndParse.TryDateParse(cursor.getString(cursor.getColumnIndex("fLastDPayment"))));
        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.e("setCursor2ClientfLastD", "" + e);
        }

        try {
            // Uses the same formatted text, so a NULL or unparsable Dateof_Payment affects only
            // this field.
            rd.set_Dateof_Payment(FormatAndParse.TryDateParse(
                    cursor.getString(cursor.getColumnIndex("fDateof_Payment"))));
        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.e("setCursor2ClientfDateof", "" + e);
        }

        try {
            // Dateof_Sale was replaced in the query by its formatted text under the same name, so
            // this reads the formatted value.
            rd.setDateOfSale(FormatAndParse.TryDateParse(
                    cursor.getString(cursor.getColumnIndex("Dateof_Sale"))
            ));
        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.e("setCursor2ClientDateofS", "" + e);
        }
        return rd;
    }

    /**
     * Maps only the loan id, the total paid and the sync flag. The cursor must expose those three
     * columns.
     */
    private dtRoute_Audit setCursor2Clientaudit(Cursor cursor) {
        dtRoute_Audit rd = new dtRoute_Audit(cursor.getLong(cursor.getColumnIndex("id_Loan")),
                cursor.getDouble(cursor.getColumnIndex("TAmount_paid")),
                cursor.getString(cursor.getColumnIndex("Synchronized")));

        return rd;
    }
}
