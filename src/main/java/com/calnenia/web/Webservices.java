/*
 * Keeps the device's local route database and a SOAP 1.1 web service in step, using ksoap2. Nearly
 * every call reads credentials and the server address from the dtConfig row, sends the password
 * through gzCompressor.Compress, and uses SOAP_ACTION plus the method name as the action. Uploads
 * serialize pending rows to JSON, compress them and send them to SetRoute_v4 with an action code;
 * the local rows are flagged synchronized when the reply allows it. Downloads decompress a JSON
 * reply and pass the parsed objects to DaoOpenHelper. Every call blocks on the network, so callers
 * must run these methods off Android's main thread.
 */
package com.calnenia.web;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.calnenia.R;
import com.calnenia.SplashScreen01;
import com.calnenia.classes.gzCompressor;
import com.calnenia.model.Constants;
import com.calnenia.model.ModulePrivileges;
import com.calnenia.model.QuickMessage;
import com.calnenia.model.Sell;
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
import com.calnenia.model.dtSeller;
import com.calnenia.model.temporal.ListNotPaid;
import com.calnenia.model.temporal.ListPaid;
import com.calnenia.model.temporal.OpenData;
import com.calnenia.model.temporal.OpenResponse;
import com.calnenia.model.temporal.ReportLoan;
import com.calnenia.persistence.DaoOpenHelper;
import com.calnenia.persistence.DaoPhotos;
import com.calnenia.persistence.PrefManager;
import com.calnenia.services.Log;
import com.calnenia.services.ServerLog;
import com.calnenia.tools.FormatAndParse;
import com.calnenia.tools.Misc;
import com.calnenia.tools.Performance;
import com.vendamas.model.dtCities;

