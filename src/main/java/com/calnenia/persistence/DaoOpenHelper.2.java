package com.calnenia.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.calnenia.R;
import com.calnenia.model.dtConfig;
import com.calnenia.services.Log;
import com.calnenia.services.ServerLog;
import com.calnenia.tools.FormatAndParse;
import com.calnenia.tools.Misc;
import java.text.SimpleDateFormat;

/**
 * SQLite helper for the device's local tables. It rebuilds the Route_Details and Config tables and
 * reads and writes the Config row. Each method opens its own database handle and closes it again
 * before returning.
 */
public class DaoOpenHelper extends SQLiteOpenHelper {
    Context context;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public void recreateRoute_Details() {
        SQLiteDatabase database = null;
        try {
            database = this.getWritableDatabase();
            // The index is dropped before the table. Recreating the table discards every stored
            // route detail.
            String[] queries = {
                    "DROP INDEX IF EXISTS Sales_Const; ",
                    "DROP TABLE IF EXISTS  [Route_Details]; ",
                    "CREATE TABLE [Route_Details] ( [_id] integer primary key autoincrement,  [id] INT, [id_Customer] INT, [id_Loan] INT, [NickName] VARCHAR(100) NOT NULL, FinalValue MONEY, Amount_paid MONEY, TotNumPayments INT, LastDPayment TIMESTAMP NOT NULL DEFAULT (datetime('now','localtime')),[Keys_id] VARCHAR(250), [NewKeys_id] VARCHAR(250), [Payment_number] INT, [TAmount_paid] MONEY, [Comments] TEXT, [Dateof_Payment] TIMESTAMP NOT NULL DEFAULT (datetime('now','localtime')), [Checked] CHAR(1), [Synchronized] CHAR(1), NumberPayments INT, CollectPmwithKey CHAR(1), TransactionID VARCHAR(10), id_RoutePrefix VARCHAR(2),Phone VARCHAR(20), OrderIndex INT, OrderIndex_New INT, daysOverdue INT, dataGPS VARCHAR(100), keyAuth VARCHAR(10), Dateof_Sale TIMESTAMP, pay_frequency INT, Week_Day_Collect INT, Fee_Value MONEY, visible VARCHAR(1), rating INT, hasPhotos VARCHAR(1), amount MONEY , alarm VARCHAR(10));",
            };
            // The statements run in array order, so the DROP statements always come before the
            // CREATE.
            this.BulkexSQL(database, queries);
        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.e("recreateRoute_Details", "" + e);
        }
        // This call is outside the try block, so the database is closed after both success and
        // failure.
        this.closeResources(null, database);
    }

    public void resetConfig() {
        SQLiteDatabase database = null;

        try {
            database = this.getWritableDatabase();

            // Dropping Config erases all stored settings. Callers must write a new row through
            // AddConfig afterwards.
            String[] queries = {
                    "DROP TABLE IF EXISTS [Config]",
                    "CREATE TABLE [Config] ( " +
                            "_id integer primary key autoincrement, server VARCHAR(100), username text, [id_route] INT, [CodBar] INT, Scanning CHAR(1) ," +
                            "Version CHAR(5) ,insViewVerified CHAR(1) ,Initial_Balance Money ,IMEI VARCHAR(50) ,Password VARCHAR(20) ,isOpen CHAR(1) " +
                            ",LastSync TIMESTAMP DEFAULT current_timestamp " +
                            ",OrderByRoute VARCHAR(20) ,id_Cash INT ,Cash_Date TIMESTAMP ,id_Partner INT ,[UseGPS] VARCHAR(1) ,[Limit_LoanValue] Money " +
                            ",[Limit_ExpenseDaily] Money ,Quota_Limit INT,Contract CHAR(1),Contract_Date TIMESTAMP ,Max_Loan_Days INT " +
                            ",Min_Interest_Rate FLOAT ,Pay_Freqs_Allowed VARCHAR(60) ,maxFees INT ,updateInfo VARCHAR(1) ,imageModule VARCHAR(1) " +
                            ",mapModule VARCHAR(1) ,showAllCustomers CHAR(1) ,sellValidation VARCHAR(1) " +
                            ",sellValidationType VARCHAR(20) ,deviceCountry INT ,validationKey VARCHAR(1) ,phoneRegex VARCHAR(80) " +
                            ",notifyPayToCustomer VARCHAR(1) ,isOpenValidation VARCHAR(1) ,ValidationCall CHAR(1) ,campaign VARCHAR(50) " +
                            ",imageExpense CHAR(1) ,callCenter CHAR(1) ,verifyConnectionWifi CHAR(1) ,automaticKeys CHAR(1) ,updateCustomerInfo CHAR(1) " +
                            ",[Limit_withdrawalDaily] Money ); ",
            };
            this.BulkexSQL(database, queries);
        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.e("resetConfig", "" + e);
        }
        // This call runs whether or not the rebuild succeeded.
        this.closeResources(null, database);
    }

