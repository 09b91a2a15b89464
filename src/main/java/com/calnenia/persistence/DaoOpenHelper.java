package com.calnenia.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.calnenia.model.dtRoute_Daily;
import com.calnenia.services.Log;
import com.calnenia.services.ServerLog;
import java.text.SimpleDateFormat;

public class DaoOpenHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "loana.db";
	private static final int DATABASE_VERSION = 1;
	private static final String PACKAGE_NAME = "com.calnenia";
	Context context;
	private dtRoute_Daily Client;
	private String errMsg="";
	/**
	 * This pattern has no time zone part, so the device default zone applies. SimpleDateFormat is
	 * not thread-safe, so sharing this one instance across threads needs outside locking.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * The file name and version are fixed here. Raising DATABASE_VERSION triggers onUpgrade, which
	 * wipes and rebuilds the route tables.
	 */
	public DaoOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			ReCreateRouteTables();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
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
		// Each statement here runs outside any explicit transaction from this class, in the order
		// listed.
		BulkexSQL(db, scripts);
	}

	/**
	 * Runs each statement in order on the given database. The first one that throws stops the
	 * loop; earlier statements are not undone, and the exception goes to the caller.
	 */
	private void BulkexSQL(SQLiteDatabase db, String[] scripts){
		for (String sentence : scripts) {
			db.execSQL(sentence);
		}
	}

	/**
	 * Runs one statement on the writable database. Returns false, after logging locally and to the
	 * server, if opening the database or the statement throws. Returns true otherwise. No result
	 * rows come back, so this is only for statements that change data or schema.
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
		// Reached on both success and failure, so the handle is released either way. db may still
		// be null if opening it failed.
		closeResources(null, db);
		return execResult;
	}

	/**
	 * Drops every route table and index, then builds them again, so all locally stored route data
	 * is lost. Drops use IF EXISTS, so a table that was never created does not stop the script.
	 * Any failure is logged and swallowed; statements already run stay applied, so the schema may
	 * be left half rebuilt.
	 */
	public void ReCreateRouteTables() {
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();

			// Both indexes are dropped before their tables. The CREATE UNIQUE INDEX statements
			// below carry no IF NOT EXISTS, so an index still present would make them fail.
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
			// Statements run in array order. Each CREATE TABLE must come before the index built on
			// it, and each DROP before the CREATE of the same name.
			BulkexSQL(db,scripts);

		} catch (Exception e) {
			ServerLog.logErrorDevice(e,"DaoOpenHelper");
			Log.e("ReCreateRouteTables", "" + e);
		}
		closeResources(null, db);
	}

    /**
     * Rebuilds only Saved_Keys, which removes its rows and leaves the other tables alone. Errors
     * are logged and not rethrown, so the caller cannot tell whether the table exists afterwards.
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
     * Rebuilds only Route_Expenses_Incomes. All local expense and income entries are discarded,
     * including rows whose Synchronized or SyncPic flags show they were not yet sent.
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
     * Rebuilds only Customer_Images. The DROP runs first, so the IF NOT EXISTS on the CREATE
     * always finds no table and always creates it.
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

}
