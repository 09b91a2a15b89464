/*
 * Keeps a collection route's local state in one SQLite file: the Config row, the day's route
 * entries, new and edited customers, saved keys, expenses and incomes, authorization keys,
 * products, messages and cities. onCreate builds the schema, and onUpgrade and the recreate
 * methods drop tables and rebuild them empty before the add methods reload server lists. Most
 * methods fetch the helper's connection and close it before returning, so a nested helper call
 * closes the caller's connection; methods that take a SQLiteDatabase leave it open. Cash figures
 * start from Initial_Balance, add incomes and collections, and subtract sales, expenses and
 * withdrawals.
 */
package com.calnenia.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;
import android.widget.Toast;
import com.calnenia.R;
import com.calnenia.model.ActionLogged;
import com.calnenia.model.QuickMessage;
import com.calnenia.model.dtClientFull;
import com.calnenia.model.dtConfig;
import com.calnenia.model.dtDeviceInfo;
import com.calnenia.model.dtExpenIncoChecked;
import com.calnenia.model.dtExpensesIncomes;
import com.calnenia.model.dtExpensesIncomesList;
import com.calnenia.model.dtProducts;
import com.calnenia.model.dtRouteChecked;
import com.calnenia.model.dtRoute_Audit;
import com.calnenia.model.dtRoute_Daily;
import com.calnenia.model.dtSaved_Keys;
import com.calnenia.model.temporal.ListNotPaid;
import com.calnenia.model.temporal.ListPaid;
import com.calnenia.services.Log;
import com.calnenia.services.ServerLog;
import com.calnenia.tools.AppLog;
import com.calnenia.tools.FormatAndParse;
import com.calnenia.tools.Misc;
import com.calnenia.web.ConnectionChecker;
import com.calnenia.web.Webservices;
import com.crashlytics.android.Crashlytics;
import com.vendamas.model.dtCities;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * Facade for ALL IO operations to the SQLite DB.
 * 
 */
