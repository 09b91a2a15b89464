/*
 * Gathers static helpers for the app: network checks, device and SIM details read through
 * TelephonyManager, a zlib inflater for strings, and database resets and route de-duplication
 * through DaoOpenHelper. It also keeps an order counter and route status in preferences through
 * PrefManager, and formats a loan history report. getDeviceInfo builds the device record from
 * Build values and the telephony helpers. GetDeviceInfoJson and CheckInitPhone both reuse that
 * record; CheckInitPhone sends it to the server through Webservices and stores the reply. The
 * static methods keep no state in the class itself; shared state lives in the preference keys
 * Index, orderStatus and RouteStatus and in the database.
 */
package com.calnenia.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.calnenia.R;
import com.calnenia.model.Constants;
import com.calnenia.model.dtConfig;
import com.calnenia.model.dtDeviceInfo;
import com.calnenia.model.dtRoute_Daily;
import com.calnenia.model.temporal.ReportLoan;
import com.calnenia.persistence.DaoOpenHelper;
import com.calnenia.persistence.PrefManager;
import com.calnenia.services.GPSService;
import com.calnenia.web.Webservices;

import flexjson.JSONSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.InflaterInputStream;

public class Misc
{
	public DeviceLocation deviceLocation;
	TelephonyManager telephonyManager;
	
	/**
	 * Returns true only when the system reports an active network that is both connected and
	 * available. A missing ConnectivityManager or no active network gives false.
	 */
	public static boolean IFInternetConnection(Context cnt)
	{
		ConnectivityManager cm = (ConnectivityManager) cnt.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean result = false; // assume is not connected
		if (cm != null) 
		{ 			
	        NetworkInfo activeNet = cm.getActiveNetworkInfo();
	        if (activeNet != null) // connected to the internet
	        {
	            // connected to the mobile provider's data plan
	            result = activeNet.isConnected();
	            if (!activeNet.isAvailable()) result = false;
	        }
		}
		
		return result;
	}
	
	/**
	 * Same test as IFInternetConnection, but it checks the Wi-Fi network specifically rather than
	 * whichever network is active, so mobile data alone gives false.
	 */
	public static boolean verifyTypeNetwork(Context cnt)
	{
		ConnectivityManager cm = (ConnectivityManager) cnt.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean result = false; // assume is not connected
		if (cm != null) 
		{ 			
	        NetworkInfo activeNet = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	        if (activeNet != null)
	        {
	        	result = activeNet.isConnected();
	            if (!activeNet.isAvailable()) result = false;
	        }
		}
		return result;
	}

	/**
	 * Resolves a host name through DNS. Because an InetAddress is compared with a String, equals
	 * is false and the method returns true whenever the lookup succeeds; any exception, such as an
	 * unknown host, gives false.
	 */
	public static boolean isInternetAvailable() {
		try {
			InetAddress ipAddr = InetAddress.getByName("google.com");
			// You can replace it with your name
			return !ipAddr.equals("");

		} catch (Exception e) {
			return false;
		}

	}

	public static boolean SincronizewithServer(Context cnt) {
		DaoOpenHelper db = new DaoOpenHelper(cnt);

		List<dtRoute_Daily> toServer = db.GetMissingRoute_Daily();

		for (dtRoute_Daily unRoute_Daily : toServer) {
			unRoute_Daily.get_Checked();
		}
		return true;

	}

	/**
	 * Treats the string's chars as zlib-deflated bytes, one byte each (ISO-8859-1), and inflates
	 * them; returns null on an IOException, such as bad input.
	 */
	public static String unzipString(String toUnzip) {

		try {
			// Encode a String into bytes
			byte[] input = toUnzip.getBytes("ISO-8859-1");

			byte[] outputByte = new byte[input.length+1];
		    System.arraycopy(input, 0, outputByte, 0, input.length);
		    outputByte[input.length] = 0;    // null-terminated

			// Decompress the bytes
			ByteArrayInputStream is = new ByteArrayInputStream(outputByte);
			// InflaterInputStream expects zlib-wrapped deflate data, and a read or format error
			// surfaces as an IOException, which is caught below.
			InflaterInputStream inf = new InflaterInputStream(is);

			ByteArrayOutputStream baos = new ByteArrayOutputStream(512);
			int value = 0;
			// Copies one inflated byte at a time until read returns -1 at end of stream.
			while ((value = inf.read()) != -1)
			  baos.write(value);

			baos.close();
			// Decode the bytes into a String
			return baos.toString();
		} catch (IOException ioe) {
			System.out.println("IO Exception: " + ioe.getMessage());
		}
		return null;
	}

