/*
 * Sends SMS text either straight from the device through the platform SmsManager or by asking a
 * SOAP server to send it, and builds the localized PIN approval text. Both server methods read the
 * stored configuration through DaoOpenHelper to get the password, route, partner and server URL.
 * They pack the call's data into a pipe-separated json field and return the server's reply as
 * text, or the literal "exception" on any failure. The PIN variant also records the outcome in
 * SellValidationProvider and clears that provider's data either way. The class is a lazily created
 * singleton whose onCreate and onUpgrade do nothing.
 */
package com.calnenia.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.calnenia.classes.gzCompressor;
import com.calnenia.model.Constants;
import com.calnenia.model.ModulePrivileges;
import com.calnenia.model.dtConfig;
import com.calnenia.sellvalidation.SellValidationProvider;
import com.calnenia.services.Log;
import com.calnenia.services.ServerLog;
import com.calnenia.tools.FormatAndParse;

import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class DaoSms extends SQLiteOpenHelper{
	private static final String PACKAGE_NAME = "com.calnenia";
	
	/**
	 * Shared instance, created by the first getInstance(Context) call and held in a static field
	 * from then on.
	 */
	private static DaoSms daoSms;	
	private Context context;
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "loana.db";	
	
	// debug
	@SuppressWarnings("unused")
	private static final String TAG = "DaoSms";	
	
	/**
	 * Creates the instance only when none exists yet, so later contexts are ignored and the first
	 * caller's context is used for config lookups and Toasts.
	 */
	public static DaoSms getInstance(Context contexto){
		if(daoSms == null) daoSms = new DaoSms(contexto);
		return daoSms;
    }
	
	/**
	 * Returns null until getInstance(Context) has run once.
	 */
	public static DaoSms getInstance(){
		return daoSms;
    }
	
	// constructor
	private DaoSms(Context contexto) {
		// Opens loana.db at version 1; because onCreate and onUpgrade are empty, this helper
		// creates and migrates no tables itself.
		super(contexto, DATABASE_NAME, null, DATABASE_VERSION);
		context=contexto;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * The sent and delivery intents are null, so the outcome of sending is not reported back here.
	 */
	public void sentMessage(String callDestination, String message){
    	SmsManager.getDefault().sendTextMessage(callDestination, null, message, null, null);
	}
	
	/**
	 * Asks the server to send a PIN message tied to a sale, with the type fixed to PIN and the ids
	 * carried inside the json field. The SOAP call is synchronous, so it blocks the calling thread
	 * until a reply or a timeout.
	 */
	public String sendValidationCodeVendaMasServer(String callDestination, String message, long id_Customer, long id_Loan, long id_Cash){
		String result = "";
		String jsonMsg = "";
		DaoOpenHelper dao = new DaoOpenHelper(context);
		dtConfig dtConfig = dao.getConfig();
		
		String NAMESPACE = "http://tempuri.org/";
		try 
		{ 
			String METHOD_NAME = "sendSms_v4_3";
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			PropertyInfo paramPassword = new PropertyInfo();
			paramPassword.setName("Password");
			// The password is passed through gzCompressor.Compress before it is sent.
			paramPassword.setValue(gzCompressor.Compress(dtConfig.get_Password()));
			request.addProperty(paramPassword);

			PropertyInfo paramidRoute = new PropertyInfo();
			paramidRoute.setName("id_Route");
			paramidRoute.setValue(dtConfig.getRoute());
			// Declared types make the serializer write the route as an int and the partner as a
			// long.
			paramidRoute.setType(int.class);
			request.addProperty(paramidRoute);

			PropertyInfo paramidPartner = new PropertyInfo();
			paramidPartner.setName("id_Partner");
			paramidPartner.setType(long.class);
			paramidPartner.setValue(dtConfig.get_id_Partner());
			request.addProperty(paramidPartner);

			PropertyInfo paramType = new PropertyInfo();
			paramType.setName("type");
			paramType.setType(String.class);
			paramType.setValue("PIN");
			request.addProperty(paramType);

			PropertyInfo paramJson = new PropertyInfo();
			paramJson.setName("json");
			// Fields go in the order loan, cash, customer, phone, text; e.g. loan 12, cash 3,
			// customer 7, phone 5550100 and text "PIN 1234" give "12|3|7|5550100|PIN 1234".
			jsonMsg = id_Loan + "|" + id_Cash + "|" + id_Customer + "|" + callDestination + "|" + message;
			paramJson.setValue(jsonMsg);
			paramJson.setType(String.class);
			request.addProperty(paramJson);
			Log.d("WebServices", "sendValidationWebService json: " + jsonMsg);

			String url = dtConfig.getServer();
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// Turns on ksoap2's .NET compatibility mode for how the request is serialized.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			// Waits until the server answers or Constants.kSoapTimeOut runs out, and a timeout
			// ends up in the catch below.
			HttpTransportSE androidHttpTransport = new HttpTransportSE(url, Constants.kSoapTimeOut);
			androidHttpTransport.call(NAMESPACE + METHOD_NAME, envelope);

			// The cast expects a simple value reply. A complex reply throws ClassCastException and
			// a null reply fails at toString, and the catch below handles both as failures.
			SoapPrimitive response = (SoapPrimitive) envelope.getResponse();

			Log.d("WebServices", "sendValidationCode: " + response.toString() );

			// The sent flag is set before the provider's data is cleared, on both the success and
			// the failure path.
			SellValidationProvider.getInstance().setMessageSent(Boolean.TRUE);
			SellValidationProvider.getInstance().cleanData();
			result = response.toString();
		}  
		catch (Exception ex) 
		{
			SellValidationProvider.getInstance().setMessageSent(false);
			SellValidationProvider.getInstance().cleanData();
			// The Toast is shown through the main thread's Looper, so a failure on a worker thread
			// (where a network call belongs) is shown too; made on that thread, it would throw here.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					Toast.makeText(context, "Error al enviar el mensaje SMS. Intente de nuevo", Toast.LENGTH_LONG).show();
				}
			});
			Log.e("sendValidationCode", ex + "");
			// The error is reported to the server log, tagged model.Sell, together with the
			// current module config.
			ServerLog.logError(ex, "model.Sell",  ServerLog.configMessage(ModulePrivileges.getInstance().getActualConfig()));			
			result = "exception";
		} 
		
		return result;
	}
	
		
	/**
	 * Sends through the server with a type chosen by the caller, filling the loan, cash and
	 * customer slots with -1; e.g. phone 5550100 and text "Hi" give "-1|-1|-1|5550100|Hi". It
	 * touches no SellValidationProvider state and shows no Toast, so a failure only prints a stack
	 * trace and returns "exception".
	 */
	public String sendSmsServer(String callDestination, String message, String type){
		String result = "";
		String jsonMsg = "";
		DaoOpenHelper dao = new DaoOpenHelper(context);
		dtConfig dtConfig = dao.getConfig();
		
		String NAMESPACE = "http://tempuri.org/";
		try 
		{ 
			String METHOD_NAME = "sendSms_v4_3";
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			PropertyInfo paramPassword = new PropertyInfo();
			paramPassword.setName("Password");
			paramPassword.setValue(gzCompressor.Compress(dtConfig.get_Password()));
			request.addProperty(paramPassword);

			PropertyInfo paramidRoute = new PropertyInfo();
			paramidRoute.setName("id_Route");
			paramidRoute.setValue(dtConfig.getRoute());
			paramidRoute.setType(int.class);
			request.addProperty(paramidRoute);

			PropertyInfo paramidPartner = new PropertyInfo();
			paramidPartner.setName("id_Partner");
			paramidPartner.setType(long.class);
			paramidPartner.setValue(dtConfig.get_id_Partner());
			request.addProperty(paramidPartner);

			PropertyInfo paramType = new PropertyInfo();
			paramType.setName("type");
			paramType.setType(String.class);
			paramType.setValue(type);
			request.addProperty(paramType);

			PropertyInfo paramJson = new PropertyInfo();
			paramJson.setName("json");
			jsonMsg = "-1|-1|-1|" + callDestination + "|" + message;
			paramJson.setValue(jsonMsg);
			paramJson.setType(String.class);
			request.addProperty(paramJson);
            Log.d("WebServices", "sendSmsServer json: " + jsonMsg);

			String url = dtConfig.getServer();
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			HttpTransportSE androidHttpTransport = new HttpTransportSE(url, Constants.kSoapTimeOut);
			androidHttpTransport.call(NAMESPACE + METHOD_NAME, envelope);

			SoapPrimitive response = (SoapPrimitive) envelope.getResponse();

            Log.d("WebServices", "sendSmsServer: " + response.toString() );
			result = response.toString();
		}  
		catch (Exception ex) 
		{
			ex.printStackTrace();
			result = "exception";
		} 
		
		return result;
	}

	/**
	 * deviceCountry 1 gives English, 55 and 244 give Portuguese, and any other value falls back to
	 * Spanish. The time appended is the device's current time.
	 */
	public String getMessage(int deviceCountry, String codigo) {
		// The time is read when the text is built, not when it is sent.
		String hora = FormatAndParse.formatHour(new Date());
		String ret = "";
		switch (deviceCountry) {
		case Constants.COUNTRY_US:// en
			ret =  "Welcome: Your purchase was approved with  the PIN number: " + codigo + " - Shipping time: " + hora;
			break;
		case Constants.COUNTRY_PT:// pt
		case Constants.COUNTRY_AN:
			ret =  "Seja benvindo: a sua compra foi aprovada com o PIN: " + codigo + " - Hora envio: " + hora;
			break;
		default:
			ret =  "Bienvenido: Su compra fue aprobada con el PIN: " + codigo + " - Hora envio: " + hora;
		}
		return ret;
	}

}