    public long AddConfig(dtConfig config) {

        SQLiteDatabase database = null;
        // The id stays 0 when an exception is thrown, and callers can treat that as "not
        // inserted".
        long id = 0;
        try {
            database = this.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("server", config.getServerDB());
            values.put("username", config.getUser());
            values.put("id_route", config.getRoute());
            values.put("CodBar", config.getCodBar());
            // Scanning is always stored as "N", whatever the config holds.
            values.put("Scanning", "N");
            // A new row takes its Version from the app resources, not from the config object.
            values.put("Version", this.context.getResources().getString(R.string.Version));
            values.put("IMEI", config.get_IMEI());
            values.put("Password", config.get_Password());
            values.put("insViewVerified", config.get_insViewVerified());
            values.put("Initial_Balance", config.get_Initial_Balance());
            values.put("isOpen", config.get_isOpen());
            // Dates are stored as text in the "yyyy-MM-dd HH:mm:ss" form, the same form SQLite's
            // datetime() produces. A null LastSync or OrderByRoute throws here, and nothing is
            // inserted.
            values.put("LastSync", this.dateFormat.format(config.get_LastSync()));
            values.put("OrderByRoute", config.get_OrderByRoute().getOrderByType());
            values.put("id_Cash", config.get_id_Cash());
            values.put("id_Partner", config.get_id_Partner());
            values.put("UseGPS", config.get_UseGPS());
            values.put("Limit_LoanValue", config.get_Limit_LoanValue());
            values.put("Limit_ExpenseDaily", config.get_Limit_ExpenseDaily());
            values.put("Quota_Limit", config.getQuotaLimit());
            values.put("Contract", config.getContract());
            values.put("Max_Loan_Days", config.getMaxLoanDays());
            values.put("Min_Interest_Rate", config.getMinInterestRate());
            values.put("Pay_Freqs_Allowed", config.getPayFreqsAllowed());
            values.put("maxFees", config.getMaxFees());
            values.put("updateInfo", config.getUpdateInfo());
            values.put("imageModule", config.getImageModule());
            values.put("mapModule", config.getMapModule());
            values.put("deviceCountry", config.getDeviceCountry());
            values.put("showAllCustomers", config.getShowAllCustomers());
            values.put("validationKey", config.getValidationKey());
            values.put("phoneRegex", config.getPhoneRegex());
            values.put("notifyPayToCustomer", config.getNotifyPayToCustomer());
            values.put("isOpenValidation", config.getIsOpenValidation());
            values.put("ValidationCall", config.getValidationCall());
            values.put("campaign", config.getCampaign());
            values.put("imageExpense", config.getImageExpense());
            values.put("callCenter", config.getCallCenter());
            values.put("verifyConnectionWifi", config.getVerifyConnectionWifi());
            values.put("automaticKeys", config.getAutomaticKeys());
            values.put("updateCustomerInfo", config.getUpdateCustomerInfo());
            values.put("Limit_withdrawalDaily", config.get_Limit_withdrawalDaily());

            // Null dates are left out of the values. On insert the column stays NULL. On update
            // the stored value is kept.
            if (config.getContractDate() != null) {
                values.put("Contract_Date", this.dateFormat.format(config.getContractDate()));
            }
            if (config.get_Cash_Date() != null) values.put("Cash_Date", this.dateFormat.format(config.get_Cash_Date()));
            // The result is the new row id. It is -1 if SQLite rejects the insert, and 0 if an
            // exception is thrown before the insert runs.
            id = database.insert("Config", "", values);
        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.e("AddConfig", "" + e);
        }
        this.closeResources(null, database);
        return id;
    }