	/**
	 * Each constant carries a string identical to its own name, which getinAction returns.
	 */
	public enum inAction {

		validateDevice("validateDevice"),
		RouteCLosed("RouteCLosed"),
		AskingPassword("AskingPassword"),
		Server_isOpenRoute("Server_isOpenRoute"),
		AskingDateTime("AskingDateTime"),
		setDateTime("setDateTime"),
		goWork("goWork"),
		Exit("Exit"),
		BlockDevice("BlockDevice");

		private String inAction;

		private inAction(String inaction) {
			this.inAction = inaction;
		}

		public String getinAction() {
			return this.inAction;
		}
	}
	
	
	public static void resetDB(boolean resetAll, Context cnt)
	{
		// The default config is built before the tables are recreated, and the device id is read
		// from telephony as part of it. The config is then added back after ReCreateRouteTables.
		dtConfig theConfig = resetValuesConfig(resetAll, cnt);
		DaoOpenHelper db = new DaoOpenHelper(cnt);
		db.ReCreateRouteTables();
		db.AddConfig(theConfig);
	}
	
	public static dtConfig resetValuesConfig(boolean resetAll, Context cnt)
	{
		// Positional defaults for dtConfig. The only values computed at call time are the device
		// id from getMEID_IMEI and the current time; resetAll is not used here.
		return new dtConfig(0L, "", "user01", 0, 0, "N", "0.9f", false, 0.0,
				getMEID_IMEI(cnt), "", false, new Date(System.currentTimeMillis()),
				dtConfig.OrderByRoute.CUSTOMERNAME, 0, null, 0, "N", 0.0, 0.0, 0, "N", null, 0, 0.0,
				"0,1,2,3,4", 5, "N", "N", false, "N", "", "N", Constants.COUNTRY_CO, "N", "", "Y", "Y", "N", "", "N",
				"N", "N", "N", "N", 0.0);
	}
	
	/**
	 * Reads the counter stored under preference key Index, which is 0 if it was never set.
	 */
	public static int getNextOrderIndex(Context cnt)
	{
		return PrefManager.getPrefInt("Index", 0, cnt);
	}
	
	public static void setNextOrderIndex(Context cnt)
	{
		// Read, add one, write back: a stored 4 becomes 5. Two callers doing this at the same time
		// could both write the same value.
		int idx = PrefManager.getPrefInt("Index", 0, cnt)+1;
		PrefManager.setPrefInt("Index", idx, cnt);
	}
	
	public static void resetOrderIndex(Context cnt)
	{
		// Resets the counter to 0 and also puts orderStatus back to normal.
		PrefManager.setPrefInt("Index", 0, cnt);
		PrefManager.setPrefString("orderStatus", "normal", cnt);
	}
	
	public static void testShowUnusedKeys(Context cnt)
	{
		DaoOpenHelper db = new DaoOpenHelper(cnt);
		ArrayList<String> theList = db.testGetUnusedKeys();
		String allKeys = "";
		for (String key : theList) 
		{
			// Each key is prefixed with a newline, so keys a and b give a text that starts with a
			// line break followed by a and then b.
			allKeys = allKeys + "\n" + key;			
		}
		ShowMessage("Test de llaves", allKeys, cnt);
	}
	
	public static void ShowMessage(String title, String message, Context cnt)
	{
		new AlertDialog.Builder(cnt).setIcon(android.R.drawable.ic_dialog_info)
		.setTitle(title)
		.setMessage(message)		
		.setPositiveButton(R.string.ok, null)
		.show();
	}
	