import flexjson.JSONSerializer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class Webservices {
	/**
	 * Namespace of every request body. The SOAPAction header sent with each call is this prefix
	 * followed by the method name.
	 */
	private static final String SOAP_ACTION = "http://tempuri.org/";
	public static final String KEY_VERSION_CODE = "VerCode";
	public static final String KEY_IP = "IP";
	/**
	 * Service method names: the string after the prefix is the method the server runs, and the
	 * version suffixes are part of that name.
	 */
	private static final String METHOD_DATETIME = "getDateTime_v305";
	private static final String METHOD_COUNT_KEYS = "getNumbersKeys";
	private static final String METHOD_CONFIRM_CONTRACT = "ConfirmContract_v4";
	private static final String METHOD_GET_CONTRACT = "GetContract_v4";
	private static final String METHOD_CHECK_CASH = "Check_Cash_V4";
	private static final String METHOD_NEWS = "Get_News_V2";
	private static final String METHOD_SALES_MOV = "Sales_Mov";
	private static final String METHOD_SAVE_PHOTO = "UpdateCustomerImages_V4";
	private static final String METHOD_UPDATE_INFO_DEVICE = "updateInfoDevice";
	
	private static final String METHOD_CALCULATER_MODULE = "CalculatorModule";
	private static final String METHOD_IMAGE_PATH = "getimagePathMobile";
	private static final String METHOD_GET_PATH_PUBLICITY = "GetAdvertisingByPartnerCountry";
	private static final String METHOD_UPDATE_CLIENT_PERSONAL_DATA = "updateUnit_v4";
	private static final String METHOD_CUSTOMER_UPDATE = "update_DataCustomer_v305";
	private static final String METHOD_CUSTOMER_COUNT = "getLoansCount_v305";
	 
	/**
	 * Preference key that holds the last route status written by isOpenRoute, so other screens can
	 * read the outcome without calling the server.
	 */
	public static final String ROUTE_STATUS_KEY = "RouteStatus";
	/**
	 * Plain status words: some are compared with raw server replies in isOpenRoute, confirmOpening
	 * and confirmMessage, and some are also returned to callers as results.
	 */
	public static final String ROUTE_STATUS_YES = "yes";
	public static final String ROUTE_STATUS_NO = "no";
	public static final String ROUTE_STATUS_CLOSE = "doclose";
	public static final String ROUTE_STATUS_ERROR = "error";
	public static final String ROUTE_STATUS_SERVER_ERROR = "error_exception";
	public static final String ROUTE_STATUS_PARSE_ERROR = "PARSE ERROR";
	public static final String ROUTE_STATUS_UNLINK = "unlinked 0";
	public static final String ROUTE_STATUS_RESET = "reset";
	/**
	 * Returned by getPublicIP when offline and used as the default and reset value of the cached
	 * IP preference.
	 */
	public static final String NOT_AVAILABLE = "not available";
	
	/**
	 * Endpoint for the next call. Each method that places a call assigns it first, from
	 * dtConfig.getServer() or from a fixed address, so a call always uses the address set in that
	 * same method.
	 */
	private String URL = "http://s00.routes.example/routines.asmx";
	private String URLDebug = "http://10.0.2.2:56888/routines.asmx";

	/**
	 * Used to open DaoOpenHelper, read and write preferences, check connectivity and post
	 * notifications. It is held for the life of this object.
	 */
	private Context context;

	// ACTIONS in API
	private final static int ACTION_FULL_CUSTOMERS = 1; //tabla New_Customers
	/**
	 * Codes sent as id_Action with SetRoute_v4. They tell the server which kind of rows the
	 * compressed data field carries.
	 */
	private final static int ACTION_PAYMENTS = 2; //tabla Route_Details
	private final static int ACTION_EIW = 3; //tabla Route_Expenses_Incomes
	
	/**
	 * Code for the daily close. Its data field carries only a compressed fixed text and no rows
	 * (see send2CloseRouteDaily).
	 */
	private final static int ACTION_CLOSE_DAILY = 101;

	// WS_METHODS
	private final static String GET_CUSTOMERS_NEW = "getNewCustomers_v4";
	private final static String GET_CUSTOMERS_SAVED_KEYS = "get_CustomersSaved_Keys_v305";
	private final static String GET_KEYSAUTH = "get_KeysAuth_v305";
	private final static String CUSTOMER_INFO = "getCustomerInfo_v305";
	private final static String HISTORY_LOANS = "getHistoryLoans_v305";
	private final static String GET_MESSAGES = "get_Messages_v305";
	private final static String NOTIFY_MESSAGE = "notify_receivedMsg_v305";
	private final static String CLOSE_ROUTE_CASH = "CloseRouteCash_v305";
	private final static String WHICH_MY_ROUTE = "WhichMyRoute_v305";
	/**
	 * SET is the single upload entry point. The action code separates clients, payments, expenses
	 * and incomes, and the daily close.
	 */
	private final static String SET = "SetRoute_v4";
	/**
	 * Route download used by loadFromServer. Its reply mixes customer rows with one header row
	 * whose id is -1111.
	 */
	private final static String GET = "GetRoute_v4_4";
	private final static String GET_LIST_PAYMENTS = "get_List_Payments_v305";
	private final static String GET_LIST_NOT_PAYMENTS = "get_List_NotPayments_v305";
	private final static String GET_EIW = "get_IncomesExpenses_v4";
	private final static String GET_EIW_LIST = "get_List_Expenses_Income_v305";
	private final static String GET_GOODS = "get_list_Goods_v4";

	private final static String METHOD_GET_PHONE_CODE = "GetPhoneCodeByRoute";
	private final static String METHOD_CONFIRM_OPENING = "confirmOpening_v4_4";
	/**
	 * Route-status query used by isOpenRoute. Its reply is either a plain status word or
	 * compressed JSON settings.
	 */
	private final static String METHOD_IS_OPEN = "isOpen2_v5";
	private final static String METHOD_TASK_ACCOMPLISHED = "taskAccomplished_v305";
	private final static String METHOD_GET_KEY_REQUEST = "request_Key";
	private final static String METHOD_CREATE_KEY_REQUEST = "create_KeyRequest";
	
	private final static String METHOD_TO_AUDIT = "Audit_Loan";

	/**
	 * Stores the context only; no network or database work happens until a method is called.
	 */
	public Webservices(Context pContext) {
		context = pContext;
	}

	/**
	 * Check date time from server to device
	 * 
	 * @param id_route
	 *            Id route
	 * @return boolean to confirm if its time is correct
	 */
	public boolean checkDateTime(int id_route) {
		DaoOpenHelper dao = new DaoOpenHelper(context);
		Date lc_Date;
		boolean lb_valid = false;
		try {
			// The phone time is taken before the call, so the comparison uses the moment the
			// request started, not when the reply arrived.
			Date phoneDate = new Date();
			dtConfig config = dao.getConfig();
			URL = config.getServer();
			SoapObject request = new SoapObject(SOAP_ACTION, METHOD_DATETIME);
			PropertyInfo pi;
			pi = new PropertyInfo();
			pi.setName("id_Route");
			pi.setValue(id_route);
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("id_Partner");
			pi.setValue(config.get_id_Partner());
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("Password");
			// The password is compressed before sending, as in most requests of this class; the
			// plain form is never a request property.
			pi.setValue(gzCompressor.Compress(config.get_Password()));
			request.addProperty(pi);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			// Switches ksoap2 to its .NET-compatible serialization. Every envelope in this class
			// sets it.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transporte;
			// Each transport uses the shared Constants.kSoapTimeOut, so a slow server makes the
			// method return only after that timeout.
			transporte = new HttpTransportSE(URL, Constants.kSoapTimeOut);
			transporte.call(SOAP_ACTION + METHOD_DATETIME, envelope);
			SoapPrimitive soapResult;
			// The cast expects a primitive reply. A structured reply throws ClassCastException,
			// and the catch turns that into false.
			soapResult = (SoapPrimitive) envelope.getResponse();
			lc_Date = FormatAndParse.TryDateParse(soapResult.toString());
			Date yesterday = new Date(phoneDate.getTime() - (1000 * 60 * 60 * 24));
			// Valid only when the server time falls strictly inside a 48-hour window centred on
			// the phone clock. With the phone at 12:00, server times after 12:00 the day before
			// and before 12:00 the next day pass; exactly 24 hours away fails. 86,400,000 ms fits
			// in an int, so the arithmetic does not overflow.
			if (lc_Date.before(new Date(phoneDate.getTime() + (1000 * 60 * 60 * 24))) && lc_Date.after(yesterday)) {
				lb_valid = true;
			}
		} catch (Exception e) {
			// Any failure (network, cast, parse or a null date) leaves the result false. Callers
			// cannot tell a wrong clock from an unreachable server.
			Log.e("checkDateTime ", "" + e);
		}
		return lb_valid;
	}

	/**
	 * Uploads each locally created client that the DAO reports as missing, one client per
	 * SetRoute_v4 call with ACTION_FULL_CUSTOMERS. It then writes the server-assigned customer and
	 * loan ids back into New_Customers, the linked Route_Details row and the saved keys. An
	 * exception in the outer loop stops the remaining clients, which stay pending for the next
	 * pass.
	 */
	public void sendClientFullMissing() {
		DaoOpenHelper dao = new DaoOpenHelper(context);
		dtConfig config = dao.getConfig();
		try {
			for (dtClientFull client : dao.GetMissingClientsCheckedAll()) {
				// Each request carries a one-element list, so the server receives a JSON array
				// even for a single client.
				List<dtClientFull> items = new ArrayList<dtClientFull>();
				items.add(client);
				Log.i("Message", "Syncronizing clients");
				SoapObject request = new SoapObject(SOAP_ACTION, SET);
				JSONSerializer itemSerializer = new JSONSerializer();
				Log.i("Message", "Sync example");
				String jsonData = itemSerializer.serialize(items);
				Log.i("Message", "Syncro Clien:" + jsonData);
				// Ten spaces are appended before compression, the same padding used by the other
				// uploads in this class.
				jsonData = gzCompressor.Compress(jsonData + "          ");
				Log.i("Message", "Syncro Client ... " + jsonData);
				PropertyInfo pi;
				pi = new PropertyInfo();
				pi.setName("User");
				// User carries the IMEI here, whereas sendRouteMissing and sendExpensesIncoMissing
				// send getUser().
				pi.setValue(config.get_IMEI());
				request.addProperty(pi);
				pi = new PropertyInfo();
				pi.setName("Password");
				pi.setValue(gzCompressor.Compress(config.get_Password()));
				request.addProperty(pi);
				pi = new PropertyInfo();
				pi.setName("id_Route");
				pi.setValue(config.getRoute());
				// Explicit int and long types fix how ksoap2 writes the route and cash ids in the
				// XML.
				pi.setType(int.class);
				request.addProperty(pi);
				pi = new PropertyInfo();
				pi.setName("id_Cash");
				pi.setValue(config.get_id_Cash());
				pi.setType(long.class);
				request.addProperty(pi);
				pi = new PropertyInfo();
				pi.setName("id_Action");
				pi.setValue(ACTION_FULL_CUSTOMERS);
				pi.setType(int.class);
				request.addProperty(pi);
				pi = new PropertyInfo();
				pi.setName("data");
				pi.setType(String.class);
				pi.setValue(jsonData);
				request.addProperty(pi);
				pi = new PropertyInfo();
				pi.setName("id_Partner");
				pi.setValue(config.get_id_Partner());
				request.addProperty(pi);
				// The server address is reread for every client, so each request goes to the
				// currently configured server.
				URL = config.getServer();
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				String sResult = "";
				SoapPrimitive soapResult;
				HttpTransportSE transporte = new HttpTransportSE(URL, Constants.kSoapTimeOut);
				Log.i("Message", "Call :" + SOAP_ACTION + SET);
				transporte.call(SOAP_ACTION + SET, envelope);
				soapResult = (SoapPrimitive) envelope.getResponse();
				sResult = soapResult.toString();
				Log.i("Message", "Sincro Client Result=" + sResult);
				// Any reply not starting with "E" counts as success. An empty reply makes
				// substring throw, and the outer catch then ends the loop for all remaining
				// clients.
				if (!sResult.substring(0, 1).equals("E")) {
					Log.d("Charge", "Procesing! ");
					try {
						for (dtClientFull custInf : items) {
							// The new ids are fields 1 and 2 of the reply, as read by
							// FormatAndParse.GetStringValue. They are read inside the item loop,
							// but items holds one client, so each reply maps to exactly one
							// client.
							long lc_new_id_Customer = FormatAndParse.GetStringValue(sResult, 1);
							long lc_new_id_Loan = FormatAndParse.GetStringValue(sResult, 2);
							// Route_Details is changed only if the New_Customers update reports
							// success, so the second update never runs after a failed first one.
							if ((dao.updateSQL("UPDATE [New_Customers] SET [Synchronized]='Y' "
									+ ",id_Customer="
									+ String.valueOf(lc_new_id_Customer)
									+ " ,id_Loan="
									+ String.valueOf(lc_new_id_Loan) + " "
									+ "WHERE _id=" + String.valueOf(custInf.get_id())))) {
								// The linked route row gets Checked='Y', the new ids and
								// Synchronized='N', so it counts as pending again under the
								// server's ids.
								dao.updateSQL("UPDATE Route_Details SET Checked='Y', "
										+ "[Synchronized]='N', "
									+ "id_Customer="
										+ String.valueOf(lc_new_id_Customer)
										+ ",id_Loan="
										+ String.valueOf(lc_new_id_Loan)
										+ " WHERE _id IN (SELECT id_DRoute FROM [New_Customers] WHERE _id="
										+ String.valueOf(custInf
												.get_id()) + ");");
								custInf.setId_Customer(lc_new_id_Customer);
								custInf.setId_Loan(lc_new_id_Loan);
								// The client object is given the same ids before insKeys, so the
								// stored keys point at the server's customer and loan.
								dao.insKeys(custInf);
							}
						}
					} catch (Exception e) {
						// A failure while writing ids is only printed; the outer loop goes on with
						// the next client, and the tables keep whatever the failed step left.
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			Log.e("sendClientFullMissing", ""+e);
		}

	}

	/**
	 * Sends the whole audit list in one Audit_Loan call. The reply is only logged, so callers get
	 * no result and a failed send is not retried here. Exceptions are reported to Crashlytics and
	 * swallowed.
	 */
	public void sendValuestoAudit(List<dtRoute_Audit> dataList) {
		SoapObject request;
		PropertyInfo pi;

		DaoOpenHelper dao = new DaoOpenHelper(context);
		dtConfig config = dao.getConfig();

		try {

			request = new SoapObject(SOAP_ACTION, METHOD_TO_AUDIT);

			JSONSerializer itemSerializer = new JSONSerializer();

			String jsonData = itemSerializer.serialize(dataList);

			Log.d("ws", "sendtoaudit() , json " + jsonData);
			jsonData = gzCompressor.Compress(jsonData + "          ");
			Log.d("ws", "sendtoaudit() , json " + jsonData);

			pi = new PropertyInfo();
			pi.setName("id_Route");
			pi.setValue(config.getRoute());
			pi.setType(int.class);
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("id_Cash");
			pi.setValue(config.get_id_Cash());
			pi.setType(long.class);
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("id_Partner");
			pi.setValue(config.get_id_Partner());
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("Password");
			pi.setValue(gzCompressor.Compress(config.get_Password()));
			request.addProperty(pi);	
			pi = new PropertyInfo();
			pi.setName("json");
			pi.setValue(jsonData);
			request.addProperty(pi);
			URL = config.getServer();
			Log.d("ws", "sendtoaudit() , url " + URL);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			SoapPrimitive soapResult;
			HttpTransportSE transporte = new HttpTransportSE(URL,
					Constants.kSoapTimeOut);

			transporte.call(SOAP_ACTION + METHOD_TO_AUDIT, envelope);


			// Logs the request text with the Password parameter stripped by withoutPassword.
			Log.d("ws", "sendtoaudit() , resultset " + withoutPassword(request.toString()));

			soapResult = (SoapPrimitive) envelope.getResponse();
			String sResult = soapResult.toString();


			// A reply starting with "E" is logged as a failure. An empty reply makes substring
			// throw, which lands in the catch.
			if (sResult.substring(0, 1).equals("E")) {
				Log.d("sendtoaudit", "Sent fail!! " + sResult);
			} else {
				Log.d("sendtoaudit", "Sent ok!! " + sResult);
			}

		} catch (Exception e) {
			Crashlytics.logException(e);
			Log.e("sendtoaudit", ""+e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Uploads route rows one per SetRoute_v4 call with ACTION_PAYMENTS and marks each accepted row
	 * Synchronized='Y' in Route_Details. Passing null loads the pending rows from the DAO; a list
	 * passed in is used as given.
	 */
	public void sendRouteMissing(List<dtRouteChecked> ListData) {
		DaoOpenHelper dao = new DaoOpenHelper(context);
		dtConfig config = dao.getConfig();
		try {
			if (ListData == null) {
				ListData = dao.GetMissingRouteChecked();
			}
			List<dtRouteChecked> routeToRemove = new ArrayList<dtRouteChecked>();
			// The loop walks a copy, so clearing ListData after a success does not disturb the
			// iteration, and every row of the original list is still sent.
			routeToRemove.addAll(ListData);
			for (dtRouteChecked itemToSync : routeToRemove) {
				android.util.Log.i("WebServices", "sync application ... ");
				ArrayList<dtRouteChecked> itemsArray = new ArrayList<dtRouteChecked>();
				itemsArray.add(itemToSync);
				SoapObject request;
				PropertyInfo pi;
				request = new SoapObject(SOAP_ACTION, SET);
				JSONSerializer itemSerializer = new JSONSerializer();
				String jsonData = itemSerializer.serialize(itemsArray);
				android.util.Log.i("WebServices", "sync application ... " + jsonData);
				jsonData = gzCompressor.Compress(jsonData + "          ");
				pi = new PropertyInfo();
				pi.setName("User");
				// User here is config.getUser(), not the IMEI used by sendClientFullMissing.
				pi.setValue(config.getUser());
				request.addProperty(pi);
				pi = new PropertyInfo();
				pi.setName("Password");
				pi.setValue(gzCompressor.Compress(config.get_Password()));
				request.addProperty(pi);
				pi = new PropertyInfo();
				pi.setName("id_Route");
				pi.setValue(config.getRoute());
				pi.setType(int.class);
				request.addProperty(pi);
				pi = new PropertyInfo();
				pi.setName("id_Cash");
				pi.setValue(config.get_id_Cash());
				pi.setType(long.class);
				request.addProperty(pi);
				pi = new PropertyInfo();
				pi.setName("id_Action");
				// ACTION_PAYMENTS tells the server that data holds Route_Details rows.
				pi.setValue(ACTION_PAYMENTS);
				pi.setType(int.class);
				request.addProperty(pi);
				pi = new PropertyInfo();
				pi.setName("data");
				pi.setValue(jsonData);
				request.addProperty(pi);
				pi = new PropertyInfo();
				pi.setName("id_Partner");
				pi.setValue(config.get_id_Partner());
				request.addProperty(pi);
				URL = config.getServer();
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				HttpTransportSE transporte = new HttpTransportSE(URL, Constants.kSoapTimeOut);
				transporte.call(SOAP_ACTION + SET, envelope);
				SoapPrimitive soapResult = (SoapPrimitive) envelope.getResponse();
				
				final String sResult = soapResult.toString();
				System.out.println("result= " + sResult);
				System.out.println("id=" + itemToSync.getid0());
				try {
					// Only a reply not starting with "E" marks the row. A failed row stays pending
					// while the loop goes on; an empty reply throws into the inner catch, which
					// also moves on.
					if (!sResult.substring(0, 1).equals("E")) {
						// The row is matched by its local id from getid0(), so only this one row
						// is marked.
						dao.updateSQL("UPDATE [Route_Details] SET [Synchronized]='Y' "
								+ "WHERE _id = " + itemToSync.getid0());
						// Empties the caller's list once any row succeeds; a caller that passed a
						// list sees it cleared.
						ListData.clear();
						
					}
				} catch (Exception e) {
					Crashlytics.getInstance();
					Crashlytics.logException(e);
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			// A network or serialization failure ends the loop; rows not yet sent stay pending.
			Log.e("sendRouteMissing", "Error: " + e);
			e.printStackTrace();
		}
	}

	/**
	 * Sends the daily route close action to the server
	 * 
	 * @return boolean to confirm if it was closed correctly
	 */
	public boolean send2CloseRouteDaily() {
		DaoOpenHelper dao = new DaoOpenHelper(context);
		dtConfig config = dao.getConfig();
		boolean lb_resultSet = false;
		try {
			final SoapObject request = new SoapObject(SOAP_ACTION, SET);
			String jsonFinal;
			// The close carries no row data: the server gets only this fixed text, compressed,
			// under ACTION_CLOSE_DAILY.
			jsonFinal = "Close Route !";
			jsonFinal = gzCompressor.Compress(jsonFinal);
			PropertyInfo pi;
			pi = new PropertyInfo();
			pi.setName("User");
			pi.setValue(config.getUser());
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("Password");
			pi.setValue(gzCompressor.Compress(config.get_Password()));
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("id_Route");
			pi.setValue(config.getRoute());
			pi.setType(int.class);
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("id_Cash");
			pi.setValue(config.get_id_Cash());
			pi.setType(long.class);
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("id_Action");
			// ACTION_CLOSE_DAILY (101) is the code that makes the server treat this SET call as
			// the daily close rather than an upload.
			pi.setValue(ACTION_CLOSE_DAILY);
			pi.setType(int.class);
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("data");
			pi.setValue(jsonFinal);
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("id_Partner");
			pi.setValue(config.get_id_Partner());
			request.addProperty(pi);
			URL = config.getServer();
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			SoapPrimitive soapResult;
			HttpTransportSE transporte = new HttpTransportSE(URL,
					Constants.kSoapTimeOut);
			transporte.call(SOAP_ACTION + SET, envelope);
			soapResult = (SoapPrimitive) envelope.getResponse();
			final String sResult = soapResult.toString();
			Log.d("send2CloseRouteDaily", sResult);
			// Unlike the uploads, success here means the reply starts with "0". Any other first
			// character, an empty reply or an exception gives false.
			lb_resultSet = sResult.substring(0, 1).equals("0");
		} catch (Exception e) {
			Log.e("ProblemaCierre", ""+e);
		}
		return lb_resultSet;
	}

	/**
	 * Uploads all pending expense and income rows as one batch per SetRoute_v4 call with
	 * ACTION_EIW, reloads the pending set and repeats until it is empty. A batch is marked
	 * synchronized only when the server's reply, read as a count, equals the batch size.
	 */
	public void sendExpensesIncoMissing() {
		DaoOpenHelper dao = new DaoOpenHelper(context);
		dtConfig config = dao.getConfig();
		try {
			List<dtExpenIncoChecked> incos = dao.GetMissingExpensesInc();
			// An empty pending list skips the loop, so no request is sent.
			while (incos.size() > 0) {
				SoapObject request;
				PropertyInfo pi;
				request = new SoapObject(SOAP_ACTION, SET);
				JSONSerializer itemSerializer = new JSONSerializer();
				// Unlike the other uploads, the whole pending list goes in one request rather than
				// one row per call.
				String jsonData = itemSerializer.serialize(incos);
				Log.i("Webservices", "sendExpensesinco" + jsonData);
				jsonData = gzCompressor.Compress(jsonData + "          ");
				Log.i("Webservices", "sendExpensesinco compress" + jsonData);
				pi = new PropertyInfo();
				pi.setName("User");
				pi.setValue(config.getUser());
				request.addProperty(pi);
				pi = new PropertyInfo();
				pi.setName("Password");
				pi.setValue(gzCompressor.Compress(config.get_Password()));
				request.addProperty(pi);
				pi = new PropertyInfo();
				pi.setName("id_Route");
				pi.setValue(config.getRoute());
				pi.setType(int.class);
				request.addProperty(pi);
				pi = new PropertyInfo();
				pi.setName("id_Cash");
				pi.setValue(config.get_id_Cash());
				pi.setType(long.class);
				request.addProperty(pi);
				pi = new PropertyInfo();
				pi.setName("id_Action");
				pi.setValue(ACTION_EIW);
				pi.setType(int.class);
				request.addProperty(pi);
				pi = new PropertyInfo();
				pi.setName("data");
				pi.setValue(jsonData);
				request.addProperty(pi);
				pi = new PropertyInfo();
				pi.setName("id_Partner");
				pi.setValue(config.get_id_Partner());
				request.addProperty(pi);
				URL = config.getServer();
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				HttpTransportSE transporte = new HttpTransportSE(URL,
						Constants.kSoapTimeOut);
				transporte.call(SOAP_ACTION + SET, envelope);
				SoapPrimitive soapResult = (SoapPrimitive) envelope.getResponse();
				if (!soapResult.toString().substring(0, 1).equals("E")) {
					// A reply not starting with "E" must be a plain number; other text throws
					// NumberFormatException, and the catch ends the upload.
					long savedCount = Long.parseLong(soapResult.toString());
					// The list is seeded with -1 so that each real id can be added behind a comma;
					// for rows 5, 7 and 9 it becomes "(-1,5,7,9);".
					String idlist = "(-1";
					int i = 0;
					for (dtExpenIncoChecked idExLoc : incos) {
						idlist += "," + String.valueOf(idExLoc.get_id());
						i += 1;
					}
					idlist += ");";
					// Example: three rows sent and reply "3" marks all three and empties incos;
					// reply "2" leaves all three pending and ends the upload.
					if (savedCount == i) {
						dao.updateSQL("UPDATE [Route_Expenses_Incomes] SET [Synchronized]='Y' "
								+ "WHERE _id in " + idlist);
						incos.clear();
					}
				}
				// An error or another count stops the upload until the next sync.
				if (incos.size() > 0)
					break;
				// The reload returns whatever is still pending, including rows added while the
				// batch was in flight. The loop ends when the reload is empty.
				incos = dao.GetMissingExpensesInc();
			}
		} catch (Exception e) {
			Log.e("sendExpensesInco", "Error: " + e);
		}
	}

	/**
	 * Asks the server which route this device belongs to. It posts the compressed device info to
	 * WhichMyRoute_v305 and copies partner, route, server address, password, GPS flag, limits and
	 * key settings from the DeviceInfo_V3 object into devInfo, which it returns. It also replaces
	 * the local saved keys when the reply lists any.
	 */
	public dtDeviceInfo sentDeviceInfo(dtDeviceInfo devInfo) {
		DaoOpenHelper dao;
		JSONObject jO;
		// Failures before the answer is read give null
		try {
			SoapObject request;
			PropertyInfo pi;
			request = new SoapObject(SOAP_ACTION, WHICH_MY_ROUTE);
			JSONSerializer itemSerializer = new JSONSerializer();
			// The whole dtDeviceInfo object is serialized, so every field it exposes to flexjson
			// goes to the server.
			String jsonData = itemSerializer.serialize(devInfo);
			Log.d("JSON Enviado", jsonData);
			jsonData = gzCompressor.Compress(jsonData + "          ");
			Log.d("JSON Enviado compress", jsonData);
			pi = new PropertyInfo();
			pi.setName("DeviceInfo");
			pi.setValue(jsonData);
			request.addProperty(pi);
			

			dao = new DaoOpenHelper(context);
			// The address comes from a compressed constant and a fixed text replacement, not from
			// dtConfig.getServer().
			URL = gzCompressor.Decompress("H4sIAAAAAAAEAMsoKSmw0tcvrqjQK8vLTSzWy0st0S/KLy3JzEst1ksszq0AAOzSY3MiAAAA");
			URL = URL.replace("sxx.", "x.");
			Log.d("Decompressed URL", URL);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transporte = new HttpTransportSE(URL, Constants.kSoapTimeOut);
			transporte.call(SOAP_ACTION + WHICH_MY_ROUTE, envelope);
			SoapPrimitive soapResult;
			soapResult = (SoapPrimitive) envelope.getResponse();
			String sResult = soapResult.toString();

			// The reply itself is compressed text and must be decompressed before JSON parsing.
			sResult = gzCompressor.Decompress(sResult);
			Log.d("DeviceInfo", sResult);
			jO = new JSONObject(sResult);
			jO = jO.getJSONObject("DeviceInfo_V3");
		} catch (SoapFault e) {
			Log.e("sentDeviceInfoSoapFault", ""+e);
			return null;
		} catch (IOException e) {
			Log.e("sentDeviceInfoIO", ""+e);
			return null;
		} catch (XmlPullParserException e) {
			Log.e("sentDeviceInfoXML", ""+e);
			return null;
		} catch (JSONException e) {
			Log.e("sentDeviceInfoJSON", ""+e);
			return null;
		}
		// A JSON error from here on is logged, and devInfo is returned with whatever fields were
		// already copied.
		try {
			devInfo.setId_Partner(jO.getString("id_Partner"));
			devInfo.setId_Route(jO.getString("id_Route"));
			devInfo.setURLServer(jO.getString("URLServer"));
			Log.i("URL Server", "Server :" + devInfo.getURLServer());
			devInfo.setPassword(jO.getString("Password"));
			devInfo.setUseGPS(jO.getString("UseGPS"));
			devInfo.setLimit_LoanValue(jO.getString("Limit_LoanValue"));
			devInfo.setLimit_ExpenseDaily(jO.getString("Limit_ExpenseDaily"));
			devInfo.setKeyAskOverdueNumPayment(jO.getString("keyAskOverdueNumPayment"));
			devInfo.setDaysNumberMaxLoan(jO.getString("daysNumberMaxLoan"));
			Log.d("Saved Keys", "Keys");
			// The saved-key list is nested JSON text. Removing the ']' lets "dtSaved_Keys" be
			// looked up by its plain name when the text is parsed a second time.
			String listSaved_Keys = jO.getString("listSaved_Keys").replace("dtSaved_Keys]", "dtSaved_Keys");
			// A value of one character or less means no key list, and the local saved keys are
			// left as they are.
			if(listSaved_Keys.length() > 1){
				long timeInMillis = Performance.startMeasure();
				JSONObject jOKeys = new JSONObject(listSaved_Keys);
				JSONArray keys_JSON = jOKeys.getJSONArray("dtSaved_Keys");
				List<dtSaved_Keys> listSK = new ArrayList<dtSaved_Keys>();
				for (int i = 0; i < keys_JSON.length(); i++) {
					jOKeys = keys_JSON.getJSONObject(i);
					String keyID = jOKeys.getString("Keys_id");
					// Entries with an empty Keys_id are skipped, so only customers that have a key
					// are stored.
					if(keyID.compareTo("") != 0){
						dtSaved_Keys skKey = new dtSaved_Keys(Long.parseLong(jOKeys.getString("id_Customer")),
								jOKeys.getString("NickName"), jOKeys.getString("Phone"), keyID);
						listSK.add(skKey);
					}
				}
				
				Log.i("WS", "My Saved Keys="+ keys_JSON.length());
				Log.i("WS", "Lst Saved Keys="+ listSK.size());
				Performance.endMeasure("Device Info ", timeInMillis);
				// Saving keys
				timeInMillis = Performance.startMeasure();
				
				// The table is recreated only when at least one key survived the filter, so a list
				// with only empty keys does not wipe the existing ones.
				if(listSK.size() > 0){
					dao.recreateSaved_Keys();
					dao.add_ListSaved_Keys(listSK);
				}
				
				Performance.endMeasure("Device Info BD", timeInMillis);
				
			}
			
		} catch (JSONException e) {
			Log.e("sentDeviceInfoJSON", ""+e);
		}
		return devInfo;
	}
	
	/**
	 * Load data from server get methods
	 * 
	 * @return String with the route download status
	 */
	public String loadFromServer() {

		// Starts as "no" and stays so on any caught failure. It becomes "yes" only when the server
		// confirms the opening and the row counts agree.
		String isRouteDowloaded = ROUTE_STATUS_NO;
		DaoOpenHelper dao = new DaoOpenHelper(context);
		try {
			
			dtConfig config = dao.getConfig();
			int route = config.getRoute();
			SoapObject request;
			request = new SoapObject(SOAP_ACTION, GET);
			request.addProperty(createProperty("User", config.get_IMEI()));
			request.addProperty(createProperty("Password", gzCompressor.Compress(config.get_Password())));
			// Unlike most calls, id_Route is sent as a string through createProperty, with no
			// explicit type.
			request.addProperty(createProperty("id_Route", String.valueOf(route)));
			request.addProperty(createProperty("id_Partner", config.get_id_Partner()));
			URL = config.getServer();
			Log.i("WS", "URL="+ URL);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			
			long timeInMillis = Performance.startMeasure();
			HttpTransportSE transporte = new HttpTransportSE(URL, Constants.kSoapTimeOut);
			transporte.call(SOAP_ACTION + GET, envelope);
		    // The response is read for this log before the cast; a null response throws
		    // NullPointerException, which is caught below.
		    Log.d("Async Task","Result on async task: " + envelope.getResponse().toString());

			SoapPrimitive soapResult = (SoapPrimitive) envelope.getResponse();
			Performance.endMeasure("Load GetRouteV4", timeInMillis);

			Log.d("loadFromServer response",""+soapResult.toString());
			// The route reply is compressed and must be decompressed before the length check and
			// JSON parsing.
			String resp = gzCompressor.Decompress(soapResult.toString());
			Log.d("RS", resp);
			//to skip validation from server return json not valid
			if (resp.length() > 10) {
				JSONObject jO = new JSONObject(resp);
				// This key is looked up without a trailing bracket, unlike the other download
				// arrays in this class.
				JSONArray routes_JSONre = jO.getJSONArray("dtRoute_Daily");
				List<dtRoute_Daily> listRD = new ArrayList<dtRoute_Daily>();
				final SimpleDateFormat fechas = new SimpleDateFormat(
						"yyyyMMdd hh:mm:ss");
				int countid = 0;
				int id_Cash = 0;
				int countPendingSync = 0;
				timeInMillis = Performance.startMeasure();
				for (int i = 0; i < routes_JSONre.length(); i++) {					
					jO = routes_JSONre.getJSONObject(i);
					Log.i("WS:Load from server ", jO.toString());
					// A row with id -1111 carries the cash settings and the expected payment count
					// instead of a customer. Every other row becomes a dtRoute_Daily.
					if (Long.parseLong(jO.getString("id"))!=-1111) {
						// processRouteData returns null for a row it cannot parse, and that null
						// is added to the list as is.
						listRD.add(processRouteData(jO));
						countid += 1;
					}					
					else if (Long.parseLong(jO.getString("id"))==-1111) {
						// If no -1111 row arrives, id_Cash and countPendingSync stay 0.
						id_Cash  = processRouteConfigData(jO);
						countPendingSync = Integer.parseInt(jO.getString("NumberPayments"));
					}					
				}
				Log.i("WS", "records ="+countid);
				Performance.endMeasure("Load Route", timeInMillis);
				// Intermediate value, returned as is only if a caught exception happens after this
				// point.
				isRouteDowloaded = "ending";
				timeInMillis = Performance.startMeasure();
				dao.addRoute_Daily(listRD);
				Performance.endMeasure("Save DB Route", timeInMillis);
				// The count as summed by the DAO after saving is what the server is asked to
				// confirm.
				int actualSync = dao.sumRoute();
				String rs = confirmOpening(route, id_Cash, actualSync);
				// A "no" from confirmOpening, which is also its value on error, releases the
				// route: keys are kept in Saved_Keys and the route tables are emptied.
				if(rs.equals(ROUTE_STATUS_NO)) {
					ReleaseRouteDaily();					
				} else {
					isRouteDowloaded = ROUTE_STATUS_YES;
				}
				// Example: header NumberPayments 40 with a local sum of 40 keeps the result; a
				// local sum of 39 releases the route and returns "no", even after a "yes" from the
				// server.
				if (actualSync != countPendingSync) {
					ReleaseRouteDaily();
					isRouteDowloaded = ROUTE_STATUS_NO;
				}
			}

		} catch (SoapFault e) {
			Log.e("loadFromServerSoapFault", ""+e);
		} catch (IOException e) {
			Log.e("loadFromServer IO", ""+e);
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			Log.e("loadFromServer XML", ""+e);
		} catch (JSONException e) {
			Log.e("loadFromServer JSON", ""+e);
		} catch (NumberFormatException e) {
			Log.e("loadFromServerNumberFor", ""+e);
		} catch (NullPointerException e) {
			Log.e("loadFromServerNullPoi", ""+e);
		} catch (ClassCastException e) {
			Log.e("ClassCastException", ""+e);
		}
		
		// Device info is refreshed after every attempt, successful or not, and its failure does
		// not change the returned status.
		try{
			dtDeviceInfo dInfo = Misc.getDeviceInfo(context);
			dInfo = sentDeviceInfo(dInfo);
			dao.update_DeviceInfo(dInfo);
		} catch(Exception e){
			
			Log.e("loadFromServer post",""+e);
		}
		
		return isRouteDowloaded;
	}

	/**
	 * Applies the -1111 header row from the route download. It stores FinalValue as the initial
	 * balance and the row's id_Customer field as the cash id, marks the config open with the cash
	 * date, and registers the authorization keys carried in NickName. Returns the cash id narrowed
	 * to int, or 0 on any failure.
	 */
	public int processRouteConfigData(JSONObject jO) {
		
		long id_Cash = 0;
		try {
			DaoOpenHelper dao = new DaoOpenHelper(context);
			final SimpleDateFormat fechas = new SimpleDateFormat(
					"yyyyMMdd hh:mm:ss");
			double finalValue  = Double.parseDouble(jO.getString("FinalValue"));
			id_Cash = Long.parseLong(jO.getString("id_Customer"));
			dtConfig config = dao.getConfig();
			config.set_Initial_Balance(finalValue);
			config.set_id_Cash(id_Cash);
			config.set_isOpen(true);
			// LastDPayment must match "yyyyMMdd hh:mm:ss", where hh is SimpleDateFormat's 1–12
			// hour field.
			config.set_Cash_Date(fechas.parse(jO.getString("LastDPayment")));
			// The config is saved before the keys are added, so a failure while adding keys leaves
			// the cash open in config while the method returns 0.
			dao.UpdateConfig(config);
			
			String NickName = jO.getString("NickName");
			// More than four characters is read as a comma list, so "A1,B2" gives two keys. Up to
			// four characters is one key taken whole, and an empty value adds none.
			if(NickName.length()>0){
				if(NickName.length()>4){
					String[] keys = NickName.split(",");
					for (String key : keys) {
						dao.addKeyAuth(key);
					}
				} else {
					dao.addKeyAuth(NickName);
				}
			}
		} catch (Exception e) {
			Log.e("WebServices", "processRouteData :" + e.toString());
			return 0;
		}
		// Narrowing to int keeps only the low 32 bits, so cash ids above Integer.MAX_VALUE come
		// back changed.
		return (int) id_Cash;
	}

	/**
	 * Builds one dtRoute_Daily from a downloaded route row. The local id is 0 and the constant
	 * arguments fill fields the device sets itself. Numbers arrive as strings and are parsed,
	 * except Pay_frequency, which is read with getInt. Any missing field or parse failure logs and
	 * returns null.
	 */
	public dtRoute_Daily processRouteData(JSONObject jO) {
		try {
			final SimpleDateFormat fechas = new SimpleDateFormat(
					"yyyyMMdd hh:mm:ss");
			// OrderIndex and OrderIndex_New go through FormatAndParse helpers, unlike the other
			// numeric fields parsed with Integer.parseInt.
			int orderIndex = FormatAndParse.TryIntParse(jO.getString("OrderIndex"));
			int orderIndexNew = FormatAndParse.TryIntParseOin(jO.getString("OrderIndex_New"));
			return new dtRoute_Daily(
					0,
					Long.parseLong(jO.getString("id")),
					Long.parseLong(jO.getString("id_Customer")),
					Long.parseLong(jO.getString("id_Loan")),
					jO.getString("NickName"),
					Double.parseDouble(jO.getString("FinalValue")),
					Double.parseDouble(jO.getString("Amount_paid")),
					Integer.parseInt(jO.getString("TotNumPayments")),
					fechas.parse(jO.getString("LastDPayment")),
					jO.getString("Keys_id"),
				"", 0, 0,
				"", null, "N",
					"N", Integer.parseInt(jO.getString("NumberPayments")),
					"N", "", 0,
					jO.getString("Phone"), Integer.parseInt(jO
							.getString("daysOverdue")),
					orderIndex,
					orderIndexNew,
					jO.getString("id_RoutePrefix"),
					jO.getString("keyAuth"),
					jO.getString("dataGPS"),
					fechas.parse(jO.getString("dateLoan")),
					jO.getInt("Pay_frequency"), Integer.parseInt(jO.getString("WeekDay_Collect")),
					Double.parseDouble(jO.getString("PeriodValue_Collect")),
					jO.getString("visible"), 
					Integer.parseInt(jO.getString("Rating")),
					jO.getString("Pics_Sync"),
					Double.parseDouble(jO.getString("Amount")),
					"");
		} catch (Exception e) {
			Log.e("WebServices", "processRouteData :" + e.toString());
			return null;
		}								
	}

	/**
	 * Tells the server the route was loaded with this cash id and record count. Returns the reply
	 * lowercased, so "YES" and "yes" compare alike; any failure returns "no", which the caller
	 * treats as a refusal.
	 */
	public String confirmOpening(int route, long id_Cash, int records) {
		String isConfirmed = ROUTE_STATUS_NO;
		DaoOpenHelper dao = new DaoOpenHelper(context);
		try {
			dtConfig config = dao.getConfig();
			URL = config.getServer();
			SoapObject request;
			PropertyInfo pi;
			request = new SoapObject(SOAP_ACTION, METHOD_CONFIRM_OPENING);
			pi = new PropertyInfo();
			pi.setName("id_Route");
			pi.setValue(route);
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("id_Cash");
			pi.setValue(id_Cash);
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("records");
			pi.setValue(records);
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("id_Partner");
			pi.setValue(config.get_id_Partner());
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("Password");
			pi.setValue(gzCompressor.Compress(config.get_Password()));
			request.addProperty(pi);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transporte = new HttpTransportSE(URL,
					Constants.kSoapTimeOut);
			transporte.call(SOAP_ACTION + METHOD_CONFIRM_OPENING, envelope);
			SoapPrimitive soapResult = (SoapPrimitive) envelope.getResponse();
			isConfirmed = soapResult.toString().toLowerCase();
		} catch (Exception e) {
			Log.e("Error: confirmOpening ", ""+e);
		}
		return isConfirmed;
	}

	@SuppressWarnings("unused")
	public String isOpenRoute(int route) {
		String sResult = ROUTE_STATUS_ERROR;
		DaoOpenHelper dao = new DaoOpenHelper(context);
		// With no internet access the method returns "error" and leaves local state untouched.
		if (ConnectionChecker.hasInternetAccess(context)) {
			try { 
				dtConfig config = dao.getConfig();
				URL = config.getServer();
				OpenData od = getOpenData(config.is_UseGPS());
				Gson gson = new Gson();
				gson.toJson(od);
				SoapObject request;
				PropertyInfo pi;
				
				request = new SoapObject(SOAP_ACTION, METHOD_IS_OPEN);
				pi = new PropertyInfo();
				pi.setName("id_Route");
				pi.setValue(route);
				request.addProperty(pi);
				pi = new PropertyInfo();
				pi.setName("Phone_IMEI");
				pi.setValue(config.get_IMEI());
				request.addProperty(pi);
				pi = new PropertyInfo();
				pi.setName("id_Partner");
				pi.setValue(config.get_id_Partner());
				request.addProperty(pi);
				pi = new PropertyInfo();
				pi.setName("Password");
				pi.setValue(gzCompressor.Compress(config.get_Password()));
				request.addProperty(pi);
				pi = new PropertyInfo();
				pi.setName("Pics_PendingSync");
				// Tells the server how many photos still wait for upload.
				pi.setValue(DaoPhotos.getInstance().countImagesNotSync());
				request.addProperty(pi);
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				HttpTransportSE transporte = new HttpTransportSE(URL, Constants.kSoapTimeOut);
				transporte.call(SOAP_ACTION + METHOD_IS_OPEN, envelope);
				SoapPrimitive soapResult;
				soapResult = null;
					// Stays "" when the reply is not a primitive; the sResult == "" test below
					// works because both are the same interned literal.
					sResult = "";
					if(envelope.getResponse() instanceof SoapPrimitive){
				soapResult = (SoapPrimitive) envelope.getResponse();
				    sResult = soapResult.toString();
					}
				Log.i("isOpen2 Raw:",sResult);
				// Only text that is neither a known status word nor empty is decompressed; the
				// status words are compared in plain form.
				if (!(sResult.equals(ROUTE_STATUS_RESET))
						&& !(sResult.equals(ROUTE_STATUS_CLOSE))
						&& !(sResult.equals(ROUTE_STATUS_NO)) &&
							 !(sResult.equals(ROUTE_STATUS_ERROR)) && 
							 !(sResult.equals(ROUTE_STATUS_SERVER_ERROR)) &&
							 !(sResult.equals(ROUTE_STATUS_UNLINK)) &&
							 !(sResult == "")) {
					sResult = gzCompressor.Decompress(sResult);
				} 
				Log.i("WS isOpen2: ", sResult);
				// Reset wipes the database through Misc.resetDB and then releases the route.
				if (sResult.equals(ROUTE_STATUS_RESET)) {
					Misc.resetDB(Misc.isDebugMode(), context);
					ReleaseRouteDaily();	
					PrefManager.setPrefString(ROUTE_STATUS_KEY, ROUTE_STATUS_RESET, context);
					// it does not unlink its IMEI
				} else if (sResult.equals(ROUTE_STATUS_CLOSE)) {
					ReleaseRouteDaily();			
					// route is released
					PrefManager.setPrefString(ROUTE_STATUS_KEY, ROUTE_STATUS_CLOSE, context);
				} else if (sResult.equals(ROUTE_STATUS_NO)
						&& config.get_id_Cash() > 0) {
					ReleaseRouteDaily();
					PrefManager.setPrefString(ROUTE_STATUS_KEY, ROUTE_STATUS_NO, context);
				} else if (sResult.equals(ROUTE_STATUS_UNLINK)) {
					// Unlink goes further than close: photos, route tables and config are all
					// reset.
					ReleaseRouteDaily();	
					DaoPhotos.getInstance().resetImages();	
					dao.ReCreateRouteTables();	
					dao.resetConfig();
					PrefManager.setPrefString(ROUTE_STATUS_KEY, ROUTE_STATUS_UNLINK, context);
					// database is restarted, and route is released
				} else if (sResult.equals(ROUTE_STATUS_NO)
						|| sResult.equals(ROUTE_STATUS_ERROR)) {
					// for any reasons we dont load route
				} else {
					try {
						// The answer is parsed with Gson into OpenResponse.
						OpenResponse open = gson.fromJson(sResult, OpenResponse.class);
						// Settings are taken only when no cash is open locally (id 0 or below) or
						// the server's cash id matches. A different cash id releases the route and
						// gives "no".
						if (config.get_id_Cash() <= 0 || config.get_id_Cash() == open.getIdCash()) {
							config.set_Password(open.getPassword());
							config.set_id_Partner(open.getPartner());
							config.set_Limit_LoanValue(open.getLimitLoanValue());
							config.set_Limit_ExpenseDaily(open.getLimitExpenseDaily());
							config.set_UseGPS(open.getIsGPSNeeded());
							config.setMinInterestRate(open.getMinInterestRate());
							config.setPayFreqsAllowed(open.getPayFreqsAllowed());
							config.setUpdateInfo(open.getUpdateInfo());

							// SellValidation and NotifyPayToCustomer are set to "N" whatever the
							// server sends.
							config.setSellValidation("N");
							config.setSellValidationType(open.getSellValidationType());

							config.setCampaign(open.getCampaign());
							
							// MaxFees starts at Sell.MAX_QUOTA_PAY and takes the server value only
							// when that is zero or more, so a negative value keeps the default.
							config.setMaxFees(Sell.MAX_QUOTA_PAY);
							if(open.getMaxFees() >= 0){
								config.setMaxFees(open.getMaxFees());
							}
							
							config.setImageModule(open.getImageModule());
							// Each optional flag the server leaves out (null) becomes "N"; the
							// phone pattern below becomes an empty string.
							if(open.getImageModule() == null){
								config.setImageModule("N");
							}
							config.setMapModule(open.getMapModule());
							if(open.getMapModule() == null){
								config.setMapModule("N");
							}
							config.setValidationCall(open.getValidationCall());							
							if(open.getValidationCall() == null){
								config.setValidationCall("N");
							}
							
							config.setImageExpense(open.getImageExpense());
							
							if(open.getImageExpense() == null){
								config.setImageExpense("N");
							}
							config.setCallCenter(open.getCallCenter());
							
							if(open.getCallCenter() == null){
								config.setCallCenter("N");
							}
							
							config.setVerifyConnectionWifi(open.getVerifyConnectionWifi());
							
							if(open.getVerifyConnectionWifi() == null){
								config.setVerifyConnectionWifi("N");
							}
							
							config.setValidationKey(open.getValidationKey());
							
							if(open.getValidationKey() == null){
								config.setValidationKey("N");
							}
							
							config.setPhoneRegex(open.getPhoneRegex());
							
							if(open.getPhoneRegex() == null ){
								config.setPhoneRegex("");
							}
							
							config.setNotifyPayToCustomer("N");
							
							config.setIsOpenValidation(open.getIsOpenValidation());
							
							if(open.getIsOpenValidation() == null){
								config.setIsOpenValidation("N");
							}
							
							config.setAutomaticKeys(open.getAutomaticKeys());
							
							if(open.getAutomaticKeys() == null){
								config.setAutomaticKeys("N");
							}
							
							config.setUpdateCustomerInfo(open.getUpdateCustomerInfo());
							
							if(open.getUpdateCustomerInfo() == null){
								config.setUpdateCustomerInfo("N");
							}
							
							//Limit_withdrawalDaily
							config.set_Limit_withdrawalDaily(open.getLimitWithdrawalDaily());

							config.setDeviceCountry(open.getDeviceCountry());
							Log.i("WebServices", "CountryCode="+ open.getDeviceCountry());
							
							// The server's app version is stored in preferences before the config
							// is saved.
							PrefManager.setPrefInt(KEY_VERSION_CODE, open.getAppVersion(), context);
							dao.UpdateConfig(config);
							// Replaces the JSON text with "yes", so callers see a status word and
							// not the payload.
							sResult = ROUTE_STATUS_YES;
							PrefManager.setPrefString(ROUTE_STATUS_KEY, ROUTE_STATUS_YES, context);
						} else {
							ReleaseRouteDaily();		
							sResult = ROUTE_STATUS_NO;
							PrefManager.setPrefString(ROUTE_STATUS_KEY, ROUTE_STATUS_NO, context);
						}
						// This check runs after either branch, so the config update or the release
						// has already happened when "block" is returned.
						if (open.getAppVersionActual() > open.getAppVersion()) {
							return "block";
						}
					} catch (Exception e) {
						// A parse or save failure is logged, and the method returns the
						// decompressed text.
						Log.e("isOpenRoute2inter",""+e);
					}

				}
			} catch (SoapFault e) {
				// If the call itself fails, sResult is still "error"; a fault raised while reading
				// the reply returns "".
				Log.e("isOpenRoute",""+e);
			} catch (IOException e) {
				Log.e("isOpenRoute",""+e);
			} catch (XmlPullParserException e) {
				Log.e("isOpenRoute",""+e);
			}
		}
		return sResult;
	}

	/**
	 * Reports the named action for this device, route and cash. The reply is not read, and
	 * failures are only logged.
	 */
	public void taskAccomplished(String Action) {
		DaoOpenHelper dao = new DaoOpenHelper(context);
		try {
			dtConfig config = dao.getConfig();
			URL = config.getServer();
			Log.i("WebServices", "taskAccomplished");
			if (URL.contains("http:///routines.asmx")) {
				URL = "http://x.routes.example/routines.asmx";
			}
			Log.i("MSG", "URL = " + URL);
			SoapObject request;
			PropertyInfo pi;
			request = new SoapObject(SOAP_ACTION, METHOD_TASK_ACCOMPLISHED);
			pi = new PropertyInfo();
			pi.setName("IMEI");
			pi.setValue(config.get_IMEI());
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("id_Route");
			pi.setValue(config.getRoute());
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("id_Cash");
			pi.setValue(config.get_id_Cash());
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("Action");
			pi.setValue(Action);
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("id_Partner");
			pi.setValue(config.get_id_Partner());
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("Password");
			pi.setValue(gzCompressor.Compress(config.get_Password()));
			request.addProperty(pi);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport = new HttpTransportSE(URL,
					Constants.kSoapTimeOut);
			httpTransport.call(SOAP_ACTION + METHOD_TASK_ACCOMPLISHED,
					envelope);
		} catch (Exception e) {
			Log.e("taskAccomplished ", ""+e);
		}
	}

	/**
	 * Uploads each locally edited customer in its own update_DataCustomer_v305 call. The
	 * Upd_Customers row is marked synchronized when the reply echoes the customer id.
	 */
	public void sendCustomersToUpdate() {
		DaoOpenHelper dao = new DaoOpenHelper(context);
		dtConfig config = dao.getConfig();
		try {
			List<dtClientFull> cli_upd = dao.getMissingCustomersToUpdate();
			for (dtClientFull item : cli_upd) {
				SoapObject request;
				PropertyInfo pi;
				request = new SoapObject(SOAP_ACTION,
						METHOD_CUSTOMER_UPDATE);
				JSONSerializer itemSerializer = new JSONSerializer();

				// jsondata
				String jsonData = itemSerializer.serialize(item);
				// The single object is wrapped in brackets so the server receives a JSON array.
				jsonData = "[" + jsonData + "]";
				jsonData = gzCompressor.Compress(jsonData + "          ");
				pi = new PropertyInfo();
				pi.setName("id_Route");
				pi.setValue(config.getRoute());
				pi.setType(int.class);
				request.addProperty(pi);
				pi = new PropertyInfo();
				// The user field carries the partner id, as in the download calls below.
				pi.setName("user");
				pi.setValue(config.get_id_Partner());
				request.addProperty(pi);
				pi = new PropertyInfo();
				pi.setName("Password");
				pi.setValue(gzCompressor.Compress(config.get_Password()));
				request.addProperty(pi);
				pi = new PropertyInfo();
				pi.setName("data");
				pi.setType(String.class);
				pi.setValue(jsonData);
				request.addProperty(pi);
				pi = new PropertyInfo();
				pi.setName("id_Partner");
				pi.setValue(config.get_id_Partner());
				request.addProperty(pi);
				URL = config.getServer();
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				HttpTransportSE transporte = new HttpTransportSE(URL,
						Constants.kSoapTimeOut);
				transporte.call(SOAP_ACTION + METHOD_CUSTOMER_UPDATE, envelope);
				SoapPrimitive soapResult = (SoapPrimitive) envelope.getResponse();
				final String resp = soapResult.toString();
				String[] ids = resp.split(",");
				
				// Example: a customer with id 123 and a reply starting "123," is marked. A reply
				// of "Error!" or a different first id leaves it pending for the next sync.
				if (!resp.equals("Error!")
						&& FormatAndParse.TryIntParse(ids[0]) == item.getId_Customer()) {
					dao.updateSQL("UPDATE [Upd_Customers] SET [Synchronized]='Y' WHERE id_Customer="
							+ String.valueOf(item.getId_Customer())
							+ ";");
				}
			}
		} catch (SoapFault e) {
			Log.e("sendCustomersTSoapFault", ""+e);
		} catch (IOException e) {
			Log.e("sendCustomersTIO", ""+e);
		} catch (XmlPullParserException e) {
			Log.e("sendCustomersTXML", ""+e);
		} catch (ClassCastException e) {
			Log.e("sendCustomersTClassCast", ""+e);
		}
	}

	/**
	 * Downloads the customers created for this route, replaces the local new sales with them and
	 * adds a route point for each customer. Returns "yes" when a reply was stored, and "no" for a
	 * short reply or a caught failure.
	 */
	public String loadNewCustomersFromServer() {
		String customers = "no";
		String sResult = "";
		long countid = 0;
		DaoOpenHelper dao = new DaoOpenHelper(context);
		try {
			dtConfig config = dao.getConfig();
			int route = config.getRoute();
			SoapObject request;
			PropertyInfo pi;
			request = new SoapObject(SOAP_ACTION, GET_CUSTOMERS_NEW);
			pi = new PropertyInfo();
			pi.setName("id_Route");
			pi.setValue(String.valueOf(route));
			pi.setType(int.class);
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("id_Cash");
			pi.setValue(config.get_id_Cash());
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("user");
			pi.setValue(config.get_id_Partner());
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("Password");
			pi.setValue(gzCompressor.Compress(config.get_Password()));
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("id_Partner");
			pi.setValue(config.get_id_Partner());
			request.addProperty(pi);
			URL = config.getServer();
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transporte = new HttpTransportSE(URL,
					Constants.kSoapTimeOut);
			transporte.call(SOAP_ACTION + GET_CUSTOMERS_NEW, envelope);
			SoapPrimitive soapResult = (SoapPrimitive) envelope.getResponse();
			sResult = gzCompressor.Decompress(soapResult.toString());
			Log.d("WSLNCFS","Load new customers: " + sResult);
			if (sResult.length() > 10) {
				// Existing new sales are deleted before parsing, so a JSON error after this leaves
				// them deleted with nothing in their place.
				dao.deleteExistingNewSales();
				JSONObject jO = new JSONObject(sResult);
				// The array key includes a trailing ']' character, so the reply must use exactly
				// that name.
				JSONArray items_JSON = jO.getJSONArray("dtClientFull_V3]");
				List<dtClientFull> listnewCusFull = new ArrayList<dtClientFull>();
				for (int i = 0; i < items_JSON.length(); i++) {
					JSONObject clienteItem = items_JSON
							.getJSONObject(i);
					// countid keeps the last _id read, so the error logs show where parsing
					// stopped.
					countid = Long.parseLong(clienteItem.getString("_id"));
					// because its a new customers the id is 0
					dtClientFull newCustomerItem = new dtClientFull(
							0,
							Long.parseLong(clienteItem.getString("id_DRoute")),
							Long.parseLong(clienteItem.getString("id_Customer")),
							Long.parseLong(clienteItem.getString("id_Loan")),
							clienteItem.getString("Document_id"),
							clienteItem.getString("Document_Tax"),
							clienteItem.getString("Name"),
							clienteItem.getString("SurName"),
							clienteItem.getString("NickName"),
							clienteItem.getString("Reference"),
							clienteItem.getString("Address"),
							clienteItem.getString("City"),
							clienteItem.getString("Neighborhood"),
							clienteItem.getString("PostalCode"),
							clienteItem.getString("Telephone"),
							clienteItem.getString("Celular"),
							clienteItem.getString("Synchronized"),
							clienteItem.getString("NewKeys_id"),
							Long.parseLong(clienteItem.getString("id_Product")),
							Double.parseDouble(clienteItem.getString("Amount")),
							Integer.parseInt(clienteItem.getString("Payment_Number")),
							Integer.parseInt(clienteItem.getString("Pay_frequency")),
							Double.parseDouble(clienteItem.getString("Interest_rate")),
						"",
							9999,
							clienteItem.getString("email"),
							Integer.parseInt(clienteItem.getString("WeekDay_Collect")),
						    Double.parseDouble(clienteItem.getString("PeriodValue_Collect")),
							clienteItem.getString("Check_Call"),
							clienteItem.getString("Service")
						);
					listnewCusFull.add(newCustomerItem);
				}
				// update full info
				dao.AddNewCustomers(listnewCusFull);
				// update points
				for (dtClientFull cus : listnewCusFull) {
					// FullClient2Route_Daily maps each customer into a route row, which is then
					// adjusted before insertion.
					dtRoute_Daily daily = dao.FullClient2Route_Daily(cus);
					// Points are added as visible (lowercase "y"), checked and synchronized, with
					// the loan id copied from the customer.
					daily.setVisible(String.valueOf('y'));
					daily.set_Checked("Y");
					daily.set_Synchronized("Y");
					daily.set_id_Loan(cus.getId_Loan());
					dao.addRoutePoint(daily);
				}
				customers = "yes";
			}
		} catch (JSONException e) {
			Log.e("newCustomersJSON " + countid, ""+e);
			Log.e("response: ", sResult);
		} catch (SoapFault e) {
			Log.e("newCustomersSoapFault " + countid, ""+e);
			Log.e("response: ", sResult);
		} catch (IOException e) {
			Log.e("newCustomersIO " + countid, ""+e);
			Log.e("response: ", sResult);
		} catch (XmlPullParserException e) {
			Log.e("newCustomersXML " + countid, ""+e);
			Log.e("response: ", sResult);
		}
		return customers;
	}

	/**
	 * Get saved keys from server
	 * 
	 * @return String to confirm if response was correct
	 */
	public String loadCustomersSavedKeys() {
		String customersSK = ROUTE_STATUS_NO;
		String sResult = "";
		long countid = 0;
		DaoOpenHelper dao = new DaoOpenHelper(context);
		try {
			dtConfig config = dao.getConfig();
			int route = config.getRoute();
			SoapObject request;
			PropertyInfo pi;
			request = new SoapObject(SOAP_ACTION, GET_CUSTOMERS_SAVED_KEYS);
			pi = new PropertyInfo();
			pi.setName("id_Route");
			pi.setValue(String.valueOf(route));
			pi.setType(int.class);
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("id_Cash");
			pi.setValue(config.get_id_Cash());
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("user");
			pi.setValue(config.get_id_Partner());
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("Password");
			pi.setValue(gzCompressor.Compress(config.get_Password()));
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("id_Partner");
			pi.setValue(config.get_id_Partner());
			request.addProperty(pi);
			URL = config.getServer();
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transporte = new HttpTransportSE(URL,
					Constants.kSoapTimeOut);
			transporte.call(SOAP_ACTION + GET_CUSTOMERS_SAVED_KEYS, envelope);
			SoapPrimitive soapResult = (SoapPrimitive) envelope.getResponse();
			sResult = gzCompressor.Decompress(soapResult.toString());
			long timeInMillis = Performance.startMeasure();
			// As in the other downloads, ten characters or fewer count as no data, and the result
			// stays "no".
			if (sResult.length() > 10) {
				JSONObject jO = new JSONObject(sResult);
				// The key includes a trailing ']' and must match the reply exactly.
				JSONArray items_JSON = jO.getJSONArray("dtSaved_Keys]");
				List<dtSaved_Keys> listSK = new ArrayList<dtSaved_Keys>();
				for (int i = 0; i < items_JSON.length(); i++) {
					JSONObject clienteItem = items_JSON
							.getJSONObject(i);
					// id_Customer is parsed twice: once for countid in the error logs, and once
					// for the key itself.
					countid = Long.parseLong(clienteItem
							.getString("id_Customer"));

					dtSaved_Keys skKey = new dtSaved_Keys(Long.parseLong(clienteItem
									.getString("id_Customer")), clienteItem
									.getString("NickName"), clienteItem
									.getString("Phone"), clienteItem
									.getString("Keys_id"));

					listSK.add(skKey);
				}
				// save info
				dao.addCustomersSavedKeys(listSK);
				customersSK = ROUTE_STATUS_YES;
			}
			// The timer also ends for a short reply, so the measurement then covers only the
			// length check.
			Performance.endMeasure("SS:LoadCusomterSavedWS", timeInMillis);
		} catch (JSONException e) {
			Log.e("loadCustomersSKXML " + countid, ""+e);
			Log.e("response: ", sResult);
		} catch (SoapFault e) {
			Log.e("loadCustomersSKSF " + countid, ""+e);
			Log.e("response:", sResult);
		} catch (IOException e) {
			Log.e("loadCustomersSKIO" + countid, ""+e);
			Log.e("response: ", sResult);
		} catch (XmlPullParserException e) {
			Log.e("loadCustomersSKXP" + countid, ""+e);
			Log.e("response: ", sResult);
		} catch (ClassCastException e) {
			Log.e("WebServices" + countid, ""+e);
			Log.e("response: ", sResult);
		}
		return customersSK;
	}
	
	/**
	 * Load keys saved
	 * 
	 * @return String is loaded correctly
	 */
	public String loadKeysAuth() {
		String result = ROUTE_STATUS_NO;
		String sResult = "";
		long countid = 0;
		DaoOpenHelper dao = new DaoOpenHelper(context);
		try {
			dtConfig config = dao.getConfig();
			int route = config.getRoute();
			SoapObject request;
			PropertyInfo pi;
			request = new SoapObject(SOAP_ACTION, GET_KEYSAUTH);
			pi = new PropertyInfo();
			pi.setName("id_Route");
			pi.setValue(String.valueOf(route));
			pi.setType(int.class);
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("user");
			pi.setValue(config.get_id_Partner());
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("Password");
			pi.setValue(gzCompressor.Compress(config.get_Password()));
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("id_Partner");
			pi.setValue(config.get_id_Partner());
			request.addProperty(pi);
			URL = config.getServer();
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transporte = new HttpTransportSE(URL, Constants.kSoapTimeOut);
			transporte.call(SOAP_ACTION + GET_KEYSAUTH, envelope);
			SoapPrimitive soapResult = (SoapPrimitive) envelope.getResponse();
			sResult = gzCompressor.Decompress(soapResult.toString());
			Log.d("response loadKeysAuth: ", sResult);
			// After decompression the reply is a plain comma-separated key list. A reply of ten
			// characters or fewer is ignored, so "K1,K2" stores nothing.
			if (sResult.length() > 10) {
				String[] keys = sResult.split(",");
				for (String key : keys) {
					dao.addKeyAuth(key);
				}
				result = ROUTE_STATUS_YES;
			}
		} catch (SoapFault e) {
			Log.e("loadKeysSoapFault " + countid, ""+e);
			Log.e("response: ", sResult);
		} catch (IOException e) {
			Log.e("loadKeysIO "+ countid, ""+e);
			Log.e("response: ", sResult);
		} catch (XmlPullParserException e) {
			Log.e("loadKeysXPull "+ countid, ""+e);
			Log.e("response: ", sResult);
		}
		return result;
	}
	
	
	/**
	 * Get all info from customer info
	 * 
	 * @param idCustomer
	 *            the id from customer
	 * @return Full information from customers
	 */
	public dtClientFull getCustomerInfo(int idCustomer) {
		String sResult = "";
		long countid = 0;
		DaoOpenHelper dao = new DaoOpenHelper(context);
		dtClientFull customerInfo;
		customerInfo = null;

		try {
			dtConfig config = dao.getConfig();
			int route = config.getRoute();
			SoapObject request;
			PropertyInfo pi;
			request = new SoapObject(SOAP_ACTION, CUSTOMER_INFO);
			pi = new PropertyInfo();
			pi.setName("id_Route");
			pi.setValue(String.valueOf(route));
			pi.setType(int.class);
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("id_Customer");
			pi.setValue(idCustomer);
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("user");
			pi.setValue(config.get_id_Partner());
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("Password");
			pi.setValue(gzCompressor.Compress(config.get_Password()));
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("id_Partner");
			pi.setValue(config.get_id_Partner());
			request.addProperty(pi);
			URL = config.getServer();
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transporte = new HttpTransportSE(URL,
					Constants.kSoapTimeOut);
			transporte.call(SOAP_ACTION + CUSTOMER_INFO, envelope);
			SoapPrimitive soapResult = (SoapPrimitive) envelope.getResponse();
			sResult = gzCompressor.Decompress(soapResult.toString());
			if (sResult.length() > 10) {
				JSONObject jO = new JSONObject(sResult);
				JSONArray items_JSON = jO.getJSONArray("dtClientFull_V3]");
				for (int i = 0; i < items_JSON.length(); i++) {
					JSONObject clienteItem = items_JSON
							.getJSONObject(i);
					// countid is only used to point at the failing record in the error log.
					countid = Long.parseLong(clienteItem.getString("_id"));
					customerInfo = new dtClientFull(
							0,
							Long.parseLong(clienteItem.getString("id_DRoute")),
							Long.parseLong(clienteItem.getString("id_Customer")),
							Long.parseLong(clienteItem.getString("id_Loan")),
							clienteItem.getString("Document_id"),
							clienteItem.getString("Document_Tax"),
							clienteItem.getString("Name"),
							clienteItem.getString("SurName"),
							clienteItem.getString("NickName"),
							clienteItem.getString("Reference"),
							clienteItem.getString("Address"),
							clienteItem.getString("City"),
							clienteItem.getString("Neighborhood"),
							clienteItem.getString("PostalCode"),
							clienteItem.getString("Telephone"),
							clienteItem.getString("Celular"),
							clienteItem.getString("Synchronized"),
							clienteItem.getString("NewKeys_id"),
							Long.parseLong(clienteItem.getString("id_Product")),
							Double.parseDouble(clienteItem.getString("Amount")),
							Integer.parseInt(clienteItem.getString("Payment_Number")),
							Integer.parseInt(clienteItem.getString("Pay_frequency")),
							Double.parseDouble(clienteItem.getString("Interest_rate")),
						"", 0,
							clienteItem.getString("email"),
							Integer.parseInt(clienteItem.getString("WeekDay_Collect")),
							Double.parseDouble(clienteItem.getString("PeriodValue_Collect")),
							clienteItem.getString("Check_Call"), "N");
				}

			}
		} catch (Exception e) {
			Log.e("getCustomerInfo " + countid, ""+e);
			Log.e("response: ", sResult);
		}
		return customerInfo;
	}

	/**
	 * Fetches a customer's loan history as ReportLoan entries. Returns null for a short reply or
	 * any failure, and an empty list when the array is empty.
	 */
	public ArrayList<ReportLoan> getLoansReport(int idCustomer) {
		String sResult = "";
		long countid = 0;
		DaoOpenHelper dao = new DaoOpenHelper(context);
		ArrayList<ReportLoan> listReportLoan = null;

		try {
			dtConfig config = dao.getConfig();
			int route = config.getRoute();
			SoapObject request;
			PropertyInfo pi;
			request = new SoapObject(SOAP_ACTION, HISTORY_LOANS);
			pi = new PropertyInfo();
			pi.setName("id_Route");
			pi.setValue(String.valueOf(route));
			pi.setType(int.class);
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("id_Customer");
			pi.setValue(idCustomer);
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("user");
			pi.setValue(config.get_id_Partner());
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("Password");
			pi.setValue(gzCompressor.Compress(config.get_Password()));
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("id_Partner");
			pi.setValue(config.get_id_Partner());
			request.addProperty(pi);
			URL = config.getServer();
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transporte = new HttpTransportSE(URL,
					Constants.kSoapTimeOut);
			transporte.call(SOAP_ACTION + HISTORY_LOANS, envelope);
			SoapPrimitive soapResult = (SoapPrimitive) envelope.getResponse();
			sResult = gzCompressor.Decompress(soapResult.toString());
			if (sResult.length() > 10) {
				JSONObject jO = new JSONObject(sResult);
				JSONArray items_JSON = jO.getJSONArray("listHistLoans]");
				ReportLoan r;
				listReportLoan = new ArrayList<ReportLoan>();
				for (int i = 0; i < items_JSON.length(); i++) {
					JSONObject clienteItem = items_JSON
							.getJSONObject(i);
					countid = Long.parseLong(clienteItem.getString("id"));

					// Amount, payment count, interest rate, frequency and days are parsed as whole
					// numbers; a decimal such as "1500.50" throws, and the whole report becomes
					// null.
					r = new ReportLoan(
							Integer.parseInt(clienteItem.getString("id")),
							clienteItem.getString("Date_Loan"),
							Long.parseLong(clienteItem.getString("Amount")),
							Integer.parseInt(clienteItem
									.getString("Number_of_Payments")),
							Integer.parseInt(clienteItem
									.getString("Interest_rate")),
							Integer.parseInt(clienteItem
									.getString("Pay_frequency")),
							clienteItem.getString("LastPayment"),
							clienteItem.getString("StatusLoan"),
							Integer.parseInt(clienteItem.getString("Days")));

					listReportLoan.add(r);
				}

			}
		} catch (Exception e) {
			Log.e("getLoansReport " + countid, ""+e);
			Log.e("response: ", sResult);
			listReportLoan = null;
		}
		return listReportLoan;
	}

	/**
	 * Posts the seller as compressed JSON. Returns true whenever the call completes without an
	 * exception, since the reply is not read.
	 */
	public boolean dummysendSellerData(dtSeller seller) {
		DaoOpenHelper dao = new DaoOpenHelper(context);
		dtConfig config = dao.getConfig();
		boolean lb_resultSet = true;

		try {

			final SoapObject request = new SoapObject(SOAP_ACTION,
					"DummyWSMethod");
			JSONSerializer jsonRoute = new JSONSerializer();

			String jsonFinal = jsonRoute.serialize(seller);
			jsonFinal = gzCompressor.Compress(jsonFinal + "          ");
			PropertyInfo pi;
			pi = new PropertyInfo();
			pi.setName("User");
			pi.setValue(config.getUser());
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("Password");
			pi.setValue(gzCompressor.Compress(config.get_Password()));
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("id_Route");
			pi.setValue(config.getRoute());
			pi.setType(int.class);
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("id_Cash");
			pi.setValue(config.get_id_Cash());
			pi.setType(long.class);
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("data");
			pi.setValue(jsonFinal);
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("id_Partner");
			pi.setValue(config.get_id_Partner());
			request.addProperty(pi);
			URL = config.getServer();
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transporte = new HttpTransportSE(URL,
					Constants.kSoapTimeOut);
			// The SOAPAction header names SetRoute_v4, while the body element is DummyWSMethod.
			transporte.call(SOAP_ACTION + SET, envelope);

		} catch (Exception e) {
			lb_resultSet = false;
			Log.e("Error","sendSellerData"+e);
		}
		return lb_resultSet;
	}
	
	
	
	/**
	 * Downloads the product list and passes it to the DAO. A short reply or any failure stores
	 * nothing and is only logged.
	 */
	public void loadProducts(){
		String sResult = "";
		long countid = 0;
		DaoOpenHelper dao = new DaoOpenHelper(context);
		try {
			
			dtConfig config = dao.getConfig();
			int route = config.getRoute();
			SoapObject request;
			PropertyInfo pi;
			request = new SoapObject(SOAP_ACTION, GET_GOODS);
			
			pi = new PropertyInfo();
			pi.setName("id_Route");
			pi.setValue(String.valueOf(route));
			pi.setType(int.class);
			request.addProperty(pi);
			
			pi = new PropertyInfo();
			pi.setName("user");
			pi.setValue(config.get_id_Partner());
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("Password");
			pi.setValue(gzCompressor.Compress(config.get_Password()));
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("id_Partner");
			pi.setValue(config.get_id_Partner());
			request.addProperty(pi);
			URL = config.getServer();
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transporte = new HttpTransportSE(URL,
					Constants.kSoapTimeOut);

			transporte.call(SOAP_ACTION + GET_GOODS, envelope);

			SoapPrimitive soapResult = (SoapPrimitive) envelope.getResponse();
			sResult = gzCompressor.Decompress(soapResult.toString());
			Log.d("response sync products: ", sResult);
			if (sResult.length() > 10) {
				JSONObject jO = new JSONObject(sResult);
				// The key includes a trailing ']' and must match the reply exactly.
				JSONArray items_JSON = jO.getJSONArray("list_Goods_V2]");
				List<dtProducts> list_Products = new ArrayList<dtProducts>();
				for (int i = 0; i < items_JSON.length(); i++) {
					
					JSONObject lproduct = items_JSON.getJSONObject(i);
					countid = Long.parseLong(lproduct.getString("id"));
					
					String serviceFee = lproduct.getString("Service");
					 // An empty Service or whithout_Interest value becomes "N", so stored products
					 // always carry a flag.
					 if(lproduct.getString("Service").equals("")){
						 serviceFee = "N";
					 }
					
					 String whithoutInteres = lproduct.getString("whithout_Interest");
					 if(lproduct.getString("whithout_Interest").equals("")){
						 whithoutInteres = "N";
					 }
					 // The local id is 0; the server id is read with getInt, separately from the
					 // parse used for countid.
					 dtProducts p = new dtProducts(0,
							 lproduct.getInt("id"),
							 lproduct.getString("Reference"),
							 lproduct.getString("Description"), 
							 serviceFee, 
							 whithoutInteres);
					
					list_Products.add(p);
				}
				dao.addProducts(list_Products);
			}
		}catch(Exception e){
			Log.e("loadProducts: id = "+ countid, " "+e);
			Log.e("response: ", sResult);
		}
		
	}
	
	/**
	 * Downloads the expense and income types (id, description, transaction type) into the DAO.
	 * Failures are only logged.
	 */
	public void loadExpIncoList(){
		String sResult = "";
		long countid = 0;
		DaoOpenHelper dao = new DaoOpenHelper(context);
		try {
			dtConfig config = dao.getConfig();
			int route = config.getRoute();
			SoapObject request;
			PropertyInfo pi;
			request = new SoapObject(SOAP_ACTION, GET_EIW_LIST);
			
			pi = new PropertyInfo();
			pi.setName("id_Route");
			pi.setValue(String.valueOf(route));
			pi.setType(int.class);
			request.addProperty(pi);
			
			pi = new PropertyInfo();
			pi.setName("user");
			pi.setValue(config.get_id_Partner());
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("Password");
			pi.setValue(gzCompressor.Compress(config.get_Password()));
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("id_Partner");
			pi.setValue(config.get_id_Partner());
			request.addProperty(pi);
			URL = config.getServer();
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transporte = new HttpTransportSE(URL,
					Constants.kSoapTimeOut);

			transporte.call(SOAP_ACTION + GET_EIW_LIST, envelope);

			SoapPrimitive soapResult = (SoapPrimitive) envelope.getResponse();
			sResult = gzCompressor.Decompress(soapResult.toString());
			if (sResult.length() > 10) {
				JSONObject jO = new JSONObject(sResult);
				// The key includes a trailing ']' and must match the reply exactly.
				JSONArray items_JSON = jO.getJSONArray("list_Expenses_Income]");
				List<dtExpensesIncomesList> list_ExpensesList = new ArrayList<dtExpensesIncomesList>();
				for (int i = 0; i < items_JSON.length(); i++) {
					
					JSONObject lexpInco = items_JSON.getJSONObject(i);
					countid = Long.parseLong(lexpInco.getString("id"));
					
					dtExpensesIncomesList p = new dtExpensesIncomesList(lexpInco.getInt("id"),
							 lexpInco.getString("Description"),
							 lexpInco.getString("TypeofTran"));
					
					list_ExpensesList.add(p);
				}
				dao.addListExpInco(list_ExpensesList);
			}		
		}catch(Exception e){
			Log.e("loadExpIncoList: id = "+ countid +" ","" + e);
			Log.e("response: ", sResult);
		}
	}
	/**
	 * Downloads the payments recorded for the open cash and applies them in one updateListPaid
	 * call.
	 */
	public void loadListPaid(){
		String sResult = "";
		long countid = 0;
		DaoOpenHelper dao = new DaoOpenHelper(context);
		try {
			
			dtConfig config = dao.getConfig();
			int route = config.getRoute();
			SoapObject request;
			PropertyInfo pi;
			request = new SoapObject(SOAP_ACTION, GET_LIST_PAYMENTS);
			
			pi = new PropertyInfo();
			pi.setName("id_Route");
			pi.setValue(String.valueOf(route));
			pi.setType(int.class);
			request.addProperty(pi);
			
			pi = new PropertyInfo();
			pi.setName("id_Cash");
			pi.setValue(config.get_id_Cash());
			pi.setType(long.class);
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("user");
			pi.setValue(config.get_id_Partner());
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("Password");
			pi.setValue(gzCompressor.Compress(config.get_Password()));
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("id_Partner");
			pi.setValue(config.get_id_Partner());
			request.addProperty(pi);
			URL = config.getServer();
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transporte = new HttpTransportSE(URL,
					Constants.kSoapTimeOut);

			transporte.call(SOAP_ACTION + GET_LIST_PAYMENTS, envelope);

			SoapPrimitive soapResult = (SoapPrimitive) envelope.getResponse();
			sResult = gzCompressor.Decompress(soapResult.toString());
			if (sResult.length() > 10) {
				JSONObject jO = new JSONObject(sResult);
				// The key includes a trailing ']' and must match the reply exactly.
				JSONArray items_JSON = jO.getJSONArray("list_Payments]");
				List<ListPaid> list_paid = new ArrayList<ListPaid>();
				for (int i = 0; i < items_JSON.length(); i++) {
					
					JSONObject lpaid = items_JSON.getJSONObject(i);
					countid = Long.parseLong(lpaid.getString("id_Loan"));
					
					ListPaid p = new ListPaid(lpaid.getInt("id_Loan"),
							lpaid.getInt("id_Customer"), 
							lpaid.getInt("Amount_paid"),
							lpaid.getString("DateTime_Checked"));
					
					list_paid.add(p);
				}
				
				Log.i("WS", "loadListPaidSize: " + list_paid.size());
				dao.updateListPaid(list_paid);
			}		
		}catch(Exception e){
			Log.e("ErrorLoadPaid: id = "+ countid, " "+e);
			Log.e("response: ", sResult);
		}
	}
	/**
	 * Downloads the missed payments, with their comments, for the open cash and applies them one
	 * by one through updateListNotPaid.
	 */
	public void loadListNotPaid(){
		String sResult = "";
		long countid = 0;
		DaoOpenHelper dao = new DaoOpenHelper(context);
		try {
			
			dtConfig config = dao.getConfig();
			int route = config.getRoute();
			SoapObject request;
			PropertyInfo pi;
			request = new SoapObject(SOAP_ACTION, GET_LIST_NOT_PAYMENTS);
			
			pi = new PropertyInfo();
			pi.setName("id_Route");
			pi.setValue(String.valueOf(route));
			pi.setType(int.class);
			request.addProperty(pi);
			
			pi = new PropertyInfo();
			pi.setName("id_Cash");
			pi.setValue(config.get_id_Cash());
			pi.setType(long.class);
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("user");
			pi.setValue(config.get_id_Partner());
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("Password");
			pi.setValue(gzCompressor.Compress(config.get_Password()));
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("id_Partner");
			pi.setValue(config.get_id_Partner());
			request.addProperty(pi);
			URL = config.getServer();
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transporte = new HttpTransportSE(URL,
					Constants.kSoapTimeOut);

			transporte.call(SOAP_ACTION + GET_LIST_NOT_PAYMENTS, envelope);

			SoapPrimitive soapResult = (SoapPrimitive) envelope.getResponse();
			sResult = gzCompressor.Decompress(soapResult.toString());
			if (sResult.length() > 10) {
				JSONObject jO = new JSONObject(sResult);
				JSONArray items_JSON = jO.getJSONArray("list_NotPayments]");
				List<ListNotPaid> list_paid = new ArrayList<ListNotPaid>();
				for (int i = 0; i < items_JSON.length(); i++) {
					
					JSONObject lnotPaid = items_JSON.getJSONObject(i);
					countid = Long.parseLong(lnotPaid.getString("id_Loan"));
					
					ListNotPaid p = new ListNotPaid(lnotPaid.getInt("id_Loan"),
							lnotPaid.getInt("id_Customer"), 
							lnotPaid.getString("Comments"),
							lnotPaid.getString("DateTime_Checked"));
					
					list_paid.add(p);
				}
				Log.i("WS", "loadListNotPaidSize: " + list_paid.size());
				// Rows are applied one at a time, so an exception partway leaves the earlier rows
				// already updated.
				for (ListNotPaid element : list_paid) {
					dao.updateListNotPaid(element);
				}
			}		
		}catch(Exception e){
			// Logs the exception message when there is one, and its text form otherwise.
			if(e.getMessage()!=null){
				Log.e("Error: id = " + countid + " ", e.getMessage());
			}else{
				Log.e("Error: id = "+ countid + " ", ""+e);	
			}
			Log.e("response: ", sResult);
		}
	}

	/**
	 * Downloads the expenses and incomes already recorded for the open cash and writes each into
	 * the route table through updateExpensesIncomesRoute, with local id 0 and a fixed "Y" flag.
	 */
	public void loadExpensesIncomes(){
		String sResult = "";
		long countid = 0;
		DaoOpenHelper dao = new DaoOpenHelper(context);
		try {
			
			dtConfig config = dao.getConfig();
			int route = config.getRoute();
			SoapObject request;
			PropertyInfo pi;
			request = new SoapObject(SOAP_ACTION, GET_EIW);
			
			pi = new PropertyInfo();
			pi.setName("id_Route");
			pi.setValue(String.valueOf(route));
			pi.setType(int.class);
			request.addProperty(pi);
			
			pi = new PropertyInfo();
			pi.setName("id_Cash");
			pi.setValue(config.get_id_Cash());
			pi.setType(long.class);
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("user");
			pi.setValue(config.get_id_Partner());
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("Password");
			pi.setValue(gzCompressor.Compress(config.get_Password()));
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("id_Partner");
			pi.setValue(config.get_id_Partner());
			request.addProperty(pi);
			URL = config.getServer();
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transporte = new HttpTransportSE(URL,
					Constants.kSoapTimeOut);

			transporte.call(SOAP_ACTION + GET_EIW, envelope);

			SoapPrimitive soapResult = (SoapPrimitive) envelope.getResponse();
			sResult = gzCompressor.Decompress(soapResult.toString());
			Log.d("response loadExpensesIncomes: ", sResult);
			if (sResult.length() > 10) {
				JSONObject jO = new JSONObject(sResult);
				// The key includes a trailing ']' and must match the reply exactly.
				JSONArray items_JSON = jO.getJSONArray("dtExpenIncoChecked_V2]");
				List<dtExpensesIncomes> list_expensesIncomes = new ArrayList<dtExpensesIncomes>();
				for (int i = 0; i < items_JSON.length(); i++) {
					
					JSONObject lexpInco = items_JSON.getJSONObject(i);
					countid = Long.parseLong(lexpInco.getString("_id"));
					
					dtExpensesIncomes p = new dtExpensesIncomes(0,
							lexpInco.getLong("id_ExInc"),
							lexpInco.getString("Description"),
							FormatAndParse.TryDateParse(lexpInco.getString("dtExpense")),
							lexpInco.getDouble("Amount"),
							lexpInco.getString("Comments"),
							lexpInco.getString("TypeOfTran"),
							"Y",
							lexpInco.getString("keyAuth"),
							lexpInco.getString("hasPic"),
							"",
							""
					);
					
					list_expensesIncomes.add(p);
				}

				for (dtExpensesIncomes element : list_expensesIncomes) {
					dao.updateExpensesIncomesRoute(element);
				}
			}		
		}catch(Exception e){
			Log.e("LoadExpensesIncomes"+ countid + " ", ""+e);
			Log.e("response: ", sResult);
		}
	}
	
	/**
	 * Downloads pending messages for the route, shows an Android notification for each and then
	 * stores the whole batch. Notifications are posted while parsing, so an error partway can show
	 * messages that are then not saved.
	 */
	public void getMessages(){
		String sResult = "";
		long countid = 0;
		DaoOpenHelper dao = new DaoOpenHelper(context);
		try {
			dtConfig config = dao.getConfig();
			int route = config.getRoute();
			SoapObject request;
			PropertyInfo pi;
			request = new SoapObject(SOAP_ACTION, GET_MESSAGES);
			pi = new PropertyInfo();
			pi.setName("id_Route");
			pi.setValue(String.valueOf(route));
			pi.setType(int.class);
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("user");
			pi.setValue(config.get_id_Partner());
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("Password");
			pi.setValue(gzCompressor.Compress(config.get_Password()));
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("id_Partner");
			pi.setValue(config.get_id_Partner());
			request.addProperty(pi);
			URL = config.getServer();
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transporte = new HttpTransportSE(URL,
					Constants.kSoapTimeOut);

			transporte.call(SOAP_ACTION + GET_MESSAGES, envelope);

			SoapPrimitive soapResult = (SoapPrimitive) envelope.getResponse();
			sResult = gzCompressor.Decompress(soapResult.toString());
			if (sResult.length() > 10) {
				JSONObject jO = new JSONObject(sResult);
				JSONArray items_JSON = jO.getJSONArray("quickMessage]");
				List<QuickMessage> list_msg = new ArrayList<QuickMessage>();
				for (int i = 0; i < items_JSON.length(); i++) {
					
					JSONObject lmessage = items_JSON.getJSONObject(i);
					countid = Long.parseLong(lmessage.getString("id"));
					

					 QuickMessage p = new QuickMessage(lmessage.getLong("id"),
						 lmessage.getString("From"),
						 lmessage.getString("DateMsg"),
						 lmessage.getString("Message"),
						 "N");

					list_msg.add(p);
					
					// Tapping the notification opens SplashScreen01, reusing an instance already
					// on top instead of stacking another.
					Intent notificationIntent = new Intent(context,
							SplashScreen01.class);
					// set intent so it does not start a new activity
					notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					PendingIntent intent = PendingIntent.getActivity(context,
							0, notificationIntent,
							PendingIntent.FLAG_CANCEL_CURRENT);
					int icon = R.drawable.ic_launcher;
					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
					mBuilder.setContentTitle("Nuevo mensaje!");
					mBuilder.setContentText("Mensaje enviado por " + p.getSender() + " - "  + p.getDetails());
					mBuilder.setTicker("Nuevo mensaje - AppRutas");
					Log.i("Message", "New Message=" + p.getSender() +" / "+ p.getDetails());
					mBuilder.setSmallIcon(icon);
					mBuilder.setAutoCancel(true);
					// add sound to notification
					Uri soundUri = RingtoneManager
							.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					mBuilder.setSound(soundUri);
					mBuilder.setContentIntent(intent);
					// Pattern in milliseconds: wait 500, vibrate 200, pause 200, vibrate 500.
					mBuilder.setVibrate(new long[] { 500, 200, 200, 500 });
					final NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
					inboxStyle.setBigContentTitle("Mensaje enviado por " + p.getSender() +" - "  + p.getDetails());
					// The message body is rendered from HTML into the expanded view.
					inboxStyle.addLine(Html.fromHtml(p.getMessageBody()));
					mBuilder.setStyle(inboxStyle);

					NotificationManager mNotificationManager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					// The notification id is the index within this batch, so the next batch reuses
					// ids 0, 1 and so on and replaces notifications still showing.
					mNotificationManager.notify(i, mBuilder.build());
				}
				// The batch is saved only after every notification was posted.
				dao.addMessages(list_msg);
			}		
		}catch(Exception e){
			Log.e("Error getMessage: id ="+ countid + " ", ""+e);
			Log.e("response: ", sResult);
		}
	}
	
	/**
	 * Tells the server a message was received. The message is marked confirmed locally only when
	 * the reply equals "yes" ignoring case; other replies and failures leave it unconfirmed.
	 */
	public void confirmMessage(QuickMessage msg){
		String sResult = "";
		DaoOpenHelper dao = new DaoOpenHelper(context);
		try {
			dtConfig config = dao.getConfig();
			int route = config.getRoute();
			SoapObject request;
			PropertyInfo pi;
			request = new SoapObject(SOAP_ACTION, NOTIFY_MESSAGE);
			pi = new PropertyInfo();
			pi.setName("id_Route");
			pi.setValue(String.valueOf(route));
			pi.setType(int.class);
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("id_Msg");
			pi.setValue(msg.getId());
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("user");
			pi.setValue(config.get_id_Partner());
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("Password");
			pi.setValue(gzCompressor.Compress(config.get_Password()));
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("id_Partner");
			pi.setValue(config.get_id_Partner());
			request.addProperty(pi);
			URL = config.getServer();
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transporte = new HttpTransportSE(URL,
					Constants.kSoapTimeOut);

			transporte.call(SOAP_ACTION + NOTIFY_MESSAGE, envelope);

			SoapPrimitive soapResult = (SoapPrimitive) envelope.getResponse();
			sResult = soapResult.toString();
			Log.d("response getMessages: ", sResult);
			if (sResult.equalsIgnoreCase(ROUTE_STATUS_YES)) {
				msg.setConfirmed("Y");
				dao.updateMessage(msg);
			}
			
		}catch(SoapFault e){
			Log.e("sentDeviceInfoSFault", ""+e);
		} catch (IOException e) {
			Log.e("sentDeviceInfo IO", ""+e);
		} catch (XmlPullParserException e) {
			Log.e("sentDeviceInfo XML", ""+e);
		}
	}

	/**
	 * Closes the cash on the server with the local count of old clients and the current balance.
	 * Returns the server's reply text, or the fixed "9|Error desconocido" on any failure.
	 */
	public String closeRouteCash(double curAmount) {
		final DaoOpenHelper dao = new DaoOpenHelper(context);
		final dtConfig config = dao.getConfig();
		final String NULL_RESPONSE = "9|Error desconocido";
		HttpTransportSE transporte = null;
		String loResult;
		try {
			final SoapObject request = new SoapObject(SOAP_ACTION, CLOSE_ROUTE_CASH);
			final int countLoans = dao.countOldClients();
			PropertyInfo pi;
			// The balance is truncated toward zero: 1234.99 is sent as 1234 and -5.7 as -5.
			final long currBalance = (long) curAmount;
			Log.d("newclose", "" + curAmount);
			pi = new PropertyInfo();
			pi.setName("id_User");
			pi.setValue(config.get_id_Partner());
			pi.setType(int.class);
			request.addProperty(pi);
			//
			pi = new PropertyInfo();
			pi.setName("Password");
			pi.setValue(gzCompressor.Compress(config.get_Password()));
			request.addProperty(pi);
			//
			pi = new PropertyInfo();
			pi.setName("id_Route");
			pi.setValue(config.getRoute());
			pi.setType(int.class);
			request.addProperty(pi);
			//
			pi = new PropertyInfo();
			pi.setName("id_Cash");
			pi.setValue(config.get_id_Cash());
			pi.setType(long.class);
			request.addProperty(pi);
			//
			pi = new PropertyInfo();
			pi.setName("CountLoans");
			pi.setValue(countLoans);
			pi.setType(int.class);
			request.addProperty(pi);
			//
			pi = new PropertyInfo();
			pi.setName("CurrBalance");
			pi.setValue(currBalance);
			pi.setType(long.class);
			request.addProperty(pi);
			//
			pi = new PropertyInfo();
			pi.setName("id_Partner");
			pi.setValue(config.get_id_Partner());
			request.addProperty(pi);
			//
			URL = config.getServer();
			final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			//
			transporte = new HttpTransportSE(URL, Constants.kSoapTimeOut);
			// debug keeps the request XML in requestDump so it can be logged, without the
			// password, on success or failure.
			transporte.debug = true;
			transporte.call(SOAP_ACTION + CLOSE_ROUTE_CASH, envelope);
			final SoapPrimitive soapResult = (SoapPrimitive) envelope.getResponse();
			Log.d("closeRouteCash", withoutPassword(transporte.requestDump));
			Log.d("closeRouteCash", "resultSet2: " + envelope.getResponse());
			Log.d("closeRouteCash", "result: " + soapResult.toString());
			loResult = soapResult.toString();
		} catch (Exception e) {
			Log.e("closeRouteCash", ""+e);
			// requestDump can only be read if the transport was created before the failure.
			if (transporte != null) {
				Log.e("closeRouteCash", withoutPassword(transporte.requestDump));
			}
			loResult = NULL_RESPONSE;
		}
		return loResult;
	}

	/**
	 * Asks the server for this route's loan count. Returns 0 on any failure, including a
	 * non-numeric reply, so 0 can also mean an error.
	 */
	public int getCustomerCountFromServer() {
		final DaoOpenHelper dao = new DaoOpenHelper(context);
		final dtConfig config = dao.getConfig();
		int countCustomers = 0;

		try {
			SoapObject request = new SoapObject(SOAP_ACTION, METHOD_CUSTOMER_COUNT);
			PropertyInfo pi;
			//
			pi = new PropertyInfo();
			pi.setName("User");
			pi.setValue(config.getUser());
			request.addProperty(pi);
			//
			pi = new PropertyInfo();
			pi.setName("Password");
			pi.setValue(gzCompressor.Compress(config.get_Password()));
			request.addProperty(pi);
			//
			pi = new PropertyInfo();
			pi.setName("id_Route");
			pi.setValue(config.getRoute());
			pi.setType(int.class);
			request.addProperty(pi);
			//
			pi = new PropertyInfo();
			pi.setName("id_Cash");
			pi.setValue(config.get_id_Cash());
			pi.setType(long.class);
			request.addProperty(pi);
			//
			pi = new PropertyInfo();
			pi.setName("id_Partner");
			pi.setValue(config.get_id_Partner());
			request.addProperty(pi);
			//
			URL = config.getServer();
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transporte = new HttpTransportSE(URL,
					Constants.kSoapTimeOut);
			transporte.call(SOAP_ACTION + METHOD_CUSTOMER_COUNT, envelope);
			SoapPrimitive soapResult;
			soapResult = (SoapPrimitive) envelope.getResponse();
			String sResult = soapResult.toString();

			Log.d("getCustomerCountFromS", "result: " + soapResult.toString());
			countCustomers = Integer.parseInt(sResult);
		} catch (Exception e) {
			Log.e("getCustomerCountFromS",""+e);
			countCustomers = 0;
		}
		return countCustomers;
	}

	/**
	 * Reads the device's public address as plain text from a public IP-echo service, with a 2400
	 * ms timeout (100 * 24). Returns "not available" when offline or on an I/O error.
	 */
	public String getPublicIP() {
		if (ConnectionChecker.hasInternetAccess(context)) {
			try {
				String ipaddress = Jsoup.connect("http://checkip.amazonaws.com/")
						.timeout(100 * 24).get().text();
				return ipaddress;
			} catch (IOException e) {
				Log.e("getPublicIP", ""+e);
			}
		}
		return NOT_AVAILABLE;
	}

	/**
	 * Collects the IP, network country and operator, GPS coordinates and app version code.
	 * Coordinates are fetched only when GPS is needed and are empty strings otherwise; the IP is
	 * read from the preference, not looked up here.
	 */
	public OpenData getOpenData(boolean gpsNeeded) {
		String gpsCodes[] = {"",""};
		if (gpsNeeded) {
			gpsCodes = Misc.getLatAndLong(context);
			
		}
		String lIPDevice = PrefManager.getPrefString(KEY_IP, NOT_AVAILABLE, context);
		OpenData od = new OpenData(
				lIPDevice, Misc.getNetworkCountryISO(context),
				Misc.getNetworkOperatorName(context),
				gpsCodes[0], gpsCodes[1],
				Misc.getVersionCode(context));
		return od;
	}

	/**
	 * Runs the uploads and then the message download, only when internet access is available.
	 * sendClientFullMissing comes first because it writes server-assigned customer and loan ids
	 * into Route_Details and flags those rows pending before sendRouteMissing reads the pending
	 * rows.
	 */
	public void sendtoServer() {
		if (ConnectionChecker.hasInternetAccess(context)) {
			Log.i("webservice", "sendtoserver"); 
			sendClientFullMissing();
			sendRouteMissing(null);
			sendExpensesIncoMissing();
			sendCustomersToUpdate();
			getMessages();
		}
	}

	/**
	 * Closes the route locally. Authorization keys are copied into Saved_Keys, the route,
	 * new-customer and current tables are emptied, messages, customer updates, action log and
	 * expenses are recreated, and the config loses its cash id and open flag. The copy must come
	 * before the deletes, because the keys are read from the tables being emptied.
	 */
	public void ReleaseRouteDaily() {
		DaoOpenHelper dao = new DaoOpenHelper(context);
		// Route_Details keys use INSERT OR REPLACE, while New_Customers keys use a plain INSERT;
		// only rows with a non-empty NewKeys_id are copied.
		dao.updateSQL("INSERT OR REPLACE INTO Saved_Keys (id_Customer, NickName, Keys_id1) "
						+ "SELECT A.id_Customer, A.NickName, A.NewKeys_id "
						+ "FROM Route_Details A "
						+ "WHERE (LENGTH(NewKeys_id) > 0) ");
		dao.updateSQL("INSERT INTO Saved_Keys (id_Customer, NickName, Keys_id1) "
						+ "SELECT id_Customer, NickName, NewKeys_id "
						+ "FROM New_Customers "
						+ "WHERE LENGTH(NewKeys_id) > 0; ");
		dao.updateSQL("DELETE FROM New_Customers;");
		dao.updateSQL("DELETE FROM Route_Details;");
		dao.updateSQL("DELETE FROM Route_Current; ");
		dao.recreateMessages();
		dao.recreateUpd_Customers();
		dao.recreateActionLog();
		dao.ReCreateRoute_Expenses_Incomes();
		final dtConfig config = dao.getConfig();
		config.set_id_Cash(0);
		config.set_isOpen(false);
		dao.UpdateConfig(config);
		// The stored loan id and the cached IP are reset too, so the next opening starts from
		// defaults.
		PrefManager.setPrefInt("LoanID", 0, context);
		PrefManager.setPrefString(KEY_IP, NOT_AVAILABLE, context);
	}
	
	/**
	 * Refreshes device info from the server and stores it. Returns false only if something throws;
	 * a null from sentDeviceInfo is passed to update_DeviceInfo as is.
	 */
	public boolean loadConfigFromServer() {
		boolean lbResultSet = true;
		DaoOpenHelper dao = new DaoOpenHelper(context);
		dtDeviceInfo dInfo = null;
		try {
			dInfo = Misc.getDeviceInfo(context);
			dInfo = sentDeviceInfo(dInfo);
			dao.update_DeviceInfo(dInfo);
		} catch (Exception e) {
			lbResultSet = false;
			Log.e("Error","loadConfigFromServer"+e);
		}
		return lbResultSet;
	}
	
	/**
	 * Sends a new route nickname. Returns true when the call completes, whatever the reply says;
	 * the reply is only logged.
	 */
	public boolean updateForm(String pNewPartnerName) {
		boolean resultSet = true;
		try {
			DaoOpenHelper dao = new DaoOpenHelper(context);
			dtConfig config = dao.getConfig();
			URL = config.getServer();
				Log.i("UF","URL = "+URL);
				SoapObject request;
				request = new SoapObject(SOAP_ACTION, METHOD_UPDATE_CLIENT_PERSONAL_DATA);
				request.addProperty(createProperty("Password", gzCompressor.Compress(config.get_Password())));
				request.addProperty(createProperty("id_Route", config.getRoute()));
				request.addProperty(createProperty("id_Partner", config.get_id_Partner()));
				request.addProperty(createProperty("NickName_Route", pNewPartnerName));
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				HttpTransportSE transporte = new HttpTransportSE(URL, Constants.kSoapTimeOut);
				transporte.call(SOAP_ACTION + METHOD_UPDATE_CLIENT_PERSONAL_DATA, envelope);
				Log.i("UF","Action = "+SOAP_ACTION + METHOD_UPDATE_CLIENT_PERSONAL_DATA);
				if (envelope.getResponse() instanceof SoapPrimitive) {
					SoapPrimitive result = (SoapPrimitive) envelope.getResponse();					
					Log.i("WS_UpdateForm", result.toString());
				}
		} catch (Exception e) {
			e.printStackTrace();
			resultSet = false;
		}
		return resultSet;
	}
	
	/** A request dump (SOAP XML or SoapObject text) with the Password parameter left out, for the logs. */
	private static String withoutPassword(String request) {
		// Example: "<Password>abc</Password>" is removed from an XML dump, and "Password=abc; "
		// from SoapObject text; a null dump stays null.
		return request == null ? null : request.replaceAll("<Password[^>]*>[^<]*</Password>|Password=[^;]*; ", "");
	}
	
	/**
	 * Builds a named property without an explicit type, leaving ksoap2 to derive it from the
	 * value's class.
	 */
	public PropertyInfo createProperty(String pName, Object pValue) {
		PropertyInfo pi;
		pi = new PropertyInfo();
		pi.setName(pName);
		pi.setValue(pValue);
		return pi;
	}
	
	
	private final static String SET_NEW_SEND_VALIDATION_CODE ="sendSms_v4_3";
	
	/**
	 * Asks the server to send a validation code for a loan. Returns the reply text, or "false" on
	 * any failure.
	 */
	public String sendValidationCode(String pCellNumber, String pPIN, long pIdLoan, long pIdCustomer, long pIdRouteDaily) {
		String dbResult = "false";
		DaoOpenHelper dao = new DaoOpenHelper(context);
		dtConfig config = dao.getConfig();
		try {
			SoapObject request = new SoapObject(SOAP_ACTION, SET_NEW_SEND_VALIDATION_CODE);
			PropertyInfo pi = new PropertyInfo();
			//
			pi = new PropertyInfo();
			pi.setName("Password");
			pi.setValue(gzCompressor.Compress(config.get_Password()));
			request.addProperty(pi);
			
			pi = new PropertyInfo();
			pi.setName("id_Route");
			pi.setValue(config.getRoute());
			pi.setType(int.class);
			request.addProperty(pi);
			
			pi = new PropertyInfo();
			pi.setName("id_Partner");
			pi.setType(long.class);
			pi.setValue(config.get_id_Partner());
			request.addProperty(pi);
			
			JSONSerializer jsonSerializer = new JSONSerializer();
			
			// This JSONObject is only logged; the json property sent below is a comma-joined
			// string.
			JSONObject object = new JSONObject();
			
			object.put("id_Customer" , pIdCustomer);
			object.put("id_Loan", pIdLoan);
			object.put("Id_Route_Daily", pIdRouteDaily);
			object.put("cellNumber", pCellNumber);
			object.put("PIN", "123");
			
			pi = new PropertyInfo();
			pi.setName("json");
			String jsonString = jsonSerializer.serialize(object.toString());
			// Example: customer 12, loan 34, daily row 56, cell C and PIN P give "12,34,56,C,P".
			// This plain string is what the request carries; the compressed copy is only logged.
			jsonString = pIdCustomer +","+ pIdLoan +","+ pIdRouteDaily +","+ pCellNumber +","+ pPIN;
			String gzCompress = gzCompressor.Compress(jsonString);
			pi.setValue(jsonString);
			pi.setType(String.class);
			request.addProperty(pi);
			Log.d("WebServices","sendValidation json: "+ object.toString());
			Log.d("WebServices","sendValidation json: "+ jsonString);
			Log.d("WebServices","sendValidation json: "+ gzCompress);
			try {
				gzCompress.getBytes();
			} catch (Exception e) {
				e.printStackTrace();
			}
			URL = config.getServer();
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transporte = new HttpTransportSE(URL, Constants.kSoapTimeOut);
			transporte.call(SOAP_ACTION + SET_NEW_SEND_VALIDATION_CODE, envelope);
			SoapPrimitive soapResult = (SoapPrimitive) envelope.getResponse();
			Log.d("WebServices","sendValidationCode: "+ soapResult.toString());	
			dbResult = soapResult.toString();
		} catch (Exception e) {
			Log.e("sendValidationCode",""+e);
			dbResult = "false";
		}
		return dbResult;
	}
	
	/**
	 * Fetches the contract text in the given language, with no credentials sent. On failure it
	 * logs locally and through ServerLog and returns an empty string.
	 */
	public String getContract(String pLanguage){
		DaoOpenHelper dao = new DaoOpenHelper(context);
		dtConfig config = dao.getConfig();	
		String response = "";
		try {
			SoapObject request = new SoapObject(SOAP_ACTION, METHOD_GET_CONTRACT);
			request.addProperty(createProperty("Language", pLanguage));
			URL = config.getServer();
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transporte = new HttpTransportSE(URL,
					Constants.kSoapTimeOut);
			transporte.call(SOAP_ACTION + METHOD_GET_CONTRACT, envelope);
			SoapPrimitive soapResult = (SoapPrimitive) envelope.getResponse();
			Log.d("WebServices","Contract: "+ soapResult.toString());	
			response = soapResult.toString();
		} catch (Exception e) {
			Log.e("webService", "getContract"+e);
			ServerLog.logError(e, "WebServices.getContract", ServerLog.configMessage(ModulePrivileges.getInstance().getActualConfig()));
			response = "";
		}
		return response;
	}
	/**
	 * Confirms the contract for this route and returns the raw reply, or "" after logging on
	 * failure.
	 */
	public String confirmContract() {
		DaoOpenHelper dao = new DaoOpenHelper(context);
		dtConfig config = dao.getConfig();	
		String response = "";
		try {
			SoapObject request = new SoapObject(SOAP_ACTION, METHOD_CONFIRM_CONTRACT);
			request.addProperty(createProperty("id_Route", config.getRoute()));
			request.addProperty(createProperty("id_Partner", config.get_id_Partner()));
			request.addProperty(createProperty("Password", gzCompressor.Compress(config.get_Password())));
			URL = config.getServer();
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transporte = new HttpTransportSE(URL,
					Constants.kSoapTimeOut);
			transporte.call(SOAP_ACTION + METHOD_CONFIRM_CONTRACT, envelope);
			SoapPrimitive soapResult = (SoapPrimitive) envelope.getResponse();
			Log.d("WebServices","confirmContract: "+ soapResult.toString());	
			response = soapResult.toString();
		} catch (Exception e) {
			Log.e("confirmContract",""+e);
			ServerLog.logError(e, "WebServices.confirmContract", ServerLog.configMessage(ModulePrivileges.getInstance().getActualConfig()));
			response = "";
		}
		return response;
	}
	/**
	 * Sets the customer's Pics_Sync flag to "Y" on the server. Returns true when a primitive reply
	 * arrives, and false after logging when the call or the cast fails.
	 */
	public boolean savePhotoOnServer(int pIdCustomer) {
		DaoOpenHelper dao = new DaoOpenHelper(context);
		dtConfig config = dao.getConfig();	
		try {
			SoapObject request = new SoapObject(SOAP_ACTION, METHOD_SAVE_PHOTO);
			request.addProperty(createProperty("id_Route", config.getRoute()));
			request.addProperty(createProperty("id_Partner", config.get_id_Partner()));
			request.addProperty(createProperty("Password", gzCompressor.Compress(config.get_Password())));
			request.addProperty(createProperty("id_Customer", pIdCustomer));
			request.addProperty(createProperty("Pics_Sync", "Y"));
			URL = config.getServer();
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transporte = new HttpTransportSE(URL,
					Constants.kSoapTimeOut);
			transporte.call(SOAP_ACTION + METHOD_SAVE_PHOTO, envelope);
			SoapPrimitive soapResult = (SoapPrimitive) envelope.getResponse();
			Log.d("WebServices","savePhotoOnServer: "+ soapResult.toString());	
			return true;
		} catch (Exception e) {
			Log.e("savePhotoOnServer",""+e);
			ServerLog.logError(e, "WebServices.savePhotoOnServer", ServerLog.configMessage(ModulePrivileges.getInstance().getActualConfig()));
			return false;
		}
	}
	/**
	 * Returns the server's state for the open cash as decompressed text, or "" after logging on
	 * failure.
	 */
	public String getCashServer() {
		DaoOpenHelper dao = new DaoOpenHelper(context);
		dtConfig config = dao.getConfig();	
		String response = "";
		try {
			SoapObject request = new SoapObject(SOAP_ACTION, METHOD_CHECK_CASH);
			request.addProperty(createProperty("id_Route", config.getRoute()));
			request.addProperty(createProperty("id_Partner", config.get_id_Partner()));
			request.addProperty(createProperty("Password", gzCompressor.Compress(config.get_Password())));
			request.addProperty(createProperty("id_Cash", config.get_id_Cash()));
			URL = config.getServer();
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transporte = new HttpTransportSE(URL,
					Constants.kSoapTimeOut);
			transporte.call(SOAP_ACTION + METHOD_CHECK_CASH, envelope);
			SoapPrimitive soapResult = (SoapPrimitive) envelope.getResponse();
			Log.d("WebServices","Cash on server: "+ soapResult.toString());	
			response = gzCompressor.Decompress(soapResult.toString());
		} catch (Exception e) {
			Log.e("Cash on server",""+e);
			ServerLog.logError(e, "WebServices.Cash on server", ServerLog.configMessage(ModulePrivileges.getInstance().getActualConfig()));
			response = "";
		}
		return response;
	}
	/**
	 * Fetches news for a country and device and splits the reply on "-_-". With fewer than four
	 * parts the log line throws, and the catch writes "Error" into the first part of the split
	 * result. A transport failure leaves a four-slot array with "Error" first and nulls after.
	 */
	public String[] getNews(int pIdCountry, String pIMEI) {
		DaoOpenHelper dao = new DaoOpenHelper(context);
		dtConfig config = dao.getConfig();	
		String[] response = new String[4];
		try {
			SoapObject request = new SoapObject(SOAP_ACTION, METHOD_NEWS);
			request.addProperty(createProperty("id_Country", pIdCountry));
			request.addProperty(createProperty("phone_IMEI", pIMEI));
			URL = config.getServer();
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transporte = new HttpTransportSE(URL,
					Constants.kSoapTimeOut);
			transporte.call(SOAP_ACTION + METHOD_NEWS, envelope);
			SoapPrimitive soapResult = (SoapPrimitive) envelope.getResponse();
			Log.d("WebServices","getNews: "+ soapResult.toString());	
			response = soapResult.toString().split("-_-");
			Log.d("WebServices","getNews: "+ response[0] +"......"+ response[1] +"......"+ response[2] +"......"+response[3]);	
		} catch (Exception e) {
			response[0] = "Error";
			Log.e("getNews", ""+e);
		}
		return response;
	}

	/**
	 * Returns the sales_mov array for a loan, or null for a short reply or any failure.
	 */
	public JSONArray getInfoPayments(int pIdLoan) {
		final DaoOpenHelper dao = new DaoOpenHelper(context);
		final dtConfig config = dao.getConfig();	
		JSONArray arrayResult = null;
		try {
			SoapObject request = new SoapObject(SOAP_ACTION, METHOD_SALES_MOV);
			request.addProperty(createProperty("id_Route", config.getRoute()));
			request.addProperty(createProperty("id_Partner", config.get_id_Partner()));
			request.addProperty(createProperty("Password", gzCompressor.Compress(config.get_Password())));
			request.addProperty(createProperty("id_Loan", pIdLoan));
			URL = config.getServer();
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transporte = new HttpTransportSE(URL,
					Constants.kSoapTimeOut);
			transporte.call(SOAP_ACTION + METHOD_SALES_MOV, envelope);
			SoapPrimitive soapResult = (SoapPrimitive) envelope.getResponse();
			String resp = soapResult.toString();
			resp = gzCompressor.Decompress(resp);
			Log.i("getInfoPayments", "response: "+ resp);
			if (resp.length() > 10) {
				JSONObject resObject = new JSONObject(resp);
				// The key includes a trailing ']' and must match the reply exactly.
				arrayResult = resObject.getJSONArray("sales_mov]");
			} 
		} catch (Exception e) {
			Log.e("getInfoPayments", ""+e);
		}
		return arrayResult;
	}

	/**
	 * Sends the current OpenData as compressed JSON, together with route, IMEI and credentials.
	 * The reply is only logged.
	 */
	public void updateDeviceInfo() {
		DaoOpenHelper dao = new DaoOpenHelper(context);
		dtConfig config = dao.getConfig();	
		try {
			URL = config.getServer();
			OpenData od = getOpenData(config.is_UseGPS());
			Gson gson = new Gson();
			String jsonData = gson.toJson(od);
			SoapObject request;
			request = new SoapObject(SOAP_ACTION, METHOD_UPDATE_INFO_DEVICE);
			PropertyInfo pi = new PropertyInfo();
			pi.setName("id_Route");
			pi.setValue(config.getRoute());
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("Phone_IMEI");
			pi.setValue(config.get_IMEI());
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("id_Partner");
			pi.setValue(config.get_id_Partner());
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("Password");
			pi.setValue(gzCompressor.Compress(config.get_Password()));
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("json");
			pi.setValue(gzCompressor.Compress(jsonData));
			request.addProperty(pi);
			URL = config.getServer();
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transporte = new HttpTransportSE(URL,	Constants.kSoapTimeOut);
			transporte.call(SOAP_ACTION + METHOD_UPDATE_INFO_DEVICE, envelope);
			SoapPrimitive soapResult = (SoapPrimitive) envelope.getResponse();
			Log.i("updateDeviceInfo", "response: "+ soapResult.toString());
		} catch (Exception e) {
			Log.e("updateDeviceInfo", "Error"+e);
		}
	}
	/**
	 * Asks the server to create an authorization key request for a loan and customer. Returns the
	 * numeric reply; an empty reply or "error" leaves 0, and any other non-numeric reply throws
	 * inside and also gives 0.
	 */
	public int createKeyAuth(int pIdLoan, String pTypeKey, long pIdCustomer) {
		DaoOpenHelper dao = new DaoOpenHelper(context);
		dtConfig config = dao.getConfig();	
		final String NO_KEY = "";
		final String ERROR_REQUEST = "error";
		int keyResult = 0;
		try {
			final SoapObject request;
			request = new SoapObject(SOAP_ACTION, METHOD_CREATE_KEY_REQUEST);
			PropertyInfo pi;
			pi = new PropertyInfo();
			pi.setName("id_Route");
			pi.setValue(config.getRoute());
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("user");
			pi.setValue(config.get_id_Partner());
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("Password");
			pi.setValue(gzCompressor.Compress(config.get_Password()));
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("id_Partner");
			pi.setValue(config.get_id_Partner());
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("valueAuth");
			pi.setValue(pIdLoan);
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("typeKey");
			pi.setValue(pTypeKey);
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("id_Customer");
			pi.setValue(pIdCustomer);
			request.addProperty(pi);
			URL = config.getServer();
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transporte = new HttpTransportSE(URL, Constants.kSoapTimeOut);
			transporte.call(SOAP_ACTION + METHOD_CREATE_KEY_REQUEST, envelope);
			SoapPrimitive call = (SoapPrimitive) envelope.getResponse();
			final String sResult = call.toString();
			Log.i("createKeyAuth", "result: "+ sResult);
			if(sResult.equals(NO_KEY) || sResult.equals(ERROR_REQUEST)){
				//if is no current required key we keep in 0, and mange on APP
			} else {
				keyResult = Integer.parseInt(sResult);
			}
		} catch (Exception e) {
			Log.e("createKeyAuth", "Error "+e);
		}
		return keyResult;
	}
	/**
	 * Returns the server's reply for the given key id as is, or "" on failure.
	 */
	public String getKeyAuth(String pKey) {
		DaoOpenHelper dao = new DaoOpenHelper(context);
		dtConfig config = dao.getConfig();	
		String resultKey = "";
		try {
			final SoapObject request;
			PropertyInfo pi;
			request = new SoapObject(SOAP_ACTION, METHOD_GET_KEY_REQUEST);
			pi = new PropertyInfo();
			pi.setName("id_Route");
			pi.setValue(config.getRoute());
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("user");
			pi.setValue(config.get_id_Partner());
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("Password");
			pi.setValue(gzCompressor.Compress(config.get_Password()));
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("id_Partner");
			pi.setValue(config.get_id_Partner());
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("id_Key");
			pi.setValue(pKey);
			request.addProperty(pi);
			URL = config.getServer();
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transporte = new HttpTransportSE(URL, Constants.kSoapTimeOut);
			transporte.call(SOAP_ACTION + METHOD_GET_KEY_REQUEST, envelope);
			SoapPrimitive call = (SoapPrimitive) envelope.getResponse();
			resultKey = call.toString();
			Log.i("getKeyAuth", "response: "+ resultKey);
		} catch (Exception e) {
			Log.e("getKeyAuth", "Error"+e);
		}
		return resultKey;
	}
	/**
	 * Queries the calculator module state by IMEI at a fixed address rather than the configured
	 * server. Returns the raw reply, or "" on failure.
	 */
	public String isCalculaterModuleActive(String pImeiCurrentDevice) {
		String resultText = "";
		try {
			final SoapObject request = new SoapObject(SOAP_ACTION, METHOD_CALCULATER_MODULE);
			request.addProperty(createProperty("Imei", pImeiCurrentDevice));
			URL = "http://x.routes.example/routines.asmx";
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transporte = new HttpTransportSE(URL, Constants.kSoapTimeOut);
			transporte.call(SOAP_ACTION + METHOD_CALCULATER_MODULE, envelope);
			SoapPrimitive call = (SoapPrimitive) envelope.getResponse();
			resultText = call.toString();
			Log.i("isCalculaterModuleActive", "response: "+ resultText);
		} catch (Exception e) {
			Log.e("isCalculaterModuleActive", "Error"+e);
		}
		return resultText;
	}
	/**
	 * Fetches the mobile image path by IMEI from the same fixed address. Returns the raw reply, or
	 * "" on failure.
	 */
	public String getimagePathMobile(String pImeiCurrentDevice) {
		String resultText = "";
		try {
			final SoapObject request = new SoapObject(SOAP_ACTION, METHOD_IMAGE_PATH);
			request.addProperty(createProperty("IMEI", pImeiCurrentDevice));
			URL = "http://x.routes.example/routines.asmx";
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transporte = new HttpTransportSE(URL, Constants.kSoapTimeOut);
			transporte.call(SOAP_ACTION + METHOD_IMAGE_PATH, envelope);
			SoapPrimitive call = (SoapPrimitive) envelope.getResponse();
			resultText = call.toString();
			Log.i("getImagePathMobile", "response: "+ resultText);
		} catch (Exception e) {
			Log.e("getImagePathMobile", "Error"+e);
		}
		return resultText;
	}
	/**
	 * Returns the number of keys the server reports. It starts at 1, so any failure, including a
	 * non-numeric reply, reports one key available rather than none.
	 */
	public int getCountKeysAvailable() {
		int countKeys = 1;
		final DaoOpenHelper dao = new DaoOpenHelper(context);
		final dtConfig config = dao.getConfig();
		try {
			final SoapObject request = new SoapObject(SOAP_ACTION, METHOD_COUNT_KEYS);
			PropertyInfo pi;
			//id_Partner
			pi = new PropertyInfo();
			pi.setName("id_Partner");
			pi.setValue(config.get_id_Partner());
			request.addProperty(pi);
			//id_Route
			pi = new PropertyInfo();
			pi.setName("id_Route");
			pi.setValue(config.getRoute());
			request.addProperty(pi);
			//Password
			pi = new PropertyInfo();
			pi.setName("Password");
			pi.setValue(gzCompressor.Compress(config.get_Password()));
			request.addProperty(pi);
			URL = config.getServer();
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transporte = new HttpTransportSE(URL, Constants.kSoapTimeOut);
			transporte.call(SOAP_ACTION + METHOD_COUNT_KEYS, envelope);
			SoapPrimitive call = (SoapPrimitive) envelope.getResponse();
			String result = call.toString();
			Log.i("getCountKeysAvailable", "result: "+ result);
			countKeys = Integer.parseInt(result);
			Log.i("getCountKeysAvailable", "response: "+ countKeys);
		} catch (Exception e) {
			Log.e("getCountKeysAvailable", "Error"+e);
		}
		return countKeys;
	}
	/**
	 * Fetches advertising info from a fixed address. Only a reply containing "advertising" is
	 * parsed: if the text contains "error" anywhere, slot 0 gets the error field, otherwise slots
	 * 0 and 1 get New and isPathUrl. Unfilled slots stay null, and any failure puts "Error" in
	 * slot 0.
	 */
	public String[] getimagePathPublicity(int pIdCountry, String pIMEI) {
		DaoOpenHelper dao = new DaoOpenHelper(context);
		dao.getConfig();	
		String[] response = new String[4];
		try {
			SoapObject request = new SoapObject(SOAP_ACTION, METHOD_GET_PATH_PUBLICITY);
			request.addProperty(createProperty("id_Country", pIdCountry));
			request.addProperty(createProperty("phone_IMEI", pIMEI));
			URL = "http://x.routes.example/routines.asmx";
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transporte = new HttpTransportSE(URL,
					Constants.kSoapTimeOut);
			transporte.call(SOAP_ACTION + METHOD_GET_PATH_PUBLICITY, envelope);
			SoapPrimitive soapResult = (SoapPrimitive) envelope.getResponse();
			String sResult = soapResult.toString();
			Log.d("WebServices","getimagePathPublicity: "+ sResult);	
			if(sResult.contains("advertising")){
				Log.d("WebServices","getimagePathPublicity: contains "+ sResult);	
				
				JSONObject jO = new JSONObject(sResult);
				JSONObject advertising = jO.getJSONObject("advertising");
				if(sResult.contains("error")){
					response[0] = advertising.getString("error");
				}else {
					response[0] = advertising.getString("New");
					response[1] = advertising.getString("isPathUrl");
				}
				
			}
		} catch (Exception e) {
			response[0] = "Error";
			Log.e("getimagePathPublicity", ""+e);
		}
		return response;
	}
	
	/**
	 * Replaces the local city list with phone codes and names for the route. The table is
	 * recreated before the call, so a failed or short reply leaves it empty. The reply is a plain,
	 * uncompressed JSON array.
	 */
	public void loadCities() {
		Log.i("WebService", "loadCities ");
		DaoOpenHelper dao = new DaoOpenHelper(context);
		dao.recreateCities();
		String sResult = "";
		try {
			dtConfig config = dao.getConfig();
			int route = config.getRoute();
			SoapObject request;
			PropertyInfo pi;
			request = new SoapObject(SOAP_ACTION, METHOD_GET_PHONE_CODE);
			
			pi = new PropertyInfo();
			// The parameter is named idRoute, without the underscore used by the other calls.
			pi.setName("idRoute");
			pi.setValue(String.valueOf(route));
			pi.setType(int.class);
			request.addProperty(pi);
			
			URL = config.getServer();
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transporte = new HttpTransportSE(URL,
					Constants.kSoapTimeOut);

			transporte.call(SOAP_ACTION + METHOD_GET_PHONE_CODE, envelope);

			SoapPrimitive soapResult = (SoapPrimitive) envelope.getResponse();
			sResult = soapResult.toString();
			Log.d("response sync cities: ", sResult);
			if (sResult.length() > 10) {
				JSONArray items_JSON = new JSONArray(sResult);
				List<dtCities> listCities = new ArrayList<dtCities>();
				for (int i = 0; i < items_JSON.length(); i++) {
					JSONObject icity = items_JSON.getJSONObject(i);
					dtCities p = new dtCities(0, icity.getInt("PhoneCode"), icity.getString("cityName"));
					listCities.add(p);
				}
				dao.addCities(listCities);
			}
		}catch(Exception e){
			Log.e("loadCities: id = ", " "+e);
			Log.e("response: ", sResult);
		}
		
	}
	
}