public class DaoOpenHelper extends SQLiteOpenHelper {
	/**
	 * File name given to SQLiteOpenHelper. The platform creates or opens it in the app's database
	 * directory on the first getReadableDatabase or getWritableDatabase call.
	 */
	private static final String DATABASE_NAME = "loana.db";
	/**
	 * Schema version handed to the helper. Raising it makes the platform call onUpgrade on
	 * existing installs, which drops and rebuilds the route tables and so discards every row they
	 * held.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String PACKAGE_NAME = "com.calnenia";
	/**
	 * Application context used for string resources (version, currency sign, close-route
	 * messages), for the toast in updateExpensesIncomesRoute and for the web service in getCash.
	 */
	Context context;
	/**
	 * Route entry built by the latest updateFullClient call from the customer it saved. getClient
	 * hands it out, so it reflects only the last sale or edit made through this helper instance.
	 */
	private dtRoute_Daily Client;
	/**
	 * Outcome text of the last checkCashServer run. It is emptied at the start of each comparison,
	 * then holds the sync mismatch message, the balance mismatch message, or both joined by a
	 * space. It is read through getErrMsg.
	 */
	private String errMsg="";
	/**
	 * Shared formatter for every timestamp this class writes. The yyyy-MM-dd HH:mm:ss layout is
	 * one that SQLite's strftime and datetime functions parse, and the queries below rely on that
	 * when they turn stored dates into seconds or back into text.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Only records the context. The database file is not opened until the first call that asks the
	 * helper for a connection.
	 */
	public DaoOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}


	/**
	 * Runs when DATABASE_VERSION is greater than the version stored in the file. The connection
	 * under upgrade is passed through so the rebuild works on it directly. The rebuild does not
	 * match onCreate exactly: it leaves Products as it is and creates Customer_Images.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			ReCreateRouteTables(db);
	}

	/**
	 * Called once, inside the platform's own transaction, when the file has no schema yet. An
	 * exception from any statement rolls the whole creation back, so the next open tries again.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Statements run in array order, so each unique index follows the table it covers.
		// Sales_Const lets Route_Details hold a given (id_Customer, id_Loan) pair only once: a
		// second insert of customer 12 with loan 40 is refused, and SQLiteDatabase.insert reports
		// that as -1. New_Sales_Const does the same for New_Customers over nine columns.
		String[] scripts = {
				"CREATE TABLE [Config] ( _id integer primary key autoincrement, server VARCHAR(100), username text, [id_route] INT, [CodBar] INT, Scanning CHAR(1) ,Version CHAR(5) ,insViewVerified CHAR(1) ,Initial_Balance Money ,IMEI VARCHAR(50) ,Password VARCHAR(20) ,isOpen CHAR(1) ,LastSync TIMESTAMP DEFAULT current_timestamp ,OrderByRoute VARCHAR(20) ,id_Cash INT ,Cash_Date TIMESTAMP ,id_Partner INT ,[UseGPS] VARCHAR(1) ,[Limit_LoanValue] Money ,[Limit_ExpenseDaily] Money ,Quota_Limit INT," +
						"Contract CHAR(1),Contract_Date TIMESTAMP ,Max_Loan_Days INT ,Min_Interest_Rate FLOAT ,Pay_Freqs_Allowed VARCHAR(60) ,maxFees INT ,updateInfo VARCHAR(1) ,imageModule VARCHAR(1) ,mapModule VARCHAR(1) ,showAllCustomers CHAR(1) ,sellValidation VARCHAR(1) ,sellValidationType VARCHAR(20) ,deviceCountry INT ,validationKey VARCHAR(1) ,phoneRegex VARCHAR(80) ,notifyPayToCustomer VARCHAR(1) ,isOpenValidation VARCHAR(1) ,ValidationCall CHAR(1) ,campaign VARCHAR(50) ,imageExpense CHAR(1) ,callCenter CHAR(1) ,verifyConnectionWifi CHAR(1) ,automaticKeys CHAR(1) ,updateCustomerInfo CHAR(1) " +
						",[Limit_withdrawalDaily] Money " +
						"); "
				,

				"CREATE TABLE [Route_Current]  ([_id] integer primary key autoincrement, [id_Route_Daily] INT, [Date_Opened] timestamp, [Opened] CHAR(1), [Quantity_Loans] INT, [Quantity_Sent] INT, Initial_Balance Money, Closing_Balance Money );"
				,

				"CREATE TABLE [Route_Details] ( [_id] integer primary key autoincrement,  [id] INT, [id_Customer] INT, [id_Loan] INT, [NickName] VARCHAR(100) NOT NULL, FinalValue MONEY, Amount_paid MONEY, TotNumPayments INT, LastDPayment TIMESTAMP NOT NULL DEFAULT (datetime('now','localtime'))," +
						"[Keys_id] VARCHAR(250), [NewKeys_id] VARCHAR(250), [Payment_number] INT, [TAmount_paid] MONEY, [Comments] TEXT, [Dateof_Payment] TIMESTAMP NOT NULL DEFAULT (datetime('now','localtime')), [Checked] CHAR(1), [Synchronized] CHAR(1), NumberPayments INT, CollectPmwithKey CHAR(1), TransactionID VARCHAR(10), id_RoutePrefix VARCHAR(2)," +
						"Phone VARCHAR(20), OrderIndex INT, OrderIndex_New INT, daysOverdue INT, dataGPS VARCHAR(100), keyAuth VARCHAR(10), Dateof_Sale TIMESTAMP, pay_frequency INT, Week_Day_Collect INT, Fee_Value MONEY, visible VARCHAR(1), rating INT, hasPhotos VARCHAR(1), amount MONEY" +
						" , alarm VARCHAR(10)" +
						");"
				,

				"CREATE UNIQUE INDEX Sales_Const ON Route_Details(id_Customer,id_Loan);"
				,

				"CREATE TABLE [New_Customers] ([_id] integer primary key autoincrement," +
						" [id_DRoute] int, [Document_id] VARCHAR(20) , [Document_Tax] VARCHAR(20)," +
						" [Name] VARCHAR(100) , [SurName] VARCHAR(100) , [NickName] VARCHAR(100) , [Reference] VARCHAR(200), [Address] VARCHAR(200)," +
						" [City] VARCHAR(30) , [Neighborhood] VARCHAR(50), [PostalCode] VARCHAR(20), [Telephone] VARCHAR(20), [Celular] VARCHAR(20)," +
						" [Synchronized] CHAR(1), [NewKeys_id] VARCHAR(250), [id_Product] INT, [Amount] MONEY," +
						" [Payment_Number] INT, [Pay_frequency] INT, [Interest_rate] FLOAT NOT NULL, [id_Customer] INT, [id_Loan] INT " +
						", id_RoutePrefix VARCHAR(2), [KeyAuth] VARCHAR(6) , OrderIndex INT, email VARCHAR(50) " +
						", Week_Day_Collect INT, Fee_Value MONEY, Check_Call CHAR(1), Service CHAR(1))" +
						"; "
				,

				"CREATE UNIQUE INDEX New_Sales_Const ON New_Customers(id_Customer,id_Loan,Document_id,Document_Tax,id_Product,Amount,Payment_Number,Pay_frequency,Interest_rate);"
				,

				"CREATE TABLE [New_Sales] ( [_id] integer primary key autoincrement," +
						" [id_Customer] INT, [Amount] MONEY," +
						" [Payment_Number] INT, [Pay_frequency] INT, [Interest_rate] FLOAT)" +
						"; "
				,

				"CREATE TABLE [Saved_Keys] ( [_id] integer primary key autoincrement "
						+ ",[id_Customer] INT "
						+ ",[NickName] VARCHAR(100) "
						+ ",[Phone] VARCHAR(10) "
						+ ",[Keys_id1] VARCHAR(50) "
						+ ",[Keys_id2] VARCHAR(50) "
						+ ",[Keys_id3] VARCHAR(50) "
						+ ")"
						+ "; "
				,
				"CREATE TABLE [Route_Expenses_Incomes] ( [_id] integer primary key autoincrement "
						+ ",id_ExInc int "
						+ ",[Description] VARCHAR(100) "
						+ ",[dtExpense] TIMESTAMP NOT NULL DEFAULT current_timestamp"
						+ ",Amount MONEY "
						+ ",Comments Varchar(200) "
						+ ",TypeOfTran char(1) "
						+ ",[Synchronized] CHAR(1) "
						+ ",keyAuth VARCHAR(10) "
						+ ",HasPic CHAR(1) "
						+ ",SyncPic CHAR(1) "
						+ ",PathPic VARCHAR(100) "
						+ ");"
				,
				"CREATE TABLE [Expenses_Incomes] ( [_id] integer primary key autoincrement "
						+ ",id int "
						+ ",[Description] VARCHAR(100) "
						+ ",[TypeOfTran] char(1) "
						+ ");"
				,
				"CREATE TABLE [KeysAuth] ( [_id] integer primary key autoincrement "
						+ ",[Key] VARCHAR(6) "
						+ ",[Date_Auth] Date "
						+ ",[id_Cash] INT "
						+ ",[id_Customer] INT "
						+ ",[Value_Auth] MONEY "
						+ ",[Sale_Expense] VARCHAR(1) "
						+ "); "
				,
				"CREATE TABLE [Products] ( [_id] integer primary key autoincrement "
						+ ",id_product INT"
						+ ",Reference VARCHAR(50)"
						+ ",Description VARCHAR(20) "
						+ ",Service CHAR(1) "
						+ ",whithout_Interest CHAR(1) "
						+ ");"
				,
				"CREATE TABLE [Messages] ( [_id] integer primary key autoincrement "
						+ ",id int"
						+ ",sender VARCHAR(20)"
						+ ",details VARCHAR(50)"
						+ ",body VARCHAR(1000)"
						+ ",confirmed CHAR(1)"
						+ ");"
				,
				"CREATE TABLE [Upd_Customers] ( [_id] integer primary key autoincrement,"
						+ " [id_DRoute] int, [Document_id] VARCHAR(20) NOT NULL CHECK(LENGTH(Document_id)>0), [Document_Tax] VARCHAR(20),"
						+ " [Name] VARCHAR(100) NOT NULL CHECK(LENGTH(Name)>0), [SurName] VARCHAR(100) NOT NULL CHECK(LENGTH(SurName)>0), [NickName] VARCHAR(100) NOT NULL CHECK(LENGTH(NickName)>0), [Reference] VARCHAR(200), [Address] VARCHAR(200),"
						+ " [City] VARCHAR(30) NOT NULL CHECK(LENGTH(City)>0), [Neighborhood] VARCHAR(50), [PostalCode] VARCHAR(20), [Telephone] VARCHAR(20), [Celular] VARCHAR(20),"
						+ " [Synchronized] CHAR(1), [NewKeys_id] VARCHAR(250), [id_Product] INT, [Amount] MONEY,"
						+ " [Payment_Number] INT, [Pay_frequency] INT, [Interest_rate] FLOAT NOT NULL, [id_Customer] INT, [id_Loan] INT "
						+ ", id_RoutePrefix VARCHAR(2), [KeyAuth] VARCHAR(6) , OrderIndex INT, email VARCHAR(50) "
						+ ", Week_Day_Collect INT, Fee_Value MONEY)"
						+ "; "
				,
				"CREATE TABLE [Action_Log] ( [_id] integer primary key autoincrement, id_actor INT, action INT, amount MONEY, action_date TIMESTAMP, info VARCHAR(200))"
						+ "; "
				,
				"CREATE TABLE IF NOT EXISTS [cities] ([_id] integer primary key autoincrement, "
						+ " code INT, Description VARCHAR(100))"
						+ "; "

		};
		// Executes the list on the connection the platform passed in; nothing here opens or closes
		// a connection.
		BulkexSQL(db, scripts);
	}

	/**
	 * Runs the statements one at a time, in order. It stops at the first statement that throws and
	 * lets the exception reach the caller. Statements already run stay applied unless the caller's
	 * transaction rolls back, so a failing CREATE after its DROP leaves that table missing.
	 */
	private void BulkexSQL(SQLiteDatabase db, String[] scripts){
		for (String sentence : scripts) {
			// SQLiteDatabase.execSQL runs a single statement. That is why each DROP, CREATE and
			// index is its own array element rather than part of one script.
			db.execSQL(sentence);
		}
	}

	/**
	 * Runs one statement on the helper's connection and returns true when it completed. Any
	 * exception is logged locally and sent through ServerLog, and makes the result false. The
	 * connection is closed either way.
	 */
	public boolean execSQL(String sentence){
		SQLiteDatabase db = null;
		boolean execResult = true;
		try {

            db = getWritableDatabase();
			db.execSQL(sentence);

		} catch (Exception e) {
			Log.e("execSQL", "" + e);
			ServerLog.logErrorDevice(e,"DaoOpenHelper");
			execResult = false;
		}
		closeResources(null, db);
		return execResult;
	}

	/**
	 * Form for callers outside an upgrade: null makes the method open the helper's own connection
	 * and close it afterwards.
	 */
	public void ReCreateRouteTables() {
		ReCreateRouteTables(null);
	}

	/**
	 * upgrading is the database onUpgrade is given, used and left open (the helper cannot reopen
	 * itself during an upgrade); null opens the helper's own and closes it afterwards.
	 */
	public void ReCreateRouteTables(SQLiteDatabase upgrading) {
		SQLiteDatabase db = upgrading;
		try {
			if (db == null)
				db = getWritableDatabase();

			// Every table is dropped first, each index before its table, and then rebuilt without
			// rows. The Route_Details and New_Customers indexes are created again right after
			// their tables. IF EXISTS lets the drops succeed on a file where some tables were
			// never created, such as Customer_Images on a file built by onCreate.
			String[] scripts = {"DROP TABLE IF EXISTS [Config]; ",
					"DROP INDEX IF EXISTS New_Sales_Const; ",
					"DROP INDEX IF EXISTS Sales_Const; ",
					"DROP TABLE IF EXISTS [Route_Details]; ",
					"DROP TABLE IF EXISTS [Route_Current]; ",
					"DROP TABLE IF EXISTS  [New_Customers]; ",
					"DROP TABLE IF EXISTS  [New_Sales]; ",
					"DROP TABLE IF EXISTS  [Saved_Keys]; ",
					"DROP TABLE IF EXISTS  [Expenses_Incomes]; ",
					"DROP TABLE IF EXISTS  [Route_Expenses_Incomes]; ",
					"DROP TABLE IF EXISTS  [KeysAuth]; ",
					"DROP TABLE IF EXISTS  [Messages]; ",
					"DROP TABLE IF EXISTS  [Upd_Customers]; ",
					"DROP TABLE IF EXISTS  [Action_Log]; ",
					"DROP TABLE IF EXISTS  [Customer_Images]; ",
					"DROP TABLE IF EXISTS  [cities]; ",
					"CREATE TABLE [Config] ( _id integer primary key autoincrement, server VARCHAR(100), username text, [id_route] INT, [CodBar] INT, Scanning CHAR(1) ,Version CHAR(5) ,insViewVerified CHAR(1) ,Initial_Balance Money ,IMEI VARCHAR(50) ,Password VARCHAR(20) ,isOpen CHAR(1) ,LastSync TIMESTAMP DEFAULT current_timestamp ,OrderByRoute VARCHAR(20) ,id_Cash INT ,Cash_Date TIMESTAMP ,id_Partner INT ,[UseGPS] VARCHAR(1) ,[Limit_LoanValue] Money ,[Limit_ExpenseDaily] Money ,Quota_Limit INT," +
							"Contract CHAR(1),Contract_Date TIMESTAMP ,Max_Loan_Days INT ,Min_Interest_Rate FLOAT ,Pay_Freqs_Allowed VARCHAR(60) ,maxFees INT ,updateInfo VARCHAR(1) ,imageModule VARCHAR(1) ,mapModule VARCHAR(1) ,showAllCustomers CHAR(1) ,sellValidation VARCHAR(1) ,sellValidationType VARCHAR(20) ,deviceCountry INT ,validationKey VARCHAR(1) ,phoneRegex VARCHAR(80) ,notifyPayToCustomer VARCHAR(1) ,isOpenValidation VARCHAR(1) ,ValidationCall CHAR(1) ,campaign VARCHAR(50) ,imageExpense CHAR(1) ,callCenter CHAR(1) ,verifyConnectionWifi CHAR(1) ,automaticKeys CHAR(1) ,updateCustomerInfo CHAR(1) " +
							",[Limit_withdrawalDaily] Money " +
							"); "
					,
					"CREATE TABLE [Route_Current]  ([_id] integer primary key autoincrement, [id_Route_Daily] INT, [Date_Opened] timestamp, [Opened] CHAR(1), [Quantity_Loans] INT, [Quantity_Sent] INT, Initial_Balance Money, Closing_Balance Money );"
					,

					"CREATE TABLE [Route_Details] ( [_id] integer primary key autoincrement,  [id] INT, [id_Customer] INT, [id_Loan] INT, [NickName] VARCHAR(100) NOT NULL, FinalValue MONEY, Amount_paid MONEY, TotNumPayments INT, LastDPayment TIMESTAMP NOT NULL DEFAULT (datetime('now','localtime'))," +
							"[Keys_id] VARCHAR(250), [NewKeys_id] VARCHAR(250), [Payment_number] INT, [TAmount_paid] MONEY, [Comments] TEXT, [Dateof_Payment] TIMESTAMP NOT NULL DEFAULT (datetime('now','localtime')), [Checked] CHAR(1), [Synchronized] CHAR(1), NumberPayments INT, CollectPmwithKey CHAR(1), TransactionID VARCHAR(10), id_RoutePrefix VARCHAR(2)," +
							"Phone VARCHAR(20), OrderIndex INT, OrderIndex_New INT, daysOverdue INT, dataGPS VARCHAR(100), keyAuth VARCHAR(10), Dateof_Sale TIMESTAMP, pay_frequency INT, Week_Day_Collect INT, Fee_Value MONEY, visible VARCHAR(1), rating INT, hasPhotos VARCHAR(1), amount MONEY" +
							" , alarm VARCHAR(10)" +
							");"
					,

					"CREATE UNIQUE INDEX Sales_Const ON Route_Details(id_Customer,id_Loan);"
					,

					"CREATE TABLE [New_Customers] ([_id] integer primary key autoincrement," +
							" [id_DRoute] int, [Document_id] VARCHAR(20) , [Document_Tax] VARCHAR(20)," +
							" [Name] VARCHAR(100) , [SurName] VARCHAR(100) , [NickName] VARCHAR(100) , [Reference] VARCHAR(200), [Address] VARCHAR(200)," +
							" [City] VARCHAR(30) , [Neighborhood] VARCHAR(50), [PostalCode] VARCHAR(20), [Telephone] VARCHAR(20), [Celular] VARCHAR(20)," +
							" [Synchronized] CHAR(1), [NewKeys_id] VARCHAR(250), [id_Product] INT, [Amount] MONEY," +
							" [Payment_Number] INT, [Pay_frequency] INT, [Interest_rate] FLOAT NOT NULL, [id_Customer] INT, [id_Loan] INT " +
							", id_RoutePrefix VARCHAR(2), [KeyAuth] VARCHAR(6) , OrderIndex INT, email VARCHAR(50) " +
							", Week_Day_Collect INT, Fee_Value MONEY, Check_Call CHAR(1), Service CHAR(1))" +
							"; "
					,

					"CREATE UNIQUE INDEX New_Sales_Const ON New_Customers(id_Customer,id_Loan,Document_id,Document_Tax,id_Product,Amount,Payment_Number,Pay_frequency,Interest_rate);"
					,

					"CREATE TABLE [New_Sales] ( [_id] integer primary key autoincrement," +
							" [id_Customer] INT, [Amount] MONEY," +
							" [Payment_Number] INT, [Pay_frequency] INT, [Interest_rate] FLOAT)" +
							"; "
					,

					"CREATE TABLE [Saved_Keys] ( [_id] integer primary key autoincrement "
							+ ",[id_Customer] INT "
							+ ",[NickName] VARCHAR(100) "
							+ ",[Phone] VARCHAR(10) "
							+ ",[Keys_id1] VARCHAR(50) "
							+ ",[Keys_id2] VARCHAR(50) "
							+ ",[Keys_id3] VARCHAR(50) "
							+ ")"
							+ "; "
					,
					"CREATE TABLE [Route_Expenses_Incomes] ( [_id] integer primary key autoincrement "
							+ ",id_ExInc int "
							+ ",[Description] VARCHAR(100) "
							+ ",[dtExpense] TIMESTAMP NOT NULL DEFAULT current_timestamp"
							+ ",Amount MONEY "
							+ ",Comments Varchar(200) "
							+ ",TypeOfTran char(1) "
							+ ",[Synchronized] CHAR(1) "
							+ ",keyAuth VARCHAR(10) "
							+ ",HasPic CHAR(1) "
							+ ",SyncPic CHAR(1) "
							+ ",PathPic VARCHAR(100) "
							+ ");"
					,
					"CREATE TABLE [Expenses_Incomes] ( [_id] integer primary key autoincrement "
							+ ",id int "
							+ ",[Description] VARCHAR(100) "
							+ ",[TypeOfTran] char(1) "
							+ ");"
					,
					"CREATE TABLE [KeysAuth] ( [_id] integer primary key autoincrement "
							+ ",[Key] VARCHAR(6) "
							+ ",[Date_Auth] Date "
							+ ",[id_Cash] INT "
							+ ",[id_Customer] INT "
							+ ",[Value_Auth] MONEY "
							+ ",[Sale_Expense] VARCHAR(1) "
							+ "); "
					,
					"CREATE TABLE [Messages] ( [_id] integer primary key autoincrement "
							+ ",id int"
							+ ",sender VARCHAR(20)"
							+ ",details VARCHAR(50)"
							+ ",body VARCHAR(1000)"
							+ ",confirmed CHAR(1)"
							+ ");"
					,
					"CREATE TABLE [Upd_Customers] ( [_id] integer primary key autoincrement,"
							+ " [id_DRoute] int, [Document_id] VARCHAR(20) NOT NULL CHECK(LENGTH(Document_id)>0), [Document_Tax] VARCHAR(20),"
							+ " [Name] VARCHAR(100) NOT NULL CHECK(LENGTH(Name)>0), [SurName] VARCHAR(100) NOT NULL CHECK(LENGTH(SurName)>0), [NickName] VARCHAR(100) NOT NULL CHECK(LENGTH(NickName)>0), [Reference] VARCHAR(200), [Address] VARCHAR(200),"
							+ " [City] VARCHAR(30) NOT NULL CHECK(LENGTH(City)>0), [Neighborhood] VARCHAR(50), [PostalCode] VARCHAR(20), [Telephone] VARCHAR(20), [Celular] VARCHAR(20),"
							+ " [Synchronized] CHAR(1), [NewKeys_id] VARCHAR(250), [id_Product] INT, [Amount] MONEY,"
							+ " [Payment_Number] INT, [Pay_frequency] INT, [Interest_rate] FLOAT NOT NULL, [id_Customer] INT, [id_Loan] INT "
							+ ", id_RoutePrefix VARCHAR(2), [KeyAuth] VARCHAR(6) , OrderIndex INT, email VARCHAR(50) "
							+ ", Week_Day_Collect INT, Fee_Value MONEY)"
							+ "; "
					,
					"CREATE TABLE [Action_Log] ( [_id] integer primary key autoincrement, id_actor INT, action INT, amount MONEY, action_date TIMESTAMP, info VARCHAR(200))"
					+ "; "
					,
					"CREATE TABLE IF NOT EXISTS [Customer_Images] ([_id] integer primary key autoincrement, "
							+ " [id_Customer] INT, [imageLocalRoute] VARCHAR(100), "
							+ " [imageServerRoute] VARCHAR(150), "
							+ " [transactionId] VARCHAR(10), "
							+ " [syncStorage] INT, "
							+ " [sync] INT "
							+ ")" + ";"
					,
					"CREATE TABLE IF NOT EXISTS [cities] ([_id] integer primary key autoincrement, "
							+ " code INT, Description VARCHAR(100))"
					+ "; "
			};
			// A failing statement is logged, not rethrown. The statements after it are skipped,
			// and when this runs from onUpgrade the upgrade still completes with whatever tables
			// were built so far.
			BulkexSQL(db,scripts);

		} catch (Exception e) {
			ServerLog.logErrorDevice(e,"DaoOpenHelper");
			Log.e("ReCreateRouteTables", "" + e);
		}
		// Closes only a connection this method opened itself; the upgrade connection belongs to
		// the platform.
		if (upgrading == null)
			closeResources(null, db);
	}

    /**
     * Empties Saved_Keys by dropping and recreating it, so every stored key slot and phone is
     * lost. addCustomersSavedKeys calls this before loading a fresh list.
     */
    public void recreateSaved_Keys() {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();

	        String[] scripts = {"DROP TABLE IF EXISTS  [Saved_Keys]; ",
                    "CREATE TABLE [Saved_Keys] ( [_id] integer primary key autoincrement "
                            + ",[id_Customer] INT "
                            + ",[NickName] VARCHAR(100) "
                            + ",[Phone] VARCHAR(10) "
                            + ",[Keys_id1] VARCHAR(50) "
                            + ",[Keys_id2] VARCHAR(50) "
                            + ",[Keys_id3] VARCHAR(50) "
                            + ")"
                            + "; " };
	        BulkexSQL(db,scripts);

        } catch (Exception e) {
	        ServerLog.logErrorDevice(e,"DaoOpenHelper");
            Log.e("recreateSaved_Keys", "" + e);
        }
        closeResources(null, db);
    }

    /**
     * Empties the day's expenses, incomes and withdrawals table by dropping and recreating it. The
     * synchronization and picture flags go with the rows.
     */
    public void ReCreateRoute_Expenses_Incomes() {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();

	        String[] scripts = {"DROP TABLE IF EXISTS  [Route_Expenses_Incomes]; ",
                    "CREATE TABLE [Route_Expenses_Incomes] ( [_id] integer primary key autoincrement "
                            + ",id_ExInc int "
                            + ",[Description] VARCHAR(100) "
                            + ",[dtExpense] TIMESTAMP NOT NULL DEFAULT current_timestamp"
                            + ",Amount MONEY "
                            + ",Comments Varchar(200) "
                            + ",TypeOfTran char(1) "
                            + ",[Synchronized] CHAR(1) "
                            + ",keyAuth VARCHAR(10) "
                            + ",HasPic CHAR(1) "
                            + ",SyncPic CHAR(1) "
                            + ",PathPic VARCHAR(100) "
                            + ");" };
	        BulkexSQL(db,scripts);

        } catch (Exception e) {
	        ServerLog.logErrorDevice(e,"DaoOpenHelper");
            Log.e("ReCreateRoute_Expenses", "" + e);
        }
        closeResources(null, db);
    }

    /**
     * Drops and recreates Customer_Images. onCreate does not build this table, so on a new file it
     * exists only after this method or ReCreateRouteTables has run.
     */
    public void recreateCustomerImages() {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();

	        String[] scripts = {"DROP TABLE IF EXISTS  [Customer_Images]; ",
                    "CREATE TABLE IF NOT EXISTS [Customer_Images] ([_id] integer primary key autoincrement, "
                            + " [id_Customer] INT, [imageLocalRoute] VARCHAR(100), "
                            + " [imageServerRoute] VARCHAR(150), "
                            + " [transactionId] VARCHAR(10), "
                            + " [syncStorage] INT, "
                            + " [sync] INT "
                            + ")" + ";"
            };

	        BulkexSQL(db,scripts);

        } catch (Exception e) {
	        ServerLog.logErrorDevice(e,"DaoOpenHelper");
            Log.e("recreateCustomerImages", "" + e);
        }
        closeResources(null, db);
    }

    /**
     * Empties Route_Details, the day's route entries. It drops the index and the table, then
     * creates the table again with the same columns onCreate uses.
     */
    public void recreateRoute_Details() {
        SQLiteDatabase database = null;
        try {
            database = this.getWritableDatabase();
            String[] queries = {
                    "DROP INDEX IF EXISTS Sales_Const; ",
                    "DROP TABLE IF EXISTS  [Route_Details]; ",
                    "CREATE TABLE [Route_Details] ( [_id] integer primary key autoincrement,  [id] INT, [id_Customer] INT, [id_Loan] INT, [NickName] VARCHAR(100) NOT NULL, FinalValue MONEY, Amount_paid MONEY, TotNumPayments INT, LastDPayment TIMESTAMP NOT NULL DEFAULT (datetime('now','localtime')),[Keys_id] VARCHAR(250), [NewKeys_id] VARCHAR(250), [Payment_number] INT, [TAmount_paid] MONEY, [Comments] TEXT, [Dateof_Payment] TIMESTAMP NOT NULL DEFAULT (datetime('now','localtime')), [Checked] CHAR(1), [Synchronized] CHAR(1), NumberPayments INT, CollectPmwithKey CHAR(1), TransactionID VARCHAR(10), id_RoutePrefix VARCHAR(2),Phone VARCHAR(20), OrderIndex INT, OrderIndex_New INT, daysOverdue INT, dataGPS VARCHAR(100), keyAuth VARCHAR(10), Dateof_Sale TIMESTAMP, pay_frequency INT, Week_Day_Collect INT, Fee_Value MONEY, visible VARCHAR(1), rating INT, hasPhotos VARCHAR(1), amount MONEY , alarm VARCHAR(10));",
            };
            this.BulkexSQL(database, queries);
        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.e("recreateRoute_Details", "" + e);
        }
        this.closeResources(null, database);
    }

    /**
     * Drops and recreates Config with no row. getConfig then finds no row and returns the dtConfig
     * built by its no-arg constructor.
     */
    public void resetConfig() {
        SQLiteDatabase database = null;

        try {
            database = this.getWritableDatabase();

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
        this.closeResources(null, database);
    }

    /**
     * Inserts the Config row and returns its new _id. The result is -1 when SQLite refuses the
     * insert and 0 when building the values throws. Scanning always starts as N, and Version comes
     * from the app's string resources, not from config. sellValidation and sellValidationType are
     * not written here; they stay NULL until UpdateConfig sets them.
     */
    public long AddConfig(dtConfig config) {

        SQLiteDatabase database = null;
        long id = 0;
        try {
            database = this.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("server", config.getServerDB());
            values.put("username", config.getUser());
            values.put("id_route", config.getRoute());
            values.put("CodBar", config.getCodBar());
            values.put("Scanning", "N");
            values.put("Version", this.context.getResources().getString(R.string.Version));
            values.put("IMEI", config.get_IMEI());
            values.put("Password", config.get_Password());
            values.put("insViewVerified", config.get_insViewVerified());
            values.put("Initial_Balance", config.get_Initial_Balance());
            values.put("isOpen", config.get_isOpen());
            // format throws on a null date, so LastSync and the OrderByRoute value read on the
            // next line must be set. A throw is caught below, and the method then returns 0
            // without inserting.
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

            // Contract_Date and Cash_Date are optional. When null they are left out, so the
            // inserted row holds NULL for them.
            if (config.getContractDate() != null) {
                values.put("Contract_Date", this.dateFormat.format(config.getContractDate()));
            }
            if (config.get_Cash_Date() != null) values.put("Cash_Date", this.dateFormat.format(config.get_Cash_Date()));
            id = database.insert("Config", "", values);
        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.e("AddConfig", "" + e);
        }
        this.closeResources(null, database);
        return id;
    }

    /**
     * Rewrites every Config column from config on the row whose _id equals config.getID(). It
     * returns the number of rows changed: 1 normally, and 0 when no row has that id or when
     * anything throws.
     */
    public int UpdateConfig(dtConfig config) {
        int count = 0;
        SQLiteDatabase database = null;
        try {
            database = this.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("server", config.getServerDB());
            values.put("username", config.getUser());
            values.put("id_route", config.getRoute());
            values.put("CodBar", config.getCodBar());
            values.put("Version", config.get_Version());
            values.put("IMEI", config.get_IMEI());
            values.put("Password", config.get_Password());
            // Scanning is forced back to N on every update. Any Y stored by set_Scanning is
            // therefore cleared the next time a full config is saved, including by getLocalConfig.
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

            // A null Contract_Date or Cash_Date is left out of the update, so the value already
            // stored stays.
            if (config.getContractDate() != null) {
                values.put("Contract_Date", this.dateFormat.format(config.getContractDate()));
            }
            if (config.get_Cash_Date() != null) values.put("Cash_Date", this.dateFormat.format(config.get_Cash_Date()));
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

    /**
     * Returns the stored config, rebuilding it first when it is unusable. An _id of 0 or an empty
     * password triggers Misc.resetDB and a fresh set of values from Misc.resetValuesConfig. The
     * result is then written back with UpdateConfig; on the reset path this happens twice, and on
     * every path it sets Scanning back to N.
     */
    public dtConfig getLocalConfig() {
        Log.i("DAO", "Reading config...");

        dtConfig config = getConfig();

        if (config == null || config.getID() == 0 || config.get_Password().length() == 0) {
            Log.i("DAO", "Config is null");
            Misc.resetDB(Misc.isDebugMode(), this.context);
            config = Misc.resetValuesConfig(Misc.isDebugMode(), this.context);
            UpdateConfig(config);
        }

        UpdateConfig(config);
        return config;
    }

    /**
     * Reads the first Config row into a dtConfig, opening and then closing the helper's
     * connection. With no row it returns the object from dtConfig's no-arg constructor. Any method
     * that calls this after opening its own connection finds that connection closed afterwards.
     */
    public dtConfig getConfig() {
        dtConfig config = new dtConfig();
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = this.getReadableDatabase();
            // The distinct query with an empty selection reads every row, and only the first is
            // used.
            cursor = database.query(true, "Config", dtConfig.columns, "", null, null, null, null, null);
            if (cursor.getCount() > 0) {

                cursor.moveToFirst();
                String orderBy = cursor.getString(cursor.getColumnIndex("OrderByRoute"));
                // Flag columns stored as text become booleans by an exact match with Y: Y gives
                // true, while y or N gives false. A NULL in insViewVerified, isOpen or
                // showAllCustomers makes contentEquals throw; that reaches the outer catch and
                // rebuilds the table. The three dates are passed as null here and filled in below.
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
                // Each date gets its own try, so an unparseable value leaves only that field unset
                // and the rest of the config is still returned.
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
            this.resetConfig();
        }
        // resetConfig in the catch has already closed the helper's connection by then;
        // closeResources checks isOpen, so closing it again is skipped.
        this.closeResources(cursor, database);
        return config;
    }

    //region Config

    // Returns null when the table has no row, and an empty config on error.
    public dtConfig getConfig(final SQLiteDatabase database) {

        Cursor cursor = null;

        dtConfig c = null;

        try {
            // Works on the caller's connection and closes only its cursor. It can therefore be
            // used where the caller keeps the database open, for example inside a transaction.
            cursor = database.query(true, "Config", dtConfig.columns,
                    "", null, null, null, null, null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                // The first twelve values are read by position. They depend on dtConfig.columns
                // holding, in its first twelve places, the same columns the no-argument getConfig
                // reads by name for these arguments; the rest are looked up by name.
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



                // As in the other variant, each date is parsed in its own try, and failures are
                // also reported through ServerLog.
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
            // An error here returns a fresh dtConfig and leaves the table alone, whereas the
            // no-argument getConfig rebuilds the table.
            c = new dtConfig();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return c;
    }

    /**
     * Reads the whole config to test one flag. The result is true only when Scanning holds exactly
     * Y.
     */
    public boolean ifScanning() {
        return getConfig().get_Scanning().equals("Y");
    }

    /**
     * Updates only the Scanning column, so no other setting is rewritten. getConfig runs before
     * the connection is fetched because getConfig closes the helper's connection on its way out.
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
            // The row is matched by the config's _id. When Config has no row, nothing can match
            // and nothing is stored.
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
     * Copies the server's device record into the stored config and saves it with UpdateConfig.
     * Numeric fields arrive as text and go through FormatAndParse's TryIntParse and
     * TryDoubleParse. The overdue-payments key count becomes QuotaLimit and the maximum loan days
     * become MaxLoanDays.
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

                // UpdateConfig writes every column. Fields not taken from deviceInfo are saved
                // with the values getConfig just read, and Scanning becomes N.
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
     * Narrower form of set_DeviceInfo. Only the IMEI, password, server, GPS use and the two limits
     * change; the route, partner, quota and loan-days settings keep their stored values.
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
     * Writes only insViewVerified on the Config row and leaves the other settings untouched.
     */
    public void set_insViewVerified(boolean bln) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            dtConfig c = getConfig();
            c.set_insViewVerified(bln);

            ContentValues cv = new ContentValues();
            cv.put("insViewVerified", c.get_insViewVerified());

            // getConfig closed the helper's connection, including the one fetched at the top of
            // this method. Asking again reopens it, so the update has a live handle, and that
            // reopened handle is the one closed at the end.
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
     * Writes only showAllCustomers. As in set_insViewVerified, the connection is fetched again
     * after getConfig has closed it. getResume passes this flag to countClients to choose between
     * counting all rows and only visible ones.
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
     * Runs one statement on the helper's connection, closes it and returns true when the statement
     * completed. Only android.database.SQLException, which includes SQLiteException, is caught; it
     * is reported locally, to ServerLog and to the crash reporter. Any other exception propagates
     * and skips the close.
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
     * Same as updateSQL but on the caller's connection, which it neither opens nor closes, so the
     * statement becomes part of whatever transaction the caller has begun. A failure returns false
     * and leaves any rollback to the caller.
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
        // Counts route entries still pending: not checked or not synchronized. SQL comparisons
        // with NULL are never true, so a row with NULL in both flags is not counted. A row with
        // Checked Y and Synchronized N counts here and also in countCheckedClients.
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

    /**
     * Counts entries that are checked or synchronized. The conditions overlap with those of
     * PendingClients, so the two counts can add up to more than the number of rows.
     */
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
     * Counts route entries: all rows when blnAll is true, otherwise those whose visible is not N,
     * with NULL counted as visible. Lowercase y also counts as visible, since the comparison is
     * case-sensitive.
     */
    public int countClients(boolean blnAll) {
        int intRet = 0;
        SQLiteDatabase database = null;
        Cursor cursor = null;

        // The connection and the query sit outside the try, so an error while opening or querying
        // propagates to the caller instead of returning 0.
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
     * Counts entries with a non-zero id, the rows deleteExistingNewSales leaves in place. A NULL
     * id is counted by neither.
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

    public int countLoans(long idCustomer) {

        int retInt = 0;
        // Customer ids of 1 or less return 0 without touching the database; countLoans(1) is 0
        // even if such rows exist.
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
        // Loads the route list in one transaction on one connection. The helpers called in the
        // loop take that same connection, so their writes commit or roll back together with the
        // inserts.
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        long id;
        // A row that throws (a null date, for example) rolls the whole list back; the transaction
        // still ends and the database closes, so no lock is left held.
        try {
            for (dtRoute_Daily a : listRoute) {
                // SQLiteDatabase.insert returns -1 instead of throwing when SQLite refuses the
                // row, for example a second entry for the same customer and loan under
                // Sales_Const. Such a row is skipped and the loop carries on.
                id = database.insert("Route_Details", "", mapRouteToContentValue(a));
                if (id > -1) {
                    // The new _id is written back into the caller's object, so after the call each
                    // accepted item knows its row.
                    a.set_id0(id);// Update the id
                    // Stamps Dateof_Payment with the local current time on the transaction's
                    // connection.
                    updateDateof_Payment2(database, id);
                    // Saves the entry's NewKeys_id into Saved_Keys on the same connection.
                    // mapRouteToContentValue does not store NewKeys_id in Route_Details, so this
                    // is the only place the keys are kept.
                    insKeysRoute(database, a);
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            closeResources(null, database);
        }
    }

    /**
     * Splits the entry's NewKeys_id on commas and stores each key for the customer; customers with
     * id 0 or less are ignored. For A1,B2 it makes two calls, a lone key goes through as is, and
     * an empty string makes none. A comma at index 0, as in ,A1, is not split, so that text is
     * stored as one key. NewKeys_id must not be null, since its length is read.
     */
    public void insKeysRoute(SQLiteDatabase database, dtRoute_Daily route) {
        if (route.get_id_Customer() > 0) {
            String keys = route.get_NewKeys_id();
            if (keys.length() > 0) {
                Log.i("DOH", "key = " + keys);

            }

            if ( keys.length() > 0 && keys.indexOf(",") > 0 ){
                String[] keysArr = keys.split(",");
                for (String key : keysArr) {
                    insSavedKeysRoute(route.get_id_Customer(),
                            route.get_NickName(),
                            route.get_Phone(),
                            key,
                            database);
                }
            } else{
                if (keys.compareTo("") != 0) {
                    insSavedKeysRoute(route.get_id_Customer(),
                            route.get_NickName(),
                            route.get_Phone(),
                            keys,
                            database);
                }

            }
        }
    }

    /**
     * Transaction-friendly form of insSavedKeys. It runs on the caller's connection, binds the
     * key, phone and nickname as arguments, and never closes the connection. Exceptions are caught
     * and logged, so one bad key does not abort the caller's transaction.
     */
    public void insSavedKeysRoute(long id_Customer, String nickname, String phone, String key,
                                  SQLiteDatabase database) {

        // ifNull turns empty slots into empty strings, so the length checks below can tell a free
        // slot from a used one without null checks. The customer id is a long and is concatenated
        // into the statement.
        String query = "SELECT ifNull(Keys_id1, '') Keys_id1, ifNull(Keys_id2, '') Keys_id2, " +
                "ifNull(Keys_id3, '') Keys_id3 FROM Saved_Keys WHERE [id_Customer] = " +
                id_Customer + "; ";

        try {
            Cursor cursor = database.rawQuery(query, new String[] {});

            query = "";
            ArrayList<Object> args = new ArrayList<>();
            // When the customer has no Saved_Keys row yet, the else branch inserts one; otherwise
            // the existing row is updated.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                if (key.trim().length() > 0) {
                    String keys_id1 = cursor.getString(cursor.getColumnIndex("Keys_id1"));
                    String keys_id2 = cursor.getString(cursor.getColumnIndex("Keys_id2"));
                    String keys_id3 = cursor.getString(cursor.getColumnIndex("Keys_id3"));

                    // The slots are joined with commas and the key is looked for with contains,
                    // which also matches substrings. With slots A123, B9 and empty, the key 12
                    // counts as already stored, and only the phone is updated.
                    String keysFull = "," + keys_id1 + "," + keys_id2 + "," + keys_id3;

                    if (!keysFull.contains(key)) {
                        // Holds at most three keys per customer. With all three slots full, the
                        // keys shift down one slot, the oldest in Keys_id1 is dropped and the new
                        // key goes into Keys_id3. Otherwise the new key fills the first empty
                        // slot, from Keys_id1 up to Keys_id3.
                        if (keys_id3.length() > 0)
                            query = "UPDATE Saved_Keys SET Keys_id1=Keys_id2 " +
                                    ",Keys_id2=Keys_id3 " +
                                    ",Keys_id3=? ";
                        else if (keys_id2.length() > 0)
                            query = "UPDATE Saved_Keys SET Keys_id3=? ";
                        else
                            query = "UPDATE Saved_Keys SET Keys_id" + (keys_id1.length() > 0 ? "2" : "1") + "=? ";
                        args.add(key);

                        // The phone is written only when one was given, so an empty phone never
                        // clears a stored one.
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
                // Quotes are removed from the nickname before it is bound, which keeps stored
                // nicknames the same as those written by insSavedKeys, where they are stripped
                // too.
                nickname = nickname.replace("'", "");

                // A new customer row starts with the key in Keys_id1 and the other two slots NULL.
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

            // query stays empty when the key is already stored and no phone was given; nothing is
            // executed then.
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
        // Turns a server route entry into Route_Details values for addRoute_Daily. LastDPayment
        // and Dateof_Sale are formatted without null checks, so either date being null throws.
        // Payment_number, TAmount_paid, Comments, NewKeys_id, CollectPmwithKey, TransactionID and
        // alarm are not set and get column defaults or NULL. Dateof_Payment comes from its column
        // default and then from updateDateof_Payment2.
        ContentValues cv = new ContentValues();

        cv.put("id", rv.get_id());
        cv.put("id_Customer", rv.get_id_Customer());
        cv.put("id_Loan", rv.get_id_Loan());
        cv.put("NickName", rv.get_NickName());
        cv.put("FinalValue", rv.get_FinalValue());
        cv.put("Amount_paid", rv.get_Amount_paid());

        cv.put("TotNumPayments", rv.get_TotNumPayments());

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
     * Stamps one entry's Dateof_Payment with the local current time through updateSQL, which opens
     * the helper's connection and closes it. A caller that fetched that connection before this
     * call finds it closed afterwards.
     */
    private boolean updateDateof_Payment(long _id_Route) {
        return updateSQL("UPDATE Route_Details " +
                "SET Dateof_Payment=DATETIME('now','localtime') " +
                " WHERE _id = " + _id_Route);
    }

    /**
     * Same stamp on the caller's connection, so it joins the caller's transaction and leaves the
     * connection open.
     */
    private boolean updateDateofPaymentTransaction(long _id_Route, SQLiteDatabase database) {

        return updateSQLTransaction(
                "UPDATE Route_Details " +
                        "SET Dateof_Payment=DATETIME('now','localtime') " +
                        " WHERE _id = " + _id_Route,
                database);
    }

    // endregion

    /**
     * insert record in Route table
     *
     * @param db data base object
     * @param dr   item to insert
     * @return row ID
     */
    public long NewRoute_Daily(SQLiteDatabase db, dtRoute_Daily dr) {
        // Returns the new Route_Details _id, or -1 when SQLite refuses the row or something
        // throws.
        long id = -1;

        try {

            // The db argument is replaced here by the helper's connection. In updateFullClient
            // both are the same cached instance, because nothing closes it in between.
            db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", dr.get_id());
            values.put("id_Customer", dr.get_id_Customer());
            values.put("id_Loan", dr.get_id_Loan());
            values.put("NickName", dr.get_NickName());
            values.put("FinalValue", dr.get_FinalValue());
            values.put("Amount_paid", dr.get_Amount_paid());
            values.put("TotNumPayments", dr.get_TotNumPayments());

            // Unlike mapRouteToContentValue, this insert carries Payment_number, TAmount_paid,
            // Comments, NewKeys_id, CollectPmwithKey and TransactionID. It leaves visible,
            // dataGPS, keyAuth, Phone and Dateof_Sale NULL.
            values.put("LastDPayment", dateFormat.format(dr.get_LastDPayment()));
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

            id = db.insert("Route_Details", "", values);
            // insKeys reaches insSavedKeys, which opens and closes the helper's connection, so db
            // is closed after this line.
            insKeys(dr);
            // Fetching the connection again gives the closeResources call below a live handle to
            // close.
            db = this.getWritableDatabase();
        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.e("NewRoute_Daily", e + "");
        }

        closeResources(null, db);
        return id;
    }

    /**
     * Stamps the local current time on the given connection without catching, so a failure
     * propagates and, in addRoute_Daily, rolls the batch back. The return value is always true.
     */
    private boolean updateDateof_Payment2(SQLiteDatabase db, long idRoute) {
        String SQL = "UPDATE Route_Details SET Dateof_Payment=DATETIME('now','localtime') "
                + " WHERE _id = " + idRoute;
        db.execSQL(SQL);
        return true;
    }

    /**
     * Stamps every entry of one customer and loan; under Sales_Const that is at most one row. It
     * runs through updateSQL, so it closes the helper's connection.
     */
    private boolean updateDateof_PaymentByIds(long idCustomer, long idLoan) {
        String SQL = "UPDATE Route_Details SET Dateof_Payment=DATETIME('now','localtime') "
                + " WHERE id_Customer = " + idCustomer + " AND id_Loan = " + idLoan;
        return updateSQL(SQL);
    }

    /**
     * Stores one key for a customer in the three-slot Saved_Keys row, creating the row when the
     * customer has none, and updates the phone when one is given. Values are spliced into the SQL
     * text after the escaping below and run through updateSQL. An empty key still inserts a row
     * for a new customer, with empty text in Keys_id1.
     */
    public void insSavedKeys(long idCust, String nickname, String phone, String keys) {
        String sql = "";
        SQLiteDatabase db = this.getWritableDatabase();

        String Keys_id1 = "";
        String Keys_id2 = "";
        String Keys_id3 = "";

        Cursor c = null;
        String sqlExist = "SELECT ifNull(Keys_id1, '') Keys_id1, ifNull(Keys_id2, '') Keys_id2, ifNull(Keys_id3, '') Keys_id3 FROM Saved_Keys WHERE [id_Customer] = "
                + idCust + "; ";

        try {
            // quotes doubled so the values stay SQL literals
            String safeKeys = keys.replace("'", "''");
            String safePhone = phone.replace("'", "''");
            c = db.rawQuery(sqlExist, new String[]{});
            if (c.getCount() > 0) {
                c.moveToFirst();
                if (keys.trim().length() > 0) {
                    Keys_id1 = c.getString(c.getColumnIndex("Keys_id1"));
                    Keys_id2 = c.getString(c.getColumnIndex("Keys_id2"));
                    Keys_id3 = c.getString(c.getColumnIndex("Keys_id3"));

                    // Worked example: slots K1, K2 and empty join to ,K1,K2, and a new key K3 goes
                    // into Keys_id3. With K1, K2 and K3 stored, a new K4 leaves K2, K3 and K4. A
                    // key contained in any stored key, such as 2 inside K2, counts as already
                    // present.
                    String Keys_ids = "," + Keys_id1 + "," + Keys_id2 + ","
                            + Keys_id3;

                    if (!Keys_ids.contains(keys)) {

                        // A full slot 3 means all three are full and the slots shift. Otherwise
                        // the key goes into the first empty slot, from slot 1 up to slot 3.
                        if (Keys_id3.length() > 0) {
                            sql = "UPDATE Saved_Keys SET Keys_id1=Keys_id2 "
                                    + ",Keys_id2=Keys_id3 ,Keys_id3='" + safeKeys
                                    + "' ";
                        } else if (Keys_id2.length() > 0) {
                            sql = "UPDATE Saved_Keys SET Keys_id3='"
                                    + safeKeys + "' ";
                        } else {
                            sql = "UPDATE Saved_Keys SET Keys_id" + (Keys_id1.length() > 0 ? "2" : "1") + "='"
                                    + safeKeys + "' ";
                        }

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
                sql = "INSERT INTO Saved_Keys ([id_Customer] ,[NickName] "
                        + ",[Phone] ,[Keys_id1]) VALUES (" + idCust
                        + " ,'" + nickname.replace("'", "") + "' ,'" + safePhone
                        + "' ,'" + safeKeys + "' ); ";
            }

            if (!sql.equals("")) {
                // updateSQL closes the helper's connection after running, and that is the
                // connection the cursor was read from. The closeResources call at the end then
                // finds it closed and skips it.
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
     * Saves a customer's keys from a full customer record. The phone stored is
     * FormatAndParse.Right with 4 of the cellular number when that number is longer than 3
     * characters, otherwise of the landline under the same rule, and empty when neither qualifies.
     * Comma lists are stored one key per call, and anything else, even an empty string, is passed
     * on as one key. Exceptions go to the crash reporter and the stack trace.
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
                if (newKeys.length() > 0 && newKeys.indexOf(",") > 0) {
                    String[] sKeys = newKeys.split(",");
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
     * Same key saving for a route entry, using its phone as given. Each key goes through
     * insSavedKeys, which opens and closes the helper's connection for every key, so callers must
     * not rely on a connection fetched before this call. An empty NewKeys_id is still passed on.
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
        // The config is read before the connection is fetched. getConfig closes the helper's
        // connection, so fetching after it keeps db open for the query.
        dtConfig dtC = getConfig();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cu = null;
        try {

            String visibleFilter = "";
            if (onlyVisible) {
                // visible != 'N' is not true for NULL, so a NULL visible value hides a row here,
                // although countClients counts such a row.
                visibleFilter = " AND visible  != 'N' ";
            }

            String checkedFilter = "";
            if (!showCheked) {
                checkedFilter = " AND (Checked  <> 'Y') ";
            }

            // checked records stay listed even when hidden
            if (!visibleFilter.equals("") && checkedFilter.equals("")) {
                // Traces: onlyVisible and showCheked both true give AND (visible != 'N' OR Checked
                // = 'Y'). onlyVisible true with showCheked false gives AND (Checked <> 'Y') AND
                // visible != 'N'. onlyVisible false with showCheked true adds no filter.
                checkedFilter = " AND ( visible != 'N' OR Checked  = 'Y' )";
                visibleFilter = "";
            }

            String orderParameter = "";

            // In COLLECTION order, rows sort by their assigned order, then by the server order,
            // then by nickname ignoring case. Any other setting sorts by nickname alone.
            if (dtC.get_OrderByRoute() == dtConfig.OrderByRoute.COLLECTION) {
                orderParameter = " ORDER BY OrderIndex_New, OrderIndex, UPPER(NickName)  ";
            } else {
                orderParameter = " ORDER BY UPPER(NickName)  ";
            }

            // SQLite reads LIMIT a , b as skip a rows and return at most b. An offset of 20 with
            // records 10 gives rows 21 to 30 of the sorted result.
            orderParameter += " LIMIT " + offset + " , " + records + " ; ";

            // Besides the stored columns, the query derives daysPayment: the seconds between now
            // and LastDPayment divided by 60, 60 and 24 with integer division, so 47 hours give 1
            // day. fLastDPayment and fDateof_Payment return the dates as yyyy-MM-dd HH:mm:ss text,
            // which setCursor2Client parses. setCursor2Client needs these derived names, so any
            // new query feeding it must select them too.
            String sql = "SELECT [_id],  [id], [id_Customer], [id_Loan], [NickName], FinalValue, Amount_paid, TotNumPayments, (strftime('%s',LastDPayment) * 1000) AS mLastDPayment, strftime('%Y-%m-%d %H:%M:%S',LastDPayment) AS fLastDPayment, LastDPayment, [Keys_id], [NewKeys_id], [Payment_number], [TAmount_paid], [Comments], (strftime('%s',[Dateof_Payment]) * 1000) AS mDateof_Payment, strftime('%Y-%m-%d %H:%M:%S',[Dateof_Payment]) fDateof_Payment, [Dateof_Payment], [Checked], [Synchronized], NumberPayments, CollectPmwithKey, TransactionID, id_RoutePrefix,Phone, OrderIndex, OrderIndex_New,  ((((strftime('%s',current_timestamp)-strftime('%s',lastDPayment))/60)/60)/24) daysPayment, daysOverdue ,dataGPS ,keyAuth ,strftime('%Y-%m-%d %H:%M:%S',Dateof_Sale) Dateof_Sale , pay_frequency, "
                    + "Week_Day_Collect, Fee_Value , visible , rating , hasPhotos , amount , alarm "
                    + "FROM [Route_Details] "
                    + " WHERE (NickName Like ? OR id_Customer LIKE ? ) " + checkedFilter + visibleFilter + orderParameter;

            Log.i("DaoOpenHelper", " query = " + sql);

            // The same %text% pattern is bound to both placeholders, so the search matches part of
            // the nickname or part of the customer id. A % or _ typed by the user acts as a
            // wildcard.
            String pattern = "%" + strSearch + "%";
            cu = db.rawQuery(sql, new String[]{pattern, pattern});

            if (cu.getCount() > 0) {
                cu.moveToFirst();
                while (!cu.isAfterLast()) {
                    dtRoute_Daily dr = setCursor2Client(cu);
                    // Each row also asks DaoPhotos for the customer's image count, which adds one
                    // lookup per row on the page.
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
        // Unpaged list matched on nickname only; when showDoned is false, checked rows are
        // dropped. Checked <> 'Y' is not true for NULL, so rows with no Checked value are dropped
        // as well.
        List<dtRoute_Daily> list = new ArrayList<dtRoute_Daily>();
        // Read before the connection is fetched, for the same reason as in getRouteDay.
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

            cu = db.rawQuery(sql, new String[]{"%" + strSearch + "%"});

            if (cu.getCount() > 0) {
                cu.moveToFirst();
                while (!cu.isAfterLast()) {
                    list.add(setCursor2Client(cu));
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

            // All Route_Details rows in table order, with the derived columns setCursor2Client
            // needs.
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

            // TAmount_paid is a MONEY column, which SQLite gives numeric affinity, so '0.0' is
            // compared as the number 0 and rows holding 0 or NULL are left out. Only the three
            // columns setCursor2Clientaudit reads are selected.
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

            // Keeps visible rows that have a usable position, leaving out NULL, empty text, the
            // text null and the No disponible placeholder. Sorting by dataGPS puts rows with the
            // same position next to each other; getRouteDailyGPSDetail fetches one such group by
            // exact text.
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
    public List<dtRoute_Daily> getRouteDailyGPSDetail(String dataGPS) {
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
            // Exact text match on dataGPS. String.valueOf turns a null argument into the text
            // null, which matches only rows that store that text.
            cursor = db.rawQuery(sql, new String[]{String.valueOf(dataGPS)});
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

            // Entries checked on the device but not yet sent: Synchronized N and Checked Y. The
            // list is also written to the log through AppLog.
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

            AppLog.showRoute(list);
        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.e("GetMissingRoute_Daily: ", e + "");
        }
        closeResources(cu, db);
        return list;
    }

    public List<dtRouteChecked> GetMissingRouteChecked() {
        List<dtRouteChecked> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            // Like GetMissingRoute_Daily, but only for entries with a server customer and loan
            // (both ids above 0) that are not hidden, mapped to the smaller dtRouteChecked.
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
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    list.add(setCursor2RouteChecked(cursor));
                }
            }
            // The cursor is closed here. closeResources below checks isClosed, so the second close
            // is skipped.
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

    public List<dtRouteChecked> GetRoutetoForce() {
        List<dtRouteChecked> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            // Every checked entry with server ids, whether synchronized or not, so entries already
            // sent are included.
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
                    list.add(setCursor2RouteChecked(cursor));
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

    public List<dtClientFull> GetMissingClientsCheckedAll() {
        List<dtClientFull> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            // New customers not yet sent. SELECT * is enough here because setCursor2fullClient
            // reads only stored columns, by name.
            String sql = "SELECT * FROM New_Customers WHERE (Synchronized='N') ; ";
            cursor = db.rawQuery(sql, new String[]{});
            if (cursor.getCount() > 0) {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    list.add(setCursor2fullClient(cursor));
                }
            }
        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.e("GetMissingClientsChe", " Error, dtRouteChecked : " + e);
        }
        closeResources(cursor, db);
        return list;
    }

    public List<dtClientFull> GetMissingClientsChecked(int clients) {
        List<dtClientFull> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            // Same as GetMissingClientsCheckedAll but capped at clients rows. SQLite treats a
            // negative LIMIT as no limit, and 0 returns nothing.
            String sql = "SELECT * FROM New_Customers WHERE (Synchronized='N') LIMIT " + clients + "; ";
            cursor = db.rawQuery(sql, new String[]{});
            if (cursor.getCount() > 0) {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    list.add(setCursor2fullClient(cursor));
                }
            }
        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.e("GetMissingClientsChe", " Error, dtRouteChecked : " + e);
        }
        closeResources(cursor, db);
        return list;
    }

    public List<dtClientFull> getMissingCustomersToUpdate() {
        List<dtClientFull> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            // Pending customer edits. They go through setCursor2fullClienttoUpdate because
            // Upd_Customers has no Check_Call or Service column; asking the cursor for those would
            // give index -1 and make the read throw.
            String sql = "SELECT * FROM Upd_Customers WHERE (Synchronized='N'); ";
            cursor = db.rawQuery(sql, new String[]{});
            if (cursor.getCount() > 0) {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    list.add(setCursor2fullClienttoUpdate(cursor));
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
     * Looks up a key in the saved-key history, for when the day's route has none. The key is
     * matched as a substring of any of the three slots, the first matching row wins, and only
     * id_Customer and NickName are filled. The result is null when nothing matches.
     */
    public dtRoute_Daily findClientHistbyKey(String nickname) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        dtRoute_Daily rd = null;
        try {
            String sql = "SELECT id_Customer ,NickName FROM Saved_Keys"
                + " WHERE (Keys_id1 Like ?) OR (Keys_id2 Like ?) OR (Keys_id3 Like ?); ";
            String pattern = "%" + nickname + "%";
            Log.d("charge", sql);
            cursor = db.rawQuery(sql, new String[]{pattern, pattern, pattern});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                rd = new dtRoute_Daily();
                rd.set_id_Customer(cursor.getLong(cursor.getColumnIndex("id_Customer")));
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

    public dtRoute_Daily findClientbyKey(String nickname) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        dtRoute_Daily rd = null;
        try {
            // Searches the day's route for the key in Keys_id or NewKeys_id, by substring, and
            // returns the first row in table order. With no match the search falls back to
            // findClientHistbyKey.
            String sql = "SELECT [_id],  [id], [id_Customer], [id_Loan], [NickName], FinalValue, Amount_paid, TotNumPayments, (strftime('%s',LastDPayment) * 1000) AS mLastDPayment, " +
                    "strftime('%Y-%m-%d %H:%M:%S',LastDPayment) AS fLastDPayment, LastDPayment, [Keys_id], [NewKeys_id], [Payment_number], [TAmount_paid], " +
                    "[Comments], (strftime('%s',[Dateof_Payment]) * 1000) AS mDateof_Payment, strftime('%Y-%m-%d %H:%M:%S',[Dateof_Payment]) fDateof_Payment, " +
                    "[Dateof_Payment], [Checked], [Synchronized], NumberPayments, CollectPmwithKey, TransactionID, id_RoutePrefix," +
                    "Phone, OrderIndex, OrderIndex_New,  ((((strftime('%s',current_timestamp)-strftime('%s',lastDPayment))/60)/60)/24) daysPayment, daysOverdue ," +
                    "dataGPS ,keyAuth ,strftime('%Y-%m-%d %H:%M:%S',Dateof_Sale) Dateof_Sale , pay_frequency, Week_Day_Collect, Fee_Value , visible , rating , hasPhotos , amount , alarm" +
                    " FROM [Route_Details] " +
                    " WHERE (Keys_id Like ?) OR (NewKeys_id Like ?); ";
            String pattern = "%" + nickname + "%";
            Log.d("charge", sql);
            cursor = db.rawQuery(sql, new String[]{pattern, pattern});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                rd = setCursor2Client(cursor);
            } else {
                rd = findClientHistbyKey(nickname);
            }
        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.e("Error findClientbyKey: ", "" + e);
        }
        closeResources(cursor, db);
        return rd;
    }

    public dtRoute_Daily findClientby_id(long id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        dtRoute_Daily rd = null;
        try {
            // Fetches one entry by its local _id; the result is null when the row is absent or on
            // error.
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

    public dtClientFull findFullClientbyKey(String nickname) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        dtClientFull rd = null;
        try {
            // Returns the first new customer whose NewKeys_id contains the text, or null.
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

    public dtClientFull findFullClientby_id(long id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        dtClientFull rd = null;
        try {
            // Returns the new customer with this local _id, or null.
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

    public dtClientFull findFullClientby_Id_DRoute(long idDRoute) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        dtClientFull dfc = null;
        try {
            // New customer linked to a route entry: updateFullClient stores the Route_Details _id
            // in id_DRoute.
            String sql = "SELECT * FROM New_Customers " +
                "WHERE (id_DRoute = " + String.valueOf(idDRoute) + "); ";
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
     * Maps a route row into dtRouteChecked. Each text column is read in its own try, so a failure
     * leaves that field as its initial empty string and is logged. notPayment is Y when Comments
     * has any non-blank text and N otherwise; NULL Comments make trim throw, which gives N.
     * Numeric columns are read as text and converted with FormatAndParse.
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

        return new dtRouteChecked(
                FormatAndParse.TryLongParse(cursor.getString(cursor.getColumnIndex("_id"))),
                FormatAndParse.TryLongParse(cursor.getString(cursor.getColumnIndex("id"))),
                FormatAndParse.TryLongParse(cursor.getString(cursor.getColumnIndex("id_Customer"))),
                FormatAndParse.TryLongParse(cursor.getString(cursor.getColumnIndex("id_Loan"))),
                newKeys_id,
                FormatAndParse.TryIntParse(cursor.getString(cursor.getColumnIndex("Payment_number"))),
                FormatAndParse.TryDoubleParse(cursor.getString(cursor.getColumnIndex("TAmount_paid"))),
                comm, DateofPayment, withKey, transaction, notPayment, id_prefix, phone, keyAuth,
                FormatAndParse.TryIntParse(cursor.getString(cursor.getColumnIndex("OrderIndex_New"))), dataGPS);
    }

    /**
     * Maps a row selected with the full Route_Details column list into dtRoute_Daily. It needs
     * daysPayment, fLastDPayment and fDateof_Payment, which only the long SELECT lists compute;
     * getColumnIndex returns -1 for a missing name, and the read then throws. The three dates are
     * passed as null to the constructor and set afterwards from their text.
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
        // Each date is parsed in its own try, so one unparseable value leaves only that date
        // unset.
        try {
            rd.set_LastDPayment(FormatAndParse.TryDateParse(cursor.getString(cursor.getColumnIndex("fLastDPayment"))));
        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.e("setCursor2ClientfLastD", "" + e);
        }

        try {
            rd.set_Dateof_Payment(FormatAndParse.TryDateParse(
                    cursor.getString(cursor.getColumnIndex("fDateof_Payment"))));
        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.e("setCursor2ClientfDateof", "" + e);
        }

        try {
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
     * Needs id_Loan, TAmount_paid and Synchronized in the cursor, as getAllRoute_DailytoAudit
     * selects them.
     */
    private dtRoute_Audit setCursor2Clientaudit(Cursor cursor) {
        return new dtRoute_Audit(cursor.getLong(cursor.getColumnIndex("id_Loan")),
                cursor.getDouble(cursor.getColumnIndex("TAmount_paid")),
                cursor.getString(cursor.getColumnIndex("Synchronized")));
    }

    /**
     * Llena el model dclientFull con el cursor
     * parametro de entrada Cursor cursor
     */
    private dtClientFull setCursor2fullClient(Cursor cursor) {
        // Reads by name every New_Customers column it fills, including Check_Call and Service, so
        // the cursor must come from that table. OrderIndex, KeyAuth and id_RoutePrefix are not
        // read back and keep dtClientFull's defaults.
        dtClientFull _fullCustomer = new dtClientFull();
        _fullCustomer.set_id(cursor.getLong(cursor.getColumnIndex("_id")));
        _fullCustomer.setId_Customer(cursor.getLong(cursor.getColumnIndex("id_Customer")));
        _fullCustomer.setId_DRoute(cursor.getLong(cursor.getColumnIndex("id_DRoute")));
        _fullCustomer.setDocument_id(cursor.getString(cursor.getColumnIndex("Document_id")));
        _fullCustomer.setDocument_Tax(cursor.getString(cursor.getColumnIndex("Document_Tax")));
        _fullCustomer.setName(cursor.getString(cursor.getColumnIndex("Name")));
        _fullCustomer.setSurName(cursor.getString(cursor.getColumnIndex("SurName")));
        _fullCustomer.setNickName(cursor.getString(cursor.getColumnIndex("NickName")));
        _fullCustomer.setReference(cursor.getString(cursor.getColumnIndex("Reference")));
        _fullCustomer.setAddress(cursor.getString(cursor.getColumnIndex("Address")));
        _fullCustomer.setCity(cursor.getString(cursor.getColumnIndex("City")));
        _fullCustomer.setNeighborhood(cursor.getString(cursor.getColumnIndex("Neighborhood")));
        _fullCustomer.setPostalCode(cursor.getString(cursor.getColumnIndex("PostalCode")));
        _fullCustomer.setTelephone(cursor.getString(cursor.getColumnIndex("Telephone")));
        _fullCustomer.setCelular(cursor.getString(cursor.getColumnIndex("Celular")));
        _fullCustomer.setSynchronized(cursor.getString(cursor.getColumnIndex("Synchronized")));
        _fullCustomer.setNewKeys_id(cursor.getString(cursor.getColumnIndex("NewKeys_id")));
        _fullCustomer.setId_Product(cursor.getLong(cursor.getColumnIndex("id_Product")));
        _fullCustomer.setAmount(cursor.getDouble(cursor.getColumnIndex("Amount")));
        _fullCustomer.setPayment_Number(cursor.getInt(cursor.getColumnIndex("Payment_Number")));
        _fullCustomer.setPay_frequency(cursor.getInt(cursor.getColumnIndex("Pay_frequency")));
        _fullCustomer.setInterest_rate(cursor.getDouble(cursor.getColumnIndex("Interest_rate")));
        _fullCustomer.setId_Loan(cursor.getLong(cursor.getColumnIndex("id_Loan")));
        _fullCustomer.setEmail(cursor.getString(cursor.getColumnIndex("email")));
        _fullCustomer.setWeekDay_Collect(cursor.getInt(cursor.getColumnIndex("Week_Day_Collect")));
        _fullCustomer.setPeriodValue_Collect(cursor.getDouble(cursor.getColumnIndex("Fee_Value")));
        _fullCustomer.setCheck_Call(cursor.getString(cursor.getColumnIndex("Check_Call")));
        _fullCustomer.setService(cursor.getString(cursor.getColumnIndex("Service")));
        return _fullCustomer;
    }

    /**
     * Llena el model dclientFull con el cursor, sin Check_Call ni Service
     * parametro de entrada Cursor cursor
     */
    private dtClientFull setCursor2fullClienttoUpdate(Cursor cursor) {
        // Same mapping for Upd_Customers rows, stopping at Fee_Value.
        dtClientFull _fullCustomer = new dtClientFull();
        _fullCustomer.set_id(cursor.getLong(cursor.getColumnIndex("_id")));
        _fullCustomer.setId_Customer(cursor.getLong(cursor.getColumnIndex("id_Customer")));
        _fullCustomer.setId_DRoute(cursor.getLong(cursor.getColumnIndex("id_DRoute")));
        _fullCustomer.setDocument_id(cursor.getString(cursor.getColumnIndex("Document_id")));
        _fullCustomer.setDocument_Tax(cursor.getString(cursor.getColumnIndex("Document_Tax")));
        _fullCustomer.setName(cursor.getString(cursor.getColumnIndex("Name")));
        _fullCustomer.setSurName(cursor.getString(cursor.getColumnIndex("SurName")));
        _fullCustomer.setNickName(cursor.getString(cursor.getColumnIndex("NickName")));
        _fullCustomer.setReference(cursor.getString(cursor.getColumnIndex("Reference")));
        _fullCustomer.setAddress(cursor.getString(cursor.getColumnIndex("Address")));
        _fullCustomer.setCity(cursor.getString(cursor.getColumnIndex("City")));
        _fullCustomer.setNeighborhood(cursor.getString(cursor.getColumnIndex("Neighborhood")));
        _fullCustomer.setPostalCode(cursor.getString(cursor.getColumnIndex("PostalCode")));
        _fullCustomer.setTelephone(cursor.getString(cursor.getColumnIndex("Telephone")));
        _fullCustomer.setCelular(cursor.getString(cursor.getColumnIndex("Celular")));
        _fullCustomer.setSynchronized(cursor.getString(cursor.getColumnIndex("Synchronized")));
        _fullCustomer.setNewKeys_id(cursor.getString(cursor.getColumnIndex("NewKeys_id")));
        _fullCustomer.setId_Product(cursor.getLong(cursor.getColumnIndex("id_Product")));
        _fullCustomer.setAmount(cursor.getDouble(cursor.getColumnIndex("Amount")));
        _fullCustomer.setPayment_Number(cursor.getInt(cursor.getColumnIndex("Payment_Number")));
        _fullCustomer.setPay_frequency(cursor.getInt(cursor.getColumnIndex("Pay_frequency")));
        _fullCustomer.setInterest_rate(cursor.getDouble(cursor.getColumnIndex("Interest_rate")));
        _fullCustomer.setId_Loan(cursor.getLong(cursor.getColumnIndex("id_Loan")));
        _fullCustomer.setEmail(cursor.getString(cursor.getColumnIndex("email")));
        _fullCustomer.setWeekDay_Collect(cursor.getInt(cursor.getColumnIndex("Week_Day_Collect")));
        _fullCustomer.setPeriodValue_Collect(cursor.getDouble(cursor.getColumnIndex("Fee_Value")));
        return _fullCustomer;
    }

    /**
     * Modifica los clientes en la ruta diaria
     *
     * @param customer cliente que va a ser modificado
     * @return 1 (Exitoso) 0 (No Exitoso)
     */
    public int updateClient(dtRoute_Daily customer) {
        // Updates the entry whose _id is customer.get_id0(). Fields that may be null are written
        // only when set, so a null comment, key, phone or GPS value keeps what is stored; the
        // numeric and flag fields are always written.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        Log.i("DaoOpen", "update client" + customer.get_id_Customer() + " / " + customer.getVisible());
        values.put("FinalValue", customer.get_FinalValue());
        values.put("NumberPayments", customer.get_NumberPayments());
        values.put("NickName", customer.get_NickName());
        values.put("Payment_number", customer.get_Payment_number());
        values.put("TAmount_paid", customer.get_TAmount_paid());
        if (customer.get_Comments() != null) {
            values.put("Comments", customer.get_Comments());
        }
        values.put("Checked", customer.get_Checked());
        values.put("Synchronized", customer.get_Synchronized());
        if (customer.get_NewKeys_id() != null) {
            values.put("NewKeys_id", customer.get_NewKeys_id());
        }
        if (customer.get_CollectPmwithKey() != null) {
            values.put("CollectPmwithKey", customer.get_CollectPmwithKey());
        }
        values.put("TransactionID", customer.get_TransactionID());

        if (customer.getId_RoutePrefix() != null)
            values.put("id_RoutePrefix", customer.getId_RoutePrefix());
        if (customer.get_Phone() != null)
            values.put("Phone", customer.get_Phone());
        if (customer.getKeyAuth() != null)
            values.put("keyAuth", customer.getKeyAuth());
        values.put("OrderIndex_New", customer.get_OrderIndex_New());

        if (customer.getDataGPS() != null)
            values.put("dataGPS", customer.getDataGPS());
        if (customer.getDateOfSale() != null)
            values.put("Dateof_Sale", dateFormat.format(customer.getDateOfSale()));
        values.put("pay_frequency", customer.getPayFrequency());
        values.put("Week_Day_Collect", customer.getWeekDay_Collect());
        values.put("Fee_Value", customer.getPeriodValue_Collect());

        if (customer != null) Log.i("DAoOpenHelper", "visible = " + customer.getVisible());
        // Any visible value other than Y, including N, is stored as lowercase y; a null or Y value
        // leaves the column as it is. The cash queries count TAmount_paid of rows with visible Y
        // as collection and rows with y as extra payment, so after this update the row's payment
        // is summed as an extra payment.
        if (customer != null && customer.getVisible() != null && customer.getVisible().compareTo("Y") != 0)
            values.put("visible", String.valueOf('y'));
        if (customer.getAlarm() != null)
            values.put("alarm", customer.getAlarm());

        // Returns the number of rows updated. A 0 means no entry has that _id, and
        // updateFullClient then retries with updateCustomerByIds.
        int alteredRegister = db.update(
                "Route_Details",
                values,
                "_id=?",
                new String[]{String.valueOf(customer.get_id0())});

        // Runs after the update through updateSQL, which closes the helper's connection. db is
        // therefore already closed when closeResources is reached, and its isOpen check skips it.
        updateDateof_Payment(customer.get_id0());

        // Keys are saved only when NewKeys_id has non-blank text.
        if (customer.get_NewKeys_id() != null && customer.get_NewKeys_id().trim().length() > 0)
            insKeys(customer);
        closeResources(null, db);

        return alteredRegister;
    }

    /**
     * Actualiza la alarma y el indice de orden del cliente en la ruta diaria
     *
     * @param customer cliente que va a ser modificado
     * @return numero de registros modificados
     */
    public int updateAlarmPedingPayment(dtRoute_Daily customer) {
        // Updates only the alarm and OrderIndex_New of the entry with _id get_id0(). An empty
        // alarm leaves the stored one unchanged, and getAlarm and get_NewKeys_id must not be null.
        // Like updateClient, it then refreshes Dateof_Payment and saves any keys.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        if (!customer.getAlarm().equals(""))
            values.put("alarm", customer.getAlarm());
        values.put("OrderIndex_New", customer.get_OrderIndex_New());
        int alteredRegister = db.update(
                "Route_Details",
                values,
                "_id=?",
                new String[]{String.valueOf(customer.get_id0())});

        updateDateof_Payment(customer.get_id0());

        if (customer.get_NewKeys_id().trim().length() > 0)
            insKeys(customer);
        closeResources(null, db);
        return alteredRegister;
    }

    /**
     * Modifica los clientes en la ruta diaria
     *
     * @param customer cliente que va a ser modificado
     * @return 1 (Exitoso) 0 (No Exitoso)
     */
    public int updateClientTransaction(dtRoute_Daily customer, SQLiteDatabase db) {
        // Same field mapping as updateClient, but on the caller's connection and without closing
        // it, so updateListPaid can run it inside its transaction. It does not write alarm.
        // Dateof_Payment is refreshed on the same connection.
        ContentValues values = new ContentValues();
        Log.i("DaoOpen", "update client" + customer.get_id_Customer() + " / " + customer.getVisible());
        values.put("FinalValue", customer.get_FinalValue());
        values.put("NumberPayments", customer.get_NumberPayments());
        values.put("NickName", customer.get_NickName());
        values.put("Payment_number", customer.get_Payment_number());
        values.put("TAmount_paid", customer.get_TAmount_paid());
        if (customer.get_Comments() != null) {
            values.put("Comments", customer.get_Comments());
        }
        values.put("Checked", customer.get_Checked());
        values.put("Synchronized", customer.get_Synchronized());
        if (customer.get_NewKeys_id() != null) {
            values.put("NewKeys_id", customer.get_NewKeys_id());
        }
        if (customer.get_CollectPmwithKey() != null) {
            values.put("CollectPmwithKey", customer.get_CollectPmwithKey());
        }
        values.put("TransactionID", customer.get_TransactionID());

        if (customer.getId_RoutePrefix() != null)
            values.put("id_RoutePrefix", customer.getId_RoutePrefix());
        if (customer.get_Phone() != null)
            values.put("Phone", customer.get_Phone());
        if (customer.getKeyAuth() != null)
            values.put("keyAuth", customer.getKeyAuth());
        values.put("OrderIndex_New", customer.get_OrderIndex_New());
        if (customer.getDataGPS() != null)
            values.put("dataGPS", customer.getDataGPS());
        if (customer.getDateOfSale() != null)
            values.put("Dateof_Sale", dateFormat.format(customer.getDateOfSale()));
        values.put("pay_frequency", customer.getPayFrequency());
        values.put("Week_Day_Collect", customer.getWeekDay_Collect());
        values.put("Fee_Value", customer.getPeriodValue_Collect());

        if (customer != null) Log.i("DAoOpenHelper", "visible = " + customer.getVisible());
        if (customer != null && customer.getVisible() != null && customer.getVisible().compareTo("Y") != 0)
            values.put("visible", String.valueOf('y'));

        int alteredRegister = db.update(
                "Route_Details",
                values,
                "_id=?",
                new String[]{String.valueOf(customer.get_id0())});

        updateDateofPaymentTransaction(customer.get_id0(), db);

        if (customer.get_NewKeys_id() != null && customer.get_NewKeys_id().trim().length() > 0)
            insKeys(customer);

        return alteredRegister;
    }

    /**
     * Modifica un cliente de la ruta diaria dados el idCustomer e idLoan
     *
     * @param customer cliente que va a ser modificado
     * @return numero de registros modificados
     */
    public int updateCustomerByIds(dtRoute_Daily customer) {
        // Updates by customer and loan ids instead of _id, for a route entry whose local _id is
        // unknown or does not match; under Sales_Const at most one row matches. Unlike
        // updateClient, it does not touch visible or alarm.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("FinalValue", customer.get_FinalValue());
        values.put("NumberPayments", customer.get_NumberPayments());
        values.put("NickName", customer.get_NickName());
        values.put("Payment_number", customer.get_Payment_number());
        values.put("TAmount_paid", customer.get_TAmount_paid());
        if (customer.get_Comments() != null) {
            values.put("Comments", customer.get_Comments());
        }
        values.put("Checked", customer.get_Checked());
        values.put("Synchronized", customer.get_Synchronized());
        if (customer.get_NewKeys_id() != null) {
            values.put("NewKeys_id", customer.get_NewKeys_id());
        }
        if (customer.get_CollectPmwithKey() != null) {
            values.put("CollectPmwithKey", customer.get_CollectPmwithKey());
        }
        values.put("TransactionID", customer.get_TransactionID());

        if (customer.getId_RoutePrefix() != null)
            values.put("id_RoutePrefix", customer.getId_RoutePrefix());
        if (customer.get_Phone() != null)
            values.put("Phone", customer.get_Phone());
        if (customer.getKeyAuth() != null)
            values.put("keyAuth", customer.getKeyAuth());
        values.put("OrderIndex_New", customer.get_OrderIndex_New());
        if (customer.getDataGPS() != null)
            values.put("dataGPS", customer.getDataGPS());
        if (customer.getDateOfSale() != null)
            values.put("Dateof_Sale", dateFormat.format(customer.getDateOfSale()));
        values.put("pay_frequency", customer.getPayFrequency());
        values.put("Week_Day_Collect", customer.getWeekDay_Collect());
        values.put("Fee_Value", customer.getPeriodValue_Collect());

        int alteredRegister = db.update(
                "Route_Details",
                values,
                "id_Customer=? AND id_Loan=?",
                new String[]{Long.toString(customer.get_id_Customer()),
                        Long.toString(customer.get_id_Loan())});

        updateDateof_PaymentByIds(customer.get_id_Customer(), customer.get_id_Loan());

        if (customer.get_NewKeys_id() != null && customer.get_NewKeys_id().trim().length() > 0)
            insKeys(customer);

        closeResources(null, db);
        return alteredRegister;
    }

    /**
     * Guarda o modifica un cliente en la tabla de nuevos clientes.
     * si el cliente no fue guardado lo guarda y luego crea el cliente en la ruta diaria, guardando su id en id_DRoute
     *
     * @param fullCustomer cliente a guardar
     * @param dataGPS      datos GPS de la venta
     * @return id del cliente, -1 si hubo error, -2 si la transaccion ya existe
     */
    public long updateFullClient(dtClientFull fullCustomer, String dataGPS) {
        SQLiteDatabase db = null;
        ContentValues contentValues = new ContentValues();
        long id;
        try {
            // All New_Customers values are prepared first; the branch below decides between insert
            // and update.
            contentValues.put("id_DRoute", fullCustomer.getId_DRoute());
            contentValues.put("Document_id", fullCustomer.getDocument_id());
            contentValues.put("Document_Tax", fullCustomer.getDocument_Tax());
            contentValues.put("Name", fullCustomer.getName());
            contentValues.put("SurName", fullCustomer.getSurName());
            contentValues.put("NickName", fullCustomer.getNickName());
            contentValues.put("Reference", fullCustomer.getReference());
            contentValues.put("Address", fullCustomer.getAddress());
            contentValues.put("City", fullCustomer.getCity());
            contentValues.put("Neighborhood", fullCustomer.getNeighborhood());
            contentValues.put("PostalCode", fullCustomer.getPostalCode());
            contentValues.put("Telephone", fullCustomer.getTelephone());
            contentValues.put("Celular", fullCustomer.getCelular());
            contentValues.put("Synchronized", fullCustomer.getSynchronized());
            contentValues.put("NewKeys_id", fullCustomer.getNewKeys_id());
            contentValues.put("id_Product", fullCustomer.getId_Product());
            contentValues.put("Amount", fullCustomer.getAmount());
            contentValues.put("Payment_Number", fullCustomer.getPayment_Number());
            contentValues.put("Pay_frequency", fullCustomer.getPay_frequency());
            contentValues.put("Interest_rate", fullCustomer.getInterest_rate());
            contentValues.put("id_Customer", fullCustomer.getId_Customer());
            contentValues.put("id_Loan", fullCustomer.getId_Loan());
            contentValues.put("KeyAuth", fullCustomer.getKeyAuth());
            contentValues.put("email", fullCustomer.getEmail());
            contentValues.put("Week_Day_Collect", fullCustomer.getWeekDay_Collect());
            contentValues.put("Fee_Value", fullCustomer.getPeriodValue_Collect());
            contentValues.put("Check_Call", fullCustomer.getCheck_Call());
            contentValues.put("Service", fullCustomer.getService());


            Log.i("DaoOpenHelper 1610", "Nueva venta");
            Log.i("Nueva Venta", "Total =" + fullCustomer.getAmount());
            Log.i("Nueva Venta", "Interes =" + fullCustomer.getInterest_rate());
            Log.i("Nueva Venta", "Numero pago =" + fullCustomer.getPayment_Number());
            // A _id below 1 marks a customer not saved yet: it gets the next order index, is
            // inserted, and a route entry is built for it.
            if (fullCustomer.get_id() < 1) {
                // nextOrderIndex opens and closes the helper's connection, so the write connection
                // is fetched after it.
                int orderIndex = nextOrderIndex();
                fullCustomer.setOrderIndex(orderIndex);
                contentValues.put("OrderIndex", orderIndex);
                db = getWritableDatabase();
                id = db.insert("New_Customers", "", contentValues);
                fullCustomer.set_id(id);
                Log.i("DaoOpen", "id = " + id);
                Log.i("DaoOpen", "id customer = " + fullCustomer.getId_Customer());
                // The route entry is kept in the Client field as well, where getClient reads it.
                Client = FullClient2Route_Daily(fullCustomer);
                Client.set_OrderIndex(0);
                Client.set_OrderIndex_New(orderIndex);
                Client.setDataGPS(dataGPS);
                //Evitamos las transacciones duplicadas
                if (existRouteWithTransaction(Client.get_TransactionID())) {
                    Log.e("DaoOpenHelper", "La transaccion esta siendo usada");
                    // Returning here keeps the New_Customers row inserted above. The transaction
                    // id checked is a fresh random one from FullClient2Route_Daily, so a hit means
                    // two entries drew the same six characters.
                    return -2;
                }
                long idDRoute = NewRoute_Daily(db, Client);
                if (idDRoute > 0) {
                    // setId_DRoute links the customer row to its route entry. The recursive call
                    // below then takes the update branch, because set_id has stored an id of 1 or
                    // more.
                    fullCustomer.setId_DRoute(idDRoute);
                    //Se vuelve a actualizar el registro en la tabla de nuevos clientes pero con el id_DRoute
                    updateFullClient(fullCustomer, dataGPS);
                }
            } else {
                // Existing customer: the stored row is rewritten and its route entry is refreshed,
                // found through id_DRoute.
                db = this.getWritableDatabase();
                db.update("New_Customers", contentValues, "_id=?", new String[]{String.valueOf(fullCustomer.get_id())});
                id = fullCustomer.get_id();
                long idDRoute = fullCustomer.getId_DRoute();
                Client = FullClient2Route_Daily(fullCustomer);
                Client.set_id0(idDRoute);
                Client.setDataGPS(dataGPS);
                // A 0 from updateClient means no route row has that _id, so the entry is looked up
                // by customer and loan ids instead.
                if (updateClient(Client) == 0) {
                    updateCustomerByIds(Client);
                }
            }

        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            // Any exception returns -1. Values already written stay written, since there is no
            // transaction.
            id = -1;
            Log.e("updateFullClient", "" + e);
        }
        closeResources(null, db);
        return id;
    }

    /**
     * Verifica si ya existe una ruta con la misma transactioId
     *
     * @param transactionId transaccion a buscar
     * @return true si ya existe
     */
    public boolean existRouteWithTransaction(String transactionId) {
        // True when any route entry already carries this transaction id. The query runs on the
        // helper's connection and leaves it open.
        boolean exist = false;
        String selectQuery = "SELECT  * FROM Route_Details WHERE TransactionID = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(transactionId)});
        if (cursor.moveToFirst()) {
            Log.i("DaoOpenHelper", "Venta duplicada= " + cursor.getString(cursor.getColumnIndex("_id")));
            exist = true;
        }
        return exist;
    }

    /**
     * Mapea fullCustomer a Client
     *
     * @param fullCustomer modelo que se mapeará
     * @return registro Client
     */
    public dtRoute_Daily FullClient2Route_Daily(dtClientFull fullCustomer) {
        // Builds the route entry for a new sale: checked and not yet synchronized, so
        // GetMissingRoute_Daily picks it up, with nothing paid and both dates set to now.
        dtRoute_Daily Client = new dtRoute_Daily();
        Client.set_id_Customer(fullCustomer.getId_Customer());
        Client.set_id_Loan(fullCustomer.getId_Loan());
        Client.set_Dateof_Payment(new Date(System.currentTimeMillis()));
        Client.set_Synchronized("N");

        Client.set_Checked("Y");
        Client.set_NewKeys_id(fullCustomer.getNewKeys_id());
        // Transaction ids are the first six characters of a random UUID in upper case. Those are
        // hex digits, so there are 16^6, about 16.8 million, possible values.
        Client.set_TransactionID(UUID.randomUUID().toString().substring(0, 6).toUpperCase());
        Client.set_Comments("");
        Client.set_NumberPayments(fullCustomer.getPayment_Number());
        Client.set_TAmount_paid(0.0);

        Client.set_CollectPmwithKey("N");

        Client.set_NickName(fullCustomer.getNickName());
        Client.set_FinalValue(fullCustomer.getFinalValue());
        Client.set_Amount_paid(0.0);
        Client.set_TotNumPayments(0);
        Client.set_LastDPayment(new Date(System.currentTimeMillis()));
        Client.set_Payment_number(0);

        Client.setKeyAuth(fullCustomer.getKeyAuth());
        Client.set_OrderIndex_New(fullCustomer.getOrderIndex());
        Client.setPayFrequency(fullCustomer.getPay_frequency());

        Client.setWeekDay_Collect(fullCustomer.getWeekDay_Collect());
        Client.setPeriodValue_Collect(fullCustomer.getPeriodValue_Collect());

        return Client;
    }

    /**
     * @return Siguiente indice de la ruta diaria
     */
    public int nextOrderIndex() {
        // Next position at the end of the collection order: the highest OrderIndex_New plus 1,
        // leaving out rows that hold 9999, the value getUnorderedRoute_Daily selects. With 1, 2, 5
        // and 9999 stored it returns 6; with no rows IFNULL gives 1; on error the result is 0.
        SQLiteDatabase db = this.getReadableDatabase();
        int orderIndex = 0;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(
                    "SELECT IFNULL(Max(OrderIndex_New)+1, 1) Next FROM Route_Details WHERE (OrderIndex_New <> 9999) ",
                    new String[]{}
            );
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                orderIndex = cursor.getInt(cursor.getColumnIndex("Next"));
            }
        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.d("Error nextOrderIndex: ", "nextOrderIndex : " + e);
        }
        closeResources(cursor, db);
        return orderIndex;
    }

    /**
     * Verifica si se puede cerrar la ruta diaria o no
     *
     * @return true o false si el total de los registros sincronizados
     * es igual (true) o no (false) al total general.
     */
    public boolean CanCloseRouteDaily() {
        // True when every visible route entry and every expense or income row is synchronized, or
        // when there are none of either. Rows with NULL visible fall outside both route counts.
        SQLiteDatabase db = this.getReadableDatabase();
        boolean cierra = false;
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT (SELECT Count(*) FROM Route_Details WHERE visible != 'N' ) Total "
                    + ",(SELECT Count(*) FROM Route_Details WHERE (Synchronized='Y') AND visible != 'N' ) TSynchronized "
                    + ",(SELECT Count(*) FROM Route_Expenses_Incomes) totExpInco "
                    + ",(SELECT Count(*) FROM Route_Expenses_Incomes WHERE (Synchronized='Y')) totSyncExpInc";

            cursor = db.rawQuery(selectQuery, new String[]{});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                if (cursor.getLong(cursor.getColumnIndex("Total")) <= 0 && cursor.getLong(cursor.getColumnIndex("totExpInco")) <= 0)
                    cierra = true;
                else {
                    // Synchronized rows are a subset of the totals, so the sums match only when
                    // both sets are fully synchronized. For example, 10 visible entries and 3
                    // expense rows close only with 10 and 3 synchronized, giving 13 on both sides.
                    double total = cursor.getLong(cursor.getColumnIndex("TSynchronized")) + cursor.getLong(cursor.getColumnIndex("totSyncExpInc"));
                    Log.d("totalCountRoute:", "" + cursor.getLong(cursor.getColumnIndex("Total")));
                    Log.d("totalCountSync:", "" + cursor.getLong(cursor.getColumnIndex("TSynchronized")));
                    Log.d("totalCountTotExp:", "" + cursor.getLong(cursor.getColumnIndex("totExpInco")));
                    Log.d("totalCountSyncExp:", "" + cursor.getLong(cursor.getColumnIndex("totSyncExpInc")));
                    if (cursor.getLong(cursor.getColumnIndex("Total")) + cursor.getLong(cursor.getColumnIndex("totExpInco")) == total)
                        cierra = true;
                }
            }

        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.d("Error: ", "GetRoute_Daily : " + e);
        }
        closeResources(cursor, db);
        return cierra;
    }

	/**
	 * Runs the server comparison on a background thread when there is internet access. The boolean
	 * result of checkCashServer is dropped, and only errMsg changes. The parameters are final
	 * because the anonymous thread reads them.
	 */
	private void getCash(final String sync, final String balance) {
		new Thread() {
			public void run() {
				Webservices myWebService = null;
				
				if (ConnectionChecker.hasInternetAccess(context)) {
					myWebService = new Webservices(context);
					checkCashServer(sync, balance, myWebService.getCashServer());
				}
			}
		}.start();
	}
	
	
	/**
	 * Compara las sincronizaciones y el saldo locales con los datos de caja recibidos.
	 * 
	 * @return false si no coinciden o si ocurre un error
	 */
	public boolean getCashToForce(String JSONCashScanned) {
		String l_QueryString = "";
		boolean oRet = true;
		Cursor mCursor = null;
		
		SQLiteDatabase db = this.getReadableDatabase();
		try {
			// Gathers in one query the synchronized route count and the sums that make up the cash
			// balance. New sales count only non-service products: Service N, NULL or empty.
			// TCollected sums the payments of checked rows with visible Y, and totExtra those with
			// lowercase y, the value updateClient stores.
			l_QueryString = "SELECT (SELECT Count(*) FROM Route_Details WHERE (Synchronized='Y')) TSynchronized, "
					+ "(SELECT SUM(Amount) FROM New_Customers WHERE Service='N' OR Service IS NULL OR Service='') TotNewSell, "
					+ "(SELECT SUM(Amount) FROM Route_Expenses_Incomes WHERE TypeOfTran='E') TotExpenses, "
					
					+ "(SELECT SUM(Amount) FROM Route_Expenses_Incomes WHERE TypeOfTran='I') TotIncomes, "
					+ "(SELECT SUM(Amount) FROM Route_Expenses_Incomes WHERE TypeOfTran='W') TotWithdrawals, "
					
					+ "(SELECT SUM(TAmount_paid) FROM Route_Details WHERE (Checked='Y') AND visible = 'Y') TCollected, "
					+ "(SELECT SUM(TAmount_paid) FROM Route_Details WHERE (Checked='Y') AND visible = 'y' ) totExtra; ";

			mCursor = db.rawQuery(l_QueryString, new String[] {});
			
			if (mCursor.getCount() > 0) {
				dtConfig dtC = getConfig();
				String sync = "";
				String balance = "";
				
				mCursor.moveToFirst();
				
				double totExpenses = FormatAndParse.TryDoubleParse(mCursor.getString(mCursor.getColumnIndex("TotExpenses")));
				double totIncomes = FormatAndParse.TryDoubleParse(mCursor.getString(mCursor.getColumnIndex("TotIncomes")));

				double totWithdrawals = FormatAndParse.TryDoubleParse(mCursor.getString(mCursor.getColumnIndex("TotWithdrawals")));
				
				double initBalance = dtC.get_Initial_Balance();
				double xBalance = 0.0;
				double totExtra = FormatAndParse.TryDoubleParse(mCursor.getString(mCursor.getColumnIndex("totExtra")));
				long tSynchronized = mCursor.getLong(mCursor.getColumnIndex("TSynchronized"));
				
				// Balance = initial + incomes + collected + extra - new sales - expenses -
				// withdrawals. With initial 1000, incomes 200, collected 500, extra 50, sales 300,
				// expenses 100 and no withdrawals: 1000 + 200 + 500 + 50 - 300 - 100 - 0 = 1350.
				xBalance = initBalance +
						   (totIncomes +
						   mCursor.getDouble(mCursor.getColumnIndex("TCollected")) + totExtra -
						   mCursor.getDouble(mCursor.getColumnIndex("TotNewSell")) - totExpenses -
						   totWithdrawals);

				Log.i("getCashToForce", "Saldo inicial: " + initBalance);
				Log.i("getCashToForce", "Ingresos: +" + totIncomes);
				Log.i("getCashToForce", "Total recolectado: +" + mCursor.getDouble(mCursor.getColumnIndex("TCollected")));
				Log.i("getCashToForce", "Total extras: +" + mCursor.getDouble(mCursor.getColumnIndex("totExtra")));
				Log.i("getCashToForce", "Total nuevas ventas: - " + mCursor.getDouble(mCursor.getColumnIndex("TotNewSell")));
				Log.i("getCashToForce", "Total gastos: - " + totExpenses );
				Log.i("getCashToForce", "Total WithDrawals: - " + totWithdrawals );
				Log.i("getCashToForce", "Sync: " + tSynchronized);
				Log.i("getCashToForce", "Saldo: " + xBalance);

				sync = String.valueOf(tSynchronized);
				// The count and the balance become text because checkCashServer compares them with
				// the server's values as strings.
				balance = FormatAndParse.round(xBalance);
			
				// A mismatch makes the result false and leaves the reason in errMsg.
				if(!checkCashServer(sync, balance, JSONCashScanned)) {
					oRet = false;
				}
			}
		} catch (Exception ex) {
			ServerLog.logErrorDevice(ex, "DaoOpenHelper");
			Log.d("Error: ", "GetRoute_Daily : " + ex);
			oRet = false;
		} finally {
			closeResources(mCursor, db);
		}
		
		return oRet;
	}
	
	
	/**
	 * Compares the local synchronized count and balance with the first element of the server's
	 * cash array. Both are compared as exact strings after the server balance loses its commas and
	 * a local -0 becomes 0. A server value of 1,350 becomes 1350, which matches a local 1350 but
	 * not 1350.0. errMsg collects one message per mismatch, and any parse error returns false.
	 */
	public boolean checkCashServer(String sync, String balance, String JSONCashScanned) {
		boolean retorno = true;
		JSONObject json = null;
		String strSync = "";
		String strBalance = "";
		
		try {
			json = new JSONObject(JSONCashScanned);
			JSONArray jArray = json.getJSONArray("check_Cash]");
			json = jArray.getJSONObject(0);
			// The value is not used, but getString throws when NewCustomer is absent, so a reply
			// without it ends in the catch and returns false.
			json.getString("NewCustomer");
			
			if (!json.getString("TotSync").equalsIgnoreCase("")) {
				strSync = json.getString("TotSync");
			}
			
			if (!json.getString("CurrBalance").equalsIgnoreCase("")) {
				strBalance = json.getString("CurrBalance");
			}
			
			Log.d("WebServices", "balance: " + strBalance + ":" + balance);
			if (balance.compareTo("-0") == 0) {
				balance = "0";
			}
			strBalance = strBalance.replaceAll(",", "");
			Log.d("WebServices", "Sync: " + strSync + ":" + sync);
			Log.d("WebServices", "balance: " + strBalance + ":" + balance);
			// errMsg is cleared only once the reply has parsed; after a parse error it keeps the
			// previous run's text.
			errMsg = "";
			if (strSync.compareTo(sync) != 0) {
				errMsg = context.getString(R.string.CLOSE_ROUTE_ERR_SYNC);
				retorno = false;
			}
	
			if (balance.compareTo(strBalance) != 0) {
				errMsg = getErrMsg() + " "
						+ context.getString(R.string.CLOSE_ROUTE_ERR_BALANCE);
				retorno = false;
			}
			Log.d("WebServices", "Err: " + getErrMsg());
		} catch (Exception ex) {
			ServerLog.logErrorDevice(ex, "DaoOpenHelper");
			retorno = false;
			Log.d("DaoOpenHelper", "checkCashServer : " + ex);
		}
		
		return retorno;
	}
	
	
	/**
	 * Builds either the route summary shown to the user or, with isClosingCash, just the closing
	 * balance as text with separators removed. The same path also starts the background server
	 * comparison through getCash. It returns an empty string when the query fails.
	 */
	public String getResume(boolean isClosingCash) {
		String l_QueryString = "";
		String resume = "";
		String ret_val = "";
		Cursor mCursor = null;

		dtConfig dtC = getConfig();

		SQLiteDatabase db = this.getReadableDatabase();
		try {
			// totDay casts FinalValue to float so the division keeps decimals: 1000 over 3
			// payments adds 333.33, not 333. Only server entries (id > 0) with visible Y count
			// toward what is due. A NumberPayments of 0 makes SQLite return NULL for that row, and
			// SUM skips it.
			l_QueryString = "SELECT (SELECT Count(*) FROM Route_Details WHERE visible != 'N') Total, "
					+ "(SELECT Count(*) FROM Route_Details WHERE (Checked='Y')) TCheckeds, "
					+ "(SELECT Count(*) FROM Route_Details WHERE (Checked='N') AND visible = 'Y' ) TMissing, "

					+ "(SELECT Count(*) FROM Route_Details WHERE (Synchronized='Y')) TSynchronized, "
					+ "(SELECT Count(*) FROM New_Customers) TotNewClient, "
					+ "(SELECT SUM(Amount) FROM New_Customers WHERE Service='N' OR Service IS NULL OR Service='') TotNewSell, "
					+ "(SELECT SUM(Amount) FROM New_Customers WHERE (Service='Y')) TotNewSellService, "
					+ "(SELECT SUM(Amount) FROM Route_Expenses_Incomes WHERE TypeOfTran='E') TotExpenses, "
					
					+ "(SELECT SUM(Amount) FROM Route_Expenses_Incomes WHERE TypeOfTran='I') TotIncomes, "
					+ "(SELECT SUM(Amount) FROM Route_Expenses_Incomes WHERE TypeOfTran='W') TotWithdrawals, "
					
					+ "(SELECT Count(*) FROM New_Customers WHERE Service='N' OR Service IS NULL OR Service='') TotQtdeSell, "
					+ "(SELECT Count(*) FROM New_Customers WHERE (Service='Y')) TotQtdeSellService, "
					+ "(SELECT SUM(cast(FinalValue as float)/NumberPayments) FROM Route_Details WHERE (id>0) AND visible = 'Y') totDay, "
					+ "(SELECT Count(*) FROM Route_Expenses_Incomes WHERE TypeOfTran='E') totExp, "
					+ "(SELECT Count(*) FROM Route_Expenses_Incomes WHERE TypeOfTran='I') totInc, "
					+ "(SELECT Count(*) FROM Route_Expenses_Incomes WHERE TypeOfTran='W') totWit, "
					+ "(SELECT Count(*) FROM Route_Expenses_Incomes WHERE (Synchronized='Y')) totSyncExpInc, "
					+ "(SELECT SUM(TAmount_paid) FROM Route_Details WHERE (Checked='Y') AND visible = 'Y') TCollected, "
					+ "(SELECT SUM(TAmount_paid) FROM Route_Details WHERE (Checked='Y') AND visible = 'y' ) totExtra; ";

			mCursor = db.rawQuery(l_QueryString, new String[] {});
			
			if (mCursor.getCount() > 0) {
				dtC = getConfig();

				mCursor.moveToFirst();

				double totDay = FormatAndParse.TryDoubleParse(mCursor.getString(mCursor.getColumnIndex("totDay")));
				
				double totExpenses = FormatAndParse.TryDoubleParse(mCursor.getString(mCursor.getColumnIndex("TotExpenses")));
				double totIncomes = FormatAndParse.TryDoubleParse(mCursor.getString(mCursor.getColumnIndex("TotIncomes")));
				double totWithdrawals = FormatAndParse.TryDoubleParse(mCursor.getString(mCursor.getColumnIndex("TotWithdrawals")));
				
				double totCollected = FormatAndParse.TryDoubleParse(mCursor.getString(mCursor.getColumnIndex("TCollected")));
				double initBalance = dtC.get_Initial_Balance();
				
				resume = "";
				ret_val = "";

				double totExcloseBal = FormatAndParse.TryDoubleParse(mCursor.getString(mCursor.getColumnIndex("totExtra")));
				long tSynchronized = mCursor.getLong(mCursor.getColumnIndex("TSynchronized"));
				long totSyncExpInc = mCursor.getLong(mCursor.getColumnIndex("totSyncExpInc"));
				
				double collectedPercent = 0;
				double xBalance = 0;
				
				// The percentage stays 0 when nothing is due today, which avoids a division by
				// zero. For example, 250 collected of 500 due gives 50.
				if (totDay > 0) {
					collectedPercent = (totCollected / totDay) * 100.0;
				}
				
				// Same balance formula as getCashToForce, so the two agree for the same data.
				xBalance = initBalance +
						   (totIncomes +
						   mCursor.getDouble(mCursor.getColumnIndex("TCollected")) + totExcloseBal -
						   mCursor.getDouble(mCursor.getColumnIndex("TotNewSell")) - totExpenses -
						   totWithdrawals);

				Log.i("Balance", "Total recolectado: " + totCollected);
				Log.i("Balance", "Total por dia: " + totDay);
				Log.i("Balance", "% Recolectado: " + collectedPercent);
				Log.i("Balance", "Saldo inicial: " + initBalance);
				Log.i("Balance", "Ingresos: +" + totIncomes);
				Log.i("Balance", "Total recolectado: +" + mCursor.getDouble(mCursor.getColumnIndex("TCollected")));
				Log.i("Balance", "Total extras: +" + mCursor.getDouble(mCursor.getColumnIndex("totExtra")));
				Log.i("Balance", "Total nuevas ventas: - " + mCursor.getDouble(mCursor.getColumnIndex("TotNewSell")));
				Log.i("Balance", "Total gastos: - " + totExpenses );
				Log.i("Balance", "Total WithDrawals: - " + totWithdrawals );
				Log.i("Balance", "Sync: " + tSynchronized);
				Log.i("Balance", "Saldo: " + xBalance);

				ret_val = FormatAndParse.formatBalance(xBalance, 0).replace(",", "");
				// This rounded text is what getCash sends for comparison, in the same form
				// getCashToForce produces.
				ret_val = FormatAndParse.round(xBalance);
				
				// compare sync count and balance with the server in the background
				getCash(String.valueOf(tSynchronized), ret_val);
			
				// Full summary: a header with partner-route, cash id and the current date, then
				// counts, then money lines. The customer total comes from countClients with the
				// showAllCustomers setting, and the photo line appears only when the image module
				// is Y.
				if (!isClosingCash) { // full summary

					int totStillAvailable = countClients(dtC.isShowAllCustomers());
					String currentDate = FormatAndParse.formatDate(new Date(), true);
					int imagesUnSync = DaoPhotos.getInstance().countImagesNotSync();

					String strImages = "";
					if (dtC.getImageModule().compareTo("Y") == 0) {
						strImages = context.getString(R.string.MOD_IMAGES_PHOTOS_NO_SYNC) + ":   " + imagesUnSync + "\n";
					}
					
					String route_info = context.getString(R.string.route) + ":" + dtC.get_id_Partner() + "-" + dtC.getRoute() 
							+ "/" + context.getString(R.string.cash) + ":" + dtC.get_id_Cash() + "/" + currentDate;
					
					// The synchronized line shows route entries plus expense rows and their sum,
					// for example 10 + 3 = 13, the two figures CanCloseRouteDaily compares.
					resume = route_info + "\n\n" + context.getString(R.string.total_customers)+": " + totStillAvailable + "\n"
							+context.getString(R.string.new_customers) + ": " + mCursor.getLong(mCursor.getColumnIndex("TotNewClient")) + "\n"
							+context.getString(R.string.verified) + ": " + mCursor.getLong(mCursor.getColumnIndex("TCheckeds")) + "\n"
							+context.getString(R.string.missing) + ": " + mCursor.getLong(mCursor.getColumnIndex("TMissing")) + "\n"
							+context.getString(R.string.sychronized) + ": " + tSynchronized + " + " + totSyncExpInc + " = " + (tSynchronized+totSyncExpInc)+"\n"
							+strImages
							+"----------------------------\n"
							+context.getString(R.string.initial_balance) + " " + context.getString(R.string.currency_sign) + FormatAndParse.formatBalance(initBalance, 0) + "\n"
							+context.getString(R.string.collection) + " ( " + FormatAndParse.formatBalance(collectedPercent, 0) + "%) " + context.getString(R.string.currency_sign) + FormatAndParse.formatBalance(totCollected, 0) + context.getString(R.string.of) + context.getString(R.string.currency_sign) + FormatAndParse.formatBalance(totDay, 0)+"\n"
							+context.getString(R.string.extra_payment) + " " + context.getString(R.string.currency_sign) + FormatAndParse.formatBalance(totExcloseBal, 0) + "\n"
							+context.getString(R.string.sales) + " (" + mCursor.getLong(mCursor.getColumnIndex("TotQtdeSell")) + ") " + context.getString(R.string.currency_sign) + FormatAndParse.formatBalance(mCursor.getDouble(mCursor.getColumnIndex("TotNewSell")), 0) + "\n"
							+context.getString(R.string.sales_service) + " (" + mCursor.getLong(mCursor.getColumnIndex("TotQtdeSellService")) + ") " + context.getString(R.string.currency_sign) + FormatAndParse.formatBalance(mCursor.getDouble(mCursor.getColumnIndex("TotNewSellService")), 0) + "\n"
							+context.getString(R.string.expenses) + " (" + mCursor.getLong(mCursor.getColumnIndex("totExp")) + ") -" +context.getString(R.string.currency_sign)+ FormatAndParse.formatBalance(totExpenses, 0) + "\n" 
							+context.getString(R.string.incomes) + " (" + mCursor.getLong(mCursor.getColumnIndex("totInc")) + ") " +context.getString(R.string.currency_sign)+  FormatAndParse.formatBalance(totIncomes, 0) + "\n" 
							+context.getString(R.string.withdrawals) + " (" + mCursor.getLong(mCursor.getColumnIndex("totWit")) + ") -" +context.getString(R.string.currency_sign)+  FormatAndParse.formatBalance(totWithdrawals, 0) +"\n" 
							+context.getString(R.string.current_balance) + " " + context.getString(R.string.currency_sign) + FormatAndParse.formatBalance(xBalance, 0);
					
				} else { // Closing cash
					// Closing-cash form: the formatted balance with commas, dots and spaces
					// removed.
					resume = FormatAndParse.formatBalance(xBalance, 0).replace(",", "").replace(".", "").replace(" ", "");
				}
			}
		} catch (Exception ex) {
			ServerLog.logErrorDevice(ex, "DaoOpenHelper");
			Log.d("Error: ", "GetRoute_Daily : " + ex);
		} finally {
			closeResources(mCursor, db);
		}
		
		return resume;
	}
	
	
	/**
	 * Stores the entry's NewKeys_id and saves it to Saved_Keys. sqlEscapeString quotes the value
	 * and doubles any quote inside it, and a null key becomes the text null through
	 * String.valueOf. The payment stamp runs first, each step opens and closes its own connection,
	 * and the result reflects only the key update.
	 */
	public boolean addNewKey(dtRoute_Daily rd) {
		String query = "UPDATE Route_Details SET NewKeys_id = ";
		boolean oRet = true;

		query += DatabaseUtils.sqlEscapeString(String.valueOf(rd.get_NewKeys_id())) + " ";
		query += "WHERE _id=" + String.valueOf(rd.get_id0());

		updateDateof_Payment(rd.get_id0());
		oRet = updateSQL(query);
		//Save keys
		insKeys(rd);

		return oRet;
	}
	
	
	/**
	 * Copies the database file to a fixed path on external storage through a file channel. It
	 * returns text naming the source and the target, or an empty string when storage is not
	 * writable, the source is absent or the copy throws. FileOutputStream throws when the target
	 * folder does not exist, which also gives an empty result.
	 */
	public String backupDB(){
		String response = "";
		try{
	    	File sd = Environment.getExternalStorageDirectory();
	    	File data = Environment.getDataDirectory();		    	        
	        if (sd.canWrite()) {
	            String currentDBPath = "//com.calnenia" + "//" + "databases" + "//" + "loana.db.db";
	            String backupDBPath = "calnenia" + "/" + "loana.db_back.db";
	            
	            File currentDB = new File(data, currentDBPath);	            
	            File backupDB = new File(sd, backupDBPath);
	            	            	            
	            if (currentDB.exists()) {	            	        
	                FileChannel src = new FileInputStream(currentDB).getChannel();
	                FileChannel dst = new FileOutputStream(backupDB).getChannel();
	                dst.transferFrom(src, 0, src.size());	                
	                src.close();
	                dst.close();
	                response = currentDB.getAbsoluteFile() + " ==> " + backupDB.getAbsoluteFile();
	                Log.d("Database", "Backup Database Sucessfully " + response);
	            }	            
	        }
		}catch(Exception ex) {
			ServerLog.logErrorDevice(ex, "DaoOpenHelper");
			Log.d("Error", "Backup Database: " + ex + " Cause : " + ex.getCause() + " Result: " + response);
		}
		return response;
	}
	
	
	/**
	 * Lists saved-key customers who have no entry in today's route, matching the text against
	 * nickname, customer id or phone. Quotes are stripped because the text is spliced into the
	 * SQL. Each result row is the customer id and the text nickname, Tel. phone, sorted by
	 * nickname (ORDER BY 2). No match gives an empty array, and an error gives null.
	 */
	public String[][] getListCustomers(String querySearch){
		String query = "";
		String[][] mValues = null;
		Cursor mCursor = null;

		SQLiteDatabase db = this.getReadableDatabase();

		try {
			querySearch = querySearch.replace("'", "");
			query = "SELECT [id_Customer] ,[NickName] ,[Phone] FROM Saved_Keys "
					+ "WHERE  ([id_Customer] not  in (SELECT id_Customer FROM Route_Details   )) AND "
					+ " ( ([NickName] like '%"
					+ querySearch
					+ "%') OR  ([id_Customer] like '%"
					+ querySearch
					+ "%') OR  ([Phone] like '%"
					+ querySearch
					+ "%') ) "
					+ " ORDER BY 2; ";
						mCursor = db.rawQuery(query, new String[] {});
						if (mCursor.getCount() > 0) {
							mCursor.moveToFirst();
							mValues = new String[mCursor.getCount()][2];
							int i = 0;
					
					while (!mCursor.isAfterLast()) {
						mValues[i][0] = mCursor.getString(0);
						mValues[i][1] = mCursor.getString(1) + ", Tel."	+ mCursor.getString(2);
					
						mCursor.moveToNext();
						i++;
					}
				} else {
					mValues = new String[0][0];
				}
				mCursor.close();
			} catch (Exception ex) {
				ServerLog.logErrorDevice(ex, "DaoOpenHelper");
				Log.e("Charge", "Error, getListCustomers : " + ex);
			} finally {
				closeResources(mCursor, db);
			}	
			return mValues;
		}
	
	/**
	 * Descriptions of the catalog entries of one transaction type, sorted alphabetically. The
	 * result is an empty array when there are none and null if the query throws.
	 */
	public String[] getExpensesIncomesTypes(String type) {
		String[] listSet = null;
		Cursor mCursor = null;
		SQLiteDatabase db = this.getReadableDatabase();
		try {
			String query = "SELECT Description FROM Expenses_Incomes WHERE TypeOfTran=? ORDER BY 1; ";
			mCursor = db.rawQuery(query, new String[] { String.valueOf(type) });
			
			if (mCursor.moveToFirst()) {
				listSet = new String[mCursor.getCount()];
				for (int i = 0; i < mCursor.getCount(); i++) {
					listSet[i] = mCursor.getString(0);
					mCursor.moveToNext();
				}
			} else {
				listSet = new String[0];
			}
			mCursor.close();
		} catch (Exception ex) {
			ServerLog.logErrorDevice(ex, "DaoOpenHelper");
			Log.e("Charge", " Error, getExpensesIncomesTypes : " + ex);
		} finally {
			closeResources(mCursor, db);
		}
		return listSet;
	}
	
	
	
	
	/**
	 * One display line per expense, income or withdrawal of the day, in _id order. Each line is
	 * _id - Description, then -$ for type E or the currency sign otherwise, then the formatted
	 * amount. The result is an empty array when there are none and null on error.
	 */
	public String[] getExpensesIncomesRoute() {
		String[] listSet = null;
		Cursor mCursor = null;
		String query = "";
		SQLiteDatabase db = this.getReadableDatabase();
		try {
			query = "SELECT _id, Description, Amount, TypeOfTran FROM Route_Expenses_Incomes ORDER BY 1; ";
			mCursor = db.rawQuery(query, new String[] {});
			
			if (mCursor.moveToFirst()) {
				listSet = new String[mCursor.getCount()];
								
				for (int i = 0; i < mCursor.getCount(); i++) {
					listSet[i] = mCursor.getString(mCursor.getColumnIndex("_id")).toString()
							+ " - " + mCursor.getString(mCursor.getColumnIndex("Description")).toString() + ", "
							+ (((mCursor.getString(mCursor.getColumnIndex("TypeOfTran")).equals("E")) ? "-$" : context.getString(R.string.currency_sign)))
							+ FormatAndParse.FormatCurrency(mCursor.getDouble(mCursor.getColumnIndex("Amount")), 0).trim();
					mCursor.moveToNext();
				}
			} else {
				listSet = new String[0];
			}
		} catch (Exception ex) {
			ServerLog.logErrorDevice(ex, "DaoOpenHelper");
			Log.e("Charge", " Error, getExpensesIncomesTypes : " + ex);
		} finally {
			closeResources(mCursor, db);
		}
		return listSet;
	}
	
	
	/**
	 * Catalog id for a description. When descriptions repeat, an arbitrary one is taken (LIMIT 1
	 * with no ORDER BY); 0 means not found.
	 */
	public int getExpensesIncomes_id(String Description) {
		int id = 0;
		Cursor mCursor = null;
		SQLiteDatabase db = this.getReadableDatabase();
		try {
			String query = "SELECT id FROM Expenses_Incomes WHERE Description=? LIMIT 1; ";
			mCursor = db.rawQuery(query, new String[] { String.valueOf(Description) });
			
			if (mCursor.moveToFirst()) {
				id = mCursor.getInt(0);
			}
			mCursor.close();
		} catch (Exception ex) {
			ServerLog.logErrorDevice(ex, "DaoOpenHelper");
			Log.e("Charge", " Error, getExpensesIncomesTypes : " + ex);
		} finally {
			closeResources(mCursor, db);
		}
		return id;
	}

	/**
	 * Inserts when _id is 0 and returns the new row id; otherwise updates that row and returns its
	 * id. dtExpense is formatted without a null check. Errors are shown as a long toast and return
	 * -1, so the call needs a thread where a toast can be shown.
	 */
	public long updateExpensesIncomesRoute(dtExpensesIncomes datExpensesIncomes) {
        long id = -1;
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		try {
			cv.put("id_ExInc",  datExpensesIncomes.getId_ExInc());
			cv.put("Description",  datExpensesIncomes.getDescription());
			cv.put("dtExpense", dateFormat.format(datExpensesIncomes.getDtExpense()));
			cv.put("Amount",  datExpensesIncomes.getAmount());
			cv.put("Comments",  datExpensesIncomes.getComments());
			cv.put("TypeOfTran",  datExpensesIncomes.getTypeOfTran());
			cv.put("Synchronized",  datExpensesIncomes.getSynchronized());
			cv.put("keyAuth",  datExpensesIncomes.getKeyAuth());
			cv.put("HasPic",  datExpensesIncomes.getHasPic());
			cv.put("SyncPic",  datExpensesIncomes.getSyncPic());
			cv.put("PathPic",  datExpensesIncomes.getPathPic());
			if (datExpensesIncomes.get_id() == 0) {
                id = db.insert("Route_Expenses_Incomes", "", cv);
			} else {
				id = datExpensesIncomes.get_id();
				db.update("Route_Expenses_Incomes", cv, "_id=?",
						new String[] { String.valueOf(datExpensesIncomes.get_id()) });
			}

		} catch(Exception e) {
			ServerLog.logErrorDevice(e, "DaoOpenHelper");
			Toast.makeText(context, "Error: "+e, Toast.LENGTH_LONG).show();
			id = -1;
		}
		closeResources(null, db);
        return id;
	}

	/**
	 * Loads one of the day's expense rows by _id. The id is quoted as text, and SQLite converts it
	 * for the integer primary key, so '5' still finds row 5. The date is passed as null and
	 * keyAuth as empty, so neither is loaded. A missing row returns an empty dtExpensesIncomes.
	 */
	public dtExpensesIncomes getRowExpInc(final int id) {

		SQLiteDatabase db = getReadableDatabase();

		dtExpensesIncomes expensesIncomes = new dtExpensesIncomes();
		Cursor c = null;
		try {

			c = db.rawQuery("SELECT [_id]  ,id_ExInc  ,[Description]  ," +
							"strftime('%Y-%m-%d %H:%M:%S',[dtExpense]) dtExpense ,Amount  ,Comments" +
							"  ,TypeOfTran  ,[Synchronized]  ,[keyAuth]  ,HasPic  ,SyncPic  " +
							",PathPic  FROM [Route_Expenses_Incomes]  WHERE _id='" + id +
							"' LIMIT 1; "
					, new String[]{});

			if (c.moveToFirst()) {
				expensesIncomes = new dtExpensesIncomes( c.getLong(c.getColumnIndex("_id")) ,
						c.getLong(c.getColumnIndex("id_ExInc")) ,
						c.getString(c.getColumnIndex("Description")),
						null,
						c.getDouble(c.getColumnIndex("Amount")),
						c.getString(c.getColumnIndex("Comments")),
						c.getString(c.getColumnIndex("TypeOfTran")),
						c.getString(c.getColumnIndex("Synchronized")),
						"",
                        c.getString(c.getColumnIndex("HasPic")),
						c.getString(c.getColumnIndex("SyncPic")),
						c.getString(c.getColumnIndex("PathPic")));
			}

			c.close();
		} catch (Exception e) {
			ServerLog.logErrorDevice(e, "DaoOpenHelper");
			Log.e("getRowExpInc", " Error, getExpensesIncomesTypes : " + e);
		}

		closeResources(c, db);
		return expensesIncomes;

	}

	/**
	 * Deletes one expense row through updateSQL. It returns true when the statement ran, even if
	 * no row matched.
	 */
	public boolean deleteRowExpInc( long id_ex  ) {
		String sSQL = "DELETE FROM Route_Expenses_Incomes WHERE _id=" + id_ex;
		return updateSQL(sSQL);
	}

	/**
	 * Expects the column list of GetMissingExpensesInc, with dtExpense already formatted as text.
	 */
	private dtExpenIncoChecked setCursor2ExpensesInc(Cursor c) {
		return new dtExpenIncoChecked( c.getLong(c.getColumnIndex("_id")) ,
				 c.getLong(c.getColumnIndex("id_ExInc")) ,
						c.getString(c.getColumnIndex("Description")),
						c.getString(c.getColumnIndex("dtExpense")),
						 c.getDouble(c.getColumnIndex("Amount")),
						 c.getString(c.getColumnIndex("Comments")),
						 c.getString(c.getColumnIndex("TypeOfTran")),
						 c.getString(c.getColumnIndex("keyAuth")),
                         c.getString(c.getColumnIndex("HasPic")) );
	}

	/**
	 * The day's expense rows not yet synchronized, mapped for sending.
	 */
	public List<dtExpenIncoChecked> GetMissingExpensesInc() {

		List<dtExpenIncoChecked> missingList = new ArrayList<dtExpenIncoChecked>();
		SQLiteDatabase db = getReadableDatabase();

		Cursor c = null;
		try {

			c = db.rawQuery("SELECT [_id]  ,id_ExInc  ,[Description]  ," +
							"strftime('%Y-%m-%d %H:%M:%S',[dtExpense]) dtExpense ,Amount  ,Comments" +
							"  ,TypeOfTran  ,[Synchronized]  ,[keyAuth]  ,HasPic  ,SyncPic  " +
							",PathPic  FROM [Route_Expenses_Incomes]  WHERE (Synchronized='N'); "
					, new String[]{});

			if (c.getCount() > 0) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					missingList.add(setCursor2ExpensesInc(c));
					c.moveToNext();
				}
			}
		} catch (Exception e) {
			ServerLog.logErrorDevice(e, "DaoOpenHelper");
			Log.d("Error: ", "GetRoute_Daily : " + e);
		}

		closeResources(c, db);
		return missingList;

	}

	/**
	 * Stores an authorization key as unused: id_Cash and Value_Auth are 0 and Sale_Expense stays
	 * NULL.
	 */
	public void addKeyAuth( String keyAuth ) {
		String sSQL = "INSERT INTO KeysAuth ([Key] ,[id_Cash] ,[Value_Auth]) VALUES (? ,0, 0); ";
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.execSQL(sSQL, new Object[]{ keyAuth });
		} catch (Exception e) {
			ServerLog.logErrorDevice(e, "DaoOpenHelper");
			Log.d("Error: ", "addKeyAuth : " + e);
		}
		closeResources(null, db);
	}

	/**
	 * True when the key exists and is still unused (id_Cash 0). The comparison is exact.
	 */
	public boolean ifFoundKeyAuth( String keyAuth ) {

		boolean foundKey = false;
		SQLiteDatabase db = getReadableDatabase();
		String sSQL = "SELECT [Key] FROM KeysAuth WHERE [Key] = ? AND id_Cash=0;";

		Cursor c = null;
		try {
			c = db.rawQuery(sSQL , new String[]{ keyAuth });
			if (c.getCount()>0) {
				foundKey = true;
			}
		} catch (Exception e) {
			ServerLog.logErrorDevice(e, "DaoOpenHelper");
			Log.d("Error: ", "ifFoundKeyAuth : " + e);
		}

		closeResources(c, db);
		return foundKey;
	}

	/**
	 * Marks an unused key as used by storing the cash id, the value and the sale or expense
	 * marker. The id_Cash = 0 condition means a key already used is not overwritten. Passing an
	 * id_cash of 0 keeps the key looking unused to ifFoundKeyAuth.
	 */
	public void useKeyAuth(String keyAuth , long id_cash , double value_auth , String sale_expense) {
        String sSQL = "UPDATE KeysAuth SET [id_Cash]=? ,[Value_Auth]=?" +
				     " ,[Sale_Expense]=? WHERE [Key] = ? AND id_Cash=0;";
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.execSQL(sSQL, new Object[]{ id_cash, value_auth, sale_expense, keyAuth });
		} catch (Exception e) {
			ServerLog.logErrorDevice(e, "DaoOpenHelper");
			Log.d("Error: ", "useKeyAuth : " + e);
		}
		closeResources(null, db);
	}

	/**
	 * Sum of Amount over the day's rows whose id_ExInc is 5 or less, whatever their type; ifNull
	 * gives 0 when there are no rows.
	 */
	public double sumExpenses() {

		SQLiteDatabase db = getReadableDatabase();
		double ftotEx = 0;
		Cursor c = null;
		try {
			c = db.rawQuery("SELECT ifNull(SUM(Amount), 0) TotExp FROM Route_Expenses_Incomes " +
					"WHERE (id_ExInc<=5); " , new String[] { });

			if (c.moveToFirst()) {
				ftotEx = c.getDouble(0);
			}
		} catch (Exception e) {
			ServerLog.logErrorDevice(e, "DaoOpenHelper");
			Log.d("Charge", " Error, sumExpenses : " + e);
		}

		closeResources(c, db);
		return ftotEx;
	}

	/**
	 * Number of route entries, hidden ones included.
	 */
	public int sumRoute() {

		SQLiteDatabase db = getReadableDatabase();
		int itotRoute = 0;
		Cursor c = null;
		try {
			c = db.rawQuery("SELECT Count(*) Qtde FROM Route_Details; " , new String[] { });

			if (c.moveToFirst()) {
				itotRoute = c.getInt(0);
			}
		} catch (Exception e) {
			ServerLog.logErrorDevice(e, "DaoOpenHelper");
			Log.d("Charge", " Error, sumRoute : " + e);
		}

		closeResources(c, db);
		return itotRoute;
	}

	/**
	 * Saves server-sent keys one customer at a time through insKeys, which splits comma lists and
	 * opens and closes a connection for every key.
	 */
	public void add_ListSaved_Keys(List<dtSaved_Keys> saved_keys ) {

		for (int i = 0; i < saved_keys.size(); i++) {
			dtRoute_Daily route_daily = new dtRoute_Daily();
			route_daily.set_id_Customer( saved_keys.get(i).getId_Customer() ) ;
			route_daily.set_NickName( saved_keys.get(i).getNickName() ) ;
			route_daily.set_Phone(  saved_keys.get(i).getPhone() );
			route_daily.set_NewKeys_id( saved_keys.get(i).getKeys_id() );
			insKeys(route_daily);
		}
	}

	/**
	 * Replaces the New_Customers table with the given list. There is no transaction: each row is
	 * inserted on its own, and an insert SQLite refuses is skipped as -1. OrderIndex is taken from
	 * the records rather than from nextOrderIndex.
	 */
	public void AddNewCustomers(List<dtClientFull> listCusFull) {

		recreateNewCustomers();
		SQLiteDatabase db = this.getWritableDatabase();
		for(int i=0; i<listCusFull.size();i++) {
			// recreateNewCustomers closed the helper's connection; getWritableDatabase returns the
			// open cached one or reopens it.
			db = this.getWritableDatabase();
			dtClientFull client = listCusFull.get(i);
			ContentValues cv = new ContentValues();

			cv.put("id_DRoute", client.getId_DRoute());
			cv.put("Document_id", client.getDocument_id());
			cv.put("Document_Tax", client.getDocument_Tax());
			cv.put("Name", client.getName());
			cv.put("SurName", client.getSurName());
			cv.put("NickName", client.getNickName());
			cv.put("Reference", client.getReference());
			cv.put("Address", client.getAddress());
			cv.put("City", client.getCity());
			cv.put("Neighborhood", client.getNeighborhood());
			cv.put("PostalCode", client.getPostalCode());
			cv.put("Telephone", client.getTelephone());
			cv.put("Celular", client.getCelular());
			cv.put("Synchronized", client.getSynchronized());
			cv.put("NewKeys_id", client.getNewKeys_id());
			cv.put("id_Product", client.getId_Product());
			cv.put("Amount", client.getAmount());
			cv.put("Payment_Number", client.getPayment_Number());
			cv.put("Pay_frequency", client.getPay_frequency());
			cv.put("Interest_rate", client.getInterest_rate());
			cv.put("id_Customer", client.getId_Customer());
			cv.put("id_Loan", client.getId_Loan());
			cv.put("KeyAuth", client.getKeyAuth());
			cv.put("OrderIndex", client.getOrderIndex());
			cv.put("email", client.getEmail());
			cv.put("Week_Day_Collect", client.getWeekDay_Collect());
			cv.put("Fee_Value", client.getPeriodValue_Collect());
			cv.put("Check_Call", client.getCheck_Call());
			cv.put("Service", client.getService());
			db.insert("New_Customers", "", cv);
		}

		closeResources(null, db);
	}

	//region Structure New Customers

	public void recreateNewCustomers(){
		// Drops the New_Customers table and its unique index and creates the table empty.
		SQLiteDatabase db = getWritableDatabase();
		String[] SQL = {"DROP INDEX IF EXISTS New_Sales_Const; "
				, "DROP TABLE IF EXISTS  [New_Customers]; "
				, "CREATE TABLE [New_Customers] ([_id] integer primary key autoincrement" +
				", [id_DRoute] int, [Document_id] VARCHAR(20) , [Document_Tax] VARCHAR(20), [Name] VARCHAR(100) " +
				", [SurName] VARCHAR(100) , [NickName] VARCHAR(100) , [Reference] VARCHAR(200)" +
				", [Address] VARCHAR(200), [City] VARCHAR(30) , [Neighborhood] VARCHAR(50)" +
				", [PostalCode] VARCHAR(20), [Telephone] VARCHAR(20), [Celular] VARCHAR(20)" +
				", [Synchronized] CHAR(1), [NewKeys_id] VARCHAR(250), [id_Product] INT" +
				", [Amount] MONEY, [Payment_Number] INT, [Pay_frequency] INT" +
				", [Interest_rate] FLOAT NOT NULL, [id_Customer] INT, [id_Loan] INT " +
				", id_RoutePrefix VARCHAR(2), [KeyAuth] VARCHAR(6) " +
				", OrderIndex INT, email VARCHAR(50) , Week_Day_Collect INT, Fee_Value MONEY" +
				", Check_Call CHAR(1), Service CHAR(1)); "};
		BulkexSQL(db, SQL);
		closeResources(null, db);
	}

	/**
	 * Drops and recreates the products catalog.
	 */
	public void recreateProducts(){
		SQLiteDatabase db = getWritableDatabase();
		String[] SQL = { "DROP TABLE IF EXISTS  [Products]; "
						, "CREATE TABLE [Products] ( [_id] integer primary key autoincrement" +
						" ,id_product INT,Reference VARCHAR(50),Description VARCHAR(20) " +
						",Service CHAR(1) ,whithout_Interest CHAR(1) );" };
		BulkexSQL(db, SQL);
		closeResources(null, db);
	}

	/**
	 * Drops and recreates the expense and income catalog.
	 */
	public void recreateExpensesIncomes(){
		SQLiteDatabase db = getWritableDatabase();
		String[] SQL = {  "DROP TABLE IF EXISTS  [Expenses_Incomes]; "
				, "CREATE TABLE [Expenses_Incomes] ( [_id] integer primary key autoincrement" +
				" ,id int ,[Description] VARCHAR(100) ,[TypeOfTran] char(1) );" };
		BulkexSQL(db, SQL);
		closeResources(null, db);
	}

	/**
	 * Drops and recreates Messages.
	 */
	public void recreateMessages(){
		SQLiteDatabase db = getWritableDatabase();
		String[] SQL = {  "DROP TABLE IF EXISTS  [Messages]; "
				, "CREATE TABLE [Messages] ( [_id] integer primary key autoincrement" +
				" ,id int,sender VARCHAR(20),details VARCHAR(50),body VARCHAR(1000),confirmed CHAR(1));" };
		BulkexSQL(db, SQL);
		closeResources(null, db);
	}

	/**
	 * Drops and recreates Action_Log.
	 */
	public void recreateActionLog(){
		SQLiteDatabase db = getWritableDatabase();
		String[] SQL = { "DROP TABLE IF EXISTS  [Action_Log]; "
				, "CREATE TABLE [Action_Log] ( [_id] integer primary key autoincrement" +
				", id_actor INT, action INT, amount MONEY, action_date TIMESTAMP, info VARCHAR(200)); " };
		BulkexSQL(db, SQL);
		closeResources(null, db);
	}

	/**
	 * Drops and recreates cities.
	 */
	public void recreateCities(){
		SQLiteDatabase db = getWritableDatabase();
		String[] SQL = {  "DROP TABLE IF EXISTS  [cities]; "
				, "CREATE TABLE IF NOT EXISTS [cities] ([_id] integer primary key autoincrement" +
				",  code INT, Description VARCHAR(100)); " };
		BulkexSQL(db, SQL);
		closeResources(null, db);
	}

	//endregion

	//region Products
	public Cursor getCursorProducts() {

		// Returns an open cursor over Products; the caller owns it and must close it.
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query(false, "Products", dtProducts.columns, "", null, null, null, null,
				null);
		closeResources(null, db);
		return c;
	}

	/**
	 * Reads by position, so it depends on the order of dtProducts.columns.
	 */
	private dtProducts setCursorToProduct(Cursor cursor) {
		return new dtProducts(cursor.getInt(0), cursor.getInt(1), cursor.getString(2),
				cursor.getString(3), cursor.getString(4), cursor.getString(5));
	}

	/**
	 * All products as objects, in table order. An error returns the items read so far.
	 */
	public List<dtProducts> getListProducts() {

		ArrayList<dtProducts> listProducts = new ArrayList<dtProducts>();
		SQLiteDatabase db = getReadableDatabase();
		try {
			Cursor lCursor = db.query(false, "Products", dtProducts.columns, "", null,
					null, null, null, null);

			if (lCursor.getCount() > 0) {
				lCursor.moveToFirst();
				while (!lCursor.isAfterLast()) {
					listProducts.add(setCursorToProduct(lCursor));
					lCursor.moveToNext();
				}
			}
		} catch (Exception e) {
			ServerLog.logErrorDevice(e, "DaoOpenHelper");
			Log.e("Error getListProducts:", "getListProducts" + e);
		}
		closeResources(null,db);
		return listProducts;
	}

	/**
	 * Replaces the products catalog with the list, inserting row by row without a transaction.
	 */
	public void addProducts( List<dtProducts> products){

		recreateProducts();
		SQLiteDatabase db = this.getWritableDatabase();
		for(int i=0;i<products.size();i++){
			db = this.getWritableDatabase();
			dtProducts product = products.get(i);
			ContentValues cv = new ContentValues();

			cv.put("id_product",product.getId_product());
			cv.put("Description",product.getDescription());
			cv.put("Reference",product.getReference());
			cv.put("Service",product.getService());
			cv.put("whithout_Interest",product.getWhithout_interest());
			db.insert("Products", "", cv);
		}

		closeResources(null,db);

	}

	//endregion

	public void addListExpInco(List<dtExpensesIncomesList> listRows) {

		// Replaces the expense and income catalog that getExpensesIncomesTypes and
		// getExpensesIncomes_id read.
		recreateExpensesIncomes();
		SQLiteDatabase db = this.getWritableDatabase();
		for(int i=0;i<listRows.size();i++) {
			db = this.getWritableDatabase();
			dtExpensesIncomesList expensesIncomes = listRows.get(i);
			ContentValues cv = new ContentValues();
			cv.put("id",expensesIncomes.getId());
			cv.put("Description",expensesIncomes.getDescription());
			cv.put("TypeOfTran",expensesIncomes.getTypeOfTran());
			db.insert("Expenses_Incomes", "", cv);
		}

		closeResources(null, db);
	}

	/**
	 * Route entries whose OrderIndex_New is 9999, the value nextOrderIndex leaves out of its
	 * maximum.
	 */
	public List<dtRoute_Daily> getUnorderedRoute_Daily() {
		List<dtRoute_Daily> routeDailies = new ArrayList<dtRoute_Daily>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = null;

		try {
			c = db.rawQuery("SELECT [_id],  [id], [id_Customer], [id_Loan], [NickName], FinalValue, Amount_paid, TotNumPayments, (strftime('%s',LastDPayment) * 1000) AS mLastDPayment, strftime('%Y-%m-%d %H:%M:%S',LastDPayment) AS fLastDPayment, LastDPayment, [Keys_id], [NewKeys_id], [Payment_number], [TAmount_paid], [Comments], (strftime('%s',[Dateof_Payment]) * 1000) AS mDateof_Payment, strftime('%Y-%m-%d %H:%M:%S',[Dateof_Payment]) fDateof_Payment, [Dateof_Payment], [Checked], [Synchronized], NumberPayments, CollectPmwithKey, TransactionID, id_RoutePrefix,Phone, OrderIndex, OrderIndex_New,  ((((strftime('%s',current_timestamp)-strftime('%s',lastDPayment))/60)/60)/24) daysPayment, daysOverdue ,dataGPS ,keyAuth ,strftime('%Y-%m-%d %H:%M:%S',Dateof_Sale) Dateof_Sale , pay_frequency, Week_Day_Collect, Fee_Value , visible , rating , hasPhotos , amount , alarm FROM [Route_Details] WHERE (OrderIndex_New = 9999)" , new String[]{} );

			if (c.getCount() > 0) {
				c.moveToFirst();

				while (!c.isAfterLast()) {
					routeDailies.add(setCursor2Client(c));
					c.moveToNext();
				}
			}

		} catch (Exception e) {
			ServerLog.logErrorDevice(e, "DaoOpenHelper");
			Log.e("getUnorderedRouteDaily:", "" + e);
		}

		closeResources(c, db);
		return routeDailies;
	}

	/**
	 * Gives each of those entries its original OrderIndex as OrderIndex_New. updateClient rewrites
	 * the whole entry, refreshes Dateof_Payment, and stores any visible value other than Y as y.
	 */
	public void keepOrderIndex (){
		final List<dtRoute_Daily> orderedClientsDay = getUnorderedRoute_Daily();
		for(int i = 0; i < orderedClientsDay.size() ; i++){
			dtRoute_Daily item = orderedClientsDay.get(i);

			Log.i("DOH", "KeepOrderIndex" + item.get_id_Customer());

			item.set_OrderIndex_New(item.get_OrderIndex());
			updateClient(item);
		}
	}

	/**
	 * Applies the server's list of paid entries in one transaction. Each entry is found by loan
	 * and customer id, its amount and date are replaced, and it is marked checked and
	 * synchronized. Entries not found are skipped. An error on one item is logged and the loop
	 * goes on, so the transaction is always marked successful.
	 */
	public void updateListPaid(List<ListPaid> listPaids){
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = null;
		db.beginTransaction();
		for( ListPaid item : listPaids) {
			c = null;

			try {
				String query = "SELECT [_id],  [id], [id_Customer], [id_Loan], [NickName], FinalValue, " +
						"Amount_paid, TotNumPayments, (strftime('%s',LastDPayment) * 1000) AS " +
						"mLastDPayment, strftime('%Y-%m-%d %H:%M:%S',LastDPayment) AS " +
						"fLastDPayment, LastDPayment, [Keys_id], [NewKeys_id], [Payment_number], " +
						"[TAmount_paid], [Comments], (strftime('%s',[Dateof_Payment]) * 1000) AS " +
						"mDateof_Payment, strftime('%Y-%m-%d %H:%M:%S',[Dateof_Payment]) " +
						"fDateof_Payment, [Dateof_Payment], [Checked], [Synchronized], " +
						"NumberPayments, CollectPmwithKey, TransactionID, id_RoutePrefix," +
						"Phone, OrderIndex, OrderIndex_New,  " +
						"((((strftime('%s',current_timestamp)-strftime('%s',lastDPayment))/60)/60)/24) daysPayment, " +
						"daysOverdue ,dataGPS ,keyAuth ,strftime('%Y-%m-%d %H:%M:%S',Dateof_Sale)" +
						" Dateof_Sale , pay_frequency, Week_Day_Collect, Fee_Value , visible , " +
						"rating , hasPhotos , amount , alarm FROM [Route_Details] WHERE " +
						"(id_Loan = " + item.getIdLoan() + ") AND (id_Customer = " +
						item.getIdCustomer() + ")";

				// The ids are concatenated as numbers, and only the first matching row is used.
				c = db.rawQuery(query, new String[]{});

				Log.i("DOH","updateListPaid" + query);

				if (c.getCount() > 0) {
					c.moveToFirst();
					dtRoute_Daily paidClient = setCursor2Client(c);

					paidClient.set_TAmount_paid(item.getAmountPaid());
					paidClient.set_LastDPayment(FormatAndParse.TryDateParse(item.getDateTimeCheked()));
					paidClient.set_Checked("Y");
					paidClient.set_Synchronized("Y");
					Log.i("DOH","updateListPaid " + paidClient.get_id_Customer());

					// Runs on the transaction's connection, so the update commits with the others.
					updateClientTransaction(paidClient, db);
				}
			} catch (Exception e) {
				ServerLog.logErrorDevice(e, "DaoOpenHelper");
				e.printStackTrace();
				Log.e("updateListPaid:", "" + e);
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		closeResources(c, db);
	}

	/**
	 * Applies one unpaid entry reported by the server. The entry is found by loan and customer id,
	 * given the server's comment and date, and marked checked and synchronized through
	 * updateClient. No match changes nothing.
	 */
	public void updateListNotPaid(ListNotPaid listNotPaid) {
		SQLiteDatabase db = getReadableDatabase();
		
		Cursor c = null;
		try {
			String sql = "" + "SELECT [_id], "
					+ " [id], [id_Customer], [id_Loan], [NickName], "
					+ "FinalValue, Amount_paid, TotNumPayments, "
					+ "(strftime('%s',LastDPayment) * 1000) AS mLastDPayment, "
					+ "strftime('%Y-%m-%d %H:%M:%S',LastDPayment) AS fLastDPayment, LastDPayment, "
					+ "[Keys_id], [NewKeys_id], [Payment_number], "
					+ "[TAmount_paid], [Comments], "
					+ "(strftime('%s',[Dateof_Payment]) * 1000) AS mDateof_Payment, "
					+ "strftime('%Y-%m-%d %H:%M:%S',[Dateof_Payment]) fDateof_Payment, [Dateof_Payment], "
					+ "[Checked], [Synchronized], NumberPayments, "
					+ "CollectPmwithKey, TransactionID, id_RoutePrefix,"
					+ "Phone, OrderIndex, OrderIndex_New, "
					+ " ((((strftime('%s',current_timestamp)-strftime('%s',lastDPayment))/60)/60)/24) daysPayment, "
					+ "daysOverdue ,dataGPS ,keyAuth ,strftime('%Y-%m-%d %H:%M:%S',Dateof_Sale) Dateof_Sale "
					+ ", pay_frequency, Week_Day_Collect, Fee_Value "
					+ ", visible "
					+ ", rating "
					+ ", hasPhotos "
					+ ", amount "
					+ ", alarm "
					+ "FROM [Route_Details] WHERE (id_Loan = "
					+ listNotPaid.getIdLoan() + ")" + " AND (id_Customer = "
					+ listNotPaid.getIdCustomer() + ")";
			
			Log.i("DOH", "updateListNotPaid" + sql);
			c = db.rawQuery(sql, new String[] {});
			if (c.getCount() > 0) {
				c.moveToFirst();
				dtRoute_Daily dt = setCursor2Client(c);
				dt.set_Comments(listNotPaid.getComments());
				dt.set_LastDPayment(FormatAndParse.TryDateParse(listNotPaid
						.getDateTimeCheked()));
				dt.set_Checked("Y");
				dt.set_Synchronized("Y");
				Log.i("DOH", "updateListNotPaid " + dt.get_id_Customer());
				// updateClient opens and closes the helper's connection, so db is already closed
				// when closeResources runs.
				updateClient(dt);

			}
		
		} catch (Exception e) {
			ServerLog.logErrorDevice(e, "DaoOpenHelper");
			Log.e("updateListNotPaid:", "" + e);

			e.printStackTrace();
		}
		
		closeResources(c, db);
	}

	// Quick Messages

	public void addMessages(List<QuickMessage> messages) {
		// Appends each message as a new row; rows already stored are kept.
		SQLiteDatabase dbW = getWritableDatabase();

		for (QuickMessage msg : messages) {
			dbW = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("id", msg.getId());
			values.put("sender", msg.getSender());
			values.put("details", msg.getDetails());
			values.put("body", msg.getMessageBody());
			values.put("confirmed", msg.getConfirmed());

			dbW.insert("Messages", "", values);
		}

		closeResources(null, dbW);
	}

	/**
	 * All stored messages, in table order.
	 */
	public List<QuickMessage> getQuickMessages() {

		List<QuickMessage> messages = new ArrayList<QuickMessage>();
		SQLiteDatabase dbR = getReadableDatabase();
		Cursor c = null;
		try {
			c = dbR.query(false, "Messages", QuickMessage.columns, "", null,
					null, null, null, null);
			if (c.getCount() > 0) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					messages.add(setCursorToMessage(c));
					c.moveToNext();
				}

			}
		} catch (Exception e) {
			ServerLog.logErrorDevice(e, "DaoOpenHelper");
			Log.e("Error getQuickmess:", "getQuickMessages" + e);
		}
		closeResources(c, dbR);
		return messages;
	}

	/**
	 * Reads positions 1 to 5 and skips position 0, so it depends on the order of
	 * QuickMessage.columns.
	 */
	private QuickMessage setCursorToMessage(Cursor cursor) {
		return new QuickMessage(cursor.getLong(1),
				cursor.getString(2), cursor.getString(3), cursor.getString(4),
				cursor.getString(5));
	}

	/**
	 * Updates by the server id column, not the local _id, so every row carrying that id changes.
	 */
	public void updateMessage(QuickMessage message) {
		SQLiteDatabase dbW = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("id", message.getId());
		values.put("sender", message.getSender());
		values.put("details", message.getDetails());
		values.put("body", message.getMessageBody());
		values.put("confirmed", message.getConfirmed());

		dbW.update("Messages", values, "id=?",
				new String[] { String.valueOf(message.getId()) });

		closeResources(null, dbW);
	}

	/**
	 * Inserts one route entry outside any transaction, then stamps Dateof_Payment and saves its
	 * keys. Unlike mapRouteToContentValue, Dateof_Sale is written only when set, and rating,
	 * hasPhotos and amount are left out. get_Checked and get_Synchronized must not be null.
	 */
	public void addRoutePoint(dtRoute_Daily routeDaily) {
		SQLiteDatabase dbW = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("id", routeDaily.get_id());
		values.put("id_Customer", routeDaily.get_id_Customer());
		values.put("id_Loan", routeDaily.get_id_Loan());
		values.put("NickName", routeDaily.get_NickName());
		values.put("FinalValue", routeDaily.get_FinalValue());
		values.put("Amount_paid", routeDaily.get_Amount_paid());
		values.put("TotNumPayments", routeDaily.get_TotNumPayments());
		values.put("LastDPayment", dateFormat.format(routeDaily
				.get_LastDPayment()));
		values.put("Checked", routeDaily.get_Checked().toString());

		values.put("Synchronized", routeDaily.get_Synchronized().toString());
		values.put("NumberPayments", routeDaily.get_NumberPayments());
		values.put("Phone", routeDaily.get_Phone());
		values.put("daysOverdue", routeDaily.get_daysOverdue());
		values.put("OrderIndex", routeDaily.get_OrderIndex());
		values.put("OrderIndex_New", routeDaily.get_OrderIndex_New());
		values.put("Keys_id", routeDaily.get_Keys_id());
		values.put("id_RoutePrefix", routeDaily.getId_RoutePrefix());
		values.put("Phone", routeDaily.get_Phone());
		values.put("keyAuth", routeDaily.getKeyAuth());
		values.put("OrderIndex_New", routeDaily.get_OrderIndex_New());
		values.put("dataGPS", routeDaily.getDataGPS());
		if(routeDaily.getDateOfSale() != null){
			values.put("Dateof_Sale",
				dateFormat.format(routeDaily.getDateOfSale()));
		}
		values.put("pay_frequency", routeDaily.getPayFrequency());
		values.put("Week_Day_Collect", routeDaily.getWeekDay_Collect());
		values.put("Fee_Value", routeDaily.getPeriodValue_Collect());
		values.put("visible", routeDaily.getVisible());

		long id = dbW.insert("Route_Details", "", values);
		
		if (id > -1) {
			routeDaily.set_id0(id);
			// updateDateof_Payment and insKeys each close the helper's connection, so
			// closeResources below skips it.
			updateDateof_Payment(id);
			insKeys(routeDaily);
		}
		closeResources(null, dbW);
	}

	/**
	 * Replaces Saved_Keys with the list in one transaction. Each customer's getKeys_id goes into
	 * Keys_id1 as one value, without the comma splitting that add_ListSaved_Keys does.
	 */
	public void addCustomersSavedKeys(List<dtSaved_Keys> customers) {
		recreateSaved_Keys();

		SQLiteDatabase dbW = getWritableDatabase();
		dbW.beginTransaction();
		for (dtSaved_Keys customer : customers) {

			// Inside the transaction, getWritableDatabase returns the same open connection, so
			// every insert joins it.
			dbW = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("id_Customer", customer.getId_Customer());
			values.put("NickName", customer.getNickName());
			values.put("Phone", customer.getPhone());
			values.put("Keys_id1", customer.getKeys_id());

			dbW.insert("Saved_Keys", "", values);

		}
		dbW.setTransactionSuccessful();
		dbW.endTransaction();
		closeResources(null, dbW);

	}

	public int countKeysAuth() {
		// With no keys at all the result is 0. Otherwise it counts keys whose Sale_Expense is NULL
		// or empty: 5 keys with 2 marked give 3. This test differs from ifFoundKeyAuth, which
		// looks at id_Cash = 0.
		SQLiteDatabase dbR = getReadableDatabase();

		String query = "SELECT count(*) FROM KeysAuth";
		SQLiteStatement statement = dbR.compileStatement(query);
		int result = (int) statement.simpleQueryForLong();

		// when keys exist, count only the unused ones


		if (result > 0) {
			query = "SELECT count(*) FROM KeysAuth WHERE Sale_Expense IS NULL OR Sale_Expense = ''";
			statement = dbR.compileStatement(query);
			result = (int) statement.simpleQueryForLong();

		}


		closeResources(null, dbR);
		return result;
	}

	/**
	 * Drops and recreates KeysAuth, discarding every key and its use.
	 */
	public void recreateKeysAuth() {
		SQLiteDatabase dbW = getWritableDatabase();
		String drop = "DROP TABLE IF EXISTS  [KeysAuth]; ";
		String sql = "";
		sql = sql + "CREATE TABLE [KeysAuth] ( ";
		sql = sql + "[_id] integer primary key autoincrement ,";
		sql = sql + "[Key] VARCHAR(6) ,";
		sql = sql + "[Date_Auth] Date ,";
		sql = sql + "[id_Cash] INT ,";
		sql = sql + "[id_Customer] INT ,";
		sql = sql + "[Value_Auth] MONEY ,";
		sql = sql + "[Sale_Expense] VARCHAR(1) ";
		sql = sql + "); ";
		BulkexSQL(dbW, new String[] { drop, sql });

		closeResources(null, dbW);
	}

	/**
	 * Keys that countKeysAuth counts as unused, by the same Sale_Expense test.
	 */
	public ArrayList<String> testGetUnusedKeys() {
		ArrayList<String> keys = new ArrayList<String>();
		SQLiteDatabase dbR = getReadableDatabase();
		Cursor c = null;
		try {
			String sql = "SELECT Key FROM KeysAuth WHERE Sale_Expense IS NULL OR Sale_Expense = ''";
			c = dbR.rawQuery(sql, new String[] {});

			if (c.getCount() > 0) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					keys.add(c.getString(0));
					c.moveToNext();
				}
			}
		} catch (Exception e) {
			ServerLog.logErrorDevice(e, "DaoOpenHelper");
			Log.e("updateListNotPaid:", "" + e);
		}
		closeResources(c, dbR);
		return keys;
	}

	/**
	 * Queues a customer edit in Upd_Customers. The table's CHECK constraints refuse a NULL or
	 * empty Document_id, Name, SurName, NickName or City; insert then returns -1 and no row is
	 * stored.
	 */
	public void saveClientToUpdate(dtClientFull client) {
		SQLiteDatabase dbW = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("id_DRoute", client.getId_DRoute());
		values.put("Document_id", client.getDocument_id());
		values.put("Document_Tax", client.getDocument_Tax());
		values.put("Name", client.getName());
		values.put("SurName", client.getSurName());
		values.put("NickName", client.getNickName());
		values.put("Reference", client.getReference());
		values.put("Address", client.getAddress());
		values.put("City", client.getCity());
		values.put("Neighborhood", client.getNeighborhood());
		values.put("PostalCode", client.getPostalCode());
		values.put("Telephone", client.getTelephone());
		values.put("Celular", client.getCelular());

		values.put("Synchronized", client.getSynchronized());
		values.put("NewKeys_id", client.getNewKeys_id());
		values.put("id_Product", client.getId_Product());
		values.put("Amount", client.getAmount());
		values.put("Payment_Number", client.getPayment_Number());
		values.put("Pay_frequency", client.getPay_frequency());
		values.put("Interest_rate", client.getInterest_rate());
		values.put("id_Customer", client.getId_Customer());
		values.put("id_Loan", client.getId_Loan());
		values.put("KeyAuth", client.getKeyAuth());
		values.put("email", client.getEmail());

		values.put("Week_Day_Collect", client.getWeekDay_Collect());
		values.put("Fee_Value", client.getPeriodValue_Collect());


		dbW.insert("Upd_Customers", "", values);

		closeResources(null, dbW);
	}

	/**
	 * Drops and recreates Upd_Customers with its CHECK constraints.
	 */
	public void recreateUpd_Customers() {
		SQLiteDatabase dbW = getWritableDatabase();
		String drop = "DROP TABLE IF EXISTS  [Upd_Customers]; ";
		String sql = "";
		sql = sql + "CREATE TABLE [Upd_Customers] ( ";
		sql = sql + "[_id] integer primary key autoincrement, ";
		sql = sql + "[id_DRoute] int, ";
		sql = sql
				+ "[Document_id] VARCHAR(20) NOT NULL CHECK(LENGTH(Document_id)>0), ";
		sql = sql + "[Document_Tax] VARCHAR(20), ";

		sql = sql
				+ "[Name] VARCHAR(100) NOT NULL CHECK(LENGTH(Name)>0), ";
		sql = sql + "[SurName] VARCHAR(100) NOT NULL CHECK(LENGTH(SurName)>0), ";

		sql = sql
				+ "[NickName] VARCHAR(100) NOT NULL CHECK(LENGTH(NickName)>0), ";

		sql = sql + "[Reference] VARCHAR(200), ";
		sql = sql + "[Address] VARCHAR(200), ";

		sql = sql + "[City] VARCHAR(30) NOT NULL CHECK(LENGTH(City)>0), ";

		sql = sql + "[Neighborhood] VARCHAR(50), ";
		sql = sql + "[PostalCode] VARCHAR(20), ";
		sql = sql + "[Telephone] VARCHAR(20), ";
		sql = sql + "[Celular] VARCHAR(20), ";
		sql = sql + "[Synchronized] CHAR(1), ";
		sql = sql + "[NewKeys_id] VARCHAR(250), ";
		sql = sql + "[id_Product] INT, ";
		sql = sql + "[Amount] MONEY, ";
		sql = sql + "[Payment_Number] INT, ";
		sql = sql + "[Pay_frequency] INT, ";
		sql = sql + "[Interest_rate] FLOAT NOT NULL, ";
		sql = sql + "[id_Customer] INT, ";
		sql = sql + "[id_Loan] INT ,";
		sql = sql + " id_RoutePrefix VARCHAR(2), ";
		sql = sql + "[KeyAuth] VARCHAR(6) , ";
		sql = sql + "OrderIndex INT, ";
		sql = sql + "email VARCHAR(50) , ";

		sql = sql + "Week_Day_Collect INT, ";
		sql = sql + "Fee_Value MONEY";

		sql = sql + "); ";
		BulkexSQL(dbW, new String[] { drop, sql });

		closeResources(null, dbW);
	}

	/**
	 * @return number of route entries of the given customer
	 */

	public int countRepeats(long id_Customer) {
		// simpleQueryForLong returns the single count. The id is concatenated into the statement
		// as a number.
		SQLiteDatabase dbR = getReadableDatabase();
		SQLiteStatement statement = dbR
				.compileStatement("SELECT count(*)"
						+ " FROM Route_Details"
						+ " WHERE id_Customer = " + id_Customer + ";");
		int result = (int) statement.simpleQueryForLong();

		closeResources(null, dbR);
		return result;
	}

	/**
	 * Cash on hand as a whole number: initial + incomes + collected - new sales - expenses -
	 * withdrawals, cut toward zero by the long cast, so 1350.9 gives 1350 and -5.5 gives -5. It
	 * differs from getResume: all route rows count, sales include services, and there is no
	 * separate extras term because TCollected covers every checked row.
	 */
	public long getCashAmount() {
		SQLiteDatabase dbR = getReadableDatabase();
		Cursor c = null;
		long cash = 0;
		try {
			String sql = ""
					+ "" + "SELECT (SELECT Count(*)"
					+ " FROM Route_Details) Total,"
					+ " (SELECT Count(*) FROM Route_Details"
					+ " WHERE (Checked='Y')) TCheckeds, "
					+ "(SELECT Count(*) FROM Route_Details"
					+ " WHERE (Checked='N')) TMissing,"
					+ " (SELECT Count(*) FROM Route_Details"
					+ " WHERE (Synchronized='Y')) TSynchronized,"
					+ " (SELECT Count(*) FROM New_Customers) TotNewClient, "
					+ "(SELECT SUM(Amount) FROM New_Customers) TotNewSell,"
					+ " (SELECT SUM(Amount) FROM Route_Expenses_Incomes"
					+ " WHERE TypeOfTran='E') TotExpenses, "
					+ "(SELECT SUM(Amount) FROM Route_Expenses_Incomes"
					+ " WHERE TypeOfTran='I') TotIncomes,"
					+ " (SELECT SUM(Amount) FROM Route_Expenses_Incomes"
					+ " WHERE TypeOfTran='W') TotWithdrawals,"
					+ " (SELECT Count(*) FROM New_Customers) TotQtdeSell,"
					+ " (SELECT SUM(FinalValue/NumberPayments) FROM Route_Details WHERE (id>0) ) totDay, "
					+ "(SELECT Count(*) FROM Route_Expenses_Incomes WHERE TypeOfTran='E') totExp, "
					+ "(SELECT Count(*) FROM Route_Expenses_Incomes WHERE TypeOfTran='I') totInc, "
					+ "(SELECT Count(*) FROM Route_Expenses_Incomes WHERE TypeOfTran='W') totWit, "
					+ "(SELECT Count(*) FROM Route_Expenses_Incomes WHERE (Synchronized='Y')) totSyncExpInc,"
					+ " (SELECT SUM(TAmount_paid) FROM Route_Details"
					+ " WHERE (Checked='Y')) TCollected; ";
			c = dbR.rawQuery(sql, new String[] {});

			if (c.getCount() > 0) {
				dtConfig dtconfig = getConfig();
				c.moveToFirst();

				double tTotExpenses = FormatAndParse.TryDoubleParse(c
						.getString(c.getColumnIndex("TotExpenses")));

				double tTotIncomes = FormatAndParse.TryDoubleParse(c
						.getString(c.getColumnIndex("TotIncomes")));

				double tTotWithdrawals = FormatAndParse.TryDoubleParse(c
						.getString(c.getColumnIndex("TotWithdrawals")));

				double totRemain = FormatAndParse.TryDoubleParse(c
						.getString(c.getColumnIndex("totDay")));

				double totCollected = FormatAndParse.TryDoubleParse(c
						.getString(c.getColumnIndex("TCollected")));

				double tInitialBalance = dtconfig.get_Initial_Balance();

				long totSync = c.getLong(c.getColumnIndex("TSynchronized"));
				long totSyncExpInc = c.getLong(c.getColumnIndex("totSyncExpInc"));

				if (totRemain > 0) {

				}

				cash = (long) (tInitialBalance + (tTotIncomes
						+ c.getDouble(c.getColumnIndex("TCollected"))
						- c.getDouble(c.getColumnIndex("TotNewSell"))
						- tTotExpenses - tTotWithdrawals));

			}
		} catch (Exception e) {
			ServerLog.logErrorDevice(e, "DaoOpenHelper");
			Log.d("Error: ", "GetRoute_Daily : " + e);
		}
		closeResources(c, dbR);

		return cash;
	}

	/**
	 * Sets Synchronized to N on every route entry and every expense row, so they are sent again.
	 * Route entries also need Checked Y to appear in GetMissingRoute_Daily.
	 */
	public void makeAllUnsynced() {
		SQLiteDatabase dbW = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("Synchronized", "N");

		dbW.update("Route_Details", values, null, null);
		dbW.update("Route_Expenses_Incomes", values, null, null);
		closeResources(null,dbW);

	}

	/**
	 * Appends one action log row. action_date must be set, since it is formatted without a null
	 * check.
	 */
	public void addToActionLog(ActionLogged action) {
		SQLiteDatabase dbW = getWritableDatabase();

		dbW = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("id_actor", action.getIdActor());
		values.put("action", action.getAction());
		values.put("amount", action.getAmount());
		values.put("action_date", dateFormat.format(action.getActionDate()));
		values.put("info", action.getInfo());

		dbW.insert("Action_Log", "", values);

		closeResources(null, dbW);
	}

	/**
	 * Deletes the route entries created on the device (id = 0).
	 */
	public boolean deleteExistingNewSales() {
		// A NULL id is not equal to 0, so such rows stay. Returns updateSQL's result.
		String sql = "DELETE FROM Route_Details WHERE id = 0;";

		return updateSQL(sql);

	}

	/**
	 * Reads one text value of the entry with the given _id. simpleQueryForString throws
	 * SQLiteDoneException when no row matches.
	 */
	public String getRenewState(long id) {
		SQLiteDatabase dbR = getReadableDatabase();

		String query = "SELECT renewed FROM Route_Details WHERE _id = " + id
				+ ";";
		SQLiteStatement statement = dbR.compileStatement(query);
		String result = statement.simpleQueryForString();
		closeResources(null, dbR);
		return result;
	}

	/**
	 * Gets the minimum id_Loan from New_Customers, or 0 when there is none.
	 */
	public long getMinIdLoan() {
		// MIN ignores NULL id_Loan values and, on an empty table, returns one row holding NULL;
		// the isNull check turns that into the 0 default.
		SQLiteDatabase db = getReadableDatabase();
		long min = 0;
		String sql = "SELECT MIN(id_Loan) FROM New_Customers;";
		Cursor c = db.rawQuery(sql, new String[] {});

		if (c.moveToFirst() && !c.isNull(0)) {
			min = c.getInt(0);
		}
		closeResources(c, db);

		return min;
	}

	/**
	 * Matches the argument against New_Customers.id_Loan and returns the first row found, or null
	 * when there is none or on error.
	 */
	public dtClientFull findFullClientbyId(long id_Loan) {
		SQLiteDatabase dbR = getReadableDatabase();

		String sql = "SELECT * "
				+ "FROM New_Customers "
				+ "WHERE (id_Loan = " + String.valueOf(id_Loan) + "); ";
		Cursor c = null;
		dtClientFull dt = null;
		try {
			c = dbR.rawQuery(sql, new String[] {});
			if (c.getCount() > 0) {
				c.moveToFirst();
				dt = setCursor2fullClient(c);
			}

		} catch (Exception e) {
			Log.e("FullClientbyId","" +e);
		}
		closeResources(c, dbR);
		return dt;

	}
	/**
	 * Closes the cursor and then the connection, each only when present and still open. The
	 * connection is the helper's cached one, so closing it affects every holder, and the next
	 * getReadableDatabase or getWritableDatabase opens it again. The open checks make repeated
	 * calls harmless, which matters because many methods reach here after a nested helper call has
	 * already closed the connection.
	 */
	public void closeResources(Cursor c, SQLiteDatabase db) {
		if (c != null) {
			if (!c.isClosed()) {
				c.close();
			}
		}
		if (db != null) {
			if (db.isOpen()) {
				db.close();
			}
		}

	}

	/**
	 * Route entry from the last updateFullClient call, or null before any call.
	 */
	public dtRoute_Daily getClient() {
		return this.Client;
	}

	/**
	 * Mismatch text from the last checkCashServer run; it is empty after a matching comparison.
	 */
	public String getErrMsg() {
		return this.errMsg;
	}
	
	/**
	 * Replaces the cities table with the list, row by row without a transaction.
	 */
	public void addCities(List<dtCities> cities) {
		recreateCities();

		SQLiteDatabase dbW = getWritableDatabase();

		for (dtCities city : cities) {

			dbW = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("code", city.getCode());
			values.put("Description", city.getDescription());

			dbW.insert("cities", "", values);
		}
		closeResources(null, dbW);

	}
	
	/**
	 * All cities, in table order.
	 */
	public List<dtCities> getListCities() {

		List<dtCities> cities = new ArrayList<dtCities>();
		SQLiteDatabase dbR = getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = dbR.query(false, "cities", dtCities.columns, "", null,
					null, null, null, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					cities.add(setCursorToCities(cursor));
					cursor.moveToNext();
				}

			}
		} catch (Exception e) {
			ServerLog.logErrorDevice(e, "DaoOpenHelper");
			Log.e("Error getListCities:", "getListCities" + e);
		}
		closeResources(cursor, dbR);
		return cities;
	}

	/**
	 * Positional read, so it depends on the order of dtCities.columns.
	 */
	private dtCities setCursorToCities(Cursor cursor) {
		return new dtCities(cursor.getInt(0), cursor.getInt(1),
				cursor.getString(2));
	}

	/**
	 * Returns an open cursor over cities and leaves the connection open; the caller closes the
	 * cursor.
	 */
	public Cursor getAllTitles() {

		SQLiteDatabase dbR = getReadableDatabase();
		return dbR.query(false, "cities", dtCities.columns, "", null, null, null,
				null, null);
	}
}
