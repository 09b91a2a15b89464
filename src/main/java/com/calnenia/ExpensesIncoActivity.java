/*
 * Lists the route's stored expenses, incomes and withdrawals from the local DAO and lets the user
 * add, edit or delete one through a form that setVisibilityCtls shows and hides. On save, the
 * amount and spinner description are checked against the configured daily limits. When a limit is
 * crossed, the record is stored only once dao.ifFoundKeyAuth accepts the entered key. Such a key
 * can be requested from the web service and then polled every 30 seconds by a Timer running
 * RequestKeyAsyncTask, which writes the key into the key field. For expenses with pictures
 * enabled, the camera or gallery is opened first and the save finishes in onActivityResult through
 * continueSave. The fields value, Desc, _idExpInc, keyAuth, typeExpInc, _id and the picture fields
 * carry the pending save across these steps and across recreation through the instance-state
 * bundle.
 */
package com.calnenia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.calnenia.adapters.CustomArrayAdapter;
import com.calnenia.classes.ExecStopDialogGenerator;
import com.calnenia.model.ActionLogged;
import com.calnenia.model.Constants;
import com.calnenia.model.dtConfig;
import com.calnenia.model.dtExpensesIncomes;
import com.calnenia.persistence.DaoOpenHelper;
import com.calnenia.photos.GalleryWebView;
import com.calnenia.services.CameraService;
import com.calnenia.services.Log;
import com.calnenia.services.PhotoService;
import com.calnenia.tools.BackgroundFlag;
import com.calnenia.tools.FormatAndParse;
import com.calnenia.tools.Key;
import com.calnenia.tools.Misc;
import com.calnenia.web.Webservices;

import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * GESTION DE EGRESOS E INGRESOS DE LOS USUARIOS
 */

public class ExpensesIncoActivity extends GenericActivity {
    private final String TAG = "ExpensesIncoActivity";


    private Context context;
    private ListView lvExpenses;
    private Button btnAddNew, btnSaveExpInc, btnDeleteExpInc,btnViewPhoto;
    private TableLayout tlAuthExpInc;
    private TableLayout tlTypeExpInc;
    private Spinner spOptionExpInc;
    private RadioGroup rgTypeExpInc;
    private EditText edAmountExpInc, edCommentsExpInc, edKeyAuthExpInc;
    private int SpinnerExpIncId;
    private RadioButton expensesRadioButton, incomesRadioButton, withdrawalRadioButton;
    private TextView tvCashRoute;
    /**
     * Transaction type "E", "I" or "W", set by setGroupSpinner from the checked radio button; it
     * filters the spinner options, is stored with the record and is sent with a key request.
     */
    private String typeExpInc;
    /**
     * Amount parsed at save time, kept in a field because the save may only complete later in
     * onActivityResult, after the camera or gallery returns.
     */
    double value;
    int _idExpInc;
    String Desc, keyAuth;
    /**
     * Record last opened from the list; the delete button uses its id and setVisibilityCtls reads
     * its picture flags to decide on the photo button.
     */
    private dtExpensesIncomes dtExpInc;
    dtConfig config;
    ExecStopDialogGenerator dialogGenerator;
    private DaoOpenHelper dao;
    private TableLayout tlCommExpInc;
    private TableLayout tlDescOpt;
    private TableLayout tlValueExpInc;
    ProgressBar pbExpenInco;
    private Webservices ws;
    /**
     * Answer of the picture dialog: 1 opens the camera, 2 the gallery, 3 saves without a picture.
     */
    int confirm;
    /**
     * Id of the record being edited; 0 for a new one, as set by the Add new button, and passed to
     * the stored record by continueSave.
     */
    private int _id;
    /**
     * Timer of the latest key request; each save that requests a key cancels the previous timer
     * before replacing it.
     */
    private Timer mTimer;
    /**
     * pathLocalPicture and syncPicture hold the picture of the record opened from the list ("" and
     * "N" when none), reused by continueSave when no new picture is given; namePhoto is the camera
     * file name, needed again when the camera returns.
     */
    String namePhoto, pathLocalPicture, syncPicture;


