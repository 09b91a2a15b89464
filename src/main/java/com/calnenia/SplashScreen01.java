/*
 * Splash activity that inspects the local route configuration, shows a status message, and uses
 * one button to either start a background server check or leave the app. The current step lives in
 * statusAction. checkingDevice reads it to build Msg and label the button, and BtnActionListener
 * reads it to pick which iniTask option to run. When the task ends, onPostExecute calls
 * checkingDevice(true) again, so the task's new statusAction drives the next screen. The activity
 * also runs side jobs: a rating prompt, runtime permission requests, a notification channel, and
 * logo and publicity image downloads.
 */
package com.calnenia;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.calnenia.classes.ExecStopDialogGenerator;
import com.calnenia.model.Constants;
import com.calnenia.model.ModulePrivileges;
import com.calnenia.model.dtConfig;
import com.calnenia.persistence.DaoOpenHelper;
import com.calnenia.persistence.DaoPhotos;
import com.calnenia.persistence.DaoSms;
import com.calnenia.persistence.PrefManager;
import com.calnenia.services.DropBoxService;
import com.calnenia.services.Log;
import com.calnenia.services.SmsService;
import com.calnenia.tools.FormatAndParse;
import com.calnenia.tools.Key;
import com.calnenia.tools.Misc;
import com.calnenia.tools.Performance;
import com.calnenia.web.Webservices;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Date;

public class SplashScreen01 extends GenericActivity {
	TextView txtMsg, txtMsg2, txtVersion, tvInfo;
	ProgressBar progressBar1;
	ProgressBar pbProgress;
	Button btnAction;
	Button btnContact;
	ImageView imgExitSystem;
	ImageView imgLogo;
	LinearLayout lytPublicity;
	LinearLayout lytInfo;
	ImageView imgPublicity;

	View view;
	/**
	 * Status text built up by checkingDevice and the process* methods, then written to txtMsg at
	 * the end of checkingDevice.
	 */
	String Msg = "";
	/**
	 * Connectivity result taken in actionDefault; processNoConfig, processNoOpenConfig,
	 * processOpenConfig and iniTask read it later rather than checking again.
	 */
	boolean ifInternet;
	/**
	 * Current step of the flow. It is null on a fresh start, which sends checkingDevice to
	 * actionDefault. The background task and the process* methods change it.
	 */
	Misc.inAction statusAction;
	/**
	 * Failed password count. askPassword raises it and sets it to 4 on success, which ends the
	 * loop in actionAskPassword.
	 */
	int tries;
	iniTask myTask;
	/**
	 * True while an iniTask runs; it is saved across recreation so onRestoreInstanceState can show
	 * the progress controls again.
	 */
	boolean asyncTasking;
	/**
	 * Launch extras, passed on to MainActivity so whatever started this screen reaches the main
	 * screen.
	 */
	Bundle bundle;
	/**
	 * Configuration row, reloaded from dao in actionDefault and askPassword before its fields are
	 * checked.
	 */
	dtConfig config;
	Context context;
	Activity myActivity;
	ExecStopDialogGenerator dialogGenerator;
	DecimalFormat decimal_format;

	// SERVICES
	Webservices ws;

	// DATA
	DaoOpenHelper dao;

	private GoogleApiClient client;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Crash reporting is started before the layout is inflated, so failures during the rest of
		// onCreate are reported.
		Fabric.with(this, new Crashlytics());
		setContentView(R.layout.splash);
		context = this;
		myActivity = this;
		decimal_format = new DecimalFormat("###,###.##");
		Log.i("SS01", "Initializing app");

		bundle = this.getIntent().getExtras();


		// Start services
		ModulePrivileges.getInstance(this);
		// Singletons are created before any UI or database work, so later code that fetches them
		// gets ready instances.
		DaoPhotos.getInstance(this);
		SmsService.getInstance(this);
		DaoSms.getInstance(context);

		linkGuiComponents();
		initGuiComponents();

		String testKey = Key.getRealKey("1011", "111000");
		System.out.println("key = " + testKey);

		asyncTasking = false;


		dao = new DaoOpenHelper(context);
		ws = new Webservices(context);
		dialogGenerator = new ExecStopDialogGenerator(context);

		// disabling sleeping mod
		view = getWindow().getDecorView();
		// Keeps the display on while the splash waits for server calls and dialogs.
		view.setKeepScreenOn(true);

		Log.i("SS", "Reading config");
		// This local config is the one actionGoWork reads; actionDefault replaces it with
		// dao.getConfig() on the first pass.
		config = dao.getLocalConfig();

		// First pass with afterTask false: statusAction is still null, so this lands in
		// actionDefault and the contact button stays hidden.
		checkingDevice(false);

