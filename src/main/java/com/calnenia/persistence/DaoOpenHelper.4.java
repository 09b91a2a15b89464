package com.calnenia.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.crashlytics.android.Crashlytics;
import com.calnenia.model.dtClientFull;
import com.calnenia.model.dtConfig;
import com.calnenia.model.dtRoute_Audit;
import com.calnenia.model.dtRoute_Daily;
import com.calnenia.services.Log;
import com.calnenia.services.ServerLog;
import com.calnenia.tools.AppLog;
import com.calnenia.tools.FormatAndParse;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class DaoOpenHelper extends SQLiteOpenHelper {
    /**
     * The format matches the strftime patterns used in the queries, so the stored LastDPayment
     * text can be parsed back by SQLite. The one instance is shared by every method and
     * SimpleDateFormat keeps internal state, so calls from different threads must not overlap.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    /**
     * insert record in Route table
     *
     * @param db data base object
     * @param dr   item to insert
     * @return row ID
     */
    public long NewRoute_Daily(SQLiteDatabase db, dtRoute_Daily dr) {
        long id = -1;

        try {

            db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", dr.get_id());
            values.put("id_Customer", dr.get_id_Customer());
            values.put("id_Loan", dr.get_id_Loan());
            values.put("NickName", dr.get_NickName());
            values.put("FinalValue", dr.get_FinalValue());
            values.put("Amount_paid", dr.get_Amount_paid());
            values.put("TotNumPayments", dr.get_TotNumPayments());

            // Stored as text in the same layout the SELECTs later read back with strftime.
            String data = dateFormat.format(dr.get_LastDPayment());
            values.put("LastDPayment", data);
            values.put("Checked", dr.get_Checked());
            values.put("Synchronized", dr.get_Synchronized());

            values.put("NumberPayments", dr.get_NumberPayments());

            values.put("Payment_number", dr.get_Payment_number());
            values.put("TAmount_paid", dr.get_TAmount_paid());
            values.put("Comments", dr.get_Comments());
            values.put("NewKeys_id", dr.get_NewKeys_id());
            values.put("CollectPmwithKey", dr.get_CollectPmwithKey());

            values.put("TransactionID", dr.get_TransactionID());

            values.put("OrderIndex", dr.get_OrderIndex());

            values.put("OrderIndex_New", dr.get_OrderIndex_New());
            values.put("pay_frequency", dr.getPayFrequency());
            values.put("Week_Day_Collect", dr.getWeekDay_Collect());
            values.put("Fee_Value", dr.getPeriodValue_Collect());

            // The empty nullColumnHack argument only matters when values is empty. That cannot
            // happen here, because all fields are always put.
            id = db.insert("Route_Details", "", values);
            // Saved keys are written only after the row insert succeeds. An exception in the
            // insert skips them.
            insKeys(dr);
            db = this.getWritableDatabase();
        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.e("NewRoute_Daily", e + "");
        }

        // The handle is closed here on both the success path and the exception path.
        closeResources(null, db);
        return id;
    }

    /**
     * Runs on the handle the caller passes in and does not close it, so the caller keeps ownership
     * of the connection. The row is matched by the local _id key, not by the server id.
     */
    private boolean updateDateof_Payment2(SQLiteDatabase db, long idRoute) {
        String SQL = "UPDATE Route_Details SET Dateof_Payment=DATETIME('now','localtime') "
                + " WHERE _id = " + idRoute;
        db.execSQL(SQL);
        return true;
    }

    /**
     * Stamps every row of this customer and loan pair, so more than one row can change in a single
     * call.
     */
    private boolean updateDateof_PaymentByIds(long idCustomer, long idLoan) {
        String SQL = "UPDATE Route_Details SET Dateof_Payment=DATETIME('now','localtime') "
                + " WHERE id_Customer = " + idCustomer + " AND id_Loan = " + idLoan;
        return updateSQL(SQL);
    }

    /**
     * Keeps up to three keys per customer in the slots Keys_id1 to Keys_id3. A new key fills the
     * first empty slot. When all three are full, the slots shift down and the new key goes into
     * slot 3. For example, slots holding A, B and C receive D and become B, C and D.
     */
    public void insSavedKeys(long idCust, String nickname, String phone, String keys) {
        String sql = "";
        SQLiteDatabase db = this.getWritableDatabase();

        String Keys_id1 = "";
        String Keys_id2 = "";
        String Keys_id3 = "";

        Cursor c = null;
        // ifNull turns NULL slots into empty strings, so the length checks below treat a NULL slot
        // and an empty one the same way.
        String sqlExist = "SELECT ifNull(Keys_id1, '') Keys_id1, ifNull(Keys_id2, '') Keys_id2, ifNull(Keys_id3, '') Keys_id3 FROM Saved_Keys WHERE [id_Customer] = "
                + idCust + "; ";

        try {
            // quotes doubled so the values stay SQL literals
            String safeKeys = keys.replace("'", "''");
            String safePhone = phone.replace("'", "''");
            c = db.rawQuery(sqlExist, new String[]{});
            if (c.getCount() > 0) {
                c.moveToFirst();
                // With an empty key and an existing row, only the phone can change, and only when
                // a phone is given. With an empty key and no phone, no SQL runs at all.
                if (keys.trim().length() > 0) {
                    Keys_id1 = c.getString(c.getColumnIndex("Keys_id1"));
                    Keys_id2 = c.getString(c.getColumnIndex("Keys_id2"));
                    Keys_id3 = c.getString(c.getColumnIndex("Keys_id3"));

                    // The leading comma joins all three slots into one string, so a single
                    // contains() call checks whether the key already sits in any slot.
                    String Keys_ids = "," + Keys_id1 + "," + Keys_id2 + ","
                            + Keys_id3;

                    // A key that is already stored leaves the slots as they are, so passing the
                    // same key twice never moves the existing ones.
                    if (!Keys_ids.contains(keys)) {

                        // Only slots 3 and 2 are tested. The order of the checks decides whether
                        // the slots shift or the key goes into slot 2 or slot 1.
                        if (Keys_id3.length() > 0) {
                            sql = "UPDATE Saved_Keys SET Keys_id1=Keys_id2 "
                                    + ",Keys_id2=Keys_id3 ,Keys_id3='" + safeKeys
                                    + "' ";
                        } else if (Keys_id2.length() > 0) {
                            sql = "UPDATE Saved_Keys SET Keys_id2='"
                                    + safeKeys + "' ";
                        } else {
                            sql = "UPDATE Saved_Keys SET Keys_id1='"
                                    + safeKeys + "' ";
                        }

                        // The phone is only overwritten when it is non-empty, so a blank phone
                        // never clears one that is already stored.
                        if (phone.length() > 0) {
                            sql += " ,Phone='" + safePhone + "' ";
                        }

                        sql += " WHERE [id_Customer] = " + idCust + "; ";

                    } else {
                        if (phone.length() > 0) {
                            sql = "UPDATE Saved_Keys SET Phone='" + safePhone
                                    + "' WHERE [id_Customer] = " + idCust + "; ";
                        }
                    }
                } else {
                    if (phone.length() > 0) {
                        sql = "UPDATE Saved_Keys SET Phone='" + safePhone
                                + "' WHERE [id_Customer] = " + idCust + "; ";
                    }
                }

            } else {
                // The first key for a customer creates the row with the key in slot 1. Quotes are
                // removed from the nickname here, while the phone and key have their quotes
                // doubled.
                sql = "INSERT INTO Saved_Keys ([id_Customer] ,[NickName] "
                        + ",[Phone] ,[Keys_id1]) VALUES (" + idCust
                        + " ,'" + nickname.replace("'", "") + "' ,'" + safePhone
                        + "' ,'" + safeKeys + "' ); ";
            }

            // sql stays empty when there is nothing to change, and in that case no statement is
            // sent.
            if (!sql.equals("")) {
                updateSQL(sql);
            }

            c.close();
        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.d("Error insSavedKeys: ", "insSavedKeys : " + e);
        }
        closeResources(c, db);
    }

    /**
     * The phone passed on is the last four characters of the mobile number, or of the landline
     * when the mobile has three characters or fewer. For example, "5551234567" gives "4567". When
     * both are that short, the phone is "" and no stored phone is changed.
     */
    public void insKeys(dtClientFull dtF) {
        try {
            String phone = "";
            if (dtF.getCelular().length() > 3) {
                phone = FormatAndParse.Right(dtF.getCelular(), 4);
            } else if (dtF.getTelephone().length() > 3) {
                phone = FormatAndParse.Right(dtF.getTelephone(), 4);
            }

            if (dtF.getId_Customer() > 0) {
                String newKeys = dtF.getNewKeys_id();
                // indexOf(",") > 0 requires a comma after the first character. "K1,K2" is split
                // and stored as two keys. ",K1" is passed through unsplit as one key.
                if (newKeys.length() > 0 && newKeys.indexOf(",") > 0) {
                    String[] sKeys = newKeys.split(",");
                    // Each split key is stored on its own, so with more than three keys in one
                    // call only the last three are left in the slots.
                    for (String sK : sKeys) {
                        this.insSavedKeys(dtF.getId_Customer(),
                                dtF.getNickName(), phone, sK);
                    }
                } else {
                    this.insSavedKeys(dtF.getId_Customer(),
                            dtF.getNickName(), phone, newKeys);
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Same splitting rule as the dtClientFull overload, but the phone comes straight from the
     * route item without being cut to four digits.
     */
    public void insKeys(dtRoute_Daily dtF) {

        if (dtF.get_id_Customer() > 0) {
            String newKeys = dtF.get_NewKeys_id();
            if (newKeys.length() > 0) {
                Log.i("DOH", "key = " + newKeys);
            }

            if (newKeys.length() > 0 && newKeys.indexOf(",") > 0) {
                String[] sKeys = newKeys.split(",");
                for (String sK : sKeys) {
                    this.insSavedKeys(dtF.get_id_Customer(),
                            dtF.get_NickName(), dtF.get_Phone(), sK);
                }
            } else {
                this.insSavedKeys(dtF.get_id_Customer(),
                        dtF.get_NickName(), dtF.get_Phone(), newKeys);
            }
        }
    }


    /**
     * get one page of Route_Details records matching the search text
     *
     * @param strSearch text searched in NickName and id_Customer
     */
    public List<dtRoute_Daily> getRouteDay(String strSearch, boolean showCheked, boolean onlyVisible, int offset, int records) {
        List<dtRoute_Daily> list = new ArrayList<dtRoute_Daily>();
        dtConfig dtC = getConfig();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cu = null;
        try {

            String visibleFilter = "";
            if (onlyVisible) {
                visibleFilter = " AND visible  != 'N' ";
            }

            String checkedFilter = "";
            if (!showCheked) {
                checkedFilter = " AND (Checked  <> 'Y') ";
            }

            // checked records stay listed even when hidden
            if (!visibleFilter.equals("") && checkedFilter.equals("")) {
                checkedFilter = " AND ( visible != 'N' OR Checked  = 'Y' )";
                visibleFilter = "";
            }

            String orderParameter = "";

            // In COLLECTION mode, rows are sorted by the new order first, then the old order, and
            // then by name as the tie breaker. Any other setting sorts by name, ignoring case.
            if (dtC.get_OrderByRoute() == dtConfig.OrderByRoute.COLLECTION) {
                orderParameter = " ORDER BY OrderIndex_New, OrderIndex, UPPER(NickName)  ";
            } else {
                orderParameter = " ORDER BY UPPER(NickName)  ";
            }

            orderParameter += " LIMIT " + offset + " , " + records + " ; ";

            // The mLastDPayment and mDateof_Payment columns are epoch seconds times 1000, which
            // gives milliseconds. daysPayment uses integer division, so 47 hours since the last
            // payment counts as 1 day.
            String sql = "SELECT [_id],  [id], [id_Customer], [id_Loan], [NickName], FinalValue, Amount_paid, TotNumPayments, (strftime('%s',LastDPayment) * 1000) AS mLastDPayment, strftime('%Y-%m-%d %H:%M:%S',LastDPayment) AS fLastDPayment, LastDPayment, [Keys_id], [NewKeys_id], [Payment_number], [TAmount_paid], [Comments], (strftime('%s',[Dateof_Payment]) * 1000) AS mDateof_Payment, strftime('%Y-%m-%d %H:%M:%S',[Dateof_Payment]) fDateof_Payment, [Dateof_Payment], [Checked], [Synchronized], NumberPayments, CollectPmwithKey, TransactionID, id_RoutePrefix,Phone, OrderIndex, OrderIndex_New,  ((((strftime('%s',current_timestamp)-strftime('%s',lastDPayment))/60)/60)/24) daysPayment, daysOverdue ,dataGPS ,keyAuth ,strftime('%Y-%m-%d %H:%M:%S',Dateof_Sale) Dateof_Sale , pay_frequency, "
                    + "Week_Day_Collect, Fee_Value , visible , rating , hasPhotos , amount , alarm "
                    + "FROM [Route_Details] "
                    + " WHERE (NickName Like ? OR id_Customer LIKE ? ) " + checkedFilter + visibleFilter + orderParameter;

            Log.i("DaoOpenHelper", " query = " + sql);

            // The search text is bound as a parameter inside %...%, so it matches anywhere in
            // NickName or in id_Customer.
            String pattern = "%" + strSearch + "%";
            cu = db.rawQuery(sql, new String[]{pattern, pattern});

            if (cu.getCount() > 0) {
                cu.moveToFirst();
                while (!cu.isAfterLast()) {
                    dtRoute_Daily dr = setCursor2Client(cu);
                    // The photo count costs one extra lookup per row and is filled only in this
                    // paged query, not in the other list methods.
                    dr.setPhotos(DaoPhotos.getInstance().countImages((int) dr.get_id_Customer()));
                    list.add(dr);
                    cu.moveToNext();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.e("GetRoute_Daily: ", e + "");
        }
        Log.i("DaoOpenHelper", " size load = " + list.size());
        closeResources(cu, db);
        return list;
    }

    /**
     * get the Route_Details records whose NickName matches the search text
     *
     * @param strSearch text searched in NickName
     */
    public List<dtRoute_Daily> GetRoute_Daily(String strSearch, boolean showDoned) {
        List<dtRoute_Daily> list = new ArrayList<dtRoute_Daily>();
        dtConfig dtC = getConfig();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cu = null;
        try {

            String orderParameter = "";

            if (dtC.get_OrderByRoute() == dtConfig.OrderByRoute.COLLECTION) {
                orderParameter = " ORDER BY OrderIndex_New, OrderIndex, UPPER(NickName); ";
            } else {
                orderParameter = " ORDER BY UPPER(NickName); ";
            }


            String sql = "SELECT [_id],  [id], [id_Customer], [id_Loan], [NickName], FinalValue, Amount_paid, TotNumPayments, (strftime('%s',LastDPayment) * 1000) AS mLastDPayment, strftime('%Y-%m-%d %H:%M:%S',LastDPayment) AS fLastDPayment, LastDPayment, [Keys_id], [NewKeys_id], [Payment_number], [TAmount_paid], [Comments], (strftime('%s',[Dateof_Payment]) * 1000) AS mDateof_Payment, strftime('%Y-%m-%d %H:%M:%S',[Dateof_Payment]) fDateof_Payment, [Dateof_Payment], [Checked], [Synchronized], NumberPayments, CollectPmwithKey, TransactionID, id_RoutePrefix,Phone, OrderIndex, OrderIndex_New,  ((((strftime('%s',current_timestamp)-strftime('%s',lastDPayment))/60)/60)/24) daysPayment, daysOverdue ,dataGPS ,keyAuth ,strftime('%Y-%m-%d %H:%M:%S',Dateof_Sale) Dateof_Sale , pay_frequency, "
                    + "Week_Day_Collect, Fee_Value , visible , rating , hasPhotos , amount , alarm "
                    + "FROM [Route_Details] "
                    + " WHERE (NickName Like ?) "
                    + (showDoned ? "" : " AND (Checked  <> 'Y')") + orderParameter;

            Log.i("DaoOpenHelper", " query = " + sql);

            // An empty strSearch gives the pattern "%%", which matches every non-null NickName.
            cu = db.rawQuery(sql, new String[]{"%" + strSearch + "%"});

            if (cu.getCount() > 0) {
                cu.moveToFirst();
                while (!cu.isAfterLast()) {
                    dtRoute_Daily dr = setCursor2Client(cu);
                    list.add(dr);
                    cu.moveToNext();
                }
            }

        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.e("GetRoute_Daily: ", e + "");
            e.printStackTrace();
        }
        closeResources(cu, db);
        return list;
    }

    /**
     * get all the records from Route_Details
     *
     * @return all records on database Route_Details
     */
    public List<dtRoute_Daily> getAllRoute_Daily() {
        List<dtRoute_Daily> list = new ArrayList<dtRoute_Daily>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {

            String sql = "SELECT [_id],  [id], [id_Customer], [id_Loan], [NickName], FinalValue, Amount_paid, TotNumPayments, (strftime('%s',LastDPayment) * 1000) AS mLastDPayment, strftime('%Y-%m-%d %H:%M:%S',LastDPayment) AS fLastDPayment, LastDPayment, [Keys_id], [NewKeys_id], [Payment_number], [TAmount_paid], [Comments], (strftime('%s',[Dateof_Payment]) * 1000) AS mDateof_Payment, strftime('%Y-%m-%d %H:%M:%S',[Dateof_Payment]) fDateof_Payment, [Dateof_Payment], [Checked], [Synchronized], NumberPayments, CollectPmwithKey, TransactionID, id_RoutePrefix,Phone, OrderIndex, OrderIndex_New,  ((((strftime('%s',current_timestamp)-strftime('%s',lastDPayment))/60)/60)/24) daysPayment, daysOverdue ,dataGPS ,keyAuth ,strftime('%Y-%m-%d %H:%M:%S',Dateof_Sale) Dateof_Sale , pay_frequency, "
                    + "Week_Day_Collect, Fee_Value , visible , rating , hasPhotos , amount , alarm "
                    + "FROM [Route_Details] ";
            cursor = db.rawQuery(sql, new String[]{});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    list.add(setCursor2Client(cursor));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.e("getAllRoute_Daily:", e + "");
        }
        closeResources(cursor, db);
        return list;
    }

    /**
     * get the records from Route_Details with a paid amount other than 0.0
     *
     * @return audit records of Route_Details
     */
    public List<dtRoute_Audit> getAllRoute_DailytoAudit() {
        List<dtRoute_Audit> list = new ArrayList<dtRoute_Audit>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {

            String sql = "SELECT [id_Loan], [TAmount_paid], [Synchronized] "
                    + "FROM [Route_Details] "
                    + " where [TAmount_paid] != '0.0'";
            Log.i("getAllRoute_DailytoAudit:", "query:" + sql);
            cursor = db.rawQuery(sql, new String[]{});
            Log.i("getAllRoute_DailytoAudit:", "cursor:" + cursor.getCount());
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    list.add(setCursor2Clientaudit(cursor));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.e("getAllRoute_DailytoAudit:", e + "");
        }
        closeResources(cursor, db);
        return list;
    }

    /**
     * get all the visible records from Route_Details with GPS
     *
     * @return all visible records on database Route_Details with GPS
     */
    public List<dtRoute_Daily> getAllRouteDailyGPS() {
        List<dtRoute_Daily> list = new ArrayList<dtRoute_Daily>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {

            String sql = "SELECT [_id],  [id], [id_Customer], [id_Loan], [NickName], FinalValue, Amount_paid, TotNumPayments, (strftime('%s',LastDPayment) * 1000) AS mLastDPayment, strftime('%Y-%m-%d %H:%M:%S',LastDPayment) AS fLastDPayment, LastDPayment, [Keys_id], [NewKeys_id], [Payment_number], [TAmount_paid], [Comments], (strftime('%s',[Dateof_Payment]) * 1000) AS mDateof_Payment, strftime('%Y-%m-%d %H:%M:%S',[Dateof_Payment]) fDateof_Payment, [Dateof_Payment], [Checked], [Synchronized], NumberPayments, CollectPmwithKey, TransactionID, id_RoutePrefix,Phone, OrderIndex, OrderIndex_New,  ((((strftime('%s',current_timestamp)-strftime('%s',lastDPayment))/60)/60)/24) daysPayment, daysOverdue ,dataGPS ,keyAuth ,strftime('%Y-%m-%d %H:%M:%S',Dateof_Sale) Dateof_Sale , pay_frequency, "
                    + "Week_Day_Collect, Fee_Value , visible , rating , hasPhotos , amount , alarm "
                    + "FROM [Route_Details] "
                    + " where dataGPS is not null"
                    + " and dataGPS != ''"
                    + " and dataGPS != 'null'"
                    + " and dataGPS != 'No disponible'"
                    + " and visible != 'N'"
                    + " order by dataGPS";
            cursor = db.rawQuery(sql, new String[]{});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    list.add(setCursor2Client(cursor));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.e("getAllRoute_Daily:", e + "");
        }
        closeResources(cursor, db);
        return list;
    }

    /**
     * get the visible records from Route_Details at the given GPS position
     *
     * @return visible records on database Route_Details with that GPS value
     */
    public List<dtRoute_Daily> getRouteDailyGPSDetail(String ngpsp) {
        List<dtRoute_Daily> list = new ArrayList<dtRoute_Daily>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {

            String sql = "SELECT [_id],  [id], [id_Customer], [id_Loan], [NickName], FinalValue, Amount_paid, TotNumPayments, (strftime('%s',LastDPayment) * 1000) AS mLastDPayment, strftime('%Y-%m-%d %H:%M:%S',LastDPayment) AS fLastDPayment, LastDPayment, [Keys_id], [NewKeys_id], [Payment_number], [TAmount_paid], [Comments], (strftime('%s',[Dateof_Payment]) * 1000) AS mDateof_Payment, strftime('%Y-%m-%d %H:%M:%S',[Dateof_Payment]) fDateof_Payment, [Dateof_Payment], [Checked], [Synchronized], NumberPayments, CollectPmwithKey, TransactionID, id_RoutePrefix,Phone, OrderIndex, OrderIndex_New,  ((((strftime('%s',current_timestamp)-strftime('%s',lastDPayment))/60)/60)/24) daysPayment, daysOverdue ,dataGPS ,keyAuth ,strftime('%Y-%m-%d %H:%M:%S',Dateof_Sale) Dateof_Sale , pay_frequency, "
                    + "Week_Day_Collect, Fee_Value , visible , rating , hasPhotos , amount , alarm "
                    + "FROM [Route_Details] "
                    + " where dataGPS = ?"
                    + " and visible != 'N'"
                    + " order by NickName";
            // Matches the GPS text exactly, so it must be the value read from dataGPS as stored.
            cursor = db.rawQuery(sql, new String[]{String.valueOf(ngpsp)});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    list.add(setCursor2Client(cursor));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.e("getAllRoute_Daily:", e + "");
        }
        closeResources(cursor, db);
        return list;
    }

    /**
     * get records in Route_Details that were Checked but not synchronized
     *
     * @return list of clients sync = N
     */
    public List<dtRoute_Daily> GetMissingRoute_Daily() {
        List<dtRoute_Daily> list = new ArrayList<dtRoute_Daily>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cu = null;
        try {

            String sql = "SELECT [_id],  [id], [id_Customer], [id_Loan], [NickName], FinalValue, Amount_paid, TotNumPayments, (strftime('%s',LastDPayment) * 1000) AS mLastDPayment, strftime('%Y-%m-%d %H:%M:%S',LastDPayment) AS fLastDPayment, LastDPayment, [Keys_id], [NewKeys_id], [Payment_number], [TAmount_paid], [Comments], (strftime('%s',[Dateof_Payment]) * 1000) AS mDateof_Payment, strftime('%Y-%m-%d %H:%M:%S',[Dateof_Payment]) fDateof_Payment, [Dateof_Payment], [Checked], [Synchronized], NumberPayments, CollectPmwithKey, TransactionID, id_RoutePrefix,Phone, OrderIndex, OrderIndex_New,  ((((strftime('%s',current_timestamp)-strftime('%s',lastDPayment))/60)/60)/24) daysPayment, daysOverdue ,dataGPS ,keyAuth ,strftime('%Y-%m-%d %H:%M:%S',Dateof_Sale) Dateof_Sale , pay_frequency, "
                    + "Week_Day_Collect, Fee_Value , visible , rating , hasPhotos , amount , alarm "
                    + "FROM [Route_Details] "
                    + " WHERE (Synchronized='N' AND Checked='Y') ; ";

            cu = db.rawQuery(sql, new String[]{});

            if (cu.getCount() > 0) {
                cu.moveToFirst();
                while (!cu.isAfterLast()) {
                    list.add(setCursor2Client(cu));
                    cu.moveToNext();
                }
            }

            // Logs the list while the cursor is still open. An exception here still returns the
            // rows gathered so far.
            AppLog.showRoute(list);
        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.e("GetMissingRoute_Daily: ", e + "");
        }
        closeResources(cu, db);
        return list;
    }

}