    /**
     * Creates the DAO and web service, wires the list, radio group and buttons, and ends by
     * filling the list; the form starts hidden with the type set to expense.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.expenses);
        context = this;
        dao = new DaoOpenHelper(context);
        ws = new Webservices(context);

        typeExpInc = "E";
        _id = 0;
        dtExpInc = new dtExpensesIncomes();
        pathLocalPicture = "";
        // No picture to start with: empty path and sync flag "N".
        syncPicture = "N";

        lvExpenses = findViewById(R.id.lvExpenses);
        btnAddNew = findViewById(R.id.btnAddNew);
        btnSaveExpInc = findViewById(R.id.btnSaveExpInc);
        btnDeleteExpInc = findViewById(R.id.btnDeleteExpInc);
        btnViewPhoto = findViewById(R.id.btnViewPhoto);
        btnDeleteExpInc.setVisibility(View.INVISIBLE); //hide button
        tlTypeExpInc = findViewById(R.id.tlTypeExpInc);
        tlDescOpt = findViewById(R.id.tlDescOpt);
        tlValueExpInc = findViewById(R.id.tlValueExpInc);
        tlCommExpInc = findViewById(R.id.tlCommExpInc);
        tlAuthExpInc = findViewById(R.id.tlAuthExpInc);
        spOptionExpInc = findViewById(R.id.spOptionExpInc); //Spinner
        edAmountExpInc = findViewById(R.id.edAmountExpInc); //Amount
        edCommentsExpInc = findViewById(R.id.edCommentsExpInc);
        edKeyAuthExpInc = findViewById(R.id.edKeyAuthExpInc);
        rgTypeExpInc = findViewById(R.id.rgTypeExpInc);
        expensesRadioButton = findViewById(R.id.optionExpInc1);
        incomesRadioButton = findViewById(R.id.optionExpInc2);
        withdrawalRadioButton = findViewById(R.id.optionExpInc3);
        tvCashRoute = findViewById(R.id.eiw_tv_routecash);
        pbExpenInco = findViewById(R.id.pbExpenInco);
        // The progress bar, the form rows and the key row start hidden; the form opens only
        // through Add new or a list click.
        pbExpenInco.setVisibility(View.INVISIBLE);
        setVisibilityCtls(false);
        tlAuthExpInc.setVisibility(View.GONE);
        dialogGenerator = new ExecStopDialogGenerator(context);
        // Read once here for the header, the photo button and the camera path; the save handler
        // reads a fresh copy of its own.
        config = dao.getConfig();

        // Example: partner 3, route 12, cash 7 give "   <route>: 3 - 12 / <cash>: 7", the labels
        // coming from string resources.
        String info = "   " + getString(R.string.route) + ": "
                + config.get_id_Partner() + " - " + config.getRoute()
                + " / " + getString(R.string.cash) + ": "
                + config.get_id_Cash();

        tvCashRoute.setText(info);

        btnAddNew.setOnClickListener(new View.OnClickListener() {
            // Opens an empty form for a new record and hides Add new until the form is saved or
            // the record deleted.
            public void onClick(View v) {
                setVisibilityCtls(true);
                tlAuthExpInc.setVisibility(View.GONE);
                clearControls();
                btnAddNew.setVisibility(View.INVISIBLE);
                _id = 0;

            }
        });

        rgTypeExpInc.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Changing the type reloads the spinner options and clears amount, comments and
                // key.
                setGroupSpinner(checkedId);

            }
        });



        btnDeleteExpInc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // delete register
                boolean isSuccess = dao.deleteRowExpInc(dtExpInc.get_id());

                // On failure the form stays as it is; on success it is hidden and the list
                // reloaded.
                if (!isSuccess) {
                    Misc.ShowMessage(getString(R.string.error),
                            getString(R.string.error_while_excluding), context);

                } else {
                    upCtlsAfterUpdate();

                }
            }
        });

        btnViewPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Blocks until the password dialog closes; the configured password is the receiver
                // of equals, so a null reply simply fails the check.
                String pwd = dialogGenerator.dialogPassWithExecutionStop(getString(R.string.password));
                if (config.get_Password().equals(pwd)) {

                    int route= config.getRoute()  ;
                    int partner = config.get_id_Partner();
                    // The cash id is cast to int and sent under the "customer" extra, next to
                    // route and partner.
                    int cash =(int) config.get_id_Cash();
                    Intent intent = new Intent(getApplicationContext(), GalleryWebView.class);
                    intent.putExtra("route",route );
                    intent.putExtra("partner",partner );
                    intent.putExtra("customer", cash);
                   intent.putExtra("notSyncImages", 0);
                    intent.putExtra("typeImage", 1);
                    startActivity(intent);

                } else {
                    //else show a message and get i back to the list
                    Misc.ShowMessage(getString(R.string.wrong_password),
                            getString(R.string.a_valid_key_is_needed_to_get_full_customer_data),
                            context);
                }

            }
        });
        // listview of expenses and incomes
        lvExpenses.setClickable(true);
        lvExpenses.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                // Each row's text must start with the record id followed by " - "; a row "15 -
                // ..." yields idText "15".
                String itemValue = lvExpenses
                        .getItemAtPosition(position).toString();

                int idEnd = itemValue.indexOf(" - ");
                String idText = itemValue.substring(0, idEnd);

                _id = FormatAndParse.TryIntParse(idText);

                dtExpInc = dao.getRowExpInc(_id);

                //Llena los diferentes controles y selecciona el valor del SP y el radioButton.
                clearControls();

                // Called after dtExpInc is assigned, so the photo button follows this record's
                // picture flags.
                setVisibilityCtls(true);
                btnAddNew.setVisibility(View.INVISIBLE);

                // The stored type checks its radio button and reloads the spinner; setGroupSpinner
                // also clears amount and comments, which is why those are filled only after this
                // block.
                if (dtExpInc.getTypeOfTran().equals("I")) {
                    incomesRadioButton.setChecked(true);
                    setGroupSpinner(R.id.optionExpInc2);

                } else if (dtExpInc.getTypeOfTran().equals("E")) {
                    expensesRadioButton.setChecked(true);
                    setGroupSpinner(R.id.optionExpInc1);

                } else if (dtExpInc.getTypeOfTran().equals("W")) {
                    withdrawalRadioButton.setChecked(true);
                    setGroupSpinner(R.id.optionExpInc3);
                }

                //load PhotoPath local?
                Log.i(TAG,"getPathPic"+dtExpInc.getPathPic());
                // Only a non-null stored path replaces the empty defaults from clearControls;
                // continueSave then keeps this picture when no new one is taken.
                if (dtExpInc.getPathPic() != null ) {
                    pathLocalPicture = dtExpInc.getPathPic();
                    syncPicture = dtExpInc.getSyncPic();
                    Log.i(TAG,"path1"+pathLocalPicture +" "+syncPicture );
                }

                // Selects the stored description in the adapter just set by setGroupSpinner;
                // ArrayAdapter.getPosition gives -1 when the text is not among the options.
                ArrayAdapter myAdap = (ArrayAdapter) spOptionExpInc
                        .getAdapter(); // cast to an ArrayAdapter

                int spinnerPosition = myAdap.getPosition(dtExpInc
                        .getDescription());
                spOptionExpInc.setSelection(spinnerPosition);
                // The amount is shown truncated to a whole number, so 12.75 appears as 12.
                edAmountExpInc.setText(Integer.toString((int) dtExpInc.getAmount())); // setValue
                edCommentsExpInc.setText(dtExpInc.getComments());

            }
        });


        btnSaveExpInc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                value = FormatAndParse.TryDoubleParse(edAmountExpInc
                        .getText().toString());
                // Amounts below 1 are refused, for example 0.5.
                if (value < 1)

                {
                    Misc.ShowMessage(getString(R.string.error),
                            getString(R.string.required_value_error), context);

                } else if (spOptionExpInc.getSelectedItem() != null) {
                    Desc = spOptionExpInc.getSelectedItem().toString();
                    _idExpInc = dao.getExpensesIncomes_id(Desc);
                    tlAuthExpInc.setVisibility(View.GONE);
                    // A fresh copy of the configuration, so the limits and flags used here are the
                    // stored ones at the time of saving.
                    dtConfig config = dao.getConfig();
                    keyAuth = edKeyAuthExpInc.getText().toString();

                    // The typed key is passed with the amount's text (150 gives "150.0") to
                    // Key.getRealKey, and that result is what gets looked up and stored.
                    keyAuth = Key.getRealKey(keyAuth, String.valueOf(value));

                    //SumExpenses
                    double sumExp = dao.sumExpenses() + value;

                    // Example: expense limit 500, stored sum 420, new expense 100 gives 520 >=
                    // 500, so a key is needed. A withdrawal of 300.9 under limit 300 truncates to
                    // 300, and 300 <= 300 also needs one. A limit of 0 or less disables its check,
                    // and incomes never need a key.
                    if (((config.get_Limit_ExpenseDaily() > 0 && sumExp >= config
                            .get_Limit_ExpenseDaily() && expensesRadioButton
                            .isChecked())) ||
                            (config.get_Limit_withdrawalDaily() > 0
                                    && config.get_Limit_withdrawalDaily() <= (int) value && withdrawalRadioButton.isChecked())) {

                        // A key is requested automatically only when automatic keys are "Y", the
                        // device is online and the processed key is empty.
                        if (config.getAutomaticKeys().equals("Y") && Misc.IFInternetConnection(context) && keyAuth.equals("")) {

                            // The amount is truncated to int for the key request.
                            final int value_key = (int) value;
                            //Ciclo para la generacion de la Llave si el valor supera el limite del dia.
                            // A request made before stops the polling of the one it replaces.
                            if (mTimer != null) {
                                mTimer.cancel();
                            }
                            final Timer timer = new Timer();
                            mTimer = timer;

                            // The web-service calls run on their own thread, off the UI thread.
                            new Thread() {
                                public void run() {
                                    // With no keys counted as available, they are loaded before
                                    // the new request is made.
                                    if (ws.getCountKeysAvailable() == 0) {
                                        //primero llamo a la carga de llaves si no hay llaves.
                                        ws.loadKeysAuth();
                                    }
                                    // A positive id means the request was created; otherwise no
                                    // polling is scheduled.
                                    final int id_keyAuth = ws.createKeyAuth(value_key, typeExpInc, 0L);
                                    Log.i(TAG,"id_Keyauth="+id_keyAuth);
                                    if (id_keyAuth > 0) {
                                        // Polls for the requested key every 30 seconds starting at
                                        // once; the timer is cancelled when a key or a refusal
                                        // arrives, when a valid key is used, when a newer request
                                        // replaces it, or in onDestroy. Cancelled before this
                                        // point, it polls nothing.
                                        try {
                                            timer.scheduleAtFixedRate(new TimerTask() {
                                                public void run() {
                                                    Log.i(TAG,"mTimer id_Keyauth="+id_keyAuth);
                                                    // Each tick starts a new task with the request id as
                                                    // text; its result is handled in onPostExecute.
                                                    new RequestKeyAsyncTask().execute(new String[]{String.valueOf(id_keyAuth)});

                                                }
                                            }, 0L, 30000L);
                                        } catch (IllegalStateException e) {
                                            // the key is no longer awaited
                                        }

                                    }
                                }
                            }.start();

                        }

                        // Waiting for confirmation of Key
                        if (!dao.ifFoundKeyAuth(keyAuth)) {

                            // Without a known key the record is not stored: the key row is shown
                            // and emptied, and the user saves again once a key is typed or filled
                            // in by polling.
                            tlAuthExpInc.setVisibility(View.VISIBLE);
                            edKeyAuthExpInc.setText("");
                            Misc.ShowMessage(getString(R.string.key_required),
                                    getString(R.string.expeninco_pass_daylimit),
                                    context);

                            return;
                        }
                        // Stop the key polling once the key is valid.
                        if (mTimer != null) {
                            mTimer.cancel();
                        }

                        // The key is passed with the cash id, amount and type to dao.useKeyAuth
                        // before the record itself is stored.
                        dao.useKeyAuth(keyAuth, config.get_id_Cash(), value, typeExpInc);

                    }

                    // The picture prompt appears only for expenses when the configuration's image
                    // flag is "Y"; everything else is saved at once.
                    if (typeExpInc.equals("E") && config.getImageExpense().equals("Y"))
                    {
                        // Blocks until answered; any answer other than 1, 2 or 3 leaves the record
                        // unsaved.
                        confirm = dialogGenerator.dialogYesNoNeutralWithExecutionStop(
                                getString(R.string.ADD_PICTURE),
                                getString(R.string.ADD_PICTURE_TEXT));

                        if (confirm == 1) {
                            Random rand = new Random();
                            // A number from 1 to 100 is appended to the description, so "Fuel" and
                            // 42 give namePhoto "Fuel42".
                            int randRoll = rand.nextInt(100) + 1;

                            namePhoto = Desc + randRoll;
                            // The save finishes in onActivityResult, which rebuilds the file path
                            // from namePhoto.
                            CameraService.takePicture(ExpensesIncoActivity.this, namePhoto, (int) config.get_id_Cash());

                        } else if (confirm == 2) {
                            CameraService.selectFromGallery(ExpensesIncoActivity.this);
                        }else if (confirm == 3){
                            continueSave("N","", "");
                        }

                    } else {
                        continueSave("N", "", "");

                    }
                } else {
                    Misc.ShowMessage(getString(R.string.error_while_trying_to_save),
                            getString(R.string.please_select_a_iew), context);
                }
            }
        });
        // Fills the list once the listeners are in place.
        setListViewExpInc();

    }

    /**
     * Keeps the pending save's state, because the activity may be recreated while the camera or
     * gallery is open and onActivityResult still needs it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Log.i(TAG, "onsaveinstance: ");
        outState.putInt("_id", _id);
        outState.putInt("_idExpInc", _idExpInc);
        outState.putString("Desc", Desc);
        outState.putString("typeExpInc", typeExpInc);
        outState.putString("keyAuth", keyAuth);
        outState.putDouble("value", value);
        outState.putString("edCommentsExpInc", edCommentsExpInc.getText()+"");
        outState.putString("namePhoto", namePhoto);
        outState.putString("pathLocalPicture", pathLocalPicture);
        outState.putString("syncPicture", syncPicture);




    }


    /**
     * Runs after onCreate, so the values restored here replace the defaults set there, such as
     * type "E" and the empty picture path.
     */
    @Override
    public void onRestoreInstanceState(Bundle restoredInstanceState) {
        super.onRestoreInstanceState(restoredInstanceState);
        Log.i(TAG, "Restore instance state: ");

        if (restoredInstanceState != null) {

            _id = restoredInstanceState.getInt("_id");
            _idExpInc = restoredInstanceState.getInt("_idExpInc");
            Desc = restoredInstanceState.getString("Desc");
            typeExpInc = restoredInstanceState.getString("typeExpInc");
            keyAuth = restoredInstanceState.getString("keyAuth");
            value = restoredInstanceState.getDouble("value");
            edCommentsExpInc.setText(restoredInstanceState.getString("edCommentsExpInc"));
            namePhoto = restoredInstanceState.getString("namePhoto");
            pathLocalPicture = restoredInstanceState.getString("pathLocalPicture");
            syncPicture = restoredInstanceState.getString("syncPicture");

        }
    }