	public static void waitTime(long milliTime)
	{
		try {
			Thread.sleep(milliTime);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public static boolean deleteDoubleRoutes(Context cnt)
	{
		try
		{
			DaoOpenHelper db = new DaoOpenHelper(cnt);
			List<dtRoute_Daily> listRoute_Daily4Erasing = db.getAllRoute_Daily();
			List<dtRoute_Daily> listRoute_Daily = new ArrayList<dtRoute_Daily>();
			Log.d("DoubleRoutes", String.valueOf(listRoute_Daily4Erasing.size()));
			
			// Keeps the first route of each group that isPresentAtListRoutes considers the same.
			// For example, with A (customer 1, loan 10), B (customer 2, loan 10) and C (customer
			// 1, loan 30), only A is kept: B shares A's loan and C shares A's customer.
			for(dtRoute_Daily r : listRoute_Daily4Erasing)
			{
				if(! isPresentAtListRoutes(listRoute_Daily, r))
					listRoute_Daily.add(r);
			}
						
			// The table is recreated before the filtered list is written back. An exception
			// anywhere is logged and returns false.
			db.recreateRoute_Details();
			db.addRoute_Daily(listRoute_Daily);
			return true;
		}
		catch(Exception e)
		{
			Log.e("E_deleteDoubleRoutes:", "deleteDoubleRoutes", e);
			return false;
		}
	}
	
	/**
	 * Two routes match when their customer ids or their loan ids are equal, so one shared id is
	 * enough. The loop does not stop at the first match, and an empty list gives false.
	 */
	public static boolean isPresentAtListRoutes( List<dtRoute_Daily> list, dtRoute_Daily routeSearched )
	{
		if( list.isEmpty() )
			return false;
		
		boolean resp = false;
		
		for ( dtRoute_Daily cRoute : list )
		{
			if( (cRoute.get_id_Customer() == routeSearched.get_id_Customer()) || (cRoute.get_id_Loan() == routeSearched.get_id_Loan()) )
				resp = true;
		}
		
		return resp;
	}
	
	public static boolean isDebugMode()
	{
		return android.os.Debug.isDebuggerConnected();
	}
	
	public static dtDeviceInfo getDeviceInfo( Context context )
	{
		//get Device info java-like
		String android_version = android.os.Build.VERSION.RELEASE;
		String brand = android.os.Build.BRAND;
		String device_name = android.os.Build.DEVICE;
		String id = android.os.Build.ID;
		String manufacturer = android.os.Build.MANUFACTURER;
		String model = android.os.Build.MODEL;
		
		dtDeviceInfo mDeviceInfo = new dtDeviceInfo();
		mDeviceInfo.setID( id );
		mDeviceInfo.setDevice_Name( device_name );
		// Manufacturer and brand are stored together in one field, joined by " / ".
		mDeviceInfo.setBrand( manufacturer + " / " + brand );
		mDeviceInfo.setModel( model );
		mDeviceInfo.setOSVersion( android_version );
		// These three helpers return an empty string when the telephony lookup throws.
		mDeviceInfo.setIMEI( Misc.getMEID_IMEI(context) );
		mDeviceInfo.setNetworkCountryISO( getNetworkCountryISO(context) );
		mDeviceInfo.setNetworkOperatorName( getNetworkOperatorName(context) );
		
		return mDeviceInfo;
	}
	
	public static String GetDeviceInfoJson( Context context )
	{
		String json = "";
		dtDeviceInfo mDeviceInfo = getDeviceInfo( context );
		// Serializes the dtDeviceInfo built above through flexjson.
		JSONSerializer serializer = new JSONSerializer();
		json = serializer.serialize(mDeviceInfo);
		
		return json;
	}
	
	/**
	 * Despite the name, it returns a single descriptive string: SIM country ISO, operator name,
	 * device id and SIM serial. If any call throws, the exception is logged and the string stays
	 * empty, so partial results are never returned.
	 */
	public static String getPhonenumber(Context c) 
	{
	    String s = "";
	 
	    try 
	    {
			TelephonyManager tMgr = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
			s = tMgr.getSimCountryIso() + " - " + tMgr.getNetworkOperatorName() + ", id: " + tMgr.getDeviceId() + "\n SimSerial : " + tMgr.getSimSerialNumber();
	    }
	    catch (Exception e) 
	    {
	      Log.e("Error", ""+e);
	    }
	    return s;
	}
	
	/**
	 * Returns the telephony device id, or an empty string if getting the service or the id throws.
	 */
	public static String getMEID_IMEI(Context c) 
	{
		TelephonyManager tMgr;
	    String s = "";
	    try 
	    {
			tMgr = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
			s = tMgr.getDeviceId();
			Log.d("IMEI2", s);
	    }
	    catch (Exception e) 
	    {
	      Log.e("Error", ""+e);
	    }
	    
	    return s;
	}
	
	public static String getNetworkCountryISO(Context c) 
	{
		TelephonyManager tMgr;
	    String s = "";
	    try 
	    {
			tMgr = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
			s = tMgr.getNetworkCountryIso();
	    }
	    catch (Exception e) 
	    {
	      Log.e("Error", ""+e);
	    }
	    
	    return s;
	}
	
	public static String getNetworkOperatorName(Context c) 
	{
		TelephonyManager tMgr;
	    String s = "";
	    try 
	    {
			tMgr = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
			s = tMgr.getNetworkOperatorName();
	    }
	    catch (Exception e) 
	    {
	      Log.e("Error", ""+e);
	    }
	    
	    return s;
	}
	
	public static String[] getLatAndLong(Context context)
	{
		// Returns latitude and longitude as decimal strings. When no location is available, both
		// entries are set to "no".
		String[] result = {"",""};
		GPSService gpsServ = new GPSService(context);
		gpsServ.getLocationWithLooper();
		if (gpsServ.isLocationAvailable)
		  {		  
			double latitude = gpsServ.getLatitude();
			double longitude = gpsServ.getLongitude();
			result[0] = String.valueOf(latitude);
			result[1] = String.valueOf(longitude);
		  }
		else
		{
			result[0] = "no";
			result[1] = "no";
		}
		// The GPS service is closed after reading, on both the available and the unavailable
		// branch.
		gpsServ.closeGPS();
		return result;
	}
	
	public static boolean CheckInitPhone(Context context)
	{
		DaoOpenHelper dao = new DaoOpenHelper(context);
		boolean resp = false;
		
		try
		{
			dtDeviceInfo mDeviceInfo = getDeviceInfo( context );
			
			Webservices webServ = new Webservices(context);
	      // The server's reply replaces the local record and is saved before the route id is
	      // parsed. A non-numeric route id throws, which is swallowed, so the method returns false
	      // with the reply already stored.
	      mDeviceInfo = webServ.sentDeviceInfo(mDeviceInfo);
	      dao.set_DeviceInfo(mDeviceInfo);
	      if (Integer.parseInt(mDeviceInfo.getId_Route()) > 0)
	      	webServ.taskAccomplished("device configured");
	      
	      // Returns true only when the returned partner id is something other than "0".
	      if (!mDeviceInfo.getId_Partner().equals("0"))
	      	resp = true;
	      else
	    	  resp = false;	      	
		}
	    catch (Exception ex)
	    {
	    	
	    }
	    return resp;
	}
	
	public static boolean CheckStatusPhone(Context context)
	{
		try
		{
			getMEID_IMEI(context);
			if (Misc.IFInternetConnection(context))
			{
				getDeviceInfo(context);
			}
		}
		catch(Exception e)
		{
			
		}
		return false;
	}
	
	public static boolean checkRouteStatusSimple( Context context ) 
	{
		// A missing RouteStatus key counts as "yes", which makes the route open. Only doclose,
		// reset, no and unlinked 0 give false.
		String result=  PrefManager.getPrefString("RouteStatus", "yes", context); 
		
		if( result.equals("doclose") || result.equals("reset") || 
			result.equals("no") || result.equals("unlinked 0"))
			return false;
		else
			return true;
	}
	
	public static String getHistoryLoanReport(ReportLoan rl, Context cnt)
	{
		String payFreqStr;
		String rateStr;
			// Pay frequencies 0 to 3 label the rate line as an interest rate, while 4 labels it as
			// a fee value. Any other code shows the data-error text on both lines.
			switch(rl.getPayFreq())
			{
				case 0:
					payFreqStr = cnt.getString(R.string.payment_frequency_daily);
					rateStr = cnt.getString(R.string.interest_rate);
				break;
				case 1:
					payFreqStr = cnt.getString(R.string.payment_frequency_weekly_by_interest);
					rateStr = cnt.getString(R.string.interest_rate);
				break;
				case 2:
		            payFreqStr = cnt.getString(R.string.payment_frequency_biweekly);
		            rateStr = cnt.getString(R.string.interest_rate);					
				break;
				case 3:
					payFreqStr = cnt.getString(R.string.payment_frequency_monthly);
		            rateStr = cnt.getString(R.string.interest_rate);
				break;
				case 4:
					payFreqStr = cnt.getString(R.string.payment_frequency_weekly_by_fee);
		            rateStr = cnt.getString(R.string.fee_value);
				break;
				default:
					payFreqStr = cnt.getString(R.string.data_error_exclamation);
					rateStr = cnt.getString(R.string.data_error_exclamation);
				break;
			}
		
		// Builds one "label: value" line per field. The two dates are cut down to their date part
		// by getShortDate.
		StringBuilder historyStr = new StringBuilder();
		historyStr.append(cnt.getString(R.string.sale_id)).append(": ").append(rl.getId()).append("\n");
		historyStr.append(cnt.getString(R.string.sale_date)).append(": ").append(Misc.getShortDate(rl.getLoanDate())).append("\n");
		historyStr.append(cnt.getString(R.string.value)).append(": ").append(rl.getAmount()).append("\n");
		historyStr.append(cnt.getString(R.string.fees)).append(": ").append(rl.getNumberOfPayments()).append("\n");
		historyStr.append(rateStr).append(": ").append(rl.getRate()).append("\n");
		historyStr.append(cnt.getString(R.string.sale_freq_pay)).append(": ").append(payFreqStr).append("\n");
		historyStr.append(cnt.getString(R.string.sale_last_payment)).append(": ").append(Misc.getShortDate(rl.getLastPayment())).append("\n");
		historyStr.append(cnt.getString(R.string.sale_status)).append(": ").append(rl.getStatusLoan()).append("\n");
		historyStr.append(cnt.getString(R.string.sale_days_to_pay)).append(": ").append(rl.getDays()).append("\n");
		
		return historyStr.toString();
	}
	
	public static String[] getIntsFromString(String intsForTest)
  {
	  // A null input returns a one-element array whose element is null. Otherwise the input is
	  // split on commas, so "0,1,2" gives "0", "1", "2".
	  String[] result = new String[1];
	  if (intsForTest != null)
		  result = intsForTest.split(",");
	  return result;
  }
	
	public static boolean isIntInArray(String[] arrayToSearch, int number)
	{
		for (String unItem : arrayToSearch)
		{
			// Compares text rather than numbers, so an item with extra spaces or a leading zero
			// does not match.
			if (unItem.equals(Integer.toString(number)))
				return true;
		}
		return false;
	}
	
	public static String getShortDate(String simplyDate)
  {
	  // Keeps the text before the first space. A string with no space is returned whole.
	  return simplyDate.split(" ")[0];
  }
	
	public static int getVersionCode( Context context )
	{
		// A fixed value; the context argument is not read.
		return 600060000;
	}
	
	public static String getVersionName()
	{
		return "6.0.6.0";
	}
	
	/**
	 * Every field starts at -1, which stands for "not set". The four-argument constructor leaves
	 * MCC and MNC at -1.
	 */
	private class DeviceLocation
	{
		//Is the number with at least 32 bits long.
		int Latitude = -1;
		//Is the number with at least 32 bits long.
		int Longitude = -1;
		//Is the number with at least 32 bits long.
		int MCC = -1;
		//Is the number with at least 32 bits long.
		int MNC = -1;
		//Is the number with at least 32 bits long.
		int CellID = -1;
		//Is the number with at least 32 bits long.
		int Lac = -1;
		
		DeviceLocation()
		{
		}
		
		DeviceLocation(int lat, int lon, int cellId, int lac)
		{	Latitude = lat;
			Longitude = lon;
			CellID = cellId;
			Lac = lac;
		}
		
		public int getLatitude()
		{return Latitude;}
		
		public void setLatitude(int val)
		{ Latitude = val; }
		
		public int getLongitude()
		{ return Longitude; }
		
		public void setLongitude(int val)
		{Longitude = val;}
		
		public int getCellID()
		{return CellID;}
		
		public void setCellID(int value)
		{ CellID = value; }
		
		public int getLac()
		{return Lac;}
		
		public void setLac(int value)
		{Lac = value;}
		
		public int getMCC()
		{return MCC;}
		
		public void setMCC(int value)
		{MCC = value;}
		
		public int getMNC()
		{return MNC;}
		
		public void setMNC(int value)
		{MNC = value;}

    }
}
