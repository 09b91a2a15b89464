package com.calnenia.persistence;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import com.calnenia.R;
import com.calnenia.model.dtConfig;
import com.calnenia.model.dtRoute_Daily;
import com.calnenia.services.Log;
import com.calnenia.services.ServerLog;
import com.calnenia.tools.FormatAndParse;
import com.calnenia.web.ConnectionChecker;
import com.calnenia.web.Webservices;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class DaoOpenHelper extends SQLiteOpenHelper {
	
	private String	errMsg	= "";

	Context			context;
	
	/**
	 * Runs the server cash query on a new thread so the caller is not blocked by the network; the
	 * result only updates errMsg and is otherwise discarded. Nothing runs without internet access.
	 */
	private void getCahs(final String sync, final String balance) {
		new Thread() {
			public void run() {
				Webservices myWebService = null;
				
				if (ConnectionChecker.hasInternetAccess(context)) {
					myWebService = new Webservices(context);
					String str = myWebService.getCashServer();
					checkCashServer(sync, balance, str);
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
				
				// SUM over no rows yields NULL, so totals are read as strings and parsed with
				// TryDoubleParse rather than trusting a null double.
				double totExpenses = FormatAndParse.TryDoubleParse(mCursor.getString(mCursor.getColumnIndex("TotExpenses")));
				double totIncomes = FormatAndParse.TryDoubleParse(mCursor.getString(mCursor.getColumnIndex("TotIncomes")));

				double totWithdrawals = FormatAndParse.TryDoubleParse(mCursor.getString(mCursor.getColumnIndex("TotWithdrawals")));
				
				double initBalance = dtC.get_Initial_Balance();
				double xBalance = 0.0;
				// Reads the lowercase-visible extras total, not TCollected; TCollected is read
				// separately inside the balance formula below.
				double totTollected = FormatAndParse.TryDoubleParse(mCursor.getString(mCursor.getColumnIndex("totExtra")));
				long tSynchronized = mCursor.getLong(mCursor.getColumnIndex("TSynchronized"));
				
				// Balance = initial balance + incomes + collected + extras - new sales - expenses
				// - withdrawals. Example: 1000 + 50 + 300 + 20 - 200 - 40 - 30 = 1100. The same
				// formula is used in getResume, so both must change together or the reconciliation
				// with the server will disagree.
				xBalance = initBalance +
						   (totIncomes +
						   mCursor.getDouble(mCursor.getColumnIndex("TCollected")) + totTollected -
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
				// The balance is compared as text with the server value, so it must be rounded
				// with the same FormatAndParse.round used by getResume.
				balance = FormatAndParse.round(xBalance);
			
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
	 * Compares the local sync count and rounded balance, as strings, with the first element of the
	 * server's check_Cash array. Returns false on any mismatch or parse error and leaves the
	 * reason in errMsg.
	 */
	public boolean checkCashServer(String sync, String balance, String JSONCashScanned) {
		boolean retorno = true;
		JSONObject json = null;
		String strSync = "";
		String strBalance = "";
		
		try {
			json = new JSONObject(JSONCashScanned);
			// The array key includes the trailing bracket and must match the server JSON exactly;
			// any other key throws and the check returns false.
			JSONArray jArray = json.getJSONArray("check_Cash]");
			json = jArray.getJSONObject(0);
			// Reading NewCustomer makes the check fail with an exception when the server object
			// lacks that field, even though the value is not used.
			json.getString("NewCustomer");
			
			if (!json.getString("TotSync").equalsIgnoreCase("")) {
				strSync = json.getString("TotSync");
			}
			
			if (!json.getString("CurrBalance").equalsIgnoreCase("")) {
				strBalance = json.getString("CurrBalance");
			}
			
			Log.d("WebServices", "balance: " + strBalance + ":" + balance);
			// Rounding a small negative balance can give "-0", which would never equal the
			// server's "0" in a text comparison.
			if (balance.compareTo("-0") == 0) {
				balance = "0";
			}
			// Thousands separators are stripped from the server balance so "1,100" matches the
			// locally rounded "1100".
			strBalance = strBalance.replaceAll(",", "");
			Log.d("WebServices", "Sync: " + strSync + ":" + sync);
			Log.d("WebServices", "balance: " + strBalance + ":" + balance);
			// errMsg is reset on every call so a previous mismatch message does not carry over;
			// both mismatches may be appended into one message.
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
	 * Builds the route summary text, or only the balance digits when isClosingCash is true.
	 * Returns an empty string if the query finds no row or anything throws.
	 */
	public String getResume(boolean isClosingCash) {
		String l_QueryString = "";
		String resume = "";
		String ret_val = "";
		Cursor mCursor = null;

		dtConfig dtC = getConfig();

		SQLiteDatabase db = this.getReadableDatabase();
		try {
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
				
				// Guards against division by zero when no payments are due today; the percentage
				// then stays 0.
				if (totDay > 0) {
					collectedPercent = (totCollected / totDay) * 100.0;
				}
				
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
				// The formatted value is replaced by the rounded one so the balance sent to the
				// server uses the same format as getCashToForce.
				ret_val = FormatAndParse.round(xBalance);
				
				// compare sync count and balance with the server in the background
				getCahs(String.valueOf(tSynchronized), ret_val);
			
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
					// Removes separators, dots and spaces so the closing result is a plain digit
					// string, e.g. "1,100" becomes "1100".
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
	 * Stores the new key id on the route detail, updates the payment date and saves the keys. The
	 * return value reflects only the UPDATE.
	 */
	public boolean addNewKey(dtRoute_Daily rd) {
		String query = "UPDATE Route_Details SET NewKeys_id = ";
		boolean oRet = true;

		// The key id is escaped because it is concatenated into the SQL text rather than bound as
		// a parameter.
		query += DatabaseUtils.sqlEscapeString(String.valueOf(rd.get_NewKeys_id())) + " ";
		query += "WHERE _id=" + String.valueOf(rd.get_id0());

		updateDateof_Payment(rd.get_id0());
		oRet = updateSQL(query);
		//Save keys
		insKeys(rd);

		return oRet;
	}
	
	
	/**
	 * Copies the database file to external storage. Returns the source and target paths, or an
	 * empty string if storage is not writable, the file does not exist or the copy fails.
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
	 * Searches saved keys for customers not already on the route, by nickname, id or phone.
	 * Returns an empty array when nothing matches, or null if an error occurs.
	 */
	public String[][] getListCustomers(String querySearch){
		String query = "";
		String[][] mValues = null;
		Cursor mCursor = null;

		SQLiteDatabase db = this.getReadableDatabase();

		try {
			// Single quotes are removed because the search text is placed inside quoted LIKE
			// patterns in the SQL.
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
							// Only two columns are filled: the id and "nickname, Tel.phone".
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
	 * Returns the descriptions for one transaction type, an empty array when there are none, or
	 * null on error.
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
	 * Each entry is "id - description, amount". Expenses ('E') are prefixed with "-$" and all
	 * other types with the currency sign.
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
	 * Returns the id of the first type with this description, or 0 when none is found or an error
	 * occurs.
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

	
}