    /**
     * Builds the record from the save fields and the comments text, stores it, starts an upload
     * when online, logs the action and resets the form. An empty pathPic means no new picture.
     */
    private void continueSave(String hasPic, String syncPic,String pathPic) {
        Log.i(TAG,"path2"+pathLocalPicture +" "+syncPicture );
        //if no new picture is given, keep the one already stored for this record
        if ((pathPic.equals("")) && (!pathLocalPicture.equals(""))) {
            Log.i(TAG,"path3"+pathLocalPicture +" "+syncPicture );
             pathPic = pathLocalPicture;
             syncPic = syncPicture;
             hasPic = "Y";
        }

        // The date is the current time, so an edited record is stored with the time of the edit.
        dtExpensesIncomes dtExpenseRoute = new dtExpensesIncomes(_id,
                _idExpInc, Desc,//description
                new Date(System.currentTimeMillis()), value,
                edCommentsExpInc.getText().toString().trim(), typeExpInc,
                "N", keyAuth, hasPic, syncPic, pathPic);

        long updated = dao.updateExpensesIncomesRoute(dtExpenseRoute);
        // A result below 1 counts as failure: the error is shown and the form stays open.
        if (updated < 1) {
            Misc.ShowMessage(getString(R.string.error), getString(R.string.error_saving), context);
            return;
        } else {
            pbExpenInco.setVisibility(View.VISIBLE);
        }
        // A failing message only gets logged, so the save still continues.
        try {
            Misc.ShowMessage(getString(R.string.data),
                    getString(R.string.expeninco_save_success)
                            + (Misc.IFInternetConnection(context) ? getString(R.string.please_wait_sync)
                            : ""), context);

        } catch (Exception e) {
            Log.e(TAG, "Error: showMessage" + e);
        }
        tlAuthExpInc.setVisibility(View.GONE);
        // The upload runs on its own thread; the save button, hidden here, is shown again at the
        // end of this method while the upload may still be running.
        if (Misc.IFInternetConnection(context)) {

            btnSaveExpInc.setVisibility(View.INVISIBLE);
            btnSaveExpInc.setVisibility(View.GONE);// hide button
            new Thread() {
                public void run() {
                    ws.sendtoServer();
                }
            }.start();
        }

        // Action log entry with the type id, the amount, the record date and
        // "description|comments", e.g. "Fuel|trip north".
        dao.addToActionLog(new ActionLogged(dtExpenseRoute.getId_ExInc(),2, dtExpenseRoute.getAmount(), dtExpenseRoute.getDtExpense(),dtExpenseRoute.getDescription() + "|" + dtExpenseRoute.getComments()));


        pbExpenInco.setVisibility(View.INVISIBLE);
        btnSaveExpInc.setVisibility(View.VISIBLE);
        upCtlsAfterUpdate();
    }

