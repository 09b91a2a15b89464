/*
 * Records a sale or loan for a new or returning customer, inside a parent MainActivity tab host,
 * and stores it in the local database. A returning customer comes from a scanned key, a name
 * search or the parent, and becomes the renewal Client. The full data for the sale is built up in
 * fullClient. Product, frequency and quota spinners have listeners that show or hide form rows and
 * fill in default values. saveSell runs the whole flow in order: debounce, confirmations,
 * setFullClient (validation plus an authorization key that is polled from the server), SMS and
 * call validation codes, then the database write. After that the screen either moves to the photo
 * step or switches to tab 2. Shared fields such as payFreqSelected, interesCero, service,
 * isAuthKeyUsed and the validation codes carry state between the listeners and the save steps.
 */
package com.calnenia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.calnenia.adapters.CustomArrayAdapter;
import com.calnenia.asynctask.LoanReportsAsyncTask;
import com.calnenia.calculater.Calculater;
import com.calnenia.classes.ExecStopDialogGenerator;
import com.calnenia.model.ActionLogged;
import com.calnenia.model.Constants;
import com.calnenia.model.ModulePrivileges;
import com.calnenia.model.dtClientFull;
import com.calnenia.model.dtConfig;
import com.calnenia.model.dtProducts;
import com.calnenia.model.dtRoute_Daily;
import com.calnenia.model.temporal.DataSpinner;
import com.calnenia.persistence.DaoOpenHelper;
import com.calnenia.persistence.PrefManager;
import com.calnenia.sellvalidation.SellValidationProvider;
import com.calnenia.services.GPSService;
import com.calnenia.services.Log;
import com.calnenia.services.PhotoService;
import com.calnenia.services.ReverseGeoCoding;
import com.calnenia.services.ServerLog;
import com.calnenia.tools.FormatAndParse;
import com.calnenia.tools.Key;
import com.calnenia.tools.Misc;
import com.calnenia.web.Webservices;
import com.vendamas.model.dtCities;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * The class casts getParent() to MainActivity in several places, so it must run hosted inside a
 * MainActivity or those casts throw ClassCastException.
 */
public class TabNewsellActivity extends GenericActivity {

	/**
	 * These are the stored frequency codes. The spinner lists them in a different order (see
	 * getPayFreqSpinnerData), so code must never treat a spinner position as a code.
	 */
	public static final int PAY_FREQ_DAILY = 0;
	public static final int PAY_FREQ_WEEKLY_INTEREST = 1;
	public static final int PAY_FREQ_BIWEEKLY = 2;
	public static final int PAY_FREQ_MONTHLY = 3;
	public static final int PAY_FREQ_WEEKLY_FEES = 4;
	private static final String TAG = "TabNewsellActivity";

	Context context;

	Activity activityAux;

	/**
	 * Loaded in onCreate and loaded again on each confirm press. sellRequireKey and
	 * validateSellCode read their flags from this field.
	 */
	dtConfig config;
	DaoOpenHelper dao;
	Webservices ws;
	/**
	 * Route row of an existing customer. When it is non-null the sale is a renewal: setFullClient
	 * takes its customer id and relaxes the required fields.
	 */
	dtRoute_Daily Client;
	/**
	 * The sale being built. setFullClient copies the form into it and saveSell stores it. When it
	 * is null, setControlsValues clears the form to its defaults.
	 */
	dtClientFull fullClient;
	/**
	 * Row read back after a successful save. actionPhoto takes the local id and transaction id
	 * from it, so the photo buttons depend on that save.
	 */
	private dtRoute_Daily savedClient;

	EditText edDoc1;
	EditText edDoc2;
	EditText edFName;
	EditText edLName;
	EditText edAlias;
	EditText edReference;
	EditText edAddress;
	EditText edNeighborhood;
	EditText edEmail;
	EditText edCEP;
	EditText edCelular;
	EditText edCodCelular;
	EditText edLPhone;
	EditText edValue;
	EditText edRateValue;
	EditText edFeeValue;

	EditText edKeyAuth;

	EditText edFindCustomerNewSale;

	Spinner lstFrequency;
	Spinner lstQuotas;
	Spinner lstProducts;
	Spinner lstCities;
	Spinner lstWeekdays;

	TextView tvDoc1;
	TextView tvDoc2;
	TextView tvReference;
	TextView tvAddress;
	TextView tvNeighborhood;
	TextView tvPhone;
	TextView tvEmail;
	TextView tvCEP;
	TextView tvCity;
	TextView tvkeyAuth;
	TextView tvMsgRenew;
	TextView tvValidationCode;
	EditText etValidationCode;
	TextView tvValidationCodeSms;
	EditText etValidationCodeSms;
	TextView tvSellTitle;

	TableLayout tlScanvNew;
	TableLayout tlContent1;
	TableLayout tlButtons;
	TableLayout tladdKey;
	TableLayout tlProduct;

	/**
	 * The single active timer that polls for a requested authorization key. Each new request
	 * replaces it. It is cancelled when a key validates, when the server answers, when the tab
	 * changes, or in onDestroy.
	 */
	Timer mTimer;

	TableRow trInterest;
	TableRow trWeekday;
	TableRow trFeeValue;
	
	Button btnConfirmSale;
	Button btnBack;
	Button btnFindCustomerNewSale;
	Button btnGetAddress;
	
	List<dtProducts> products;
	RadioGroup rgClient;
	RadioButton optionnew0;
	RadioButton optionnew1;
	ImageView imgFindKey;
	CheckBox chkInsNewKey;
	/**
	 * Holds the frequency code, not the spinner position, and FrequencyAdapter sets it. It stays 0
	 * (daily) until the first selection event is handled.
	 */
	private int payFreqSelected;
	TableLayout tlInternet;
	public static final String ONE_D_MODE = "ONE_D_MODE";

	public static final String QR_CODE_MODE = "QR_CODE_MODE";
	public static final String DATA_MATRIX_MODE = "DATA_MATRIX_MODE";
	ProgressBar pbNewSell;
	ProgressDialog progressDialog;

	List<dtCities> cities;
	SimpleCursorAdapter citiesAdapter;

	Boolean confirm;

	ScrollView scrollViewSell;
	TableLayout tableFormSell;
	Button btEndSale;
	Button btTakePhoto;
	Button btnPhotoGallery;

	LinearLayout llFormAddPhotos;

	ExecStopDialogGenerator dialogGenerator;
	CustomArrayAdapter<dtProducts> productsAdapter;

	// Renovate Sell

	String interesCero = "N";
	/**
	 * Set to "Y" while the selected product is a service. ProductsAdapter sets it together with
	 * id_product and interesCero, and setFullClient copies it into the sale.
	 */
	String service = "N";
	String city;
	/**
	 * Stays 0 unless the selected product is a service.
	 */
	int id_product = 0;

	//FORM ADD IMAGES
	private int idCustomerLocal;
	/**
	 * These ids are taken from the saved sale in actionPhoto and reused when the camera or gallery
	 * result comes back.
	 */
	private int idCustomerServer;
	private String photoTransaction;
	/**
	 * Action codes passed to PhotoService.takePhoto. onActivityResult checks results against the
	 * Constants request codes instead.
	 */
	private final int TAKE_PICTURE = 8;
	private final int TAKE_PICK_GALLERY = 10;
	private String photoName;

	/**
	 * When this is "Y", onKeyDown opens the calculator on the volume-down key.
	 */
	String isCalculaterActive;

	public static final String DEFAULT_INTEREST = "20";

	/**
	 * Set in onResume when a renewal had to be built from the route row because no stored sale
	 * data was found.
	 */
	boolean renovateSell;
	/**
	 * Set once an authorization key has been accepted, so a repeated setFullClient skips the key
	 * step. It is cleared when the user declines the confirmation or a sale is saved. While it is
	 * set, ShowControls keeps the typed key.
	 */
	Boolean isAuthKeyUsed;

