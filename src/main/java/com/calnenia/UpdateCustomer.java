/*
 * Lets the user edit one customer, chosen by the IDCUSTOMER extra, and saves the edited data
 * locally. onCreate binds the form and calls loadCustomerData, which fetches the current record
 * from the web service through GenericTask when there is a connection. mapClientDataToGui then
 * copies that record into the fields. On confirm, requiredFields must pass before the inputs are
 * copied into a new dtClientFull and saved through dao.saveClientToUpdate. A non-cancelable dialog
 * then closes the screen. Separately, updatefindAddressGPS reads a GPS position when the stored
 * config allows it and fills address and city by reverse geocoding on an AsyncTask.
 */
package com.calnenia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calnenia.asynctask.GenericTask;
import com.calnenia.interfaces.Closure;
import com.calnenia.model.dtClientFull;
import com.calnenia.model.dtConfig;
import com.calnenia.persistence.DaoOpenHelper;
import com.calnenia.services.GPSService;
import com.calnenia.services.ReverseGeoCoding;
import com.calnenia.tools.BackgroundFlag;
import com.calnenia.tools.Misc;
import com.calnenia.web.Webservices;

public class UpdateCustomer extends GenericActivity{

	Context context;
	EditText doc1;
	EditText doc2;
	EditText name;
	EditText lastName;
	EditText alias;
	EditText reference;
	EditText address;
	EditText neigh;
	EditText city;
	EditText cep;
	EditText phone;
	EditText celular;
	EditText email;
	Button confirmBtn;
	DaoOpenHelper dao;
	Webservices webServices;
	/**
	 * Stays 0 when the intent has no extras; loadCustomerData then skips the fetch, and the record
	 * saved on confirm carries id 0.
	 */
	private int idCustomer;
	/**
	 * Written by the fetch in loadCustomerData and read in its result callback; the confirm
	 * handler builds its own separate object instead.
	 */
	dtClientFull clientData;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_customer);
		
		//Recuperando paramentros
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			idCustomer = bundle.getInt("IDCUSTOMER");
		}

		
		context = this;
		dao = new DaoOpenHelper(context);
		
		doc1 = findViewById(R.id.update_et_doc1);
		doc2 = findViewById(R.id.update_et_doc2);
		name = findViewById(R.id.update_et_name);
		lastName = findViewById(R.id.update_et_lastname);
		alias = findViewById(R.id.update_et_alias);
		reference = findViewById(R.id.update_et_reference);
		address = findViewById(R.id.update_et_address);
		neigh = findViewById(R.id.update_et_neighborhood);
		city = findViewById(R.id.update_et_city);
		cep = findViewById(R.id.update_et_cep);
		phone = findViewById(R.id.update_et_phone);
		celular = findViewById(R.id.update_et_celular);
		email = findViewById(R.id.update_et_email);
		confirmBtn = findViewById(R.id.update_btn_confirm);
		
		// setFilters replaces the whole filter array, so the two document fields uppercase what is
		// typed, e.g. "ab12" shows as "AB12".
		doc1.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
		doc2.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
		
		// Runs after every view is bound, because mapClientDataToGui writes straight into these
		// fields.
		loadCustomerData();
		
		confirmBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				
				// requiredFields shows its own message on failure, so the click just returns and
				// leaves the typed input in place.
				if(!requiredFields()){
					return;
				}
				
				dtClientFull clientData = new dtClientFull();
				
				clientData.setId_Customer(idCustomer);
				clientData.setDocument_Tax(doc2.getText().toString());
				clientData.setDocument_id(doc1.getText().toString());
				clientData.setName(name.getText().toString());
				clientData.setSurName(lastName.getText().toString());
				clientData.setNickName(alias.getText().toString());
				clientData.setReference(reference.getText().toString());
				clientData.setAddress(address.getText().toString());
				clientData.setNeighborhood(neigh.getText().toString());
				clientData.setCity(city.getText().toString());
				clientData.setPostalCode(cep.getText().toString());
				clientData.setTelephone(phone.getText().toString());
				clientData.setCelular(celular.getText().toString());
				clientData.setEmail(email.getText().toString());
				
				// The form has no inputs for product, amount, payment or collection settings, so
				// they are zeroed and NewKeys_id is blanked; Synchronized "N" is stored with every
				// update saved here.
				clientData.setId_Product(0);
				clientData.setSynchronized("N");
				clientData.setAmount(0);
				clientData.setPayment_Number(0);
				clientData.setPay_frequency(0);
				clientData.setInterest_rate(0);
				clientData.setNewKeys_id("");
				clientData.setWeekDay_Collect(0);
				clientData.setPeriodValue_Collect(0);

				// Only the local database is written here; nothing is sent to the web service from
				// this screen.
				dao.saveClientToUpdate(clientData);
				
				// Because the dialog cannot be cancelled, the OK button is the only way out, and
				// it finishes the activity.
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder
						.setTitle(R.string.customer_updated_exclamation)
						.setCancelable(false)
						.setMessage(R.string.customer_data_updated_reflected_next_unit_opening)
						.setPositiveButton(context.getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {
											finish();
										}
								});
				builder.show();
				
			}
		});
	}
	
	/**
	 * Checks every required field before reporting, so all empty fields are listed in one message.
	 * For example, an empty name and city give the base text followed by two lines, one per field.
	 * Input that is only spaces counts as empty because of trim. doc2, reference, neighbourhood,
	 * cep, phone and email are optional.
	 */
	public boolean requiredFields(){
		boolean valid = true;
		String msg = getString(R.string.required_fields_empty_must_be_filled);
		
		if(doc1.getText().toString().trim().length() == 0){
			msg += "\n" + getString(R.string.document_1);
			valid = false;
		}
		if(name.getText().toString().trim().length() == 0){
			msg += "\n" + getString(R.string.name);
			valid = false;
		}
		if(lastName.getText().toString().trim().length() == 0){
			msg += "\n" + getString(R.string.last_name);
			valid = false;
		}
		if(alias.getText().toString().trim().length() == 0){
			msg += "\n" + getString(R.string.alias);
			valid = false;
		}
		if(address.getText().toString().trim().length() == 0){
			msg += "\n" + getString(R.string.address);
			valid = false;
		}
		if(city.getText().toString().trim().length() == 0){
			msg += "\n" + getString(R.string.city);
			valid = false;
		}
		if(celular.getText().toString().trim().length() == 0){
			msg += "\n" + getString(R.string.celular);
			valid = false;
		}
		
		if(!valid){
			Misc.ShowMessage(getString(R.string.required_field), msg, context);
		}
		
		return valid;
	}
	
	/**
	 * Returns without changes for an id of 0 or below or with no connection, leaving the fields
	 * blank. process stores the fetched record in the clientData field, and result maps that field
	 * into the form.
	 */
	public void loadCustomerData(){
		if(idCustomer <= 0){
			return;
		}
		
		if(Misc.IFInternetConnection(this)){
			webServices = new Webservices(this);
			
	        new GenericTask().execute(new Closure()
	        {                                  
	               public Object process()
	               { 
	            	   clientData = webServices.getCustomerInfo(idCustomer);
	            	   // The return value is ignored; result reads clientData rather than its
	            	   // values argument.
	            	   return "";
	               }
	
	               public void result(Object values)
	               {
	            	   mapClientDataToGui(clientData);
	               }
	        });
			
		}
	}
	
	public void mapClientDataToGui(dtClientFull clientData){
		// A null record, as when the fetch gave nothing, leaves the fields as they were.
		if(clientData != null){
			
			doc1.setText(clientData.getDocument_id());
			doc2.setText(clientData.getDocument_Tax());
			name.setText(clientData.getName());
			lastName.setText(clientData.getSurName());
			alias.setText(clientData.getNickName());
			reference.setText(clientData.getReference());
			address.setText(clientData.getAddress());
			neigh.setText(clientData.getNeighborhood());
			city.setText(clientData.getCity());
			
			// A postal code that is the literal text "null" is skipped, so the word itself never
			// appears in the field.
			if(!"null".equals(clientData.getPostalCode()))
				cep.setText(clientData.getPostalCode());
			
			phone.setText(clientData.getTelephone());
			celular.setText(clientData.getCelular());
			email.setText(clientData.getEmail());
			
		}
	}
	
	/**
	 * Reads the position synchronously on the calling thread, then hands the "lat,lon" string to
	 * AsyncGPSAddress, which does the geocoding off the UI thread.
	 */
	public void updatefindAddressGPS(View v) {
		String gpsLatLong = getLatLong();
		new AsyncGPSAddress(this).execute(gpsLatLong);
	}
	
	/**
	 * Returns "lat,lon", e.g. latitude -23.5 and longitude -46.6 give "-23.5,-46.6". The result is
	 * an empty string when GPS is turned off in the config or no location is available. closeGPS
	 * runs whether or not a fix was found.
	 */
	private String getLatLong() {
		String gpsLatLong = "";
		dtConfig config = dao.getConfig();
		if (config.is_UseGPS()) {
			GPSService gpsManager = new GPSService(context);
			gpsManager.getLocation();

			if (gpsManager.isLocationAvailable) {
				double lat = gpsManager.getLatitude();
				double lon = gpsManager.getLongitude();
				gpsLatLong = lat + "," + lon;
			}
			gpsManager.closeGPS();
		}

		return gpsLatLong;
	}

	class AsyncGPSAddress extends AsyncTask<String, String, String[]> {

		Context context;

		public AsyncGPSAddress(Context context) {
			super();
			this.context = context;
		}

		@Override
		protected String[] doInBackground(String... args) {
			// Slot 0 starts as the input, so an empty input reaches onPostExecute as "" and
			// produces the toast.
			String[] results = new String[2];
			results[0] = args[0];

			if (args[0] != "") {
				// Latitude comes first and longitude second, matching the order in which
				// getLatLong joins them.
				String[] gpsLatLong = args[0].split(",");
				ReverseGeoCoding reverse = new ReverseGeoCoding();
				reverse.getAddress(gpsLatLong[0], gpsLatLong[1]);
				results[0] = reverse.getAddress1();
				results[1] = reverse.getCity();
			}

			return results;
		}

		@Override
		protected void onPostExecute(String... cityAdress) {
			
			// An empty first entry means no position was read; it shows the GPS-unavailable toast
			// and leaves address and city untouched.
			if (!cityAdress[0].equals("")) {
				address.setText(cityAdress[0]);
				city.setText(cityAdress[1]);
			} else {
				Toast.makeText(
						context,
						UpdateCustomer.this
								.getString(R.string.NEW_SELL_GPS_NOT_AVAILABLE),
						Toast.LENGTH_LONG).show();
			}
		}
	}
	
	protected void onResume() {
        super.onResume();
        Log.d("UpdateCustomer", "onPause");
        // The calls to BackgroundFlag in onResume and onPause follow this activity's lifecycle in
        // pairs.
        BackgroundFlag.activityResumed();
    }
	
	protected void onPause() {
        super.onPause();
        com.calnenia.services.Log.i("UpdateCustomer", "onPause");
        BackgroundFlag.activityPaused();
    }
	
}