    /**
     * Hides the form, brings back Add new, reloads the list and empties the entry fields; the
     * picture fields are reset later, by clearControls, when a form opens again.
     */
    private void upCtlsAfterUpdate() {
        setVisibilityCtls(false);
        btnAddNew.setVisibility(View.VISIBLE);
        setListViewExpInc();
        edAmountExpInc.setText("");
        edCommentsExpInc.setText("");
        edKeyAuthExpInc.setText("");
    }

    /**
     * The rows returned by the DAO are shown as they are; onItemClick parses the id back out of
     * their text.
     */
    private void setListViewExpInc() {
        // set collections to object arrays and put it in the adapterString[]
        String[] expensesIncomesRoute = dao.getExpensesIncomesRoute();

        ArrayAdapter<String> itemsAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, expensesIncomesRoute);
        lvExpenses.setAdapter(itemsAdapter);
    }

    /**
     * Maps the radio id to a type letter; an unknown id keeps the current type but still reloads
     * the spinner and clears the fields.
     */
    private void setGroupSpinner(int typeIE) {

        switch (typeIE) {
            case R.id.optionExpInc1:
                typeExpInc = "E";
                break;
            case R.id.optionExpInc2:
                typeExpInc = "I";
                break;
            case R.id.optionExpInc3:
                typeExpInc = "W";
                break;

            default:
                break;
        }

        String[] expensesIncomesTypes = dao.getExpensesIncomesTypes(typeExpInc); // Todos los
        // ingresos e
        // egresos
        // tipo para
        // agregar al
        // spinner

        CustomArrayAdapter adaptadorIncomeType = new CustomArrayAdapter<>(
                context, expensesIncomesTypes);

        spOptionExpInc.setAdapter(adaptadorIncomeType);
        // Clears the key row and the inputs, so callers that fill the form must do so after this
        // call.
        tlAuthExpInc.setVisibility(View.GONE);
        edAmountExpInc.setText("");
        edCommentsExpInc.setText("");
        edKeyAuthExpInc.setText("");

    }

    /**
     * Resets the form to a new expense with no picture.
     */
    private void clearControls() {

        incomesRadioButton.setChecked(false);
        expensesRadioButton.setChecked(true);
        spOptionExpInc.setSelection(0);
        edAmountExpInc.setText("");
        setGroupSpinner(R.id.optionExpInc1);
        btnDeleteExpInc.setVisibility(View.INVISIBLE);
        // A new form keeps no picture of the record shown before.
        pathLocalPicture = "";
        syncPicture = "N";
    }

    /**
     * Shows or hides the four form rows.
     */
    private void setVisibilityCtls(boolean Status) {
        tlTypeExpInc.setVisibility(Status ? View.VISIBLE : View.GONE);
        tlDescOpt.setVisibility(Status ? View.VISIBLE : View.GONE);
        tlValueExpInc.setVisibility(Status ? View.VISIBLE : View.GONE);
        tlCommExpInc.setVisibility(Status ? View.VISIBLE : View.GONE);
        Log.i(TAG, "setVisibility: " + dtExpInc.getHasPic() +"visibility: "+Status );

        // The photo button shows only with the form visible, a loaded record, picture flag "Y" and
        // sync flag other than "N"; "Y" with "N" keeps it hidden.
        if (Status && (dtExpInc!=null)){
            if (dtExpInc.getHasPic().equals("Y") && !(dtExpInc.getSyncPic()).equals("N") ) {
                btnViewPhoto.setVisibility(View.VISIBLE);
            }else {
                btnViewPhoto.setVisibility(View.GONE);
            }
        } else {
            btnViewPhoto.setVisibility(View.GONE);
        }
    }


    /**
     * Four cases finish a pending save: camera or gallery, each either returned or cancelled; any
     * other code or result does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if ((requestCode == Constants.TAKE_PHOTO_CODE) && (resultCode == Activity.RESULT_OK)) {    //CAMERA

            Log.d("ExpesesIncoActivity", "Pic saved: " + config.get_id_Cash());
            // Path is PhotoService.localDir, then the cash id, "/" and namePhoto, e.g. localDir +
            // "7/Fuel42".
            continueSave("Y", "N", PhotoService.localDir + config.get_id_Cash() + '/' + namePhoto);


        } else if ((requestCode == Constants.TAKE_PHOTO_CODE) && (resultCode == Activity.RESULT_CANCELED)) {      //CAMERA
            // User cancelled the image capture
            Log.i("ExpesesIncoActivity", "No saved pic");
            // Cancelled capture saves without a new picture, though continueSave still keeps the
            // record's stored one.
            continueSave("N", "","");

        } else if ((requestCode == Constants.SELECT_PICTURE) && (resultCode == Activity.RESULT_OK)) {  //GALLERY from selectFromGallery

            Log.i(TAG, "data photo:" + data.getData().getPath());

            Uri selectedImage = data.getData();
            // Asks the media provider for the file path column of the chosen item.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            // Get the cursor
            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            // Move to first row; a provider with no row or no file path gives no path
            String picturePath = null;
            if (cursor != null && cursor.moveToFirst()) {

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                picturePath = cursor.getString(columnIndex);
            }
            // The cursor is closed whether or not a row was found.
            if (cursor != null)
                cursor.close();

            Log.i(TAG, "data photo:" + picturePath);
            // Only paths containing .jpg or .jpeg, in any case, are accepted; any other file, or
            // none, shows a message and the record is not saved.
            if (picturePath != null && (picturePath.toLowerCase().contains(".jpg") || picturePath.toLowerCase().contains(".jpeg"))){
                // The check uses contains, so "/sdcard/a.JPG" and "x.jpg.png" pass while "b.png"
                // does not.
                continueSave("Y", "N", picturePath);
            }else{
                // Nothing is stored here, and the user has to save again.
                Misc.ShowMessage(getString(R.string.invalid_value),
                        "Solo se permiten imagenes en formato .JPG", context);
            }


        } else if ((requestCode == Constants.SELECT_PICTURE) && (resultCode == Activity.RESULT_CANCELED)) {
            // User cancelled the gallery selection
            Log.i("ExpesesIncoActivity", "No saved pic");
            // Like a cancelled capture, this saves without a new picture.
            continueSave("N", "","");

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        android.util.Log.d(TAG, "onPause");
        // Reports the foreground state to BackgroundFlag's shared flags, paired with the call in
        // onPause.
        BackgroundFlag.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        BackgroundFlag.activityPaused();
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
        if (mTimer != null) {
            // Stops further polling ticks once the activity is gone.
            mTimer.cancel();
        }


    }

    /**
     * Fetches the result of one key request on a background thread and applies it on the UI
     * thread.
     */
    public class RequestKeyAsyncTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... arg0) {
            Log.i(TAG, "RequestKeyAsyncTask arg0: " + arg0);
            // arg0[0] is the request id passed as text by the polling timer.
            return ws.getKeyAuth(arg0[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i(TAG, "RequestKeyAsyncTask result received");
            // "" or "error" changes nothing, so polling goes on; "No Autorizado" stops it and
            // tells the user to save again for a new request; anything else is taken as the key,
            // polling stops and the key is placed in the key field for the next save.
            if (!result.equals("") && !result.equals("error")) {
                if (result.equals("No Autorizado")) {
                    mTimer.cancel();
                    Log.i(TAG, "RequestKeyAsyncTask mTimer.cancel()1");
                    Misc.ShowMessage("Llave no Autorizada", "Presione guardar para solicitar una nueva llave", context);
                } else {
                    mTimer.cancel();
                    Log.i(TAG, "RequestKeyAsyncTask mTimer.cancel()2");
                    edKeyAuthExpInc.setText(result);

                }

            }
        }

    }

}
