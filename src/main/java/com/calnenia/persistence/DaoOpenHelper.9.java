package com.calnenia.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import com.calnenia.model.ActionLogged;
import com.calnenia.model.QuickMessage;
import com.calnenia.model.dtClientFull;
import com.calnenia.model.dtConfig;
import com.calnenia.model.dtRoute_Daily;
import com.calnenia.model.dtSaved_Keys;
import com.calnenia.model.temporal.ListNotPaid;
import com.calnenia.services.Log;
import com.calnenia.services.ServerLog;
import com.calnenia.tools.FormatAndParse;
import com.vendamas.model.dtCities;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Facade for ALL IO operations to the SQLite DB.
 * 
 */

public class DaoOpenHelper extends SQLiteOpenHelper {


	/**
	 * SimpleDateFormat is not thread-safe; this one instance is shared by every insert that
	 * formats a date, so concurrent callers on one helper can garble the written text.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	
	private String errMsg = "";
	private dtRoute_Daily Client;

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
			// The query selects every column setCursor2Client reads; adding or removing a column
			// here must match that mapper.
			c = db.rawQuery(sql, new String[] {});
			if (c.getCount() > 0) {
				c.moveToFirst();
				dtRoute_Daily dt = setCursor2Client(c);
				dt.set_Comments(listNotPaid.getComments());
				dt.set_LastDPayment(FormatAndParse.TryDateParse(listNotPaid
						.getDateTimeCheked()));
				// A row marked paid from the not-paid list is flagged both Checked and
				// Synchronized, so it is not sent to the server again.
				dt.set_Checked("Y");
				dt.set_Synchronized("Y");
				Log.i("DOH", "updateListNotPaid " + dt.get_id_Customer());
				updateClient(dt);

			}
		
		} catch (Exception e) {
			ServerLog.logErrorDevice(e, "DaoOpenHelper");
			Log.e("updateListNotPaid:", "" + e);

			e.printStackTrace();
		}
		
		// Runs after the catch, so the cursor and database are closed even when parsing or
		// updating fails.
		closeResources(c, db);
	}

	// Quick Messages

	public void addMessages(List<QuickMessage> messages) {
		SQLiteDatabase dbW = getWritableDatabase();

		for (QuickMessage msg : messages) {
			// Each pass reopens the writable database; there is no transaction, so a failure
			// partway leaves the earlier messages already inserted.
			dbW = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("id", msg.getId());
			values.put("sender", msg.getSender());
			values.put("details", msg.getDetails());
			values.put("body", msg.getMessageBody());
			values.put("confirmed", msg.getConfirmed());

			// insert() returns -1 on a constraint error rather than throwing, so a duplicate id is
			// skipped silently.
			dbW.insert("Messages", "", values);
		}

		closeResources(null, dbW);
	}

	public List<QuickMessage> getQuickMessages() {

		List<QuickMessage> messages = new ArrayList<QuickMessage>();
		SQLiteDatabase dbR = getReadableDatabase();
		Cursor c1 = null;
		try {
			// The empty selection string means no WHERE clause, so every message row is returned.
			c1 = dbR.query(false, "Messages", QuickMessage.columns, "", null,
					null, null, null, null);
			if (c1.getCount() > 0) {
				c1.moveToFirst();
				while (!c1.isAfterLast()) {
					QuickMessage q = setCursorToMessage(c1);
					messages.add(q);
					c1.moveToNext();
				}

			}
		} catch (Exception e) {
			ServerLog.logErrorDevice(e, "DaoOpenHelper");
			Log.e("Error getQuickmess:", "getQuickMessages" + e);
		}
		closeResources(c1, dbR);
		return messages;
	}

	private QuickMessage setCursorToMessage(Cursor cursor) {
		// Column 0 is skipped; the mapping relies on the order of QuickMessage.columns, with id at
		// index 1 through confirmed at index 5.
		QuickMessage q = new QuickMessage(cursor.getLong(1),
				cursor.getString(2), cursor.getString(3), cursor.getString(4),
				cursor.getString(5));
		return q;
	}

	public void updateMessage(QuickMessage message) {
		SQLiteDatabase dbW = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("id", message.getId());
		values.put("sender", message.getSender());
		values.put("details", message.getDetails());
		values.put("body", message.getMessageBody());
		values.put("confirmed", message.getConfirmed());

		// Rows are matched on the message id rather than _id; a message that is not stored yet
		// changes nothing.
		dbW.update("Messages", values, "id=?",
				new String[] { String.valueOf(message.getId()) });

		closeResources(null, dbW);
	}

	public void addRoutePoint(dtRoute_Daily dtRouteDaily_) {
		SQLiteDatabase dbW0 = getWritableDatabase();
		ContentValues values0 = new ContentValues();
		values0.put("id", dtRouteDaily_.get_id());
		values0.put("id_Customer", dtRouteDaily_.get_id_Customer());
		values0.put("id_Loan", dtRouteDaily_.get_id_Loan());
		values0.put("NickName", dtRouteDaily_.get_NickName());
		values0.put("FinalValue", dtRouteDaily_.get_FinalValue());
		values0.put("Amount_paid", dtRouteDaily_.get_Amount_paid());
		values0.put("TotNumPayments", dtRouteDaily_.get_TotNumPayments());
		values0.put("LastDPayment", dateFormat.format(dtRouteDaily_
				.get_LastDPayment()));
		// get_Checked() and get_Synchronized() must not be null, or the toString() call throws
		// before the insert.
		values0.put("Checked", dtRouteDaily_.get_Checked().toString());

		values0.put("Synchronized", dtRouteDaily_.get_Synchronized().toString());
		values0.put("NumberPayments", dtRouteDaily_.get_NumberPayments());
		values0.put("Phone", dtRouteDaily_.get_Phone());
		values0.put("daysOverdue", dtRouteDaily_.get_daysOverdue());
		values0.put("OrderIndex", dtRouteDaily_.get_OrderIndex());
		values0.put("OrderIndex_New", dtRouteDaily_.get_OrderIndex_New());
		values0.put("Keys_id", dtRouteDaily_.get_Keys_id());
		values0.put("id_RoutePrefix", dtRouteDaily_.getId_RoutePrefix());
		values0.put("Phone", dtRouteDaily_.get_Phone());
		values0.put("keyAuth", dtRouteDaily_.getKeyAuth());
		values0.put("OrderIndex_New", dtRouteDaily_.get_OrderIndex_New());
		values0.put("dataGPS", dtRouteDaily_.getDataGPS());
		// Dateof_Sale is written only when present; otherwise the column keeps its default.
		if(dtRouteDaily_.getDateOfSale() != null){
			values0.put("Dateof_Sale",
				dateFormat.format(dtRouteDaily_.getDateOfSale()));
		}
		values0.put("pay_frequency", dtRouteDaily_.getPayFrequency());
		values0.put("Week_Day_Collect", dtRouteDaily_.getWeekDay_Collect());
		values0.put("Fee_Value", dtRouteDaily_.getPeriodValue_Collect());
		values0.put("visible", dtRouteDaily_.getVisible());

		long l = dbW0.insert("Route_Details", "", values0);
		
		// insert() returns the new row _id, or -1 on failure; the payment date and key rows are
		// written only after a successful insert, so they refer to a real row.
		if (l > -1) {
			// The generated local _id is stored back on the object so the calls that follow can
			// refer to this row.
			dtRouteDaily_.set_id0(l);
			updateDateof_Payment(l);
			insKeys(dtRouteDaily_);
		}
		closeResources(null, dbW0);
	}

	public void addCustomersSavedKeys(List<dtSaved_Keys> customers) {
		// The table is dropped and rebuilt first, so this replaces the whole key list instead of
		// merging into it.
		recreateSaved_Keys();

		SQLiteDatabase dbW = getWritableDatabase();
		// One transaction wraps all the inserts, so the rows are committed together when the loop
		// finishes.
		dbW.beginTransaction();
		for (dtSaved_Keys customer : customers) {

			// getWritableDatabase() returns the same open database, so the transaction begun above
			// is still in effect for these inserts.
			dbW = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("id_Customer", customer.getId_Customer());
			values.put("NickName", customer.getNickName());
			values.put("Phone", customer.getPhone());
			values.put("Keys_id1", customer.getKeys_id());

			dbW.insert("Saved_Keys", "", values);

		}
		// If an insert throws, this line is never reached and the transaction is not ended here.
		dbW.setTransactionSuccessful();
		dbW.endTransaction();
		closeResources(null, dbW);

	}

	public int countKeysAuth() {
		SQLiteDatabase dbR = getReadableDatabase();

		String query = "SELECT count(*) FROM KeysAuth";
		SQLiteStatement statement = dbR.compileStatement(query);
		// Either count query returns a single row, so simpleQueryForLong always has a value; an
		// empty table gives 0.
		int result = (int) statement.simpleQueryForLong();

		// when keys exist, count only the unused ones


		if (result > 0) {
			// A key counts as unused when Sale_Expense is NULL or an empty string; this is the
			// same rule testGetUnusedKeys uses.
			query = "SELECT count(*) FROM KeysAuth WHERE Sale_Expense IS NULL OR Sale_Expense = ''";
			statement = dbR.compileStatement(query);
			result = (int) statement.simpleQueryForLong();

		}


		closeResources(null, dbR);
		return result;
	}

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
		// The DROP and the CREATE run in this order, so every stored key is lost before the empty
		// table is made.
		BulkexSQL(dbW, new String[] { drop, sql });

		closeResources(null, dbW);
	}

	public ArrayList<String> testGetUnusedKeys() {
		ArrayList<String> cash = new ArrayList<String>();
		SQLiteDatabase dbR = getReadableDatabase();
		Cursor c = null;
		try {
			String sql = "SELECT Key FROM KeysAuth WHERE Sale_Expense IS NULL OR Sale_Expense = ''";
			c = dbR.rawQuery(sql, new String[] {});

			if (c.getCount() > 0) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					cash.add(c.getString(0));
					c.moveToNext();
				}
			}
		} catch (Exception e) {
			ServerLog.logErrorDevice(e, "DaoOpenHelper");
			Log.e("updateListNotPaid:", "" + e);
		}
		closeResources(c, dbR);
		return cash;
	}

	/**
	 * Upd_Customers enforces non-empty Document_id, Name, SurName, NickName and City and a
	 * non-null Interest_rate; a row that breaks these makes insert() return -1 and nothing is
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
		SQLiteDatabase dbR = getReadableDatabase();
		SQLiteStatement statement = dbR
				.compileStatement("SELECT count(*)"
						+ " FROM Route_Details"
						+ " WHERE id_Customer = " + id_Customer + ";");
		int result = (int) statement.simpleQueryForLong();

		closeResources(null, dbR);
		return result;
	}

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

				// SUM over no rows yields NULL; reading it as a string and passing it through
				// TryDoubleParse is how an empty table turns into a number.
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

				// getConfig() is called before the cursor is read; if it returns null, this line
				// throws, the catch logs it, and the method returns 0.
				double tInitialBalance = dtconfig.get_Initial_Balance();

				long totSync = c.getLong(c.getColumnIndex("TSynchronized"));
				long tSyncSell = c.getLong(c.getColumnIndex("totSyncExpInc"));

				if (totRemain > 0) {

				}

				// Cash on hand equals the initial balance plus incomes plus collected payments,
				// minus new sales, expenses and withdrawals, truncated toward zero. Example: 1000
				// + (200 + 350.7 - 300 - 50 - 0) = 1200.7, stored as 1200.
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

	public void makeAllUnsynced() {
		SQLiteDatabase dbW = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("Synchronized", "N");

		// A null WHERE clause updates every row, so all route entries and expense or income rows
		// will be sent again.
		dbW.update("Route_Details", values, null, null);
		dbW.update("Route_Expenses_Incomes", values, null, null);
		closeResources(null,dbW);

	}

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
		// Rows created on the device carry id = 0 until the server gives them an id, so this
		// removes only unsent local sales.
		String sql = "DELETE FROM Route_Details WHERE id = 0;";

		return updateSQL(sql);

	}

	public String getRenewState(long id) {
		SQLiteDatabase dbR = getReadableDatabase();

		String query = "SELECT renewed FROM Route_Details WHERE _id = " + id
				+ ";";
		SQLiteStatement statement = dbR.compileStatement(query);
		// simpleQueryForString throws SQLiteDoneException when no row has that _id; this method
		// does not catch it.
		String result = statement.simpleQueryForString();
		closeResources(null, dbR);
		return result;
	}

	/**
	 * Gets the minimum id_Loan from New_Customers, or 0 when there is none.
	 */
	public long getMinIdLoan() {
		SQLiteDatabase db = getReadableDatabase();
		long min = 0;
		String sql = "SELECT MIN(id_Loan) FROM New_Customers;";
		Cursor c = db.rawQuery(sql, new String[] {});

		// MIN over an empty table returns one row holding NULL, so the isNull check keeps min at
		// 0.
		if (c.moveToFirst() && !c.isNull(0)) {
			// getInt truncates the value to 32 bits before it is widened to long.
			min = c.getInt(0);
		}
		closeResources(c, db);

		return min;
	}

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
		// Returns null when no New_Customers row has that id_Loan or the query fails.
		return dt;

	}
	/**
	 * Closing the database also closes the helper's shared connection, so no other caller may be
	 * using it at the same moment.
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

	public dtRoute_Daily getClient() {
		return this.Client;
	}

	public String getErrMsg() {
		return this.errMsg;
	}
	
	public void addCities(List<dtCities> cities) {
		// The cities table is rebuilt before the inserts, so the list given here fully replaces
		// the stored cities.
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
					dtCities dt = setCursorToCities(cursor);
					cities.add(dt);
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

	private dtCities setCursorToCities(Cursor cursor) {
		// Maps columns 0 to 2 in the order given by dtCities.columns.
		dtCities dt = new dtCities(cursor.getInt(0), cursor.getInt(1),
				cursor.getString(2));
		return dt;
	}

	/**
	 * The cursor and database are left open; the caller owns the cursor and must close it.
	 */
	public Cursor getAllTitles() {

		SQLiteDatabase dbR = getReadableDatabase();
		return dbR.query(false, "cities", dtCities.columns, "", null, null, null,
				null, null);
	}

	
}
