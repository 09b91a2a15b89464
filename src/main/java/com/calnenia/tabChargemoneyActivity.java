/*
 * Records a collection against one customer route entry inside a tab of MainActivity, which it
 * reaches through getParent() and shares the current client and action with. A client arrives
 * either from the parent or from a scanned key, and setControlsValues derives the amount due and
 * the quota value that drive the form. Saving fills the client from one of three options: a count
 * of quotas, a typed amount, or a no-payment reason. Amounts above a configured number of quotas
 * need an authorization key, which a background thread can request while a timer polls for it
 * through RequestKeyAsyncTask. Once dao.updateClient succeeds, resetValuesControls clears both
 * local and parent state and the parent switches to tab 2.
 */
package com.calnenia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.calnenia.adapters.CustomArrayAdapter;
import com.calnenia.calculater.Calculater;
import com.calnenia.classes.ExecStopDialogGenerator;
import com.calnenia.classes.MyApplication;
import com.calnenia.model.ActionLogged;
import com.calnenia.model.Sell;
import com.calnenia.model.dtRoute_Daily;
import com.calnenia.persistence.DaoOpenHelper;
import com.calnenia.persistence.DaoSms;
import com.calnenia.persistence.PrefManager;
import com.calnenia.services.GPSService;
import com.calnenia.tools.BackgroundFlag;
import com.calnenia.tools.FormatAndParse;
import com.calnenia.tools.Key;
import com.calnenia.tools.Misc;
import com.calnenia.web.Webservices;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class tabChargemoneyActivity extends GenericActivity {


    /**
     * Not read anywhere else in this class.
     */
    MyApplication MyApp = new MyApplication();

    /**
     * Set in onCreate from getParent(); it holds the client and action shared across tabs, which
     * onResume reads back and resetValuesControls clears.
     */
    MainActivity ParentActivity;
    /**
     * The route entry being collected; when null, DisableControls shows the scan panel instead of
     * the form, and the save button does nothing.
     */
    dtRoute_Daily Client;

    Spinner lstPayments;
    Spinner lstReasons;
    EditText tfReason;
    Button btnSave;
    Button btnReturn;

    TableLayout tlName;
    TableLayout tlGroup;

    TableLayout tlOption1;
    TableLayout tlOption2;
    TableLayout tlOption3;

    TableLayout tladdKey;
    TableRow trKeyAuth;
    EditText edKeyAuth;
    CheckBox chkInsNewKey;
    RadioButton option1;
    RadioButton option2;
    RadioButton option3;

    TableLayout tlButtons;
    TableLayout tlInternet;

    TextView tvNickName;
    TextView tvValue;
    TextView tvQuotaVal;
    TextView tvTransactionID;
    TextView tvIdCliIdLoan;
    TextView tvLoanDate;

    EditText edValue;
    TableLayout tlKeylessCollection;
    TableRow trKey;
    TableLayout tlScan;
    ImageView imgFindKey;

    ProgressBar pbCharge;

    /**
     * Preference value; only "Y" turns on the volume-down calculator shortcut in onKeyDown, and it
     * defaults to "" when unset.
     */
    String isCalculaterActive;

    Context context;
    DaoOpenHelper dao;

    /**
     * Counts keys added by scanning with the new-key box checked; it is shown in that box's label
     * by setTextnewKey.
     */
    int newKeys = 0;
    /**
     * Last scan result, kept as "" when there is none; onResume calls length() on it, so it must
     * not be null at that point.
     */
    String scannedKey;
    String newKey;

    /**
     * Mode taken from the parent: 0 shows the payment options, 1 only the add-key table, 2 the
     * keyless table with the reason option; -1 means none.
     */
    int tchAction = -1;
    /**
     * Holds the view id of the checked payment radio, which setGroupOptions compares with
     * R.id.option1..3.
     */
    int tchOption = -1;
    Webservices ws;

    /**
     * Both are set from the client by setControlsValues and saved across recreation; the save
     * checks compare paid amounts against them.
     */
    double Quotavalue = 0;
    double valueDue = 0;
    String keyAuth;

    /**
     * Either "latitude,longitude" or the not-available text, and it is written to the client by
     * updateCharge.
     */
    String location;
    protected LocationManager mLocationManager;
    GPSService gpsService;
    boolean isGPS;

    /**
     * The newest key-polling timer; each new request, onPause, onDestroy, a used key or a key
     * reply cancels it.
     */
    private Timer mTimer;
    ExecStopDialogGenerator dialogGen;

    public static final String QR_CODE_MODE = "QR_CODE_MODE";

    public static final String DATA_MATRIX_MODE = "DATA_MATRIX_MODE";

    public static final String ONE_D_MODE = "ONE_D_MODE";

    private final String TAG = "tabChargemoneyActivity";

    /**
     * Builds the DAO and the location snapshot, binds views, fills both spinners, wires the
     * listeners, then takes the client and action from the parent after restoreValues so the form
     * starts in a known state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.charge);

        dao = new DaoOpenHelper(this);
        ParentActivity = (MainActivity) getParent();
        context = this;
        dialogGen = new ExecStopDialogGenerator(context);

        // One location fix is taken here and GPS is closed straight after; updateCharge and
        // onResume take fresh fixes later.
        if (dao.getConfig().is_UseGPS()) {
            isGPS = true;
            gpsService = new GPSService(context);

            gpsService.getLocation();
            if (gpsService.isLocationAvailable) {
                location = gpsService.getLatitude() + "," + gpsService.getLongitude();
            } else {
                location = getString(R.string.not_available);
            }
            gpsService.closeGPS();
        }
        ws = new Webservices(context);

        // The "" default keeps onKeyDown's equals("Y") false when the preference was never set.
        isCalculaterActive = PrefManager.getPrefString("isCalculaterActive", "", context);

        trKey = findViewById(R.id.trKey);
        trKeyAuth = findViewById(R.id.trKeyAuth);
        tlName = findViewById(R.id.tlName);
        tlGroup = findViewById(R.id.tlGroup);
        tladdKey = findViewById(R.id.tladdKey);
        tlButtons = findViewById(R.id.tlButtons);
        tlInternet = findViewById(R.id.tlInternet);
        tlKeylessCollection = findViewById(R.id.tlKeylessCollection);
        tlScan = findViewById(R.id.tlScan);

        lstPayments = findViewById(R.id.lstPayments);
        lstReasons = findViewById(R.id.lstReasons);
        tfReason = findViewById(R.id.tfReason);
        tlOption1 = findViewById(R.id.tlOption1);
        tlOption2 = findViewById(R.id.tlOption2);
        tlOption3 = findViewById(R.id.tlOption3);
        chkInsNewKey = findViewById(R.id.chkInsNewKey);

        option1 = findViewById(R.id.option1);
        option2 = findViewById(R.id.option2);
        option3 = findViewById(R.id.option3);

        imgFindKey = findViewById(R.id.imgFindKey);

        btnSave = findViewById(R.id.btnSave);
        btnReturn = findViewById(R.id.btnReturn);

        tvNickName = findViewById(R.id.tvNickName);
        tvValue = findViewById(R.id.tvValue);
        tvQuotaVal = findViewById(R.id.tvQuotaVal);
        tvTransactionID = findViewById(R.id.tvTransactionID);
        tvIdCliIdLoan = findViewById(R.id.tvIdCliIdLoan);
        tvLoanDate = findViewById(R.id.tvDateLoan);

        edValue = findViewById(R.id.edValue);
        edKeyAuth = findViewById(R.id.edKeyAuthPay);

        pbCharge = findViewById(R.id.pbCharge);

        pbCharge.setVisibility(View.INVISIBLE);

        // Starting with empty strings, not null, lets onResume test scannedKey.length() safely.
        scannedKey = "";
        newKey = "";
        Client = null;
        setTextnewKey();

        // Initial quota choices 1..maxLoanDays, e.g. 30 gives "1" to "30"; onResume replaces them
        // with the pending quota count once a client is shown.
        String[] values = new String[dao.getConfig().getMaxLoanDays()];
        for (int x = 0; x < values.length; x++) {
            values[x] = (x + 1) + "";
        }

        CustomArrayAdapter<String> adapter = new CustomArrayAdapter<String>(this, values);
        lstPayments.setAdapter(adapter);

        String[] reasons = getResources().getStringArray(R.array.reasons_array);
        adapter = new CustomArrayAdapter<String>(this, reasons);
        lstReasons.setAdapter(adapter);

        // ********************************************
        // Event onClick options Payment
        // ********************************************
        final RadioGroup rgPay = findViewById(R.id.rgType);
        // Switching option shows only that option's table and clears the typed amount, so a value
        // typed under option 2 never carries over.
        rgPay.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                tchOption = checkedId;
                setGroupOptions();
                edValue.setText("");
            }
        });

        // ********************************************
        // Event onClick find key
        // ********************************************
        imgFindKey.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startScan();
            }
        });

        // ********************************************
        // Event onClick Save new key
        // ********************************************
        chkInsNewKey.setOnClickListener(new View.OnClickListener() {
            // Checking the box starts a scan whose result onActivityResult treats as a new key for
            // the current client, not as a client lookup.
            public void onClick(View v) {
                CheckBox chkBx = (CheckBox) v;
                if (chkBx.isChecked()) {
                    startScan();
                }
            }
        });


        // ********************************************
        // Event onClick Save data
        // ********************************************
        btnSave.setOnClickListener(new View.OnClickListener() {
            // Records the answer given in the confirmation dialog below.
            boolean Continue = false;

            public void onClick(View v) {

                Log.i("DAoOpenHelper", "saving pay ");
                // Before the branches set them, the date, sync and checked flags and both payment
                // fields are reset, so a branch that sets nothing saves zero paid.
                if (Client != null) {
                    Log.i("DAoOpenHelper", "visible save =" + Client.getVisible());
                    Client.set_Dateof_Payment(new Date(System.currentTimeMillis()));
                    Client.set_Synchronized("N");
                    Client.set_Checked("N");
                    Client.set_Payment_number(0);
                    Client.set_TAmount_paid(0.0);

                    if (Client.get_NewKeys_id() == null)
                        Client.set_NewKeys_id("");
                    String Comment;
                    // Action 2 saves only the reason, joined as "selected reason / typed text",
                    // and keeps the zero amount set above.
                    if (tchAction == 2) {
                        Comment = lstReasons.getSelectedItem().toString() + " / " +
                                tfReason.getText().toString();
                        Client.set_Comments(Comment);
                    } else {

                        // Short transaction id: the first 6 characters of a random UUID, which are
                        // hex digits, upper-cased, e.g. "3F9A1C".
                        Client.set_TransactionID(UUID.randomUUID().toString().substring(0, 6).toUpperCase());
                        if (option1.isChecked()) {
                            // Spinner position 0 means one quota; with Quotavalue 50 and the third
                            // item, Payment is 150, and if only 120 is due it is lowered to 120.
                            int intPayment = lstPayments.getSelectedItemPosition() + 1;
                            double Payment = intPayment * Quotavalue;

                            if (Payment > valueDue) {
                                if (!(Payment > valueDue)) {
                                    Misc.ShowMessage(getString(R.string.error), getString(R.string.value) + " $"
                                            + FormatAndParse.FormatCurrency(Payment, 0) + " " + getString(R.string.more_to_actual_deb)
                                            + " " + getString(R.string.currency_sign) + FormatAndParse.FormatCurrency(valueDue, 0), context);
                                    return;
                                } else {
                                    // Corrige valor de la cuota
                                    Payment = valueDue;
                                }
                            }
                            Client.set_Comments("");
                            Client.set_Payment_number(intPayment);
                            Client.set_TAmount_paid(Payment);

                        } else if (option2.isChecked()) {
                            try {

                                // A zero, negative or unparsed amount stops the save with an error
                                // before anything else is set.
                                double value = FormatAndParse.TryDoubleParse(edValue.getText().toString());
                                if (!(value > 0)) {
                                    Misc.ShowMessage(getString(R.string.error), getString(R.string.zero_value), context);
                                    return;
                                }
                                if (value > valueDue) {
                                    // If payment is more than debt interrupts
                                    Misc.ShowMessage(getString(R.string.error), getString(R.string.value) + " $"
                                            + FormatAndParse.FormatCurrency(value, 0) + " " + getString(R.string.more_to_actual_deb)
                                            + " " + getString(R.string.currency_sign) + FormatAndParse.FormatCurrency(valueDue, 0), context);
                                    return;
                                } else {
                                    // Here value is at most valueDue, so an amount within 1 of the
                                    // debt is rounded up to it, e.g. 99.5 against 100 saves 100.
                                    double diff = Math.abs(value - valueDue);
                                    if (diff < 1) value = valueDue;
                                }
                                Client.set_Comments("");
                                Client.set_TAmount_paid(value);

                                // The quota count is 1 for an exact quota or less, and the ratio
                                // rounded up above it, e.g. 120 with a 50 quota gives ceil(2.4) =
                                // 3.
                                if (value / Quotavalue == 1) {
                                    Client.set_Payment_number((int) (value / Quotavalue));
                                } else if (value / Quotavalue > 1) {
                                    Client.set_Payment_number((int) Math.ceil(value / Quotavalue));
                                } else {
                                    Client.set_Payment_number(1);
                                }

                            } catch (Exception e) {
                                // The exception is only logged; the save goes on with whatever
                                // amounts were set before it.
                                Log.e("btnSaveonClick", "" + e);
                            }
                        } else if (option3.isChecked()) {

                            // Option 3 is a visit without payment: zero quotas, zero amount, and
                            // the reason as comment.
                            Client.set_Payment_number(0);
                            Client.set_TAmount_paid(0);
                            Comment = lstReasons.getSelectedItem().toString() + " / " +
                                    tfReason.getText().toString();
                            Client.set_Comments(Comment);
                        }
                    }
                    // The key checked and used below is Key.getRealKey's result for the typed text
                    // together with the amount paid as a string.
                    String key = getKey(edKeyAuth.getText().toString(), String.valueOf(Client.get_TAmount_paid()));
                    if (!(option3.isChecked()) && tchAction != 2) {
                        // The limit defaults to Sell.MAX_QUOTA_PAY and is replaced by any
                        // configured value of zero or more.
                        int maxfee = Sell.MAX_QUOTA_PAY;
                        // Maximum fees to pay
                        if (dao.getConfig().getMaxFees() >= 0)
                            maxfee = dao.getConfig().getMaxFees();

                        Log.i("ChargeMoneyActivity", "ChargeMoneyActivity/ maxFees = " + maxfee);

                        // Unless the configuration says UNLIMITED_FEES, paying more than maxfee
                        // quotas needs a key, e.g. a limit of 2 with a 50 quota requires one above
                        // 100.
                        if (!(dao.getConfig().getMaxFees() == Sell.UNLIMITED_FEES) && Client.get_TAmount_paid() > (maxfee * Quotavalue)) {
                            // Search key
                            if (!dao.ifFoundKeyAuth(key)) {
                                // An automatic request is only made when the configuration says
                                // "Y", a connection exists and the derived key is empty.
                                if (dao.getConfig().getAutomaticKeys().equals("Y") && Misc.IFInternetConnection(context) && key.equals("")) {
                                    // The cast drops the fraction, so 150.75 requests a key for
                                    // 150.
                                    final int value_key = (int) Client.get_TAmount_paid();
                                    // A request made before stops the polling of the one it replaces.
                                    if (mTimer != null)
                                        mTimer.cancel();
                                    final Timer timer = new Timer();
                                    mTimer = timer;

                                    // The web calls run off the UI thread; the timer then polls
                                    // for the authorized key every 30 seconds until
                                    // RequestKeyAsyncTask, a newer request or a lifecycle method
                                    // cancels it; cancelled before the key is created, it polls
                                    // nothing.
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            // Keys are loaded from the server first when none are
                                            // available, then one is created for this amount with
                                            // type "P".
                                            if (ws.getCountKeysAvailable() == 0) {
                                                ws.loadKeysAuth();
                                            }
                                            final int id_keyAuth = ws.createKeyAuth(value_key, "P", 0);
                                            Log.i("tabChargemoneyActivity", "id_Keyauth=" + id_keyAuth);
                                            // Only a positive id starts the polling; otherwise no
                                            // key is awaited and the user must type one.
                                            if (id_keyAuth > 0) {

                                                try {
                                                    // The first poll runs at once and then every 30
                                                    // seconds, each one starting a RequestKeyAsyncTask
                                                    // with the key id as its argument.
                                                    timer.scheduleAtFixedRate(new TimerTask() {
                                                        @Override
                                                        public void run() {

                                                            Log.i("tabChargemoneyActivity", "mTimer id_Keyauth=" + id_keyAuth);
                                                            new RequestKeyAsyncTask().execute(new String[]{String.valueOf(id_keyAuth)});
                                                        }
                                                    }, 0, 30 * 1000);
                                                } catch (IllegalStateException e) {
                                                    // the key is no longer awaited
                                                }

                                            }
                                        }
                                    }.start();

                                }

                                // Whether or not a request was started, the save stops here and
                                // the key row is shown; the user must press save again once a key
                                // is in the field.
                                Misc.ShowMessage(getString(R.string.key_required), getString(R.string.key_required_to_pay_more_than_x_fees),
                                        context);
                                trKeyAuth.setVisibility(View.VISIBLE);
                                return;
                            }
                        }
                    }
                    // ***********************************************
                    Client.set_Checked("Y");
                    // Past the key check the row is marked checked and any alarm on it is cleared.
                    Client.setAlarm("");

                    // The collect-with-key flag is "Y" only while the keyless table is on screen,
                    // which ScannedandFound hides after a scan.
                    if (tlKeylessCollection.isShown())
                        Client.set_CollectPmwithKey("Y");         //Key Auth
                    else
                        Client.set_CollectPmwithKey("N");         //Key Auth

                    // Only an amount exactly equal to one quota saves without asking; every other
                    // amount, including zero from option 3, goes through the confirmation dialog.
                    if (Client != null && Client.get_TAmount_paid() == Quotavalue) {

                        Log.i("ChargeMoneyActivity", " updating charge");

                        // 9999 marks an entry with no new order index yet; it gets the next one
                        // from the DAO before saving.
                        if (Client.get_OrderIndex_New() == 9999)
                            Client.set_OrderIndex_New(dao.nextOrderIndex());

                        updateCharge();

                    } else if (Client != null) {

                        AlertDialog.Builder builder;

                        if (context != null)
                            builder = new AlertDialog.Builder(context);
                        else
                            builder = new AlertDialog.Builder(getApplicationContext());
                        // The message shows the paid amount, the quota and a continue question,
                        // both amounts formatted with no decimals.
                        builder.setMessage(getString(R.string.value) + " " + getString(R.string.currency_sign) +
                                FormatAndParse.FormatCurrency(Client.get_TAmount_paid(), 0) + " " + getString(R.string.different_from_fee) + " " + getString(R.string.currency_sign) + FormatAndParse.FormatCurrency(Quotavalue, 0) + ".\n " + getString(R.string.lcontinue) + " ?")
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Continue = true;
                                        if (Client == null) {
                                            dialog.cancel();
                                            Continue = false;
                                            Misc.ShowMessage(getString(R.string.error_generating_payment), getString(R.string.error_generating_payment_please_repeat), context);
                                            return;
                                        }
                                        if (Client.get_OrderIndex_New() == 9999)
                                            Client.set_OrderIndex_New(dao.nextOrderIndex());
                                        Log.i("DAO", "Key entered = " + (key != null && key.length() > 0));
                                        // Only this confirmed path uses the key: it is consumed
                                        // against the cash id with the paid amount and type "P",
                                        // stored on the client, cleared from the field, and the
                                        // polling is stopped.
                                        if (dao.ifFoundKeyAuth(key)) {
                                            Log.i("DAO", "Using key, cash=" + dao.getConfig().get_id_Cash());
                                            dao.useKeyAuth(key, dao.getConfig().get_id_Cash(), Client.get_TAmount_paid(), "P");
                                            Client.setKeyAuth(key);
                                            edKeyAuth.setText("");
                                            if (mTimer != null) {
                                                mTimer.cancel();
                                            }
                                        }
                                        updateCharge();
                                    }
                                })
                                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Continue = false;
                                        dialog.cancel();
                                    }
                                });
                        builder.create().show();
                    }
                }
            }

            // Adds the location when GPS is configured, writes the client to the database, and on
            // success notifies, logs, resets the form and moves to tab 2; a disabled GPS provider
            // stops it before anything is written.
            private void updateCharge() {

                if (isGPS) {
                    mLocationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);
                    // With the provider off the save is abandoned: the dialog only opens the
                    // location settings and finishes the activity.
                    if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        AlertDialog.Builder gpsBuilder = new AlertDialog.Builder(context);
                        gpsBuilder.setTitle(getString(R.string.location_not_available))
                                .setMessage(getString(R.string.please_activate_gps))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.open_options), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        context.startActivity(intent);
                                        finish();
                                    }
                                })
                                .show();
                        return;
                    } else {

                        gpsService.getLocation();
                        if (gpsService.isLocationAvailable) {
                            double lati = gpsService.getLatitude();
                            double longi = gpsService.getLongitude();
                            location = lati + "," + longi;
                        } else {
                            location = getString(R.string.not_available);
                        }
                        gpsService.closeGPS();
                    }

                    // The fix taken just above is stored on the client as "latitude,longitude" or
                    // as the not-available text.
                    Client.setDataGPS(location);
                }

                Log.i("DAoOpenHelper", "charge visible = " + Client.getVisible());
                // A positive id from updateClient counts as success; anything else only shows the
                // database error and keeps the form as it is.
                long id = dao.updateClient(Client);
                if (id > 0) {
                    Misc.ShowMessage(getString(R.string.data), getString(R.string.transaction) + " : " + Client.get_TransactionID() + "\n" +
                            getString(R.string.data_being_updated) + "\n " + (Misc.IFInternetConnection(context) ?
                            getString(R.string.please_wait_sync) : ""), context);
                    pbCharge.setVisibility(View.VISIBLE);

                    // Notify the customer by SMS of the amount paid and the remaining debt
                    String enabledModsPay = dao.getConfig().getNotifyPayToCustomer();
                    // Sent only when the setting is "Y" and the client has a phone; the remaining
                    // debt is valueDue minus the amount, e.g. 300 due and 100 paid reports 200.
                    if(enabledModsPay != null && enabledModsPay.compareTo("Y") == 0){
	                    	Double newPayPartial = Client.get_TAmount_paid();

	                		Double debt =  valueDue - newPayPartial;
	                		String msjComplete = getString(R.string.MOD_PAY_MESSAGE1) + " "+ newPayPartial + " "+getString(R.string.MOD_PAY_MESSAGE2) + " " + debt;
	                		System.out.println(msjComplete);
	                		if(Client.get_Phone() != null){
	                			DaoSms.getInstance().sendSmsServer(Client.get_Phone(), msjComplete, "MESSAGE");
	                		}
                    }


                    // Each saved collection adds a log entry with the customer id, the amount, the
                    // current time and "nickname|comments".
                    dao.addToActionLog( new ActionLogged(Client.get_id_Customer(), 0, Client.get_TAmount_paid(), new Date(),Client.get_NickName() +"|"+ Client.get_Comments() ) );


                    // Clearing before the tab switch leaves this tab empty, with the scan panel
                    // shown, when the user comes back.
                    resetValuesControls();
                    pbCharge.setVisibility(View.INVISIBLE);
                    // Passing a null client and action -1 means the target tab starts without a
                    // selected customer.
                    switchTab(null, 2, -1);
                } else {
                    Misc.ShowMessage(getString(R.string.error), getString(R.string.customer_not_updated_DB), context);
                }
            }
        });

        // ********************************************
        // Event onClick Return
        // ********************************************
        btnReturn.setOnClickListener(new View.OnClickListener() {
            // Return discards the form and the shared client without saving anything.
            public void onClick(View v) {
                resetValuesControls();
            }
        });

        // restoreValues pushes any restored client and action to the parent, so reading them back
        // from the parent right after keeps both restored and handed-over state.
        tchAction = -1;
        tchOption = -1;
        Quotavalue = 0;

        restoreValues(savedInstanceState);
        Client = ParentActivity.getClient();
        tchAction = ParentActivity.getAction();
        DisableControls();
    }

    /**
     * Clears the client, action and scan result both here and in the parent, and flags the parent
     * that the client was updated; DisableControls then shows the scan panel because Client is
     * null.
     */
    private void resetValuesControls() {
        Client = null;
        ParentActivity.setClient(null);
        ParentActivity.setAction(-1);
        ParentActivity.setCliUpdated(true);
        scannedKey = "";
        Quotavalue = 0;
        tfReason.setText("");
        DisableControls();
    }

    /**
     * Hides all three option tables and the key row, then shows only the table matching tchOption;
     * -1 or any other id leaves all of them hidden.
     */
    private void setGroupOptions() {
        tlOption1.setVisibility(View.GONE);
        trKeyAuth.setVisibility(View.GONE);
        tlOption2.setVisibility(View.GONE);
        tlOption3.setVisibility(View.GONE);

        if (tchOption == R.id.option1) {
            tlOption1.setVisibility(View.VISIBLE);
        } else if (tchOption == R.id.option2) {
            tlOption2.setVisibility(View.VISIBLE);
        } else if (tchOption == R.id.option3) {
            tlOption3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs a non-null Client: it fills the header and derives valueDue and Quotavalue, which
     * every save check uses.
     */
    private void setControlsValues() {
        tlName.setVisibility(View.VISIBLE);
        tlButtons.setVisibility(View.VISIBLE);
        tlScan.setVisibility(View.GONE);

        tvIdCliIdLoan.setText(getString(R.string.customer) + ": " + Client.get_id_Customer() + " / " + getString(R.string.sale) + ": "
                + Client.get_id_Loan());
        tvNickName.setText(Client.get_NickName());
        valueDue = Sell.getDueValue(Client.get_FinalValue(), Client.get_Amount_paid(), 0);

        Quotavalue = Sell.getQuoteValue(Client.get_FinalValue(), Client.get_NumberPayments());
        tvValue.setText(FormatAndParse.FormatCurrency(valueDue));

        // Only the display is capped, e.g. a 50 quota with 30 due shows 30, while Quotavalue
        // itself stays 50.
        if (Quotavalue > valueDue)
            tvQuotaVal.setText(FormatAndParse.FormatCurrency(valueDue));
        else
            tvQuotaVal.setText(FormatAndParse.FormatCurrency(Quotavalue));

        if (Client.getDateOfSale() != null) {
            tvLoanDate.setText(FormatAndParse.formatDate(Client.getDateOfSale(), false) + " - " + Client.get_daysOverdue() + " " + getString(R.string.days));
        } else {
            tvLoanDate.setText("dd/MMM/YYYY");
        }

        if (Client.get_TransactionID() != null)
            tvTransactionID.setText(getString(R.string.transaction_id) + " : " + Client.get_TransactionID());
        else
            tvTransactionID.setText("");

        setGroupOptions();
    }

    /**
     * With no saved bundle it just resets the form; otherwise it restores the fields, looks up the
     * client by id if none is set, and hands client and action to the parent.
     */
    private void restoreValues(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restore value of members from saved state
            long id = savedInstanceState.getLong("_idClient");
            tchAction = savedInstanceState.getInt("Action");
            tchOption = savedInstanceState.getInt("option");
            Quotavalue = savedInstanceState.getDouble("Quotavalue", 0);
            valueDue = savedInstanceState.getDouble("valueDue", 0);

            if (Client == null) {
                Client = dao.findClientby_id(id);
            }
            ParentActivity.setAction(tchAction);
            ParentActivity.setClient(Client);

            // setSelected changes the views' selected state, which is separate from the radios'
            // checked state.
            option1.setSelected(false);
            option2.setSelected(false);
            option3.setSelected(false);
            if (tchOption == R.id.option1) {
                option1.setSelected(true);
            } else if (tchOption == R.id.option2) {
                option2.setSelected(true);
            } else if (tchOption == R.id.option3) {
                option3.setSelected(true);
            }
            chkInsNewKey.setChecked(savedInstanceState.getBoolean("chkInsNewKey"));
            scannedKey = savedInstanceState.getString("Key");

        } else {
            DisableControls();
        }

    }

    /**
     * Returns the form to its empty layout: option 1 checked, all panels hidden, inputs cleared,
     * and the scan panel shown only when no client is set.
     */
    private void DisableControls() {
        // Checking option 1 can fire the group listener, which shows tlOption1; the hides below
        // run after it, so the tables end up hidden.
        option1.setChecked(true);
        option2.setChecked(false);
        option3.setChecked(false);

        tlButtons.setVisibility(View.INVISIBLE);
        tlName.setVisibility(View.GONE);
        tlKeylessCollection.setVisibility(View.GONE);
        tlGroup.setVisibility(View.GONE);
        tladdKey.setVisibility(View.GONE);
        edKeyAuth.setText("");
        trKeyAuth.setVisibility(View.GONE);
        tlOption1.setVisibility(View.GONE);
        tlOption2.setVisibility(View.GONE);
        tlOption3.setVisibility(View.GONE);

        edValue.setText("");
        lstPayments.setSelection(0);
        lstReasons.setSelection(-1);
        chkInsNewKey.setChecked(false);

        if (Client == null)
            tlScan.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen drops the current client and stops any key polling, so a
        // half-entered payment is not kept; while the scanner is in front the form stays for its result.
        if (!dao.ifScanning())
            resetValuesControls();

        // Tells BackgroundFlag that this activity went to the background.
        BackgroundFlag.activityPaused();

        if (mTimer != null)
            mTimer.cancel();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Stops early when the route-status check fails; otherwise it brings the parent to tab 0 if
     * needed, shows the offline notice, then lays out the form for the client and action held by
     * the parent.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (!Misc.checkRouteStatusSimple(context))
            return;

        // Coming back while the parent records another tab drops the form and resets the parent to
        // action 0 on tab 0.
        if (ParentActivity.getCurrentTab() != 0) {
            resetValuesControls();
            ParentActivity.setAction(0);
            ParentActivity.setCurrentTab(0);
            Log.d("tabChargemoney", "onResumeif");
        }
        if (!Misc.IFInternetConnection(context))
            tlInternet.setVisibility(View.VISIBLE);
        else
            tlInternet.setVisibility(View.GONE);

        Client = ParentActivity.getClient();
        tchAction = ParentActivity.getAction();

        // A pending scan result wins over the action layout: the client is looked up by the key
        // when none is set, and the full payment form is shown.
        if (scannedKey.length() > 0) {
            if (Client == null) {
                dao = new DaoOpenHelper(this);
                Client = dao.findClientbyKey(scannedKey);
            }
            if (Client != null) {
                ScannedandFound();
            }
        } else if (Client != null) {
            setControlsValues();
            // Action 0 shows the payment group with option 1; action 1 only the add-key table;
            // action 2 the keyless table with the reason option.
            if (tchAction == 0) {
                setGroupOptions();
                setAction0();
                option1.setChecked(true);
            } else if (tchAction == 1) {
                tlGroup.setVisibility(View.GONE);
                tlOption1.setVisibility(View.GONE);
                tlOption2.setVisibility(View.GONE);
                tlOption3.setVisibility(View.GONE);
                tladdKey.setVisibility(View.VISIBLE);

            } else if (tchAction == 2) {
                tlKeylessCollection.setVisibility(View.VISIBLE);
                tlOption1.setVisibility(View.GONE);
                tlOption2.setVisibility(View.GONE);
                option3.setSelected(true);
                tlOption3.setVisibility(View.VISIBLE);
            }

            if (Client != null) {
                // Payments
                int paymentsCount = Double.valueOf(Math.ceil(Sell.pendingQuotes(valueDue, Quotavalue))).intValue();

                String[] values = new String[paymentsCount];
                for (int x = 0; x < values.length; x++) {
                    values[x] = (x + 1) + "";
                }
                CustomArrayAdapter<String> adapter = new CustomArrayAdapter<String>(this, values);
                lstPayments.setAdapter(adapter);
            }
        }
        // The GPS dialog does not stop the code below, so a location fix is still attempted and
        // may store the not-available text.
        if (dao.getConfig().is_UseGPS()) {
            mLocationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);
            if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                AlertDialog.Builder gpsBuilder = new AlertDialog.Builder(context);
                gpsBuilder.setTitle(context.getString(R.string.location_not_available))
                        .setMessage(context.getString(R.string.please_activate_gps))
                        .setCancelable(false)
                        .setPositiveButton(context.getString(R.string.open_options), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                context.startActivity(intent);
                                finish();
                            }
                        })
                        .show();
            }

            isGPS = true;
            gpsService = new GPSService(context);
            gpsService.getLocation();
            if (gpsService.isLocationAvailable) {
                location = gpsService.getLatitude() + "," + gpsService.getLongitude();
            } else {
                location = context.getString(R.string.not_available);
            }

            gpsService.closeGPS();
        }
    }

    /**
     * Shows the panels used for a payment: the keyless table, the option group, option 1's table
     * and the add-key table.
     */
    private void setAction0() {
        tlKeylessCollection.setVisibility(View.VISIBLE);
        tlGroup.setVisibility(View.VISIBLE);
        tlOption1.setVisibility(View.VISIBLE);
        tladdKey.setVisibility(View.VISIBLE);
    }

    /**
     * Label shows how many keys were added so far, e.g. "(2)".
     */
    private void setTextnewKey() {
        chkInsNewKey.setText(getResources().getString(R.string.lAddnewKey) + " (" + String.valueOf(newKeys) + ")");
    }

    /**
     * The scanning flag keeps onPause from clearing the form while the scanner is in front; if no
     * app handles the intent, the thrown exception clears the flag and shows a toast.
     */
    private void startScan() {
        Intent intent;
        try {
            intent = new Intent("com.google.zxing.client.android.SCAN");
            dao.set_Scanning(true);
            tchAction = 0;
            // The next result is handled as a payment with option 1 selected.
            tchOption = R.id.option1;
            startActivityForResult(intent, 0);
        } catch (Exception e) {
            dao.set_Scanning(false);
            Toast.makeText(context, R.string.app_to_scan_not_installed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles only request 0 with RESULT_OK: with the new-key box unchecked the code selects the
     * client, with it checked it becomes a new key for the current client.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 0 && resultCode == RESULT_OK) {
            scannedKey = intent.getStringExtra("SCAN_RESULT");
            if (!(chkInsNewKey.isChecked())) {
                dao = new DaoOpenHelper(this);
                // Search key
                Client = dao.findClientbyKey(scannedKey);
                if (Client != null) {
                    tchAction = 0;
                    tchOption = R.id.option1;
                    ScannedandFound();
                } else {
                    Misc.ShowMessage(getString(R.string.error), getResources().getString(R.string.MsgClientnotFound), context);
                    // An unknown key clears the scan and the action here and in the parent, so
                    // onResume does not retry the lookup.
                    scannedKey = "";
                    tchAction = -1;
                    ParentActivity.setAction(-1);
                }
            } else {
                if (Client != null) {
                    // Search Key
                    dtRoute_Daily keyOwner = dao.findClientbyKey(scannedKey);
                    // A key already owned by another client is refused, and the message names that
                    // owner's id and nickname.
                    if (keyOwner == null) {
                        Client.addNewKey(scannedKey);
                        newKeys++;
                        setTextnewKey();
                    } else {
                        Misc.ShowMessage(getString(R.string.error), getString(R.string.key_already_assigned) +
                                keyOwner.get_id_Customer() + "-" + keyOwner.get_NickName(), context);
                    }
                } else {
                    Misc.ShowMessage(getString(R.string.error), getString(R.string.not)
                            + getResources().getString(R.string.MsgKeyAdded), context);
                }
            }
        }
        // Cleared for every result, including a cancelled scan, so the next onPause can reset the
        // form again.
        dao.set_Scanning(false);
    }

    /**
     * Shows the full payment form for a client found by key, but hides the keyless table, so a
     * save records collect-with-key as "N".
     */
    private void ScannedandFound() {
        setAction0();
        setControlsValues();
        tlKeylessCollection.setVisibility(View.GONE);
    }

    /**
     * The client id is saved only when a client exists; the other fields are always written so
     * both restore paths can read them.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (Client != null)
            savedInstanceState.putLong("_idClient", Client.get_id());
        savedInstanceState.putInt("Action", tchAction);
        savedInstanceState.putInt("option", tchOption);
        savedInstanceState.putBoolean("chkInsNewKey", chkInsNewKey.isChecked());
        savedInstanceState.putString("Key", scannedKey);
        savedInstanceState.putDouble("Quotavalue", Quotavalue);
        savedInstanceState.putDouble("valueDue", valueDue);

    }

    /**
     * Runs before onResume; the client is looked up only for a positive id and only when none is
     * set yet.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Restore value of members from saved state
            long id = savedInstanceState.getLong("_idClient");
            scannedKey = savedInstanceState.getString("Key");
            tchAction = savedInstanceState.getInt("Action");
            // Uses setSelected, so the checkbox's checked state is not restored here;
            // restoreValues sets it with setChecked.
            chkInsNewKey.setSelected(savedInstanceState.getBoolean("chkInsNewKey"));
            tchOption = savedInstanceState.getInt("option");
            Quotavalue = savedInstanceState.getDouble("Quotavalue", 0);
            valueDue = savedInstanceState.getDouble("valueDue", 0);
            if (Client == null && id > 0) {
                Client = dao.findClientby_id(id);
            }
        }

    }

    /**
     * Passes the client and action to the parent before asking it to show the tab.
     */
    private void switchTab(dtRoute_Daily client, int tab, int action) {
        MainActivity parentActivity = (MainActivity) this.getParent();
        parentActivity.setClient(client);
        parentActivity.switchTab(tab, action);
    }

    /**
     * One poll for an authorization key: the web call runs on a background thread and the reply is
     * handled on the UI thread.
     */
    public class RequestKeyAsyncTask extends AsyncTask<String, String, String>
    {

        @Override
        protected String doInBackground(String... arg0) {

            Log.i(TAG, "RequestKeyAsyncTask arg0: " + arg0);
            // arg0[0] is the key id passed by the timer task.
            return ws.getKeyAuth(arg0[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i(TAG, "RequestKeyAsyncTask result received");
            // An empty reply or "error" keeps the timer polling; any other reply stops it, and
            // either reports the rejection or puts the received key into edKeyAuth.
            if(!result.equals("") && !result.equals("error")){
                if(result.equals("No Autorizado")){
                    mTimer.cancel();
                    Log.i(TAG, "RequestKeyAsyncTask mTimer.cancel()1");
                    Misc.ShowMessage("Llave no Autorizada", "Presione confirmar para solicitar una nueva llave", context);
                }else {
                    mTimer.cancel();
                    Log.i(TAG, "RequestKeyAsyncTask mTimer.cancel()2");
                    edKeyAuth.setText(result);
                }
            }
        }

    }

    /**
     * Wraps Key.getRealKey, which turns the typed key and the paid amount into the key checked
     * against the database.
     */
    private String getKey(String key, String partialPayment) {

        return Key.getRealKey(key, partialPayment);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop");
    }
    /**
     * Stops any polling left when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        if(mTimer != null)
            mTimer.cancel();
    }

    /**
     * With the calculator preference "Y", volume-down opens the calculator with isMain set; the
     * key event is still passed on to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                && (isCalculaterActive.equals("Y"))) {
            Log.d("tabCharge", "KEYCODE_VOLUME_DOWN pressed!");
            Intent intent = new Intent(getApplicationContext(), Calculater.class);
            intent.putExtra("isMain", true);
            startActivity(intent);
        }
        return super.onKeyDown(keyCode, event);
    }
}