    public int UpdateConfig(dtConfig config) {
        // The count stays 0 if opening the database or building the values throws.
        int count = 0;
        SQLiteDatabase database = null;
        try {
            database = this.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("server", config.getServerDB());
            values.put("username", config.getUser());
            values.put("id_route", config.getRoute());
            values.put("CodBar", config.getCodBar());
            // Unlike AddConfig, the update writes the config's own Version.
            values.put("Version", config.get_Version());
            values.put("IMEI", config.get_IMEI());
            values.put("Password", config.get_Password());
            values.put("Scanning", "N");
            values.put("insViewVerified", config.get_insViewVerified());
            values.put("Initial_Balance", config.get_Initial_Balance());
            values.put("isOpen", config.get_isOpen());
            values.put("LastSync", this.dateFormat.format(config.get_LastSync()));
            values.put("OrderByRoute", config.get_OrderByRoute().getOrderByType());
            values.put("id_Cash", config.get_id_Cash());
            values.put("id_Partner", config.get_id_Partner());
            values.put("UseGPS", config.get_UseGPS());
            values.put("Limit_LoanValue", config.get_Limit_LoanValue());
            values.put("Limit_ExpenseDaily", config.get_Limit_ExpenseDaily());
            values.put("Quota_Limit", config.getQuotaLimit());
            values.put("Contract", config.getContract());
            values.put("Max_Loan_Days", config.getMaxLoanDays());
            values.put("Min_Interest_Rate", config.getMinInterestRate());
            values.put("Pay_Freqs_Allowed", config.getPayFreqsAllowed());
            values.put("maxFees", config.getMaxFees());
            values.put("updateInfo", config.getUpdateInfo());
            values.put("imageModule", config.getImageModule());
            values.put("mapModule", config.getMapModule());
            values.put("deviceCountry", config.getDeviceCountry());
            values.put("showAllCustomers", config.getShowAllCustomers());
            // Only the update writes sellValidation and sellValidationType. AddConfig leaves them
            // NULL.
            values.put("sellValidation", config.getSellValidation());
            values.put("sellValidationType", config.getSellValidationType());
            values.put("validationKey", config.getValidationKey());
            values.put("phoneRegex", config.getPhoneRegex());
            values.put("notifyPayToCustomer", config.getNotifyPayToCustomer());
            values.put("isOpenValidation", config.getIsOpenValidation());
            values.put("ValidationCall", config.getValidationCall());
            values.put("campaign", config.getCampaign());
            values.put("imageExpense", config.getImageExpense());
            values.put("callCenter", config.getCallCenter());
            values.put("verifyConnectionWifi", config.getVerifyConnectionWifi());
            values.put("automaticKeys", config.getAutomaticKeys());
            values.put("updateCustomerInfo", config.getUpdateCustomerInfo());
            values.put("Limit_withdrawalDaily", config.get_Limit_withdrawalDaily());

            if (config.getContractDate() != null) {
                values.put("Contract_Date", this.dateFormat.format(config.getContractDate()));
            }
            if (config.get_Cash_Date() != null) values.put("Cash_Date", this.dateFormat.format(config.get_Cash_Date()));
            // Only the row whose _id equals config.getID() is changed. The returned count is 0
            // when no row matches or an exception occurs.
            count = database.update("Config", values,
                    "_id=?",
                    new String[] { String.valueOf(config.getID()) });
        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.e("UpdateConfig", "" + e);
        }
        this.closeResources(null, database);
        return count;
    }