		btnAction.setOnClickListener(new BtnActionListener());
		imgExitSystem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		btnContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The contact screen needs the network, so without a connection the user only gets
				// a toast and stays here.
				if (Misc.IFInternetConnection(context)) {
					startActivity(new Intent(myActivity, SendEmail.class));
					finish();
				} else {
					Toast.makeText(context, getString(R.string.MSG_NO_INTERNET), Toast.LENGTH_LONG).show();
				}
			}
		});

		// App Indexing API client
		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
		// A logo saved on an earlier run is shown at once from its stored path, before any network
		// fetch replaces it.
		String prefLogo = PrefManager.getPrefString("PathLogo", "", context);
		if (!prefLogo.equals("")) {
			showLogo(prefLogo);
		}

		// Before API 23 permissions are granted at install, so the logo can be fetched at once. On
		// newer versions, verifyAllPermission fetches it only after the permissions are granted.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			if (Misc.IFInternetConnection(context)) {
				new LogoAsyncTask().execute();
			}
		} else {
			verifyAllPermission();
		}

		rateApp();
		createdChannel();
	}

	public void rateApp(){
		// The prompt appears on each launch until the "rate" flag is true, and only the positive
		// button sets it.
		if (!PrefManager.getPrefBoolean("rate", false, context)) {
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.rateapp))
					.setMessage(getString(R.string.rateapptext))
					.setPositiveButton(getString(R.string.rate), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Uri uri = Uri.parse("market://details?id=" + getPackageName());
							Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
							try {
								// The flag is set before the store is opened, so even when no
								// market app is found the prompt is not shown again.
								PrefManager.setPrefBoolean("rate", true, context);
								startActivity(goToMarket);
							} catch (ActivityNotFoundException e) {
								Toast.makeText(getBaseContext(), " unable to find market app", Toast.LENGTH_LONG).show();
							}
						}
					})
					.setNegativeButton(getString(R.string.norate), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.show();
		}
	}
	public void linkGuiComponents() {
		progressBar1 = this.findViewById(R.id.progressBar1);
		txtMsg = this.findViewById(R.id.txtMsg);
		txtMsg2 = this.findViewById(R.id.txtMsg2);
		txtVersion = this.findViewById(R.id.txtVersion);
		tvInfo = this.findViewById(R.id.tvInfo);
		btnAction = this.findViewById(R.id.btnAction);
		imgExitSystem = this.findViewById(R.id.imgExitSystem);
		pbProgress = this.findViewById(R.id.pbProgress);
		btnContact = this.findViewById(R.id.btnContact);
		imgLogo = this.findViewById(R.id.imageViewLogo);

		lytPublicity = findViewById(R.id.lytPublicity);
		lytInfo = findViewById(R.id.lytInfo);
		imgPublicity = findViewById(R.id.imgPublicity);
	}

	public void initGuiComponents() {
		// The version label is a fixed string here, not read from the package.
		txtVersion.setText(getString(R.string.Version) + " 6.0.6.0");
		txtMsg.setVisibility(View.GONE);
		txtMsg2.setVisibility(View.GONE);
		btnAction.setVisibility(View.VISIBLE);
		progressBar1.setVisibility(View.GONE);
		btnContact.setVisibility(View.GONE);
	}

	private void showLogo(String path) {
		File imageFile = new File(path);
		// A path that does not exist, such as the empty path stored when a download fails, clears
		// the logo instead of decoding.
		if (imageFile.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
			imgLogo.setImageBitmap(bitmap);
		} else {
			imgLogo.setImageBitmap(null);
		}
	}

	private class BtnActionListener implements View.OnClickListener {
		public void onClick(View v) {
			txtVersion.setVisibility(View.GONE);
			tvInfo.setText("");
			Log.i("Message", "Click on action : " + statusAction);
			// when true the process is killed after handling the click
			boolean killProcess = true;
			// setDateTime opens the system date settings, then still reaches the kill below
			// because killProcess stays true.
			if (statusAction == Misc.inAction.setDateTime) {
				startActivity(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS));
			}
			// These branches start a background iniTask and keep the process alive. Any other
			// state, including a null statusAction, ends the process below.
			if (statusAction == Misc.inAction.validateDevice) {
				execTask("CheckInitPhone");
				killProcess = false;
			} else if (statusAction == Misc.inAction.RouteCLosed || statusAction == Misc.inAction.Server_isOpenRoute) {
				execTask("isOpenRoute");
				killProcess = false;
			} else if (statusAction == Misc.inAction.AskingPassword) {
				execTask("isOpenRoute");
				killProcess = false;
				// askPassword runs on the UI thread while the isOpenRoute task runs in the
				// background, so the password check does not wait for the server answer.
				askPassword();
			} else if (statusAction == Misc.inAction.Exit) {
				// exits through the kill below
			}
			if (killProcess) {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
	}

	private void checkingDevice(boolean afterTask) {

		// Every message starts with the current date and a blank line, and later steps append to
		// that text.
		Date datetime = new Date();
		Msg = getString(R.string.actual_date)
				+ FormatAndParse.formatDate(datetime, true)
				+ "\n \n";

		Log.i("SplasScreen", "checkingDevice");
		Log.i("Msg", "Msg = " + Msg);
		Log.i("SplashScreen", "StatusAction = " + statusAction);

		// goWork is tested apart from the else-if chain below. After actionGoWork, the chain still
		// runs, and since goWork matches none of its cases, actionDefault runs as well.
		if (statusAction == Misc.inAction.goWork) {
			actionGoWork();
		}
		if (statusAction == Misc.inAction.Exit) {
			actionExit();
		} else if (statusAction == Misc.inAction.AskingPassword) {
			actionAskPassword();
		} else if (statusAction == Misc.inAction.setDateTime) {
			actionSetDateTime();
		} else if (statusAction == Misc.inAction.BlockDevice) {
			Log.i("SplashScreen", "Block device");
			String title = getString(R.string.OLD_VERSION_TITLE);
			String message = getString(R.string.OLD_VERSION_MESSSAGE);
			// The block notice is shown first, then the password loop starts.
			dialogGenerator.dialogInfoWithExecutionStop(title, message);
			actionAskPassword();
		} else {
			Log.i("SS", "default action");
			actionDefault(afterTask);
		}
		// The message is written after the branch, so every case shows whatever Msg the chosen
		// action left.
		txtMsg.setVisibility(View.VISIBLE);
		txtMsg.setText(Msg);
	}

	public void actionGoWork() {
		btnAction.setText(getString(R.string.lcontinue));
		Misc.deleteDoubleRoutes(context);
		// A contract flag of "N" sends the user to the contract screen instead of the main screen.
		if (config.getContract().equals("N")) {
			startActivity( new Intent(myActivity, ContractActivity.class));
		} else {
			// The photo upload service starts only when expense images or the image module are
			// switched on.
			if (config.getImageExpense().equals("Y") || config.getImageModule().equals("Y")) {
				startService(new Intent(this, DropBoxService.class));
			}
			Intent intent = new Intent(this, MainActivity.class);
			if (bundle != null) {
				intent.putExtras(bundle);
			}
			startActivity(intent);
		}
		// The splash is finished on both paths, so back navigation does not return here.
		finish();
	}

	public void actionExit() {
		Toast.makeText(this, getString(R.string.enter_again_exiting), Toast.LENGTH_SHORT).show();

		// Waits two seconds so the toast can be read before the activity closes.
		Misc.waitTime(2 * 1000);
		finish();
	}

	public void actionAskPassword() {
		tries = 0;
		btnAction.setVisibility(View.GONE);
		// Loops until askPassword either accepts the password, which sets tries to 4, or ends the
		// process after the third wrong entry.
		do {
			askPassword();
		} while (tries < 4);
	}

	public void actionSetDateTime() {
		Msg = getString(R.string.error_device_date);
		btnAction.setText(getString(R.string.configure));
	}

	public void actionDefault(boolean showContact) {

		ifInternet = Misc.IFInternetConnection(context);
		// The stored config is reloaded here, so changes made by a finished task are seen on the
		// pass after the task.
		config = dao.getConfig();
		if (config != null && config.get_IMEI() != null) {
			Log.i("Mensaje", "Registrar dispositivo:" + config.get_IMEI());
		}
		// Registration is incomplete if the config is missing or any of IMEI, server, password or
		// route is empty or zero. Any one gap leads to processNoConfig.
		if (config == null || config.get_IMEI().length() == 0
				|| config.getServer().length() == 0
				|| config.get_Password().length() == 0 
				|| config.getRoute() == 0) {
			Log.i("SplashScreen", "Process no config");
			// The contact button appears only after a background task has run, that is, when
			// checkingDevice is called with true.
			if (showContact) {
				btnContact.setVisibility(View.VISIBLE);
				lytPublicity.setVisibility(View.GONE);
			}
			processNoConfig();
		} else {
			if (!config.isOpen()) {
				Log.i("SplashScreen", "Process no open config");
				processNoOpenConfig();
			} else if (config.isOpen()) {
				Log.i("SplashScreen", "Process open config");
				processOpenConfig();
			}
		}
	}

	private void processNoConfig() {
		Log.i("SplashScreen", "processNoConfig");
		// The default next step is device validation; the no-internet case below overrides it with
		// Exit.
		statusAction = Misc.inAction.validateDevice;
		btnAction.setText(getString(R.string.assing_route));
		txtMsg.setTextColor(getResources().getColor(R.color.yellow));

		// device not yet registered with a partner
		if ( config != null && config.get_id_Partner() == 0 ){
			btnAction.setText(getString(R.string.register_device));
			tvInfo.setText(R.string.press_button_register_device);
		}


		// Without internet, validation cannot run, so the button becomes an exit button.
		if (!ifInternet) {
			Msg = Msg
					+ getString(R.string.device_without_internet)
					+ "\n"
					+ getString(R.string.needed_for_device_validation)
					+ "\n";
			btnAction.setText(getString(R.string.exit));
			statusAction = Misc.inAction.Exit;
		} else {

			String IMEI = getSubIMEI();

			Msg = Msg + getString(R.string.device_without_route) + IMEI + "\n";
		}

	}

	private String getSubIMEI() {

		String IMEI = Misc.getMEID_IMEI(context);

		Log.i("Msg", "IMEI=" + IMEI);
		return IMEI;
	}

	
	private void processNoOpenConfig() {
		Log.i("SplashScreen", "processNoOpenConfig");
		// Publicity is fetched only when the device is online; from API 23 on, storage permission
		// is checked first.
		if(Misc.IFInternetConnection(context)){
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				new chargePublicityAsyncTask().execute();
			} else {
				verifyPermissionStorage();
			}
		}
		String route = FormatAndParse.LeadZeros(config.getRoute(), 3);
		// Without internet the user can only exit; with it, the button asks the server about the
		// route's state.
		if (!ifInternet) {
			Msg = Msg
					+ getString(R.string.device_without_internet)
					+ "\n"
					+ getString(R.string.needed_for_open_route)
					+ route;
			btnAction.setText(getString(R.string.exit));
			statusAction = Misc.inAction.Exit;
		} else {
			Msg = Msg + getString(R.string.route)
					+ ": " + route
					+ " " + getString(R.string.not_open)
					+ getString(R.string.sales_limit)
					+ decimal_format.format(config.get_Limit_LoanValue()) + "\n"
					+ getString(R.string.expenses_limit)
					+ decimal_format.format(config.get_Limit_ExpenseDaily()) + "\n"
					+ getString(R.string.withdrawal_limit)
					+ decimal_format.format(config.get_Limit_withdrawalDaily());
			btnAction.setText(getString(R.string.consult));
			statusAction = Misc.inAction.RouteCLosed;
			tvInfo.setText(R.string.unit_closed_press_button_status);
		}
	}

	private void processOpenConfig() {
		Log.i("SplashScreen", "processOpenConfig");
		if(Misc.IFInternetConnection(context)){
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				new chargePublicityAsyncTask().execute();
			} else {
				verifyPermissionStorage();
			}
		}

		String route = FormatAndParse.LeadZeros(config.getRoute(), 3);
		// An AskingPassword state is kept. Otherwise a device without internet goes straight to
		// the password, and an online one first asks the server whether the route is open.
		statusAction = (statusAction != Misc.inAction.AskingPassword) ?
				(!ifInternet) ? Misc.inAction.AskingPassword : Misc.inAction.Server_isOpenRoute : statusAction;

				// Just show info to the user about route and continue
				Msg = Msg
						+ getString(R.string.route)
						+ ": " + route + "\n"
						+ getString(R.string.cash)
						+ "(" + config.get_id_Cash() + ") : "
						+ FormatAndParse.formatDate(config.get_Cash_Date(), false) + "\n"
						+ getString(R.string.sales_limit)
						+ decimal_format.format(config.get_Limit_LoanValue()) + "\n"
						+ getString(R.string.expenses_limit)
						+ decimal_format.format(config.get_Limit_ExpenseDaily()) + "\n"
						+ getString(R.string.withdrawal_limit)
						+ decimal_format.format(config.get_Limit_withdrawalDaily());
				btnAction.setText(getString(R.string.lcontinue));
				tvInfo.setText(R.string.unit_open_press_button);
	}

	private void askPassword() {
		// The entered text is compared with the password from a freshly read config.
		String realPassword = dialogGenerator
				.dialogPassWithExecutionStop(getString(R.string.password));
		config = dao.getConfig();
		if (!realPassword.equals(config.get_Password())) {
			// tries counts wrong entries: the first gives tries 1 with 2 remaining, the second
			// gives tries 2 with 1 remaining, and the third fails the tries < 2 test and ends the
			// process.
			if (tries < 2) {
				tries++;
				String remaining = getString(R.string.remaining_attempts)
						+ (3 - tries);
				dialogGenerator.dialogInfoWithExecutionStop(
						getString(R.string.wrong_password), remaining);
			} else {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		} else {
			tries = 4;
			// A positive cash id means the route's data is already on the device, so the user can
			// enter. Without one, the route still has to be loaded from the server.
			if (config.get_id_Cash() > 0) {
				if (config.getContract().equals("N")) {
					startActivity( new Intent(myActivity, ContractActivity.class));
				} else if (config.getUpdateInfo().equals("Y")) {
					startActivity(new Intent(this, UpdateFormActivity.class));
				} else {
					if (config.getImageExpense().equals("Y") || config.getImageModule().equals("Y")) {
						startService(new Intent(this, DropBoxService.class));
					}
					Intent intent = new Intent(this, MainActivity.class);
					if (bundle != null) {
						intent.putExtras(bundle);
					}
					startActivity(intent);
				}
				finish();
			} else {
				// The LoadRoute task ends in onPostExecute, which calls checkingDevice(true) to
				// decide the next screen from the state it set.
				execTask("LoadRoute");
			}
		}
	}

	private void execTask(String option) {
		// A new task is made for each request, since an AsyncTask instance can only be executed
		// once.
		myTask = new iniTask();
		myTask.execute(option);
	}

	
	private String LoadRoute() {
		// A failed date/time check stops the load and returns "setDateTime", the same marker that
		// getDataFromServer returns.
		if (!ws.checkDateTime(config.getRoute())) {
			return "setDateTime";
		}
		String loadRoute = "";
		long timeIni;
		long timeIniDetail;
		// With no cash open, all route data is downloaded, each step timed. With cash open, local
		// data is sent to the server on this thread and "sync" is returned.
		if (config.get_id_Cash() == 0) {
			loadRoute = ws.loadFromServer();
			if (loadRoute.equals("yes")) {
				timeIni = Performance.startMeasure();

				ws.loadNewCustomersFromServer();
				timeIniDetail = Performance.startMeasure();
				ws.loadListPaid();
				Performance.endMeasure("LoadListPaid", timeIniDetail);
				timeIniDetail = Performance.startMeasure();
				ws.loadListNotPaid();
				Performance.endMeasure("LoadListNotPaid", timeIniDetail);
				ws.loadExpensesIncomes();
				ws.loadProducts();
				ws.loadExpIncoList();
				ws.loadCustomersSavedKeys();
				ws.loadKeysAuth();
				ws.getMessages();
				Performance.endMeasure("TotalLoad", timeIni);

			}
		} else {
			ws.sendtoServer();
			loadRoute = "sync";
		}
		return loadRoute;
	}

	/**
	 * Runs one server step named by its single parameter: "CheckInitPhone", "isOpenRoute" or
	 * "LoadRoute". Progress updates either append text or move the progress bar. When the task
	 * finishes, the screen is rebuilt by checkingDevice(true).
	 */
	private class iniTask extends AsyncTask<String, String, String> {
		public iniTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// iniTaskControls runs while asyncTasking is still false, so txtMsg2 is cleared for
			// the new run.
			iniTaskControls();
			asyncTasking = true;
			pbProgress.setProgress(0);
		}

		public String checkInitPhone() {
			publishProgress("Msg", "\n" + getString(R.string.validating_config));
			// Returns "no" on failure so onPostExecute pauses before redrawing; on success it
			// returns an empty string and there is no pause.
			if (!Misc.CheckInitPhone(context)) {
				publishProgress("Msg", "\n" + getString(R.string.error) + ": "
						+ getString(R.string.without_route_or_internet));
				return "no";
			}
			return "";
		}

		public String isOpenRoute() {
			String info;
			info = ws.isOpenRoute(config.getRoute());
			Log.i("SS", "isOpenRoute=" + info);
			// "block" only sets BlockDevice here, and onPostExecute shows the block notice through
			// checkingDevice.
			if (info.compareTo("block") == 0) {
				Log.i("SS", "block=" + info);
				statusAction = Misc.inAction.BlockDevice;
			}
			if (info.equals("yes")) {
				publishProgress("Msg", "\n" + getString(R.string.open_route));
				// With no cash open, the task goes on to import the route, since doInBackground
				// loads it for this case.
				if (config.get_id_Cash() == 0) {
					Log.i("SS", "cash 0");
					publishProgress("Msg", "\n" + getString(R.string.importing_data_from_server));
				} else {
					statusAction = Misc.inAction.AskingPassword;
					publishProgress("Msg", "\n" + getString(R.string.sync_data_to_server));
					Log.i("SS", "ws.sendToServer");

					// The upload runs on its own thread and is not awaited, so the task can finish
					// while data is still being sent.
					Thread thread = new Thread() {
						public void run() {
							ws.sendtoServer();
						}
					};

					thread.start();
				}
			} else if (info.equals("doclose") || info.equals("reset")) {

				// Both server answers close the route on the device, either by resetting the
				// database or by releasing the daily route. Both are reported back and end in
				// Exit.
				if (info.equals("reset")) {
					Misc.resetDB(Misc.isDebugMode(), context);
					ws.taskAccomplished(info);
				} else if (info.equals("doclose")) {
					ws.ReleaseRouteDaily();
					ws.taskAccomplished(info);
				}
				publishProgress("Msg", "\n"
						+ getString(R.string.route_closed_by_server));
				
				statusAction = Misc.inAction.Exit;
			} else if (info.equals("error")) {
				// On a server error, a device that already has cash open can still log in offline
				// with its password.
				if (config.get_id_Cash() > 0) {
					statusAction = Misc.inAction.AskingPassword;
				}

				publishProgress("Msg", "\n" + getString(R.string.error_contacting_server));
				publishProgress("Msg", "\n" + getString(R.string.without_or_slow_internet_conection));
			}

			return info;
		}

		public String loadRoute() {
			publishProgress("Msg", "\n" + getString(R.string.verifying_date_route));
			// The result is turned into a state. Failure cases also become "no", but
			// doInBackground ignores this return value, so only statusAction and the messages
			// matter.
			String result = getDataFromServer();
			if (result.equals("setDateTime")) {
				result = "no";
				statusAction = Misc.inAction.setDateTime;
				publishProgress("Msg", "\n" + getString(R.string.error) + ": "
						+ getString(R.string.date_time) + "...");
			} else if (result.equals("yes")) {
				// A route that loads with no customers gets a warning, but still moves on to the
				// password.
				if (dao.countClients(false) < 1) {
					publishProgress("Msg", "\n" + getString(R.string.new_route_without_customers));
				}
				statusAction = Misc.inAction.AskingPassword;
			} else if (result.equals("ending")) {
				publishProgress("Msg", "\n" + getString(R.string.server_didnt_confirm));
				result = "no";
			} else if (result.equals("no")) {
				publishProgress("Msg", "\n" + getString(R.string.without_or_slow_internet_conection));
			} else if (result.equals("sync")) {
				publishProgress("Msg", "\n" + getString(R.string.syncing_data));
				result = "no";
			}
			return result;
		}

		@Override
		protected String doInBackground(String... params) {
			Log.i("SSB", "Executing the background process");
			publishProgress("Msg", getString(R.string.consulting_server));
			String action = "";
			// "LoadRoute" always loads the route. "isOpenRoute" loads it as well when the server
			// answers yes and no cash is open (id_Cash == 0), because the open route still has to
			// import its data.
			boolean loadRoute = params[0].equals("LoadRoute");
			// The public IP is saved before the connectivity check, so this call runs even when
			// ifInternet is false.
			PrefManager.setPrefString("IP", ws.getPublicIP(), context);
			if (ifInternet) {
				Log.i("SSB", "option =" + params[0]);
				if (params[0].equals("CheckInitPhone")) {
					action = checkInitPhone();
				} else if (params[0].equals("isOpenRoute")) {
					action = isOpenRoute();
					ws.updateDeviceInfo();
					if (action.equals("yes") && config.get_id_Cash() == 0) {
						loadRoute = true;
					}
				}
				if (loadRoute) {
					loadRoute();
				}
			} else {
				publishProgress("Msg", "\n" + getString(R.string.without_internet));
			}

			publishProgress("Msg", "\n" + getString(R.string.process_finished));

			// For "LoadRoute" this stays empty, so onPostExecute skips its pause. For the other
			// options it is the server or check result.
			return action;
		}

		@Override
		protected void onProgressUpdate(String... msg) {
			// Updates come in two forms: ("Msg", text) appends the text, and a single numeric
			// string such as "40" sets the progress bar.
			if (msg[0].equals("Msg")) {
				txtMsg2.setText(txtMsg2.getText() + msg[1]);
			} else {
				Log.i("SSAT", "progress = " + msg[0]);
				pbProgress.setProgress(Integer.valueOf(msg[0]));
			}
		}

		protected void onPostExecute(final String info) {
			asyncTasking = false;

			if (info.length() > 0) {
				if (info.equals("doclose") || info.equals("reset")
						|| info.equals("no")) {
					// "doclose", "reset" and "no" pause two seconds so the progress text can be
					// read before it is hidden.
					Misc.waitTime(2 * 1000);
				}
			}
			progressBar1.setVisibility(View.GONE);
			pbProgress.setVisibility(View.GONE);
			btnAction.setText("");
			btnAction.setVisibility(View.VISIBLE);
			txtMsg2.setVisibility(View.GONE);
			// The screen is rebuilt from the statusAction the task left, and afterTask true lets
			// the contact button appear.
			checkingDevice(true);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			asyncTasking = false;
		}

		public String getDataFromServer() {

			if (!ws.checkDateTime(config.getRoute())) {
				return "setDateTime";
			}
			String loadRoute = "";
			if (config.get_id_Cash() == 0) {
				// Each finished download step reports a higher percentage, from 20 after the route
				// itself up to 100 after messages.
				loadRoute = ws.loadFromServer();
				publishProgress("20");
				if (loadRoute.equals("yes")) {
					ws.loadNewCustomersFromServer();
					publishProgress("40");
					ws.loadListPaid();
					publishProgress("50");
					ws.loadListNotPaid();
					publishProgress("60");
					ws.loadExpensesIncomes();
					publishProgress("70");
					ws.loadProducts();
					publishProgress("80");
					ws.loadExpIncoList();
					publishProgress("90");
					ws.loadCustomersSavedKeys();
					publishProgress("95");
					ws.loadKeysAuth();
					publishProgress("98");
					ws.loadCities();
					publishProgress("99");
					ws.getMessages();
					publishProgress("100");
				}
			} else {

				// As in isOpenRoute, the upload runs on a separate thread and is not awaited; the
				// "sync" result makes loadRoute report syncing.
				Thread thread = new Thread() {
					public void run() {
						ws.sendtoServer();
					}
				};

				thread.start();

				loadRoute = "sync";
			}
			return loadRoute;
		}

	}

	private void iniTaskControls() {
		btnAction.setVisibility(View.GONE);
		btnContact.setVisibility(View.GONE);
		progressBar1.setVisibility(View.VISIBLE);
		pbProgress.setVisibility(View.VISIBLE);
		txtMsg.setVisibility(View.GONE);
		txtMsg2.setVisibility(View.VISIBLE);
		txtMsg2.setTextColor(getResources().getColor(R.color.dark_grey));
		// Text is kept when restoring a running task, so the restored progress log stays on
		// screen.
		if (!asyncTasking) {
			txtMsg2.setText("");
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// App Indexing API
		client.connect();
		// Starts the App Indexing view that onStop ends with the same action, after the client
		// connected here.
		Action viewAction = Action.newAction(
				Action.TYPE_VIEW,
				"SplashScreen01 Page",
				Uri.parse("http://host/path"),
				Uri.parse("android-app://com.calnenia/http/host/path")
		);
		AppIndex.AppIndexApi.start(client, viewAction);
	}

	//permisos en tiempo de ejecucion (Marshmallow)
	private void  verifyAllPermission(){

		// The order here fixes the indexes read in onRequestPermissionsResult: 0 camera, 1
		// location, 2 storage, 3 calendar.
		final String[] PERMISSIONS = {
				Manifest.permission.CAMERA,
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_CALENDAR
		};
		int hasCAMERAPermission = ActivityCompat.checkSelfPermission(SplashScreen01.this, Manifest.permission.CAMERA);
		int hasFineLocationPermission = ActivityCompat.checkSelfPermission(SplashScreen01.this, Manifest.permission.ACCESS_FINE_LOCATION);
		int hasWriteStoragePermission = ActivityCompat.checkSelfPermission(SplashScreen01.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int hasWriteCalendarPermission = ActivityCompat.checkSelfPermission(SplashScreen01.this, Manifest.permission.WRITE_CALENDAR);

		// The logo is fetched here only when all four permissions are already granted. Otherwise
		// the fetch waits for the permission result.
		if (hasCAMERAPermission == PackageManager.PERMISSION_GRANTED
				&& hasFineLocationPermission == PackageManager.PERMISSION_GRANTED
				&& hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED
				&& hasWriteCalendarPermission == PackageManager.PERMISSION_GRANTED) {

			if(Misc.IFInternetConnection(context)){
				new LogoAsyncTask().execute();}
		} else {
			//Pedimos permisos
			ActivityCompat.requestPermissions(SplashScreen01.this, PERMISSIONS, Constants.PERMS_REQUEST_CODE);
		}
	}

	//recibe la respuesta de la peticion de permisos
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Each request code matches one request: the full set from verifyAllPermission or storage
		// only from verifyPermissionStorage.
		switch (requestCode) {
			case Constants.PERMS_REQUEST_CODE:
				if (grantResults.length > 0) {
					if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
						Toast.makeText(SplashScreen01.this, getString(R.string.permission_camera_denied), Toast.LENGTH_LONG).show();
					}
					if (grantResults[1] == PackageManager.PERMISSION_DENIED) {
						Toast.makeText(SplashScreen01.this, getString(R.string.permission_fine_denied), Toast.LENGTH_LONG).show();
					}
					// The logo download needs storage, so it starts only when storage is granted,
					// and only with a connection.
					if (grantResults[2] == PackageManager.PERMISSION_DENIED) {
						Toast.makeText(SplashScreen01.this, getString(R.string.permission_storage_denied), Toast.LENGTH_LONG).show();
					}else {
						if(Misc.IFInternetConnection(context)){
							new LogoAsyncTask().execute();
						}
					}
					if (grantResults[3] == PackageManager.PERMISSION_DENIED) {
						Toast.makeText(SplashScreen01.this, getString(R.string.permission_calendar_denied), Toast.LENGTH_LONG).show();
					}
				}
				break;

			case Constants.PERMS_REQUEST_CODE_STORAGE:
				if (grantResults.length > 0) {
					if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
						Toast.makeText(SplashScreen01.this, getString(R.string.permission_storage_denied), Toast.LENGTH_LONG).show();
					} else {
						// Storage granted for publicity starts the download that
						// processNoOpenConfig or processOpenConfig asked for.
						new chargePublicityAsyncTask().execute();
					}
				}
				break;
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		// App Indexing API
		Action viewAction = Action.newAction(
				Action.TYPE_VIEW,
				"SplashScreen01 Page",
				Uri.parse("http://host/path"),
				Uri.parse("android-app://com.calnenia/http/host/path")
		);
		AppIndex.AppIndexApi.end(client, viewAction);
		client.disconnect();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// focus changes are ignored
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The task flag and progress text are saved so a recreated activity can show the same
		// progress state.
		outState.putBoolean("asyncTasking", asyncTasking);
		outState.putString("txtMsg2", txtMsg2.getText().toString());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		if (savedState != null) {
			asyncTasking = savedState.getBoolean("asyncTasking");
			txtMsg2.setText(savedState.getString("txtMsg2"));
			if (asyncTasking) {
				iniTaskControls();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	public void createdChannel(){
		// Create the NotificationChannel
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
		//Librerias 8
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// The channel is created only on API 26 and up, and only if no channel with that id
			// exists yet.
			if(notificationManager.getNotificationChannel("channel_vnmas")==null) {
				String CHANNEL_ID = "channel_vnmas";
				String name = "Notificaciones";

				NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name,NotificationManager.IMPORTANCE_DEFAULT);

				mChannel.enableVibration(true);
				mChannel.enableLights(true);

				notificationManager.createNotificationChannel(mChannel);
			}
		}
	}

	// ImageLogo AsyncTask
	private class LogoAsyncTask extends AsyncTask<String, String, Bitmap> {
		/**
		 * Downloads the logo whose path the server gives for this device id, saves it, and stores
		 * the path so the next launch shows it at once in onCreate.
		 */
		ManageLogo manageLogo = new ManageLogo();

		@Override
		protected Bitmap doInBackground(String... params) {
			Log.i("SplashActivity", "logoAsyncTask: ");

			String imagePath = ws.getimagePathMobile(Misc
					.getMEID_IMEI(context));

			return manageLogo.downloadImage(imagePath);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			Log.i("SplashActivity", "logoAsyncTask result: " + result);
			if (result != null) {
				final String imagePath = manageLogo.saveImage(context, result);
				Log.i("splashActivity", "imagePath " + imagePath);
				PrefManager.setPrefString("PathLogo", imagePath, context);
				showLogo(imagePath);
			} else {
				// On failure the stored path is cleared, so the next launch does not show an old
				// logo.
				PrefManager.setPrefString("PathLogo", "", context);
				showLogo("");
			}

		}
	}


	// ImagePublicity AsyncTask
	private class chargePublicityAsyncTask extends AsyncTask<String, String, Bitmap> {

		/**
		 * Downloads a publicity image chosen by the server from the device country and IMEI, saves
		 * it, and shows it; the path is not stored in preferences.
		 */
		ManagePublicity managePublicity = new ManagePublicity();

		@Override
		protected Bitmap doInBackground(String... params) {
			Log.i("SplashActivity", "chargePublicityAsyncTask: ");

			String[] imagesPath = ws.getimagePathPublicity(config.getDeviceCountry(), config.get_IMEI());
			return managePublicity.downloadImage(imagesPath);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			Log.i("SplashActivity", "chargePublicityAsyncTask result: " + result);

			if (result != null) {
				final String imagePath = managePublicity.saveImage(context, result);
				Log.i("splashActivity", "chargePublicityAsyncTask imagePath " + imagePath);
				showPublicity(imagePath);
			} else {
				showPublicity("");
			}
		}
	}

	private void verifyPermissionStorage(){

		final String[] PERMISSIONS = {
				Manifest.permission.WRITE_EXTERNAL_STORAGE
		};
		int hasWriteStoragePermission = ActivityCompat.checkSelfPermission(SplashScreen01.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if (hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED) {
			new chargePublicityAsyncTask().execute();
		} else {
			//Pedimos permisos
			ActivityCompat.requestPermissions(SplashScreen01.this, PERMISSIONS, Constants.PERMS_REQUEST_CODE_STORAGE);
		}
	}


	private void showPublicity(String path) {
		File imageFile = new File(path);
		// The publicity layout is made visible only when the file exists. A missing file clears
		// the image but leaves the layout's visibility as it was.
		if (imageFile.exists()) {
			lytPublicity.setVisibility(View.VISIBLE);
			Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
			imgPublicity.setImageBitmap(bitmap);
		} else {
			imgPublicity.setImageBitmap(null);
		}
	}


}