	/**
	 * Set to "IMAGE" by actionPhoto so that onActivityResult does not read request code 0 as a
	 * scan. saveSell and the full reset clear it.
	 */
	private String typeOfActivity = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newsale);
		Log.i(TAG, "onCreate");
		context = this;

		activityAux = this;
		renovateSell = false;

		isAuthKeyUsed = false;

		isCalculaterActive = PrefManager.getPrefString("isCalculaterActive", "", context);

		// When the route status check fails, setup stops here and the DAO, views and adapters are
		// never created.
		if (!Misc.checkRouteStatusSimple(context)){
			return;
		}

		dao = new DaoOpenHelper(context);
		ws = new Webservices(context);

		dialogGenerator = new ExecStopDialogGenerator(context);

		config = dao.getConfig();

		products = dao.getListProducts();
		cities = dao.getListCities();

		initComponents();
		buildAdapters();
		initListeners();

		// The screen starts in search/scan mode, with both validation panels and the photo panel
		// hidden.
		ShowControls(0);
		displayValidationForm(false);
		displayValidationFormSms(false);

		showPhotosForm(false);
		showSellForm(true);

	}
	
	/**
	 * Binds the views, then fills the quota spinner and the default interest from the
	 * configuration.
	 */
	public void initComponents(){

		tableFormSell = findViewById(R.id.tbFormSell);
		scrollViewSell = findViewById(R.id.scrollViewSell);
		llFormAddPhotos = findViewById(R.id.llFormAddPhotos);

		tvSellTitle = findViewById(R.id.tvNewSellTitle);
		lstProducts = findViewById(R.id.lstProducts);
		lstQuotas = findViewById(R.id.lstQuotas);
		lstFrequency = findViewById(R.id.lstFrequency);
		lstWeekdays = findViewById(R.id.lstWeekday);
		rgClient = findViewById(R.id.rgClient);
		optionnew0 = findViewById(R.id.optionnew0);
		optionnew1 = findViewById(R.id.optionnew1);
		tlInternet = findViewById(R.id.tlInternet);
		tlScanvNew = findViewById(R.id.tlScanvNew);
		tlContent1 = findViewById(R.id.tlContent1);
		tladdKey = findViewById(R.id.tladdKey);
		tlProduct = findViewById(R.id.tlProduct);
		tlButtons = findViewById(R.id.tlButtons);

		trWeekday = findViewById(R.id.trWeekday);
		trInterest = findViewById(R.id.trInterest);
		trFeeValue = findViewById(R.id.trFeeValue);

		tvDoc1 = findViewById(R.id.tvDoc1);
		edDoc1 = findViewById(R.id.edDoc1);
		tvDoc2 = findViewById(R.id.tvDoc2);
		edDoc2 = findViewById(R.id.edDoc2);
		edFName = findViewById(R.id.edFName);
		edLName = findViewById(R.id.edLName);
		edAlias = findViewById(R.id.edAlias);
		tvReference = findViewById(R.id.tvReference);
		edReference = findViewById(R.id.edReference);
		tvAddress = findViewById(R.id.tvAddress);
		edAddress = findViewById(R.id.edAddress);
		tvNeighborhood = findViewById(R.id.tvNeighborhood);
		edNeighborhood = findViewById(R.id.edNeighborhood);
		tvCity = findViewById(R.id.tvCity);
		lstCities = findViewById(R.id.lstCities);
		tvCEP = findViewById(R.id.tvCEP);
		edCEP = findViewById(R.id.edCEP);
		tvPhone = findViewById(R.id.tvLPhone);
		edLPhone = findViewById(R.id.edLPhone);
		edCelular = findViewById(R.id.edCelular);
		tvEmail = findViewById(R.id.tvEmail);
		edEmail = findViewById(R.id.newsale_et_email);
		edValue = findViewById(R.id.edValue);
		edRateValue = findViewById(R.id.edRateValue);
		edFeeValue = findViewById(R.id.edFeeValue);
		edCodCelular = findViewById(R.id.edCodCelular);
		edKeyAuth = findViewById(R.id.edKeyAuth);
		edFindCustomerNewSale = findViewById(R.id.edFindCustomerNewSale);
		imgFindKey = findViewById(R.id.imgFindKey);
		chkInsNewKey = findViewById(R.id.chkInsNewKey);
		btnConfirmSale = findViewById(R.id.btnEnter);
		btnBack = findViewById(R.id.btnBack);
		btnFindCustomerNewSale = findViewById(R.id.btnFindCustomerNewSale);
		btEndSale = findViewById(R.id.btSellEndSell);
		btTakePhoto = findViewById(R.id.btSellTakePhoto);
		btnPhotoGallery = findViewById(R.id.btSellPhotoGallery);
		btnGetAddress = findViewById(R.id.btnGetAddress);
		pbNewSell = findViewById(R.id.pbNewSell);
		tvkeyAuth = findViewById(R.id.tvkeyAuth);
		tvMsgRenew = findViewById(R.id.tvMsgRenew);

		btnBack.setVisibility(View.INVISIBLE);
		pbNewSell.setVisibility(View.INVISIBLE);
		tvMsgRenew.setVisibility(View.GONE);

		tvValidationCode = findViewById(R.id.tvValidationCode);
		etValidationCode = findViewById(R.id.etValidationCode);
		tvValidationCodeSms = findViewById(R.id.tvValidationCodeSms);
		etValidationCodeSms = findViewById(R.id.etValidationCodeSms);

		edDoc1.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
		edDoc2.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

		// Quota choices are the strings "1" to maxLoanDays, so position p means p+1 payments. For
		// example, maxLoanDays 30 gives "1".."30".
		String[] spinnerQuotas = new String[dao.getConfig().getMaxLoanDays()];

		for (int i = 0; i < spinnerQuotas.length; i++) {
			spinnerQuotas[i] = "" + (i + 1);
		}

		CustomArrayAdapter<String> adapterQuotas = new CustomArrayAdapter<String>(this, spinnerQuotas);

		lstQuotas.setAdapter(adapterQuotas);
		// Position 19 is the default of 20 quotas.
		lstQuotas.setSelection(19);
		// The interest field starts at the configured minimum, truncated to an integer, so 12.5
		// shows as 12.
		edRateValue.setText(Integer.toString((int) dao.getConfig().getMinInterestRate()));

		// Stays empty until a key is scanned. setFullClient stores it as the client's new key id.
		scannedKey = "";
	}

	public void buildAdapters() {
		Log.i(TAG, "buildAdapters");
		//adapter cities
		buildSpinnerCities();
		// Positions from the cursor-backed city spinner are used as indexes into the cities list,
		// so both are assumed to list the cities in the same order.
		lstCities.setOnItemSelectedListener(new CitiesAdapter());

		//adapter products
		productsAdapter = new CustomArrayAdapter<dtProducts>(context, products);

		// ProductsAdapter reacts to each product change by setting the frequency, quotas, fee and
		// interest defaults.
		lstProducts.setAdapter(productsAdapter);
		lstProducts.setOnItemSelectedListener(new ProductsAdapter());

		updatePayFrequency();

		CustomArrayAdapter<String> adapterWeekday = new CustomArrayAdapter<String>(context,
				getResources().getStringArray(R.array.collection_weekday));

		lstWeekdays.setAdapter(adapterWeekday);
		lstWeekdays.setSelection(0);
		// option mirrors the radio group's checked id. Setting it here keeps setGroupOptions
		// consistent before any check event has fired.
		option = R.id.optionnew0;
		optionnew0.setChecked(true);
		optionnew1.setChecked(false);
	}

	public void initListeners() {

		rgClient.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0,int checkedId) {

				// The choice is stored before setGroupOptions reads it.
				option = checkedId;

				setGroupOptions();

				// Choosing optionnew1 starts a sale for a new customer: the frequency list is
				// rebuilt, the client data is dropped, and every renewal-only field is shown
				// again.
				if (checkedId == R.id.optionnew1) {
					// promotor renueva nueva venta
					updatePayFrequency();
					tvSellTitle.setText(R.string.new_sale);
					tvMsgRenew.setVisibility(View.GONE);
					fullClient = null;
					setControlsValues();
					// 0 is View.VISIBLE, so this shows the new-customer fields and makes the name
					// fields editable.
					updateRenovationFields(0);
				}

			}
		});

		btnFindCustomerNewSale.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				choiceCustomer();
			}
		});

		imgFindKey.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				startScan();
			}
		});

		// Ticking the box starts a scan whose result is added to the client as an extra key.
		// Unticking does nothing.
		chkInsNewKey.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// Is the view now checked?
				boolean checked = ((CheckBox) view).isChecked();

				if (checked)
					startScan();
			}
		});

		btEndSale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				actionEndSale();
			}
		});

		btTakePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				actionPhoto(TAKE_PICTURE);
			}
		});

		btnPhotoGallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionPhoto(TAKE_PICK_GALLERY);
			}
		});

		// A new DAO and a fresh config are loaded on every press, so configuration changes made
		// since onCreate apply to this save.
		btnConfirmSale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dao = new DaoOpenHelper(context);
				config = dao.getConfig();
				saveSell();
			}
		});

	}


	/**
	 * Rebuilds the frequency spinner from the allowed codes and selects the first entry. The
	 * listener attached just before handles that selection.
	 */
	public void updatePayFrequency(){
		CustomArrayAdapter<DataSpinner> adapterFrequency = new CustomArrayAdapter<DataSpinner>(context, getPayFreqSpinnerData());
		lstFrequency.setAdapter(adapterFrequency);
		lstFrequency.setOnItemSelectedListener(new FrequencyAdapter());
		lstFrequency.setSelection(0);
	}

	/**
	 * A cursor adapter over dao.getAllTitles that shows the Description column. The flag 2 is
	 * CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER.
	 */
	public void buildSpinnerCities(){
		citiesAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item, dao.getAllTitles(), new String[] { "Description" }, new int[] { android.R.id.text1 }, 2);
		lstCities.setAdapter(citiesAdapter);
	}
	
	
	/**
	 * Full reset. It forgets the client both here and in the parent, clears the form, the
	 * validation codes and the photo state, and returns to scan mode with the renewal fields
	 * visible.
	 */
	private void resetControls_andData() {
		Client = null;
		fullClient = null;
		// A null client and Action -1 are also pushed to the parent, so the next onResume does not
		// pick this client up again.
		Action = -1;
		ParentActivity.setClient(null);
		ParentActivity.setAction(Action);
		ParentActivity.setCliUpdated(true);
		setControlsValues();
		ShowControls(0);
		optionnew0.setChecked(true);
		pbNewSell.setVisibility(View.INVISIBLE);

		// Products and cities are read again so entries added since the last sale appear.
		productsAdapter = new CustomArrayAdapter<dtProducts>(context, dao.getListProducts());
		lstProducts.setAdapter(productsAdapter);

		buildSpinnerCities();

		edFeeValue.setText("0");
		edRateValue.setText("0");

		validationCode = "";
		validationCodeSms = "";

		displayValidationForm(false);
		displayValidationFormSms(false);
		etValidationCode.setText("");
		etValidationCodeSms.setText("");

		showPhotosForm(false);
		showSellForm(true);

		typeOfActivity = "";
		tvSellTitle.setText(R.string.new_sale);
		updateRenovationFields(0);
	}

	/**
	 * Lighter reset used when returning from tab 10. Unlike resetControls_andData, it leaves the
	 * parent's client and Action, the validation codes and typeOfActivity untouched.
	 */
	private void softResetControlsAndData() {
		fullClient = null;
		setControlsValues();
		ShowControls(0);

		// Checking optionnew1 runs the radio listener's new-sale path, and its setGroupOptions
		// call also sets Client to null. Checking optionnew0 afterwards finds no client and shows
		// scan mode.
		optionnew1.setChecked(true);
		optionnew0.setChecked(true);
		pbNewSell.setVisibility(View.INVISIBLE);

		productsAdapter = new CustomArrayAdapter<dtProducts>(context, dao.getListProducts());
		lstProducts.setAdapter(productsAdapter);

		buildSpinnerCities();

		showPhotosForm(false);
		showSellForm(true);

		updateRenovationFields(0);
	}

	/**
	 * Finds customers that match the search text. The user can then open a customer's sale history
	 * (needs internet and the password) or pick the customer for a renewal.
	 */
	private void choiceCustomer(){
		String keyText = edFindCustomerNewSale.getText().toString().trim();
		// Each row is used as [id, name]. An empty result only shows a "not found" message.
		final String[][] customers = dao.getListCustomers(keyText);

		if(customers.length > 0){
			String[] reg = new String[customers.length];

			for(int i=0; i<customers.length; i++)
			{
				// Each item reads as "id-name".
				reg[i] = customers[i][0]+"-"+customers[i][1];
			}

			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.customer) + " :")
			.setSingleChoiceItems(reg, 0,null)
			.setPositiveButton(R.string.sale_history, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					if (Misc.IFInternetConnection(context)){

						// The history loads only when the entered text equals the configured
						// password. Otherwise a message explains that a valid key is needed.
						String passInput  = dialogGenerator.dialogPassWithExecutionStop(getString(R.string.password));

						if(!config.get_Password().equals(passInput)){
							Misc.ShowMessage(getString(R.string.wrong_password),getString(R.string.a_valid_key_is_needed_to_get_full_customer_data), context);
						}
						else{
							// The checked position indexes back into customers. The list opens
							// with row 0 checked.
							int id = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
							int customer_id =  Integer.parseInt(customers[id][0]);

							new LoanReportsAsyncTask(ws,context).execute(customer_id);
						}
					}else{
						Misc.ShowMessage(getString(R.string.sale_history_title), getString(R.string.this_query_requires_internet_please_connect), context);
					}
				}
			})
			.setNegativeButton(R.string.choose,  new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int whichButton) {
	                    dialog.dismiss();
	                    int id = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
	                    long customer_id =  Long.parseLong(customers[id][0]);
	                    // Only the text before the first comma becomes the alias, so "A, B" gives
	                    // "A".
	                    String customer_name_last = (customers[id][1].split(","))[0];
	    				setClientFound(customer_id, customer_name_last);
	                }
	            })
			.show();

		}else{
			Misc.ShowMessage(getString(R.string.customers), getString(R.string.customers_not_found), context);
		}
	}

	/**
	 * Turns the chosen customer into a renewal. It builds a minimal Client with id and alias,
	 * shows the form, hides the new-customer fields, and, when online, fetches name, phone and
	 * city from the server.
	 */
	private void setClientFound(long customerId, String customer_name_last){
		updatePayFrequency();
		ScannedAndFound();

		Client = new dtRoute_Daily();
		Client.set_id_Customer(customerId);
		Client.set_NickName(customer_name_last);
		edAlias.setText(customer_name_last);
		tvMsgRenew.setVisibility(View.VISIBLE);

		Misc.ShowMessage(getString(R.string.customer_selected)+":\n", customerId+" - "+customer_name_last, context);
		// An empty full client is created before the task starts, because the task captures and
		// fills this exact object.
		fullClient = new dtClientFull();

		tvSellTitle.setText(R.string.MOD_SELL_RENEW_SELL);
		// View.GONE hides the document, address and contact fields and makes the name and alias
		// fields read-only.
		updateRenovationFields(View.GONE);
		if (Misc.IFInternetConnection(context)){
			new GetClientDataFromServerAsyncTask().execute();
		}
	}

	/**
	 * Maps the radio choice to a mode. optionnew0 shows the form only once a client is known.
	 * optionnew1 always shows it, for a new customer, and forgets any client.
	 */
	private void setGroupOptions() {
		if (option == R.id.optionnew0) {
			if (Client != null) {
				ShowControls(1);
			} else {
				ShowControls(0);
			}
		} else if (option == R.id.optionnew1) {
			Client = null;
			ShowControls(1);
			updateRenovationFields(0);
		}

	}

	private void startScan() {
		Intent intent;
		try {
			// CODIGO QUE USA EL BARCODE SCANNER
			intent = new Intent("com.google.zxing.client.android.SCAN");
			// Request code 0 marks the result as a scan. onActivityResult reads the scanned text
			// from the SCAN_RESULT extra.
			Scanning = true;
			startActivityForResult(intent, 0);

		} catch (Exception e) {
			// No installed app handles the scan action. The user is told, and the new-key box is
			// unticked so its state matches what happened.
			Toast.makeText(context, getString(R.string.app_to_scan_not_installed),
					Toast.LENGTH_SHORT).show();

			if (chkInsNewKey.isChecked())
				chkInsNewKey.setChecked(false);
		}

	}

	/**
	 * The label shows how many extra keys have been added, for example "(2)" after two scans.
	 */
	private void setTextnewKey(){
		chkInsNewKey.setText(getResources().getString(R.string.lAddnewKey) + " ("+String.valueOf(newKeys)+")");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Scanning = false;

		// Request code 0 counts as a scan only while no photo action has set typeOfActivity to
		// IMAGE.
		if (requestCode == 0 && typeOfActivity.compareTo("IMAGE")!=0) {
			if (resultCode == RESULT_OK) {
				scannedKey = intent.getStringExtra("SCAN_RESULT");
				// With the box unticked, the scanned key identifies an existing customer for a
				// renewal.
				if (!chkInsNewKey.isChecked()) {
					tvMsgRenew.setVisibility(View.GONE);
					dao = new DaoOpenHelper(this);
					// Client becomes null when the key matches no history. The form opens only if
					// a client or an earlier full client exists.
					Client = dao.findClientHistbyKey(scannedKey);

					if ((Client != null) || (fullClient != null)) {
						Log.d("NewSell", "Found Client or fullClient! " + scannedKey);
						ScannedAndFound();
					}
				} else {
					// With the box ticked, the key is added to the client as a new key, but only
					// if no customer already holds it. Otherwise the owner's id and alias are
					// shown.
					dtRoute_Daily existing_cli = dao.findClientbyKey(scannedKey);
					if (existing_cli == null) {
						if (fullClient == null) {
							fullClient = new dtClientFull();
						}

						fullClient.addNewKey(scannedKey);
						newKeys++;
						setTextnewKey();
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.MsgKeyAdded),
								Toast.LENGTH_SHORT).show();

					}
					else
					{
						Misc.ShowMessage(getString(R.string.error), getString(R.string.key_already_assigned) + existing_cli.get_id_Customer() + "-" + existing_cli.get_NickName(), context);
					}
				}
			}
		}else if(requestCode == Constants.TAKE_PHOTO_CODE){
			if (resultCode == RESULT_OK) {

				// A camera result is stored with an empty source path, linked to the server id,
				// name, transaction and local id prepared in actionPhoto.
				Log.d("TabNewSellActivity", "Pic saved sell: " + idCustomerServer);

				//agregar foto localmente
				PhotoService.savePicture("",idCustomerServer, photoName, photoTransaction, idCustomerLocal);

				Toast.makeText(getApplicationContext(), context.getString(R.string.MOD_IMAGES_PHOTO_TAKEN), Toast.LENGTH_LONG).show();

			}

		}else if(requestCode == Constants.SELECT_PICTURE){
			if (resultCode == RESULT_OK) {
				Log.i("TabNewSellActivity", "data photo:"+intent.getData().getPath());
				Uri selectedImage = intent.getData();

				// The MediaStore DATA column holds the file path of the picked image.
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = getContentResolver().query(
						selectedImage, filePathColumn, null, null, null);
				// A provider with no row or no file path gives no path.
				String picturePath = null;
				if (cursor != null && cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					picturePath = cursor.getString(columnIndex);
				}
				if (cursor != null)
					cursor.close();
				Log.i("TabNewSellActivity", "data photo:"+picturePath);
				// Only paths containing .jpg or .jpeg, in any case, are saved from the gallery.
				if (picturePath != null && (picturePath.toLowerCase().contains(".jpg") || picturePath.toLowerCase().contains(".jpeg"))) {
					PhotoService.savePicture(picturePath,idCustomerServer, photoName, photoTransaction, idCustomerLocal);
				}else {
					Misc.ShowMessage(getString(R.string.invalid_value),"Solo se permiten imagenes en formato .JPG",context);
				}

			}
		}

	}

	/**
	 * The client is handed to the parent before the switch so the target tab can read it.
	 */
	private void switchTab(dtRoute_Daily client, int position, int action) {
		MainActivity parentActivity = (MainActivity) this.getParent();
		parentActivity.setClient(client);
		parentActivity.switchTab(position, action);
	}

	/**
	 * Shows the full form and fills it from fullClient. If only Client is known, it clears the
	 * fields and shows the renewal note instead.
	 */
	private void ScannedAndFound() {
		ShowControls(1);
		setControlsValues();
	}

	/**
	 * Mode 0 shows only the scan/search block. Mode 1 shows the form, key, product and button
	 * blocks. Any other value changes only the key field.
	 */
	private void ShowControls(int Mode) {
		if (Mode == 0) {
			tlScanvNew.setVisibility(View.VISIBLE);
			tlContent1.setVisibility(View.GONE);
			tladdKey.setVisibility(View.GONE);
			tlProduct.setVisibility(View.GONE);
			tlButtons.setVisibility(View.GONE);
		} else if (Mode == 1) {
			tlScanvNew.setVisibility(View.GONE);
			tlContent1.setVisibility(View.VISIBLE);
			tladdKey.setVisibility(View.VISIBLE);
			tlProduct.setVisibility(View.VISIBLE);
			tlButtons.setVisibility(View.VISIBLE);
		}

		// The authorization key field is always hidden here. validateKey shows it again when a key
		// turns out to be needed.
		edKeyAuth.setVisibility(View.GONE);
		tvkeyAuth.setVisibility(View.GONE);

		// A key that was already accepted is kept, so a repeated save can still store it.
		if(!isAuthKeyUsed)
			edKeyAuth.setText("");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (fullClient==null) {
			fullClient = new dtClientFull();
			fullClient.setId_Customer(-1);
		}

		Log.i("TNSA", "onsaveinstance: " + fullClient.getId_Customer());

		outState.putLong("idCustomer", fullClient.getId_Customer());
		outState.putInt("Action", Action);
		outState.putInt("option", option);
		outState.putBoolean("chkInsNewKey", chkInsNewKey.isChecked());
		outState.putString("Key", scannedKey);
		outState.putString("edDoc1", edDoc1.getText().toString());
		outState.putString("edDoc2", edDoc2.getText().toString());
		outState.putString("edFName", edFName.getText().toString());
		outState.putString("edLName", edLName.getText().toString());
		outState.putString("edAlias", edAlias.getText().toString());
		outState.putString("edReference", edReference.getText().toString());
		outState.putString("edAddress", edAddress.getText().toString());
		outState.putString("edNeighborhood", edNeighborhood.getText()
				.toString());
		outState.putInt("lstCities", lstCities.getSelectedItemPosition());
		outState.putString("edCEP", edCEP.getText().toString());
		outState.putString("edLPhone", edLPhone.getText().toString());
		outState.putString("edCelular", edCelular.getText().toString());
		outState.putString("edValue", edValue.getText().toString());
		outState.putString("edRateValue", edRateValue.getText().toString());
		outState.putString("edCodeCelular", edCodCelular.getText().toString());

	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		Log.i("TNSA", "Restore instance state: " + idCustomerServer);

		if (savedInstanceState != null) {

			long idCustomer = savedInstanceState.getLong("idCustomer");

			scannedKey = savedInstanceState.getString("Key");
			Action = savedInstanceState.getInt("Action");
			option = savedInstanceState.getInt("option");
			chkInsNewKey.setSelected(savedInstanceState
					.getBoolean("chkInsNewKey"));

			// The client is loaded by id only when none is set and the saved id is positive, so -1
			// skips it.
			if (Client == null)
				if (idCustomer > 0)
					Client = dao.findClientby_id(idCustomer);

			edDoc1.setText(savedInstanceState.getString("edDoc1"));
			edDoc2.setText(savedInstanceState.getString("edDoc2"));
			edFName.setText(savedInstanceState.getString("edFName"));
			edLName.setText(savedInstanceState.getString("edLName"));
			edAlias.setText(savedInstanceState.getString("edAlias"));
			edReference.setText(savedInstanceState.getString("edReference"));
			edAddress.setText(savedInstanceState.getString("edAddress"));
			edNeighborhood.setText(savedInstanceState.getString("edNeighborhood"));
			lstCities.setSelection(savedInstanceState.getInt("lstCities"));
			edCEP.setText(savedInstanceState.getString("edCEP"));
			edLPhone.setText(savedInstanceState.getString("edLPhone"));
			edCelular.setText(savedInstanceState.getString("edCelular"));
			edValue.setText(savedInstanceState.getString("edValue"));
			edRateValue.setText(savedInstanceState.getString("edRateValue"));
			edCodCelular.setText(savedInstanceState.getString("edCodeCelular"));

		}

		// The parent reference is taken again because this may be a newly created activity.
		ParentActivity = (MainActivity) this.getParent();

	}

	/**
	 * Validates the form and copies it into fullClient. It returns false, after showing a message,
	 * whenever a check fails or the user declines. It may also start a background request and poll
	 * for an authorization key.
	 */
	private boolean setFullClient() {
		Log.i("tabNewSellActivity", "setFullClient");
		long idClient = -1;
		boolean isRenew = false;
		// A known Client means a renewal. Its customer id is stored on the sale, and the
		// new-customer fields are no longer required.
		if (Client != null) {
			idClient = Client.get_id_Customer();
			isRenew = true;
			Log.i("TabNewSell", "Es renovacion!");
		}

		if (fullClient == null)
			fullClient = new dtClientFull();

		// The selected city position indexes the cities list. Any failure, such as position -1
		// when nothing is selected, leaves the city empty.
		try{
			 city = cities.get(lstCities.getSelectedItemPosition()).getDescription();
		}catch (Exception e){
			Log.e(TAG, "setFullClient "+e );
			city = "";
		}

		if (!requiredFields(isRenew))
			return false;

		dtConfig config = dao.getConfig();
		double Amount = FormatAndParse.TryDoubleParse(edValue.getText().toString());

		double feevalue = FormatAndParse.TryDoubleParse(edFeeValue.getText().toString());
		double rateValue = FormatAndParse.TryDoubleParse(edRateValue.getText().toString());

		// Positions start at 0, so position 19 means 20 quotas.
		int cuotas = (lstQuotas.getSelectedItemPosition() + 1);

		// The typed key goes through Key.getRealKey with the amount as text, so an entry of 500 is
		// passed as "500.0".
		String keyAuth = Key.getRealKey(edKeyAuth.getText().toString(), String.valueOf(Amount));

		Log.i("Msg", "cuotas =" + cuotas);
		Log.i("Msg", "feeValue =" + feevalue);
		Log.i("Msg", "Amount =" + Amount);
		Log.i("Msg", "rate =" + rateValue);

		// Total collected in fee mode is quotas times fee, truncated. For example, 4 quotas of
		// 262.5 give 1050.
		int finalAmount = (int) ((lstQuotas.getSelectedItemPosition() + 1) * feevalue);
		double interestRate = config.getMinInterestRate();

		// Amounts below 1 are refused before any frequency rule is applied.
		if (Amount < 1){
			Misc.ShowMessage(getString(R.string.required_field),getString(R.string.invalid_sale_value), context);
			return false;
		}

		// For an interest-free monthly sale the fee is the amount split evenly and shown
		// truncated. For example, 1200 over 12 quotas gives 100.
		if (payFreqSelected == PAY_FREQ_MONTHLY &&  interesCero.equals("Y")){
			feevalue = Amount/cuotas;
			edFeeValue.setText(""+(int)feevalue);
		} else if (payFreqSelected == PAY_FREQ_WEEKLY_FEES) {
			// Weekly-by-fee sales check the fee and the total instead of the interest.
			if (!validateSellValues(feevalue,finalAmount, Amount))
				return false;
		} else {
			// Every other frequency needs a rate of at least the configured minimum.
			if (!validateSellInterest( rateValue,interestRate))return false;
		}

		// The key step runs only when the amount needs a key and no key has been accepted yet in
		// this attempt.
		if(sellRequireKey(Amount)){
			if(!isAuthKeyUsed){
				if (config.getAutomaticKeys().equals("Y")){

					// With automatic keys, online, and an empty derived key, a key is requested
					// from the server and polled in the background. The polled key fills the key
					// field so the user can confirm again.
					if((Misc.IFInternetConnection(context) && keyAuth.equals(""))){
						// The requested key's value is the amount truncated, so 1500.75 gives
						// 1500.
						int value_key = (int)Amount;
						// A request made before stops the polling of the one it replaces.
						if (mTimer!=null)
							mTimer.cancel();
						final Timer timer = new Timer();
						mTimer = timer;

						// A final copy so the thread can read it.
						final boolean finalIsRenew = isRenew;
						Thread conection_thread = new Thread(){
							@Override
							public void run() {

								// loadKeysAuth is called first when the service reports no keys
								// available.
								if(ws.getCountKeysAvailable() == 0)
									ws.loadKeysAuth();

								// A new sale asks with type "S" and customer 0. A renewal asks
								// with type "R" and the customer id.
								long client = 0;
								String key_type = "S";

								if(finalIsRenew)
								{
									client = Client.get_id_Customer();
									key_type = "R";
								}

								final int id_keyAuth = ws.createKeyAuth(value_key, key_type, client);
								Log.i("TabNewsellActivity", "id_Keyauth="+id_keyAuth);

								// A non-positive id means no request was created, so nothing is
								// polled.
								if(id_keyAuth>0){
									// The key is polled every 15 seconds from the start. Polling
									// stops once this tab is no longer tab 1 or the value field is
									// empty. Cancelled before this point (a newer request, a valid
									// key), it polls nothing.
									try {
										timer.scheduleAtFixedRate(new TimerTask() {
											@Override
											public void run() {
												Log.i("TabNewsellActivity", "mTimer id_Keyauth="+id_keyAuth);

												// Runs on the timer's own thread, not the UI thread,
												// and reads the parent's tab and the value field
												// from there.
												ParentActivity = (MainActivity) getParent();
												Log.i("TabNewsellActivity", "tab current"+ParentActivity.getCurrentTab());
												if(ParentActivity.getCurrentTab() == 1 && !edValue.getText().toString().equals("")){
													// Each tick starts a task that fetches the key by
													// its id. The task's answer cancels the timer.
													new RequestKeyAsyncTask().execute(String.valueOf(id_keyAuth));
												}else{
													mTimer.cancel();
												}
											}
										},0,15000); //15seg
									} catch (IllegalStateException e) {
										// the key is no longer awaited
									}
								}
							}
						};

						conection_thread.start();
					}
				}

				android.util.Log.i("TabNewsellActivity", "validateKey- amount = "+ Amount);
				android.util.Log.i("TabNewsellActivity", "validateKey- key received");
				// Fails unless the DAO knows the key. On failure the key field is shown and
				// cleared.
				if (!validateKey(keyAuth,Amount))
					return false;

				Log.i("TabNewsellActivity", "validateKey amount = "+ Amount);

				// Marks the key as accepted, so a repeat of this method skips the key step. That
				// happens, for example, when the press ends at the SMS code step.
				isAuthKeyUsed = true;
			}
		}

		// Every sale is confirmed together with its amount. In fee mode, a total above twice the
		// amount asks a second time with a warning, and only that second answer counts.
		confirm = dialogGenerator.dialogYesNoWithExecutionStop(getString(R.string.sale_confirmation), getString(R.string.you_want_to_confirm_this_sale) + "\n" + getString(R.string.amount) + ": " + (int)Amount + "\n");

		// For example, amount 1000 with 20 fees of 150 gives 3000, which exceeds 2000, so the
		// warning is shown.
		if (payFreqSelected == PAY_FREQ_WEEKLY_FEES && finalAmount > (Amount*2)){
			String msg = getString(R.string.you_want_to_confirm_this_sale) + "\n" + getString(R.string.amount) + ": " + Amount + "\n" + getString(R.string.final_value) + ": " + finalAmount + "\n";
			confirm = dialogGenerator.dialogYesNoWithExecutionStop(getString(R.string.sale_confirmation), getString(R.string.fees_number_and_value_unusual_final_value) + " " + msg);
		}

		// Declining releases the accepted key, so the next attempt validates it again.
		if (!confirm){
			isAuthKeyUsed = false;
			return false;
		}

		// The accepted key is stored with the sale and passed to useKeyAuth with the cash id and
		// the amount.
		if(isAuthKeyUsed){
			fullClient.setKeyAuth(keyAuth);
			dao.useKeyAuth(keyAuth, config.get_id_Cash(), Amount, "S");
		}

		fullClient.setInterest_rate(rateValue);
		fullClient.setAmount(Amount);
		fullClient.setPeriodValue_Collect(feevalue);
		// Stored as a count, which is position + 1.
		fullClient.setPayment_Number(lstQuotas.getSelectedItemPosition() + 1);
		fullClient.setId_Customer(idClient);
		fullClient.setDocument_Tax(edDoc2.getText().toString());
		fullClient.setDocument_id(edDoc1.getText().toString());
		fullClient.setName(edFName.getText().toString());
		fullClient.setSurName(edLName.getText().toString());
		fullClient.setNickName(edAlias.getText().toString());
		fullClient.setReference(edReference.getText().toString());
		fullClient.setAddress(edAddress.getText().toString());
		fullClient.setNeighborhood(edNeighborhood.getText().toString());
		fullClient.setCity(city);
		fullClient.setPostalCode(edCEP.getText().toString());
		fullClient.setTelephone(edLPhone.getText().toString());
		// The area code and the number are joined by one space. setControlsValues and the server
		// task split the value on that space.
		fullClient.setCelular(edCodCelular.getText().toString() + " " + edCelular.getText().toString());

		fullClient.setId_Product(id_product);
		fullClient.setSynchronized("N");
		// Stores the frequency code of the selected item, not its position.
		fullClient.setPay_frequency(((DataSpinner)(lstFrequency.getSelectedItem())).getCode());
		// The weekday is stored 1-based only for the weekly frequencies (first entry gives 1) and
		// as 0 for all others.
		if(payFreqSelected == PAY_FREQ_WEEKLY_FEES || payFreqSelected == PAY_FREQ_WEEKLY_INTEREST )
			fullClient.setWeekDay_Collect(lstWeekdays.getSelectedItemPosition()+1);
		else
			fullClient.setWeekDay_Collect(0);

		// Only the last scanned key is stored here.
		fullClient.setNewKeys_id(scannedKey);
		fullClient.setEmail(edEmail.getText().toString());

		// A sale without a loan id gets the next negative local id.
		if (fullClient.getId_Loan() == 0)
			fullClient.setId_Loan(setNextIdLoan(context));

		fullClient.setService(service);

		return true;

	}

	/**
	 * Collects every empty required field into one message so the user sees them all at once.
	 * Missing fields are reported before an invalid cellphone.
	 */
	public boolean requiredFields(boolean isRenew) {

		boolean requiredFilled = true;

		String required_fields = getString(R.string.required_fields_empty_must_be_filled);

		String wrong_fields = getString(R.string.invalid_fields_must_be_correct);

		boolean cellphoneValid = true;



		// A renewal needs only the alias, cellphone, value and quotas.
		if(!isRenew){
			//1 Document
			if (edDoc1.getText().toString().trim().length() == 0) {
				required_fields = required_fields
						+ "\n"
						+ getString(R.string.document_1);
				requiredFilled = false;
			}

			//2 FirstName
			if (edFName.getText().toString().trim().length() == 0) {
				required_fields = required_fields + "\n" + getString(R.string.name);
				requiredFilled = false;
			}

			//3 LastName
			if (edLName.getText().toString().trim().length() == 0) {
				required_fields = required_fields + "\n" + getString(R.string.last_name);
				requiredFilled = false;
			}

			//address
			if (edAddress.getText().toString().trim().length() == 0) {
				required_fields = required_fields + "\n" + getString(R.string.address);
				requiredFilled = false;
			}
		}

		//nickname
		if (edAlias.getText().toString().trim().length() == 0) {
			required_fields = required_fields + "\n" + getString(R.string.alias);
			requiredFilled = false;
		}

		//7 Cellphone
		String cellphone = edCelular.getText().toString().trim();
		if (cellphone.length() == 0) {
			required_fields = required_fields + "\n" + getString(R.string.celular);
			requiredFilled = false;
		}
		// Validity is checked even for an empty number. The empty-field message takes priority
		// when both apply.
		if (!isValidCellPhone(cellphone)) {
			wrong_fields = wrong_fields + "\n" + getString(R.string.celular);
			cellphoneValid = false;
		}

		//6 Value
		if (edValue.getText().toString().trim().length() == 0) {
			required_fields = required_fields + "\n" + getString(R.string.value);
			requiredFilled = false;
		}

		//10 Quotas
		if (lstQuotas.getSelectedItem().toString().trim().length() == 0) {
			required_fields = required_fields + "\n"
					+ getString(R.string.quotas);
			requiredFilled = false;
		}
		// Only one message is shown per call, and required fields come first.
		if (!requiredFilled) {
			Misc.ShowMessage(getString(R.string.required_field), required_fields, context);
			return requiredFilled;

		}else if (!cellphoneValid) {

			Misc.ShowMessage(getString(R.string.wrong_field), wrong_fields, context);
			return cellphoneValid;
		}
		else
			return requiredFilled;
	}

	public boolean isValidCellPhone(String cellPhone ) {
		dtConfig config  = dao.getConfig();
		// The pattern must match the whole number, so [0-9]{10} rejects "12345". It applies only
		// when the pattern is non-empty and the call-center flag is "Y"; otherwise every number
		// passes.
		String regex = config.getPhoneRegex();

		if (!regex.equals("") && config.getCallCenter().equals("Y") )
			return Pattern.matches(regex, cellPhone);

		return true;
	}

	/**
	 * Fills the form from fullClient, or clears it to defaults when there is none. In the clear
	 * case, a known Client still gets its alias and the renewal note.
	 */
	private void setControlsValues() {

		if (fullClient != null) {
			// Any exception stops filling partway through. It is logged locally and sent to the
			// server.
			try {

				edDoc1.setText(fullClient.getDocument_id());
				edDoc2.setText(fullClient.getDocument_Tax());
				edFName.setText(fullClient.getName());
				edLName.setText(fullClient.getSurName());
				edAlias.setText(fullClient.getNickName());
				edReference.setText(fullClient.getReference());
				edAddress.setText(fullClient.getAddress());
				edNeighborhood.setText(fullClient.getNeighborhood());

				city = fullClient.getCity();
				// The city text must equal a description exactly. Otherwise the spinner keeps its
				// current selection and a toast reports it.
				int position = searchCityInSpinner(city);
				Log.i("TabNewsellActivity","setControlsValues position"+position);
				if (position > -1)
					lstCities.setSelection(position);
				else
					Toast.makeText(context, getString(R.string.city_not_found), Toast.LENGTH_LONG).show();

				edCEP.setText(fullClient.getPostalCode());
				edLPhone.setText(fullClient.getTelephone());

				// "12 345678" splits into the area code and the number. Without a space, the whole
				// value goes into the number field and the area code field keeps its text.
				String began_phone = fullClient.getCelular();
				String part[] = began_phone.split(" ");

				if(part.length < 2)
					edCelular.setText(part[0]);
				else{
					edCodCelular.setText(part[0]);
					edCelular.setText(part[1]);
				}

				edEmail.setText(fullClient.getEmail());

				// When several products share the id, the last match wins.
				for (int i = 0; i < products.size(); i++)
					if (products.get(i).getId_product() == fullClient.getId_Product())
						lstProducts.setSelection(i);
				edValue.setText(Integer.toString((int) fullClient.getAmount()));
				// Converts the stored count back to a position, so 20 quotas selects position 19.
				lstQuotas.setSelection(fullClient.getPayment_Number() - 1);
				lstFrequency.setSelection(getPayFreqSpinnerPosition(fullClient.getPay_frequency()));
				lstWeekdays.setSelection(fullClient.getWeekDay_Collect()-1);

				edRateValue.setText(String.valueOf(fullClient.getInterest_rate()));
				edFeeValue.setText(Integer.toString((int) fullClient.getPeriodValue_Collect()));

				// A number already confirmed by a call is made read-only.
				if (fullClient.getCheck_Call()!=null && fullClient.getCheck_Call().equals("Y"))
					edCelular.setEnabled(false);

			} catch (Exception e) {

				ServerLog.logError(e,"TabNewSellActivity", ServerLog.configMessage(config));

				Log.d("setControlsValuesNewS", "" + e);

			}
		} else {
			if(tvMsgRenew != null)
				tvMsgRenew.setVisibility(View.GONE);

			edDoc1.setText("");
			edDoc2.setText("");
			edFName.setText("");
			edLName.setText("");
			edAlias.setText("");
			edReference.setText("");
			edAddress.setText("");
			edNeighborhood.setText("");
			city = null;
			edCEP.setText("");
			edLPhone.setText("");
			edCelular.setText("");
			edCodCelular.setText("");
			edEmail.setText("");
			lstProducts.setSelection(0);
			edValue.setText("");
			lstQuotas.setSelection(19);
			lstFrequency.setSelection(0);
			// The cleared form gets the same defaults as initComponents: 20 quotas, the first
			// frequency and the minimum interest.
			edRateValue.setText(Integer.toString((int) dao.getConfig().getMinInterestRate()));
			edAlias.setText("");

			// A renewal with no loaded sale data still shows the customer's alias and the renewal
			// note.
			if (Client != null) {
				tvMsgRenew.setVisibility(View.VISIBLE);
				edAlias.setText(Client.get_NickName());
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");

		if(!isTakingPhotos) {
			renovateSell = false;
			showPhotosForm(false);
			showSellForm(true);

			ParentActivity = (MainActivity) this.getParent();

			// The parent's current tab tells where the user came from. Tab 10 triggers the soft
			// reset, any tab other than 1 triggers the full reset, and both then set tab 1 as
			// current.
			if (ParentActivity.getCurrentTab() == 10) {

				softResetControlsAndData();
				ParentActivity.setCurrentTab(1);

			} else if (ParentActivity.getCurrentTab() != 1) {

				resetControls_andData();
				ParentActivity.setCurrentTab(1);
			}
			optionnew1.setVisibility(View.VISIBLE);

			if (Misc.IFInternetConnection(context) == true) {
				tlInternet.setVisibility(View.GONE);
			} else {
				tlInternet.setVisibility(View.VISIBLE);
			}

			// A client handed over by the parent is adopted only when none is set here.
			if (Client == null)
				Client = ParentActivity.getClient();

			Action = ParentActivity.getAction();

			// The lists are rebuilt before the client's values are shown, since a new adapter
			// resets the spinner's selection.
			productsAdapter = new CustomArrayAdapter<dtProducts>(context, dao.getListProducts());
			lstProducts.setAdapter(productsAdapter);

			buildSpinnerCities();

			if (Client != null && ParentActivity.getClient() != null) {
				optionnew0.setSelected(true);
				fullClient = null;
				// Stored sale data is looked up first by the route row id, then by loan id.
				fullClient = dao.findFullClientby_Id_DRoute(Client.get_id0());

				if (fullClient == null)
					fullClient = dao.findFullClientbyId(Client.get_id_Loan());

				// With no stored data, a renewal is built from the route row with defaults: amount
				// 0, 20 payments, daily frequency and the minimum interest. When online, the rest
				// is fetched. Clearing the parent's client stops the next resume from repeating
				// this.
				if (fullClient == null) {
					Log.i("TabNEwSellActivity", "Renovacion interes 20 ");
					fullClient = new dtClientFull();
					ParentActivity.setClient(null);
					if(Misc.IFInternetConnection(context))
						new GetClientDataFromServerAsyncTask().execute();

					tvSellTitle.setText(R.string.MOD_SELL_RENEW_SELL);
					updateRenovationFields(View.GONE);
					fullClient.setId_Customer(Client.get_id_Customer());
					fullClient.setNickName(Client.get_NickName());
					fullClient.setTelephone(Client.get_Phone());

					fullClient.setAmount(0);
					fullClient.setPayment_Number(20);
					fullClient.setPay_frequency(PAY_FREQ_DAILY);
					fullClient.setInterest_rate(dao.getConfig().getMinInterestRate());
					renovateSell = true;


				}
				// Whatever its source, the full client carries the route row's customer id before
				// the form is filled.
				fullClient.setId_Customer(Client.get_id_Customer());
				setGroupOptions();
				setControlsValues();

			}
			// With Action 3 only optionnew0 is offered, and the new-customer choice is hidden.
			if (Action == 3) {
				optionnew1.setSelected(false);
				optionnew1.setVisibility(View.INVISIBLE);
				optionnew0.setSelected(true);

			}
		}
	}



	/**
	 * Local loan ids are negative and count down, with the last one kept in a preference. For
	 * example, a smallest stored id of -5 and no preference gives -6. A preference of -8 gives -9
	 * whatever is stored.
	 */
	private long setNextIdLoan(Context context) {
		long newId = dao.getMinIdLoan();

		if (newId > -1)
			newId = -1;

		// The stored minimum is used only as the default when no preference exists yet.
		newId = PrefManager.getPrefInt("LoanID", (int)newId, context);
		newId -= 1;

		PrefManager.setPrefInt("LoanID", (int)newId, context);

		return newId;
	}

	/**
	 * Lists the allowed frequencies in a fixed order: daily, weekly by interest, weekly by fee,
	 * biweekly, monthly. For example, allowed codes 0, 3 and 4 give daily, weekly by fee, monthly.
	 */
	public ArrayList<DataSpinner> getPayFreqSpinnerData() {

		ArrayList<DataSpinner> spinner_data_object = new ArrayList<DataSpinner>();

		String str_freqs = dao.getConfig().getPayFreqsAllowed();

		// Monthly, when allowed, is always the last entry. ProductsAdapter selects the last entry
		// for service products.
		String[] freqs = Misc.getIntsFromString(str_freqs);

		if (Misc.isIntInArray(freqs, PAY_FREQ_DAILY))
			spinner_data_object.add(new DataSpinner(getString(R.string.payment_frequency_daily), PAY_FREQ_DAILY));

		if (Misc.isIntInArray(freqs, PAY_FREQ_WEEKLY_INTEREST))
			spinner_data_object.add(new DataSpinner(getString(R.string.payment_frequency_weekly_by_interest), PAY_FREQ_WEEKLY_INTEREST));

		if (Misc.isIntInArray(freqs, PAY_FREQ_WEEKLY_FEES))
			spinner_data_object.add(new DataSpinner(getString(R.string.payment_frequency_weekly_by_fee), PAY_FREQ_WEEKLY_FEES));

		if (Misc.isIntInArray(freqs, PAY_FREQ_BIWEEKLY))
			spinner_data_object.add(new DataSpinner(getString(R.string.payment_frequency_biweekly), PAY_FREQ_BIWEEKLY));

		if (Misc.isIntInArray(freqs, PAY_FREQ_MONTHLY))
			spinner_data_object.add(new DataSpinner(getString(R.string.payment_frequency_monthly), PAY_FREQ_MONTHLY));

		return spinner_data_object;

	}

	/**
	 * Maps a stored code back to its position in the current list. A code that is no longer
	 * allowed falls back to position 0.
	 */
	public int getPayFreqSpinnerPosition(int freq)
	{
		ArrayList<DataSpinner> spinner_data_object = getPayFreqSpinnerData();
		for(DataSpinner ds : spinner_data_object){
			if(ds.getCode() == freq)
			{
				return spinner_data_object.indexOf(ds);
			}
		}
		return 0;

	}

	/**
	 * Created only while Client is set, because its field initializers read Client.
	 */
	public class GetClientDataFromServerAsyncTask extends AsyncTask<String,String,String>
	{
		// The customer and the client object are taken on the UI thread when the task is made.
		final long idCustomer = Client.get_id_Customer();
		final dtClientFull fetched = fullClient;

		@Override
		protected String doInBackground(String... args0){
			Log.i("TabNewsellActivity", "GetClientDataFromServerAsyncTask");
			// Runs off the UI thread and writes into the client object taken at the start.
			// onPostExecute then copies those values into the fields.
			dtClientFull customerInfo = ws.getCustomerInfo((int) idCustomer);

			fetched.setName(customerInfo.getName());
			fetched.setSurName(customerInfo.getSurName());
			fetched.setCelular(customerInfo.getCelular());
			fetched.setCity(customerInfo.getCity());

			// The returned text is used only for the log in onPostExecute.
			return fetched.getName()+","+fetched.getSurName()+","+fetched.getCelular()+","+fetched.getCity();
		}

		@Override
		protected void onPostExecute(String result){
			Log.i("TabNewsellActivity", "GetClientDataFromServerAsyncTask result: " + result);
			// A reset or another client meanwhile leaves the form to it.
			if (fetched != fullClient)
				return;
			edFName.setText(fullClient.getName());
			edLName.setText(fullClient.getSurName());
			String cellPhone = fullClient.getCelular();
			// Same area-code split as setControlsValues.
			String part[] = cellPhone.split(" ");

			if(part.length < 2)
				edCelular.setText(part[0]);
			else{
				edCodCelular.setText(part[0]);
				edCelular.setText(part[1]);
			}

			//city

			int position = searchCityInSpinner(fullClient.getCity());

			if (position > -1)
				lstCities.setSelection(position);
			else
				Toast.makeText(context, getString(R.string.city_not_found), Toast.LENGTH_LONG).show();

		}

	}

	/**
	 * Exact, case-sensitive match on the description. It returns -1 when nothing matches,
	 * including for a null name, and callers turn that into a toast.
	 */
	public int searchCityInSpinner(String cityName){
		Log.i(TAG, "searchCityInSpinner " + cityName);

		for (int position = 0; position < cities.size(); position++)
			if(cities.get(position).getDescription().equals(cityName))
				return position;

		return -1;
	}


	/**
	 * Checks both rules and shows a message for each one that fails. For example, rate 0 with a
	 * minimum of 10 and interesCero "N" shows two messages.
	 */
	public boolean validateSellInterest(double rateValue,double minInterestRate) {

		boolean interestValid = true;
		if (rateValue < 1 && interesCero.equals("N")){
			String msg = getString(R.string.invalid_interest_value);
			Misc.ShowMessage(getString(R.string.required_field), msg, context);
			interestValid = false;
		}

		// The zero-interest exemption lifts only the first rule. The configured minimum still
		// applies.
		if (rateValue < minInterestRate) {
			String msg = getString(R.string.invalid_interest_lower_than_min)
					+ "\n " + getString(R.string.interest_min) + ": "
					+ minInterestRate
					+ "\n " + getString(R.string.interest_input) + ": "
					+ rateValue;
			Misc.ShowMessage(getString(R.string.required_field), msg,context);
			interestValid = false;
		}

		return interestValid;
	}

	/**
	 * In fee mode, the fee must be at least 1 and the total must be at least the amount. Both
	 * messages can appear.
	 */
	private boolean validateSellValues(double feeValue,double finalAmount, double amount) {

		boolean result = true;

		if (feeValue < 1){
			String msg = getString(R.string.invalid_fee_value);
			Misc.ShowMessage(getString(R.string.required_field), msg, context);
			result = false;
		}

		// For example, 10 fees of 90 against 1000 gives 900, which fails.
		if (finalAmount < amount){
			String msg = getString(R.string.invalid_fee_value_number_fees_less_than_sale_value);
			Misc.ShowMessage(getString(R.string.invalid_value), msg, context);
			result = false;
		}
		return result;
	}

	private boolean sellRequireKey(double amount){
		boolean require_validation = false;
		// A key is needed when a positive limit is set and the amount reaches it. For example,
		// with limit 1000 a new sale of exactly 1000 needs one.
		dtConfig config = dao.getConfig();

		if (config.get_Limit_LoanValue() > 0 && amount >= config.get_Limit_LoanValue())
			require_validation = true;

		android.util.Log.i(TAG,"sellRequireKey: "+amount);

		// A renewal that does not exceed the previous amount is exempt when the validation key
		// flag is "Y". For example, 800 after a previous 900 needs no key.
		if(Client != null){
			android.util.Log.i(TAG,"client amount="+Client.getAmount());
			android.util.Log.i(TAG,"validationKey: "+this.config.getValidationKey());
			if(amount <= Client.getAmount() && this.config.getValidationKey() != null && this.config.getValidationKey().compareTo("Y")==0 )
				require_validation = false;
		}

		android.util.Log.i(TAG,"sellRequireKey: "+require_validation);
		return require_validation;
	}

	/**
	 * True from a save that has the images module until actionEndSale. While it is set, onResume
	 * leaves the screen alone.
	 */
	private boolean isTakingPhotos = false;
	/**
	 * True while the scanner is open. Any activity result clears it.
	 */
	boolean Scanning = false;
	int newKeys = 0;
	/**
	 * Action code from the parent. It is passed back on switchTab, and 3 hides the new-customer
	 * option.
	 */
	int Action = -1;
	String scannedKey;
	/**
	 * Checked id of the client radio group, or -1 before one is set.
	 */
	int option = -1;
	/**
	 * Time of the last accepted confirm press, used for the 1.5 s debounce in saveSell.
	 */
	private long lastTimeButton = 0;
	MainActivity ParentActivity; // Objeto Parent.

	/**
	 * Shows or hides the label and field for the call validation code.
	 */
	public void displayValidationForm(boolean display){

		int visibility = View.VISIBLE;

		if (!display)
			visibility = View.GONE;

		tvValidationCode.setVisibility(visibility);
		etValidationCode.setVisibility(visibility);
	}

	public void displayValidationFormSms(boolean display){

		int visibility = View.VISIBLE;

		if (!display)
			visibility = View.GONE;

		tvValidationCodeSms.setVisibility(visibility);
		etValidationCodeSms.setVisibility(visibility);
	}

	/**
	 * Accepts the key only if the DAO knows it. Success also stops any key polling still running.
	 */
	private boolean validateKey(String keyAuth, double amount) {
		android.util.Log.i("TabNewsellActivity", "validateKey amount = "+ amount);
		boolean is_key_valid =  false;
		boolean found_keyauth = dao.ifFoundKeyAuth(keyAuth);

		// On failure the key field appears empty so the user can type a key for this amount.
		if (!found_keyauth) {
			edKeyAuth.setVisibility(View.VISIBLE);
			tvkeyAuth.setVisibility(View.VISIBLE);
			String msg = getString(R.string.sale_value) + " "
					+ getString(R.string.currency_sign) + (int) amount + ", "
					+ getString(R.string.not_allowed);
			is_key_valid  = false;
			edKeyAuth.setText("");
			Misc.ShowMessage(getString(R.string.key_required), msg, context);
		}
		else{
			if (mTimer!=null)
				mTimer.cancel();
			is_key_valid = true;
		}
		return is_key_valid;
	}

	/**
	 * The SMS check runs only when sell validation is "Y". A new code is sent only while no code
	 * is pending.
	 */
	private boolean validateSellCode(){

		if (config.getSellValidation() != null && config.getSellValidation().compareTo("Y")==0){
			if (validationCodeSms.compareTo("")==0){
				String client_phone = edCelular.getText().toString().trim();
				if (client_phone.compareTo("")==0){
					Misc.ShowMessage(getString(R.string.ALERT_TITLE), getString(R.string.SELL_VALIDATION_INVALID_CELLPHONE), context);
					return false;
				}

				long id_cash = config.get_id_Cash();
				// A new customer is reported with -1 for both customer and loan.
				long id_customer = -1;
				long id_loan = -1;
				if (Client != null){
					id_customer = Client.get_id_Customer();
					id_loan = Client.get_id_Loan();
				}

				// first pass sends the code, the next pass checks what the user typed
				validationCodeSms = SellValidationProvider.getInstance("SMS").getValidator().createCode();
				Log.i("TabNewSellActivi", "pinsms created");
				String result = SellValidationProvider.getInstance().getValidator()
						.sendCode(client_phone, validationCodeSms, id_cash, id_customer, id_loan);
				Log.i("TabNewSellAct", "result send code = " + result);

				// The sender answers "false" or "exception" on failure. The code is then dropped
				// so the next press sends a new one.
				if (result.compareTo("false")==0){
					validationCodeSms = "";
					Misc.ShowMessage(getString(R.string.ALERT_TITLE), getString(R.string.SELL_VALIDATION_INVALID_RESPONSE_SMS), context);
					return false;
				}
				if (result.compareTo("exception")==0){
					validationCodeSms = "";
					Misc.ShowMessage(getString(R.string.ALERT_TITLE), getString(R.string.MSG_NO_INTERNET), context);
					return false;
				}

				// Returns false even after a successful send, so the sale waits for the typed
				// code.
				displayValidationFormSms(true);
				Misc.ShowMessage(getString(R.string.ALERT_TITLE), getString(R.string.SELL_VALIDATION_MESSAGE_SENT_SMS)+" ["+client_phone+"]", context);
				return false;
			}

			// The typed code is trimmed and upper-cased, then compared exactly. A mismatch
			// discards the code, so the next press sends a fresh one.
			if (etValidationCodeSms.getText().toString().trim().toUpperCase().compareTo(validationCodeSms)!=0){
				validationCodeSms = "";
				etValidationCodeSms.setText("");
				displayValidationFormSms(false);
				Misc.ShowMessage(getString(R.string.ALERT_TITLE), getString(R.string.SELL_VALIDATION_INVALID_CODE_SMS)+" "+getString(R.string.press), context);
				return false;
			}
		}
		return true;
	}

	/**
	 * Empty means no code is pending. A non-empty value means the next press compares the typed
	 * code against it.
	 */
	private String validationCode = "";
	private String validationCodeSms = "";

	/**
	 * The call check runs only when validation call is "Y". Online it works in two passes,
	 * delivering the code through ApiCallziClient. Offline it falls back to a key derived from the
	 * phone. When the flag is off, the sale is marked as not call-checked.
	 */
	public boolean validationSellCallzi(){

		if (config.getValidationCall() != null && config.getValidationCall().compareTo("Y")==0){
			if (Misc.IFInternetConnection(context)){
				if(validationCode.compareTo("")==0){
					// generate validation code
					validationCode =createCodeValidationCall();
					// The area code and number are joined without a space here.
					String client_phone = edCodCelular.getText().toString().trim()+edCelular.getText().toString().trim();
					if (client_phone.compareTo("")==0){
						Misc.ShowMessage(getString(R.string.ALERT_TITLE), getString(R.string.SELL_VALIDATION_INVALID_CELLPHONE), this.context);
						return false;
					}else{
						String id_campaign = config.getCampaign().trim();
						// A campaign id is required before any request is made.
						if (id_campaign.equals("")){
							Log.i("TabNewSellActivity","ValidationCallzi: no existe id_campaign");
							Misc.ShowMessage(getString(R.string.ALERT_TITLE),getString(R.string.error), this.context);
							return false;
						}
						String user = "demo.user";
						String psswd = "YOUR_PASSWORD";
						//id_campaign,user,psswd,phone,code
						new ApiCallziClient(this).execute(id_campaign+","+user+","+psswd+","+client_phone+","+validationCode);
						// Returns false while the request runs. Its result either shows the code
						// field or drops the code.
						return false;
					}
				}else{
					// Same trim and upper-case comparison as the SMS code. A mismatch drops the
					// code.
					String user_validation = etValidationCode.getText().toString().trim().toUpperCase();
					if (user_validation.compareTo(validationCode)!=0){
						validationCode = "";
						etValidationCode.setText("");
						displayValidationForm(false);
						Misc.ShowMessage(getString(R.string.ALERT_TITLE),getString(R.string.SELL_VALIDATION_INVALID_CODE)+" "+getString(R.string.press), this.context);
						return false;
					}else
						// add user_validation in dtClientFull
						fullClient.setCheck_Call("Y");
				}
			}else{ //there is NO INTERNET
				if(etValidationCode.getText().toString().trim().equals("")){
					Misc.ShowMessage(getString(R.string.ALERT_TITLE),getString(R.string.SELL_VALIDATION_MESSAGE_SENT)+" ["+edCelular.getText()+"]", this.context);
				}
				// Offline, a typed key must match the phone. An empty entry shows the message and
				// then fails.
				if (!validationCallWithKey())
					return false;
			}
		}else
			fullClient.setCheck_Call("N");

		return true;
	}

	/**
	 * Produces a six-digit code in [100000, 999900). nextFloat lies in [0, 1), so 0.5 gives 449950
	 * + 100000 = 549950.
	 */
	public String createCodeValidationCall(){
		SecureRandom r = new SecureRandom();
		int min = 100000;
		int max = 999900;
		int nrandom = ((int)(r.nextFloat() * (max - min)))+min;

		return String.valueOf(nrandom);
	}

	/**
	 * Offline replacement for the call code. It shows the code field and accepts a key tied to the
	 * cellphone.
	 */
	public boolean validationCallWithKey(){
		displayValidationForm(true);

		Log.i("TabnewSellActivity", "validationCallWithKey");

		// Only the digits of the cellphone count, and the key needs six of them.
		String client_phone = edCelular.getText().toString().replaceAll("[^0-9]", "");
		// For example, "12 3456-7890" gives "1234567890". Fewer than six digits is refused.
		if (client_phone.length() < 6){
			Misc.ShowMessage(getString(R.string.ALERT_TITLE), getString(R.string.SELL_VALIDATION_INVALID_CELLPHONE), this.context);
			return false;
		}else{
			String validation_key = etValidationCode.getText().toString().trim();
			if(!validation_key.equals("")){
				// The key is derived from the last six digits of the cellphone.
				String part = client_phone.substring(client_phone.length()-6,client_phone.length());

				// With "1234567890" the part is "567890", passed to Key.getRealKey with the typed
				// text.
				String key = Key.getRealKey(validation_key, part);

				// The derived key must be known locally. It is then stored on the sale and marked
				// used, like an authorization key.
				if(!dao.ifFoundKeyAuth(key)){
					Misc.ShowMessage(getString(R.string.ALERT_TITLE),getString(R.string.SELL_VALIDATION_INVALID_CODE)+" "+getString(R.string.press), this.context);
					displayValidationForm(false);
					etValidationCode.setText("");
					return false;
				}else{
					fullClient.setCheck_Call("Y");
					fullClient.setKeyAuth(key);
					dao.useKeyAuth(key, dao.getConfig().get_id_Cash(), fullClient.getAmount(), "S");
					return true;
				}
			}else
				return false;
		}
	}

	/**
	 * Button handler. It reads the position, then reverse-geocodes it off the UI thread.
	 */
	public void findAddressGPS(View v){
		String position = getLatLong();
		new AsyncGPSAddress(this).execute(position);
	}

	/**
	 * Turns "lat,long" into an address line and a city.
	 */
	class AsyncGPSAddress extends AsyncTask<String, String, String[]>{

		Context context;

		public AsyncGPSAddress(Context context){

			this.context = context;

		}

		@Override
		protected String[] doInBackground(String... params) {
			String[] result = new String[2];
			result[0] = params[0];
			// An empty position skips the lookup and leaves result[0] empty, which onPostExecute
			// reports as GPS not available.
			if(params[0]!=""){
				String[] data_gps = params[0].split(",");
				ReverseGeoCoding reverseGeoC = new ReverseGeoCoding();
				reverseGeoC.getAddress(data_gps[0], data_gps[1]);

				result[0] = reverseGeoC.getAddress1();
				result[1] = reverseGeoC.getCity();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String... result) {
			// A non-empty address fills the field and tries to select the matching city.
			if (!result[0].equals("")) {
				edAddress.setText(result[0]);
				Log.i(TAG, "gpscity " + result[1]);
				int position = searchCityInSpinner(result[1]);
				if (position > -1)
					lstCities.setSelection(position);
				else
					Toast.makeText(context, getString(R.string.city_not_found), Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(context, getString(R.string.NEW_SELL_GPS_NOT_AVAILABLE), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Posts the phone and code to the campaign's contact endpoint over HTTP with Basic
	 * authentication. onPostExecute shows the code field only on status 201.
	 */
	public class ApiCallziClient extends AsyncTask<String, String[], String[]>{

		Context context;
		static final String TAG = "ApiCallziClient";

		public ApiCallziClient(Context context){
			this.context = context;
		}

		@Override
		protected String[] doInBackground(String... params){
			String[] result = new String[2];
			// The input is one comma-joined string: campaign, user, password, phone, code. A comma
			// inside any part would shift the fields. An empty campaign part skips the request.
			String[] data = params[0].split(",");
			//id_campaign,user,psswd,phone,code
			if(!data[0].equals("")){
				android.util.Log.i(TAG,"result: "+data[1]);
				//URL and username/password
				String id_campaign = data[0];
				String user = data[1];
				String psswd = data[2];
				String phone = data[3];
				String code = data[4];
				try{


					URL url_callzi = new URL("https://cloud.callzi.com/api/campaign/"+id_campaign+"/contact/");
					JSONObject params_callzi = new JSONObject();
					params_callzi.put("phone", phone);
					params_callzi.put("pin", code);
					android.util.Log.e("params", "contact request prepared");

					String authorization = user+":"+psswd;
					// NO_WRAP keeps the Base64 header value on a single line.
					String header_auth = "Basic " + Base64.encodeToString(authorization.getBytes(), Base64.NO_WRAP);

					//conection
					HttpURLConnection urlConnection = (HttpURLConnection)url_callzi.openConnection();
					urlConnection.setRequestProperty("Authorization", header_auth);
					// Connect and read each time out after 15 s.
					urlConnection.setReadTimeout(15000);
					urlConnection.setConnectTimeout(15000);
					urlConnection.setRequestMethod("POST");
					urlConnection.setDoInput(true);
					urlConnection.setDoOutput(true);

					//params
					OutputStream os = urlConnection.getOutputStream();
					BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
					// The body is form-encoded, not JSON; see getPostDataString.
					writer.write(getPostDataString(params_callzi));
					writer.flush();
					writer.close();
					os.close();

					int responseCode=urlConnection.getResponseCode();
					String response = urlConnection.getResponseMessage();
					android.util.Log.i(TAG,"result: code: "+responseCode+", message: "+response);

					// The status is kept as text. Any exception sets it to "0".
					result[0] = responseCode+"";
					result[1] = response;

					return result;

				} catch (Exception e) {
					android.util.Log.e(TAG,"Exception: "+e.getMessage());
					result[0] = "0";
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String... result){
			android.util.Log.i(TAG,"result: callzi"+result[0]);
			// Only 201 counts as sent. Any other status drops the code so the next press creates a
			// new one.
			if (!result[0].equals("201")) {
				validationCode = "";
				Misc.ShowMessage(getString(R.string.ALERT_TITLE),getString(R.string.SELL_VALIDATION_INVALID_RESPONSE)+" ["+edCelular.getText()+"]", this.context);
			}else{
				displayValidationForm(true);
				Misc.ShowMessage(getString(R.string.ALERT_TITLE),getString(R.string.SELL_VALIDATION_MESSAGE_SENT)+" ["+edCelular.getText()+"]", this.context);
			}
		}

		/**
		 * Joins each key and value, URL-encoded in UTF-8, with "&" in the object's key order. For
		 * example, phone "1 2" and pin "5" give "phone=1+2&pin=5".
		 */
		public String getPostDataString(JSONObject params) throws Exception {

			StringBuilder result = new StringBuilder();
			boolean first = true;

			Iterator<String> itr = params.keys();

			while(itr.hasNext()){

				String key= itr.next();
				Object value = params.get(key);

				if (first)
					first = false;
				else
					result.append("&");

				result.append(URLEncoder.encode(key, "UTF-8"));
				result.append("=");
				result.append(URLEncoder.encode(value.toString(), "UTF-8"));

			}
			return result.toString();
		}
	}

	/**
	 * One poll for a requested authorization key, started by the timer in setFullClient.
	 */
	public class RequestKeyAsyncTask extends AsyncTask<String,String,String>{
		@Override
		protected String doInBackground(String... arg0) {

			Log.i(TAG, "RequestKeyAsyncTask arg0: "+arg0);
			return ws.getKeyAuth(arg0[0]);
		}
		protected void onPostExecute(String result) {
			Log.i(TAG, "RequestKeyAsyncTask result: "+result);
			// An empty or "error" answer means not ready, so polling continues. "No Autorizado"
			// stops polling and asks the user to request again. Any other text is the key and goes
			// into the key field.
			if (!result.equals("") && !result.equals("error") ){
				if (result.equals("No Autorizado")){
					mTimer.cancel();
					Log.i(TAG, "RequestKeyAsyncTask mTimer.cancel()1");
					Misc.ShowMessage("Llave no Autorizada", "Presione confirmar para solicitar una nueva llave", context);
				}else{
					mTimer.cancel();
					Log.i(TAG, "RequestKeyAsyncTask mTimer.cancel()2");
					edKeyAuth.setText(result);
				}
			}
		}
	}

	/**
	 * Returns "lat,long" when GPS use is enabled and a location is available, and empty text
	 * otherwise. The GPS service is closed after each reading.
	 */
	private String getLatLong(){
		String position = "";
		dtConfig config = dao.getConfig();

		if (config.is_UseGPS()) {
			GPSService gps = new GPSService(context);

			gps.getLocation();
			if (gps.isLocationAvailable) {
				position = gps.getLatitude() + "," + gps.getLongitude();
			}

			gps.closeGPS();
		}
		return position;
	}

	/**
	 * The confirm action. Each step below can end the attempt, and the sale is written only after
	 * all of them pass.
	 */
	private void saveSell(){

		typeOfActivity = "";
		isTakingPhotos = false;
		// Presses within 1.5 s of the last accepted one are ignored, so a double tap 300 ms apart
		// saves only once.
		if ((SystemClock.elapsedRealtime() - lastTimeButton) < 1500) {
			return;
		}
		lastTimeButton = SystemClock.elapsedRealtime();

		// Fee mode has no interest rate, so the rate field is zeroed before validation reads it.
		String tmpMsg;

		if (payFreqSelected == PAY_FREQ_WEEKLY_FEES)
			edRateValue.setText("0");

		// Weekly sales left on the first weekday entry need an extra confirmation.
		if (((payFreqSelected == PAY_FREQ_WEEKLY_FEES)||(payFreqSelected == PAY_FREQ_WEEKLY_INTEREST)) &&
				(lstWeekdays.getSelectedItemPosition()==0)){
			tmpMsg = getString(R.string.charge_day_text);
			if (!dialogGenerator.dialogYesNoWithExecutionStop(getString(R.string.charge_day),tmpMsg)){
				return;
			}
		}

		// A new customer left on the first city must confirm that city.
		if (Client == null) {
			if (lstCities.getSelectedItemPosition() == 0) {
				tmpMsg = getString(R.string.city_confirm_text) +" "+cities.get(0).getDescription();
				if (!dialogGenerator.dialogYesNoWithExecutionStop(getString(R.string.city_confirm), tmpMsg))
					return;
			}
		}

		dao = new DaoOpenHelper(context);



		// Any message was already shown inside setFullClient.
		if (!setFullClient())
			return;

		// Both checks run before either result is used, so one press can send the SMS code and
		// start the call request together.
		boolean smsCodeValid = validateSellCode();
		boolean callCodeValid = validationSellCallzi();

	/* MANDATORY VALIDATION */
		if(!smsCodeValid)
			return;
		if(!callCodeValid)
			return;


		// The GPS position, possibly empty, is stored with the sale.
		String position = getLatLong();

		Log.i(TAG, "position" + position);

		// Returns the row id, and a value above 0 means the sale was saved.
		long newRow = dao.updateFullClient(fullClient, position);

		// The saved row is read back for the photo actions.
		savedClient = dao.getClient();
		fullClient.set_id(newRow);

		if (newRow > 0) {

			// Logs action type 1 with the customer, amount, current time and alias.
			ActionLogged newAction = new ActionLogged(
					fullClient.getId_Customer(),
					1,
					fullClient.getAmount(),
					new Date(),
					fullClient.getNickName()
			);
			dao.addToActionLog(newAction);

			String msg = getString(R.string.sale_successfully_saved)+"\n";
			if (Misc.IFInternetConnection(context))
				msg += getString(R.string.please_wait_sync);
			Misc.ShowMessage(getString(R.string.data), msg, context);

			// Users with the images module stay on this tab to attach photos. Others are sent straight
			// to tab 2.
			if(ModulePrivileges.getInstance().canAccess(Constants.MODULE_IMAGES)) {
				isTakingPhotos = true;
				showSellForm(false);
				showPhotosForm(true);

			}else {
				resetControls_andData();
				switchTab(Client, 2, Action);
				renovateSell = false;
			}

			// A saved sale releases the accepted key, so the next sale asks again.
			isAuthKeyUsed = false;
		}else {
			Misc.ShowMessage("Error", "Información no guardada! Por favor verifique que todos los campos marcados con un asterisco rojo estan llenos" , context);

		}

		// Runs after both a successful and a failed write, ending the renewal layout.
		tvSellTitle.setText(R.string.new_sale);
		updateRenovationFields(0);
	}

	/**
	 * Shows or hides the form together with its title.
	 */
	private void showSellForm(boolean display){
		int visibility = View.VISIBLE;
		if (!display)
			visibility = View.GONE;

		tableFormSell.setVisibility(visibility);
		tvSellTitle.setVisibility(visibility);
	}

	/**
	 * Shows or hides the photo panel that follows a save.
	 */
	private void showPhotosForm(boolean display){
		int visibility = View.VISIBLE;
		if (!display)
			visibility = View.GONE;
		llFormAddPhotos.setVisibility(visibility);
	}

	/**
	 * Takes the ids and the file name from the saved sale, then asks PhotoService to open the
	 * camera or the gallery.
	 */
	private void actionPhoto(int action){
		idCustomerLocal = (int)savedClient.get_id0();
		idCustomerServer = (int)fullClient.getId_Customer();
		photoTransaction = savedClient.get_TransactionID();
		photoName = PhotoService.getImageName(idCustomerLocal);

		Log.d("TabNewSellActivity", "actionTakePhoto "+idCustomerServer);

		// False from PhotoService means the image limit has been reached.
		boolean launchPhotoActivity = false;
		if(action == TAKE_PICTURE ) {
			launchPhotoActivity = PhotoService.takePhoto(TAKE_PICTURE, idCustomerLocal, idCustomerServer, photoTransaction, photoName, this);
		} else if(action == TAKE_PICK_GALLERY) {
			launchPhotoActivity = PhotoService.takePhoto(TAKE_PICK_GALLERY, idCustomerLocal, idCustomerServer, photoTransaction, photoName, this);
		}
		// Marks the pending result as a photo so onActivityResult skips the scan branch.
		typeOfActivity = "IMAGE";
		if(!launchPhotoActivity){
			Toast.makeText(getApplicationContext(), context.getString(R.string.MOD_IMAGES_MAX_IMAGES_REACHED), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Ends the photo step. It resets the form, switches to tab 2 and clears the photo flag so
	 * onResume works normally again.
	 */
	private void actionEndSale(){
		resetControls_andData();
		switchTab(Client, 2, Action);

		renovateSell = false;
		showSellForm(true);
		showPhotosForm(false);
		isTakingPhotos = false;

	}

	/**
	 * Takes a View visibility. GONE hides the new-customer fields and makes the name and alias
	 * read-only, as for a renewal. Any other value shows them and makes them editable.
	 */
	private void updateRenovationFields(int visibility){
		edDoc1.setVisibility(visibility);
		edDoc2.setVisibility(visibility);
		edAddress.setVisibility(visibility);
		edReference.setVisibility(visibility);
		edCEP.setVisibility(visibility);
		edLPhone.setVisibility(visibility);
		edNeighborhood.setVisibility(visibility);
		edEmail.setVisibility(visibility);

		tvDoc1.setVisibility(visibility);
		tvDoc2.setVisibility(visibility);
		tvReference.setVisibility(visibility);
		tvAddress.setVisibility(visibility);
		tvNeighborhood.setVisibility(visibility);
		tvCEP.setVisibility(visibility);
		tvPhone.setVisibility(visibility);
		tvEmail.setVisibility(visibility);

		btnGetAddress.setVisibility(visibility);

		// Editable exactly when the fields are not GONE.
		boolean editable=false;
		if(visibility==View.GONE) {
			editable = false;
		}else {
			editable = true;
		}

		Log.i("TabNewSellActivity", "editable = "+ (editable? "true":"false"));

		setEditable(edLName,editable);
		setEditable(edFName,editable);
		setEditable(edAlias,editable);

	}

	/**
	 * The text stays visible. Only focus and clicks are turned off or on.
	 */
	public void setEditable(EditText editTex, boolean editable){
		editTex.setFocusable(editable);
		editTex.setFocusableInTouchMode(editable);
		editTex.setClickable(editable);

	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.i(TAG, "onStop");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");

		// Stops key polling so the timer does not keep running after the screen is gone.
		if (mTimer!=null)
			mTimer.cancel();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The key is still passed to the default handling afterwards.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && isCalculaterActive.equals("Y")) {

			Log.d("TabnewSell", "KEYCODE_VOLUME_DOWN pressed!");

			Intent intent = new Intent(getApplicationContext(), Calculater.class);
			intent.putExtra("isMain", true);
			startActivity(intent);

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Fills the area code from the selected city's code.
	 */
	class CitiesAdapter implements AdapterView.OnItemSelectedListener {

		@Override
		public void onNothingSelected(AdapterView<?> args0) {
		}
		
		@Override
		public void onItemSelected(AdapterView<?> list_cities, View v, int position, long id) {
			try {
				Log.i(TAG, "Citiesadapter " + cities.get(position).getCode() + " " + cities.get(position).getDescription());
				// A positive code is filled in and can be edited. Otherwise the field is cleared
				// and disabled.
				if (cities.get(position).getCode() > 0) {
					edCodCelular.setText("" + cities.get(position).getCode());
					edCodCelular.setEnabled(true);
				} else {
					edCodCelular.setText("");
					edCodCelular.setEnabled(false);
				}
			} catch (Exception e) {
				Log.e(TAG, "CitiesAdapter Exception: " + e);
			}
		}
	}

	/**
	 * Sets the sale defaults for the selected product.
	 */
	class ProductsAdapter implements AdapterView.OnItemSelectedListener {

		@Override
		public void onNothingSelected(AdapterView<?> args0) {
		}

		@Override
		public void onItemSelected(AdapterView<?> list_Products, View v, int position, long id) {
			try {


				// A service product takes its id and interest-free flag and selects the last
				// frequency.
				if (products.get(position).getService().equals("Y")) {
					service = "Y";
					id_product = products.get(position).getId_product();
					interesCero = products.get(position).getWhithout_interest();

					Log.i(TAG, "ProductsAdapter id_product: " + id_product + ", interescero: " + interesCero);

					// The branch below still sees the previous payFreqSelected, because
					// FrequencyAdapter updates it only when it handles its own selection event.
					lstFrequency.setSelection(lstFrequency.getCount() - 1);

					// An interest-free monthly service locks the fee and rate fields and shows the
					// fee row.
					if (interesCero.equals("Y") && payFreqSelected == PAY_FREQ_MONTHLY) {
						Log.i(TAG, "month int 0");
						edFeeValue.setEnabled(false);
						edRateValue.setEnabled(false);
						trWeekday.setVisibility(View.GONE);
						trFeeValue.setVisibility(View.VISIBLE);
						trInterest.setVisibility(View.VISIBLE);

						if (fullClient != null) {
							edFeeValue.setText(Integer.toString((int) fullClient.getPeriodValue_Collect()));
							edRateValue.setText(Integer.toString((int) fullClient.getInterest_rate()));
							lstQuotas.setSelection(fullClient.getPayment_Number() - 1);
							lstWeekdays.setSelection(fullClient.getWeekDay_Collect() - 1);
						} else { //nueva
							// Position 11 means 12 monthly quotas for a new sale.
							lstQuotas.setSelection(11);
							edFeeValue.setText("0");
							edRateValue.setText("0");
						}
					} else {
						Log.i(TAG, "month int > 0");
						edRateValue.setEnabled(true);
						edFeeValue.setEnabled(true);
						trWeekday.setVisibility(View.GONE);
						trFeeValue.setVisibility(View.GONE);
						trInterest.setVisibility(View.VISIBLE);
						lstWeekdays.setSelection(0);
						edFeeValue.setText("0");

						// A stored rate of 0 falls back to the configured minimum. A new sale gets
						// 12 quotas for a monthly service and 20 otherwise.
						if (fullClient != null) {

							if (fullClient.getInterest_rate() > 0)
								edRateValue.setText(Integer.toString((int) fullClient.getInterest_rate()));
							else
								edRateValue.setText(Integer.toString((int) dao.getConfig().getMinInterestRate()));

							lstQuotas.setSelection(fullClient.getPayment_Number() - 1);

						} else {
							if (payFreqSelected == PAY_FREQ_MONTHLY &&  service.equals("Y") )
								lstQuotas.setSelection(11);
							else
								lstQuotas.setSelection(19);

							edRateValue.setText(Integer.toString((int) dao.getConfig().getMinInterestRate()));

						}
					}
				}else {
					// A non-service product clears the product id and the interest-free flag and
					// returns to the first frequency.
					service = "N";
					id_product = 0;
					interesCero = "N";
					lstFrequency.setSelection(0);
				}

			} catch (Exception e) {
				Log.e(TAG, "ProductsAdapter Exception: " + e);
			}
		}
	}


	/**
	 * Stores the chosen code and shapes the form. Weekly shows the weekday row, fee mode shows the
	 * fee instead of the interest, and interest-free monthly locks both. Values come from
	 * fullClient when present, or from defaults otherwise.
	 */
	class FrequencyAdapter implements AdapterView.OnItemSelectedListener {

		@Override
		public void onNothingSelected(AdapterView<?> args0) {
		}

		@Override
		public void onItemSelected(AdapterView<?> list_frequencies, View v, int position, long id) {

			// The code is read from the item because codes and positions differ.
			payFreqSelected = ((DataSpinner) list_frequencies.getItemAtPosition(position)).getCode();

			// Both weekly kinds collect on a weekday.
			if (payFreqSelected == PAY_FREQ_WEEKLY_FEES || payFreqSelected == PAY_FREQ_WEEKLY_INTEREST) {

				trWeekday.setVisibility(View.VISIBLE);

				// Fee mode hides interest. saveSell zeroes the rate for it.
				if (payFreqSelected == PAY_FREQ_WEEKLY_FEES) {
					trFeeValue.setVisibility(View.VISIBLE);
					trInterest.setVisibility(View.GONE);

					if (fullClient!=null){
						edFeeValue.setText(Integer.toString((int) fullClient.getPeriodValue_Collect()));
						lstQuotas.setSelection(fullClient.getPayment_Number()-1);
						lstWeekdays.setSelection(fullClient.getWeekDay_Collect()-1);
					}else{
						// Position 3 means a default of 4 weekly fees.
						lstQuotas.setSelection(3);
						edFeeValue.setText("0");
					}

				} else {
					// Weekly by interest hides the fee and takes the stored rate, or the
					// configured minimum when that rate is 0.
					trFeeValue.setVisibility(View.GONE);
					trInterest.setVisibility(View.VISIBLE);
					edFeeValue.setText("0");

					if (fullClient != null){
						if (fullClient.getInterest_rate()>0)
							edRateValue.setText(Integer.toString((int) fullClient.getInterest_rate()));
						else
							edRateValue.setText(Integer.toString((int) dao.getConfig().getMinInterestRate()));
						lstQuotas.setSelection(fullClient.getPayment_Number()-1);
						lstWeekdays.setSelection(fullClient.getWeekDay_Collect()-1);
					}else{
						// Position 19 means 20 quotas.
						lstQuotas.setSelection(19);
						edRateValue.setText(Integer.toString((int) dao.getConfig().getMinInterestRate()));
					}
				}
			} else if (payFreqSelected == PAY_FREQ_MONTHLY && interesCero.equals("Y")) {
				// Interest-free monthly: setFullClient computes the fee as the amount divided by
				// the quotas.
				Log.i(TAG, "month int 0");
				edFeeValue.setEnabled(false);
				edRateValue.setEnabled(false);
				trWeekday.setVisibility(View.GONE);
				trFeeValue.setVisibility(View.VISIBLE);
				trInterest.setVisibility(View.VISIBLE);

				if (fullClient != null){
					edFeeValue.setText(Integer.toString((int) fullClient.getPeriodValue_Collect()));
					edRateValue.setText(Integer.toString((int) fullClient.getInterest_rate()));
					lstQuotas.setSelection(fullClient.getPayment_Number()-1);
					lstWeekdays.setSelection(fullClient.getWeekDay_Collect()-1);
				}else{	//nueva
					// Position 11 means 12 quotas.
					lstQuotas.setSelection(11);
					edFeeValue.setText("0");
					edRateValue.setText("0");
				}
			} else {
				// Daily, biweekly and monthly with interest use the rate field only.
				Log.i(TAG, "month int > 0");
				edRateValue.setEnabled(true);
				edFeeValue.setEnabled(true);
				trWeekday.setVisibility(View.GONE);
				trFeeValue.setVisibility(View.GONE);
				trInterest.setVisibility(View.VISIBLE);
				lstWeekdays.setSelection(0);
				edFeeValue.setText("0");

				if (fullClient != null) {
					if (fullClient.getInterest_rate() > 0)
						edRateValue.setText(Integer.toString((int) fullClient.getInterest_rate()));
					else
						edRateValue.setText(Integer.toString((int) dao.getConfig().getMinInterestRate()));
					lstQuotas.setSelection(fullClient.getPayment_Number() - 1);
				} else {
					// A new monthly service defaults to 12 quotas, and everything else to 20.
					if(payFreqSelected == PAY_FREQ_MONTHLY &&  service.equals("Y") )
						lstQuotas.setSelection(11);
					else
						lstQuotas.setSelection(19);

					//nueva por frecuencia
					edRateValue.setText(Integer.toString((int) dao.getConfig().getMinInterestRate()));
				}

			}
		}
	}
}
