package com.calnenia.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;
import com.calnenia.model.dtClientFull;
import com.calnenia.model.dtExpenIncoChecked;
import com.calnenia.model.dtExpensesIncomes;
import com.calnenia.model.dtExpensesIncomesList;
import com.calnenia.model.dtProducts;
import com.calnenia.model.dtRoute_Daily;
import com.calnenia.model.dtSaved_Keys;
import com.calnenia.model.temporal.ListPaid;
import com.calnenia.services.Log;
import com.calnenia.services.ServerLog;
import com.calnenia.tools.FormatAndParse;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class DaoOpenHelper extends SQLiteOpenHelper {

	Context context;
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public long updateExpensesIncomesRoute(dtExpensesIncomes datExpensesIncomes) {
        long id = -1;
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		try {
			cv.put("id_ExInc",  datExpensesIncomes.getId_ExInc());
			cv.put("Description",  datExpensesIncomes.getDescription());
			// The date is written as yyyy-MM-dd HH:mm:ss text so the strftime calls in the readers
			// can parse it back. A null date throws here, and the Toast path then returns -1.
			cv.put("dtExpense", dateFormat.format(datExpensesIncomes.getDtExpense()));
			cv.put("Amount",  datExpensesIncomes.getAmount());
			cv.put("Comments",  datExpensesIncomes.getComments());
			cv.put("TypeOfTran",  datExpensesIncomes.getTypeOfTran());
			cv.put("Synchronized",  datExpensesIncomes.getSynchronized());
			cv.put("keyAuth",  datExpensesIncomes.getKeyAuth());
			cv.put("HasPic",  datExpensesIncomes.getHasPic());
			cv.put("SyncPic",  datExpensesIncomes.getSyncPic());
			cv.put("PathPic",  datExpensesIncomes.getPathPic());
			// A zero _id means the row was never stored, so it is inserted and SQLite assigns the
			// key. Any other value updates that row and returns the id passed in, even when no row
			// matched.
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
			// -1 is the failure value callers get back. insert also returns -1 on its own failure
			// without throwing.
			id = -1;
		}
		closeResources(null, db);
        return id;
	}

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
				// The date and keyAuth are not read back: the date is passed as null and keyAuth
				// as an empty string. A caller that saves this object again would write those
				// values over the stored ones.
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
		// When no row matches, or the query fails, an empty dtExpensesIncomes is returned rather
		// than null.
		return expensesIncomes;

	}

	public boolean deleteRowExpInc( long id_ex  ) {
		// The id is a long built into the SQL text, so only numeric values can reach it.
		String sSQL = "DELETE FROM Route_Expenses_Incomes WHERE _id=" + id_ex;
		return updateSQL(sSQL);
	}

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
	 * Returns rows not yet sent (Synchronized='N'). A failed query gives an empty list, which is
	 * the same result as having nothing to send.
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

	public void addKeyAuth( String keyAuth ) {
		// A new key starts unused, with id_Cash 0 and Value_Auth 0. ifFoundKeyAuth and useKeyAuth
		// both treat id_Cash=0 as meaning the key is still available.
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
	 * The key is consumed only while id_Cash is still 0, so a second use of the same key changes
	 * nothing. An id_cash of 0 would leave the key reusable.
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

	public double sumExpenses() {

		SQLiteDatabase db = getReadableDatabase();
		double ftotEx = 0;
		Cursor c = null;
		try {
			// ifNull turns the SUM over zero rows into 0 rather than NULL. Only id_ExInc values up
			// to 5 are counted as expenses.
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

	public int sumRoute() {

		SQLiteDatabase db = getReadableDatabase();
		int itotEx = 0;
		Cursor c = null;
		try {
			// Counts every Route_Details row, whatever its state.
			c = db.rawQuery("SELECT Count(*) Qtde FROM Route_Details; " , new String[] { });

			if (c.moveToFirst()) {
				itotEx = c.getInt(0);
			}
		} catch (Exception e) {
			ServerLog.logErrorDevice(e, "DaoOpenHelper");
			Log.d("Charge", " Error, sumRoute : " + e);
		}

		closeResources(c, db);
		return itotEx;
	}

	/**
	 * Each saved key is inserted through insKeys one at a time, with only customer id, nickname,
	 * phone and key id set.
	 */
	public void add_ListSaved_Keys(List<dtSaved_Keys> saved_keys ) {

		for (int i = 0; i < saved_keys.size(); i++) {
			dtRoute_Daily route_daily = new dtRoute_Daily();
			route_daily.set_id_Customer( saved_keys.get(i).getId_Customer() ) ;
			route_daily.set_NickName( saved_keys.get(i).getNickName() ) ;
			route_daily.set_Phone(  saved_keys.get(i).getPhone() );
			route_daily.set_Keys_id( saved_keys.get(i).getKeys_id() );
			insKeys(route_daily);
		}
	}

	public void AddNewCustomers(List<dtClientFull> listCusFull) {

		// The table is dropped and rebuilt first, so the list fully replaces earlier customers. An
		// empty list leaves the table empty.
		recreateNewCustomers();
		SQLiteDatabase db = this.getWritableDatabase();
		for(int i=0; i<listCusFull.size();i++) {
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
		SQLiteDatabase db = getWritableDatabase();
		// The index is dropped before the table so the rebuild starts from a clean schema.
		// Interest_rate is NOT NULL, so a customer with a null rate fails to insert. insert
		// reports that by returning -1 and the loop continues.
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

	public void recreateProducts(){
		SQLiteDatabase db = getWritableDatabase();
		String[] SQL = { "DROP TABLE IF EXISTS  [Products]; "
						, "CREATE TABLE [Products] ( [_id] integer primary key autoincrement" +
						" ,id_product INT,Reference VARCHAR(50),Description VARCHAR(20) " +
						",Service CHAR(1) ,whithout_Interest CHAR(1) );" };
		BulkexSQL(db, SQL);
		closeResources(null, db);
	}

	public void recreateExpensesIncomes(){
		SQLiteDatabase db = getWritableDatabase();
		String[] SQL = {  "DROP TABLE IF EXISTS  [Expenses_Incomes]; "
				, "CREATE TABLE [Expenses_Incomes] ( [_id] integer primary key autoincrement" +
				" ,id int ,[Description] VARCHAR(100) ,[TypeOfTran] char(1) );" };
		BulkexSQL(db, SQL);
		closeResources(null, db);
	}

	public void recreateMessages(){
		SQLiteDatabase db = getWritableDatabase();
		String[] SQL = {  "DROP TABLE IF EXISTS  [Messages]; "
				, "CREATE TABLE [Messages] ( [_id] integer primary key autoincrement" +
				" ,id int,sender VARCHAR(20),details VARCHAR(50),body VARCHAR(1000),confirmed CHAR(1));" };
		BulkexSQL(db, SQL);
		closeResources(null, db);
	}

	public void recreateActionLog(){
		SQLiteDatabase db = getWritableDatabase();
		String[] SQL = { "DROP TABLE IF EXISTS  [Action_Log]; "
				, "CREATE TABLE [Action_Log] ( [_id] integer primary key autoincrement" +
				", id_actor INT, action INT, amount MONEY, action_date TIMESTAMP, info VARCHAR(200)); " };
		BulkexSQL(db, SQL);
		closeResources(null, db);
	}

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

		SQLiteDatabase db = getReadableDatabase();
		// The cursor is returned open to the caller, who must close it. closeResources here is
		// given only the database handle, not the cursor.
		Cursor c = db.query(false, "Products", dtProducts.columns, "", null, null, null, null,
				null);
		closeResources(null, db);
		return c;
	}

	private dtProducts setCursorToProduct(Cursor cursor) {
		// Column positions follow the order of dtProducts.columns. Changing that array changes
		// which value lands in which field.
		return new dtProducts(cursor.getInt(0), cursor.getInt(1), cursor.getString(2),
				cursor.getString(3), cursor.getString(4), cursor.getString(5));
	}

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

	public void addProducts( List<dtProducts> products){

		// Products are fully replaced on every call. Rows are inserted one by one without a
		// transaction.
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

		// This rebuilds the Expenses_Incomes lookup table. Route_Expenses_Incomes, which holds the
		// recorded transactions, is not touched.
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

	public List<dtRoute_Daily> getUnorderedRoute_Daily() {
		List<dtRoute_Daily> routeDailies = new ArrayList<dtRoute_Daily>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = null;

		try {
			// OrderIndex_New = 9999 marks a row whose new order was never set. The m* columns are
			// epoch milliseconds, for example 1700000000 seconds become 1700000000000. daysPayment
			// is whole days since LastDPayment, because integer division truncates: 90000 seconds
			// gives 1.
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

	public void keepOrderIndex (){
		// Only clients still holding the sentinel 9999 in OrderIndex_New are returned. Each one
		// gets its current OrderIndex copied over, so a second run finds nothing left to update.
		final List<dtRoute_Daily> orderedClientsDay = getUnorderedRoute_Daily();
		for(int i = 0; i < orderedClientsDay.size() ; i++){
			dtRoute_Daily item = orderedClientsDay.get(i);

			Log.i("DOH", "KeepOrderIndex" + item.get_id_Customer());

			item.set_OrderIndex_New(item.get_OrderIndex());
			updateClient(item);
		}
	}

	public void updateListPaid(List<ListPaid> listPaids){
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = null;
		// All updates share one transaction on this handle. updateClientTransaction receives the
		// same db so its writes join this transaction instead of opening their own.
		db.beginTransaction();
		for( ListPaid item : listPaids) {
			// Reset per item so a query that throws leaves no stale cursor from the previous item.
			// Only the last cursor is closed at the end, so earlier cursors are left open.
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

				c = db.rawQuery(query, new String[]{});

				Log.i("DOH","updateListPaid" + query);

				if (c.getCount() > 0) {
					c.moveToFirst();
					// Only the first matching row is updated. If the same id_Loan and id_Customer
					// pair appears twice, the extra rows keep their old values.
					dtRoute_Daily paidClient = setCursor2Client(c);

					paidClient.set_TAmount_paid(item.getAmountPaid());
					paidClient.set_LastDPayment(FormatAndParse.TryDateParse(item.getDateTimeCheked()));
					paidClient.set_Checked("Y");
					paidClient.set_Synchronized("Y");
					Log.i("DOH","updateListPaid " + paidClient.get_id_Customer());

					updateClientTransaction(paidClient, db);
				}
			} catch (Exception e) {
				ServerLog.logErrorDevice(e, "DaoOpenHelper");
				e.printStackTrace();
				Log.e("updateListPaid:", "" + e);
			}
		}
		// Every row is committed even if some items threw, because each failure is caught inside
		// the loop. One bad item never rolls back the rest. Lookups that find no row are skipped
		// silently.
		db.setTransactionSuccessful();
		db.endTransaction();
		closeResources(c, db);
	}
}