    public dtConfig getLocalConfig() {
        Log.i("DAO", "Reading config...");

        // getConfig may rebuild the Config table itself if reading fails. In that case it returns
        // an object the check below treats as unconfigured.
        dtConfig config = getConfig();

        // The null check must stay first so that getID and get_Password are never called on a null
        // object. A row with id 0 or an empty password is treated as not configured, and the
        // database and config are reset.
        if (config == null || config.getID() == 0 || config.get_Password().length() == 0) {
            Log.i("DAO", "Config is null");
            Misc.resetDB(Misc.isDebugMode(), this.context);
            config = Misc.resetValuesConfig(Misc.isDebugMode(), this.context);
            UpdateConfig(config);
        }

        // This runs on both paths, so the returned config is always written back to the Config row
        // matching its id.
        UpdateConfig(config);
        return config;
    }

    public dtConfig getConfig() {
        dtConfig config = new dtConfig();
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = this.getReadableDatabase();
            // A distinct query with an empty selection reads every Config row, but only the first
            // one is used. If the table is empty, the plain dtConfig created above is returned.
            cursor = database.query(true, "Config", dtConfig.columns, "", null, null, null, null, null);
            if (cursor.getCount() > 0) {

                cursor.moveToFirst();
                // The stored text is read first so it can be mapped back to an order-by value
                // through dtConfig.get_OrderByRouteName.
                String orderBy = cursor.getString(cursor.getColumnIndex("OrderByRoute"));
                // Every name looked up with getColumnIndex must appear in dtConfig.columns, or the
                // lookup fails for that column. The "Y" flags become booleans here, and any other
                // value reads as false.
                config = new dtConfig(
                        cursor.getLong(cursor.getColumnIndex("_id")),
                        cursor.getString(cursor.getColumnIndex("server")),
                        cursor.getString(cursor.getColumnIndex("username")),
                        cursor.getInt(cursor.getColumnIndex("id_route")),
                        cursor.getInt(cursor.getColumnIndex("CodBar")),
                        cursor.getString(cursor.getColumnIndex("Scanning")),
                        cursor.getString(cursor.getColumnIndex("Version")),
                        cursor.getString(cursor.getColumnIndex("insViewVerified")).contentEquals("Y"),
                        cursor.getDouble(cursor.getColumnIndex("Initial_Balance")),
                        cursor.getString(cursor.getColumnIndex("IMEI")),
                        cursor.getString(cursor.getColumnIndex("Password")),
                        cursor.getString(cursor.getColumnIndex("isOpen")).contentEquals("Y"),
                        null,
                        dtConfig.get_OrderByRouteName(orderBy),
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
                        cursor.getString(cursor.getColumnIndex("showAllCustomers")).contentEquals("Y"),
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
                        cursor.getDouble(cursor.getColumnIndex("Limit_withdrawalDaily")));
                // Each date is parsed in its own try block, so one bad or NULL value does not stop
                // the others from loading. The constructor was given null for these three dates,
                // and they are filled in here.
                try {
                    config.set_LastSync(FormatAndParse.TryDateParse(cursor.getString(cursor.getColumnIndex("LastSync"))));
                } catch (Exception e) {
                    Log.e("getConfigLS", "" + e);
                }
                try {
                    config.set_Cash_Date(FormatAndParse.TryDateParse(cursor.getString(cursor.getColumnIndex("Cash_Date"))));
                } catch (Exception e) {
                    Log.e("getConfigCaD", "" + e);
                }
                try {
                    config.setContractDate(FormatAndParse.TryDateParse(cursor.getString(cursor.getColumnIndex("Contract_Date"))));
                } catch (Exception e) {
                    Log.e("getConfigCoD", "" + e);
                }
            }
        } catch (Exception e) {
            // An unreadable Config table is rebuilt from scratch
            Log.e("getConfig", "" + e);
            // Any failure while reading, such as a missing table or column, drops and recreates
            // Config. The caller still gets whatever config was built before the failure.
            this.resetConfig();
        }
        this.closeResources(cursor, database);
        return config;
    }
}
