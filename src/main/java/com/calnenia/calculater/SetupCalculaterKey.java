/*
 * Decides at startup whether to show the calculator front or go straight to SplashScreen01,
 * passing its launch extras along. It first cancels the notification whose id is in the _id0
 * extra. On Android M and later it then checks READ_PHONE_STATE. After that step, when online, it
 * asks the server for the module status and key, saves both to preferences, and routes on the
 * status. Offline, the last saved status decides. Each route finishes this activity after starting
 * its target.
 */
package com.calnenia.calculater;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.calnenia.R;
import com.calnenia.SplashScreen01;
import com.calnenia.persistence.PrefManager;
import com.calnenia.services.Log;
import com.calnenia.tools.Misc;
import com.calnenia.web.Webservices;

import org.json.JSONException;
import org.json.JSONObject;

public class SetupCalculaterKey extends Activity {

    Webservices webservices;
    Bundle bundle;
    Context context;
    /**
     * Status values: "Y" routes to the calculator, while "N" or an empty value route to the splash
     * screen. Any other value starts nothing.
     */
    String isCalculaterActive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_calculater_key);

        context = this;
        webservices = new Webservices(context);

        bundle = getIntent().getExtras();

        ProgressBar progressBar = findViewById(R.id.progressBarSetupCalc);
        progressBar.setVisibility(View.VISIBLE);

        cancelNotify();

        isCalculaterActive = PrefManager.getPrefString("isCalculaterActive", "", context);

        // Below M, permissions are granted at install time, so routing starts at once without a
        // runtime request.
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.M ) {
            if (Misc.IFInternetConnection(context)) {
                new IfCalculaterFormServerAsyncTask(context).execute();
            } else if (isCalculaterActive.equals("Y")) {
                launchCalculater();
            } else if (isCalculaterActive.equals("N")) {
                launchSplash();
            } else if (isCalculaterActive.equals("")) {
                launchSplash();
            }
        }
        else {
            verifyPermissions();
        }
    }

    private void verifyPermissions(){
        String[] permissions = {
                Manifest.permission.READ_PHONE_STATE
        };
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 is matched in onRequestPermissionsResult, where routing continues
            // after the user answers.
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
        else {
            // This is the same routing used below M, reached when the permission is already
            // granted.
            if (Misc.IFInternetConnection(context)) {
                new IfCalculaterFormServerAsyncTask(context).execute();
            } else if (isCalculaterActive.equals("Y")) {
                launchCalculater();
            } else if (isCalculaterActive.equals("N")) {
                launchSplash();
            } else if (isCalculaterActive.equals("")) {
                launchSplash();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array, as when the request is cancelled, skips routing entirely,
        // so no target activity is started.
        if( requestCode == 1 ) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0) {
                // A denial only shows a toast, and routing still continues below.
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Toast.makeText(this, getString(R.string.permission_phone_state_denied), Toast.LENGTH_LONG).show();
                }

                if (Misc.IFInternetConnection(context)) {
                    new IfCalculaterFormServerAsyncTask(context).execute();
                } else if (isCalculaterActive.equals("Y")) {
                    launchCalculater();
                } else if (isCalculaterActive.equals("N")) {
                    launchSplash();
                } else if (isCalculaterActive.equals("")) {
                    launchSplash();
                }
            }
        }
    }

    /**
     * Asks the server for the module status using the device identifier, then saves the reply and
     * routes on the UI thread.
     */
    private class IfCalculaterFormServerAsyncTask extends AsyncTask<String,String,String> {

        Context context;
        public IfCalculaterFormServerAsyncTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            // Uses the outer activity's webservices and getImei. The reply is parsed as JSON text
            // in onPostExecute.
            return webservices.isCalculaterModuleActive(getImei());
        }

        @Override
        protected void onPostExecute(String value) {
            String statusModule = "";
            String keyCalculater = "";
            // The reply is expected to hold an object Info_Calculator_Module with CalculatorModule
            // (the status) and PasswordCalc (the key).
            try {
                JSONObject jsonObject = new JSONObject(value);
                JSONObject infoCalcModule = jsonObject.getJSONObject("Info_Calculator_Module");
                statusModule = infoCalcModule.getString("CalculatorModule");
                keyCalculater = infoCalcModule.getString("PasswordCalc");
            } catch (JSONException e) {
                e.printStackTrace();
                // If the reply cannot be parsed as JSON, the status and key fall back to the
                // values saved from the last successful call.
                statusModule = isCalculaterActive;
                keyCalculater = PrefManager.getPrefString("KeyCalculater", "", context);
            }

            // Both values are written back even in the fallback case, and Calculater later reads
            // the key from "KeyCalculater".
            PrefManager.setPrefString("isCalculaterActive", statusModule, context);
            PrefManager.setPrefString("KeyCalculater", keyCalculater, context);

            // The field is re-read so it matches exactly what was stored before routing.
            isCalculaterActive = PrefManager.getPrefString("isCalculaterActive", "", context);

            if(isCalculaterActive.equals("Y")) {
                launchCalculater();
            }else if(isCalculaterActive.equals("N")) {
                launchSplash();
            }else if(isCalculaterActive.equals("")) {
                launchSplash();
            }
        }
    }

    public String getImei() {
        return Misc.getMEID_IMEI(context);
    }

    public void launchCalculater(){
        Intent intent = new Intent(this, Calculater.class);
        // All extras go to Calculater, which keeps them to pass on to the splash screen after
        // unlock.
        if(bundle != null) {
            intent.putExtras(bundle);
        }

        startActivity(intent);

        finish();
    }

    public void launchSplash(){
        Intent intent = new Intent(this, SplashScreen01.class);
        if(bundle != null) {
            // Extras are passed on only when _id0 is nonzero, so a launch without a notification
            // id starts the splash screen without extras.
            if (bundle.getLong("_id0") != 0)
                intent.putExtras(bundle);
        }

        startActivity(intent);

        finish();
    }

    public void cancelNotify() {
        if(bundle != null) {
            // A missing _id0 reads as 0, and the long id is narrowed to int for
            // NotificationManager.cancel.
            long id = bundle.getLong("_id0");
            Log.d("SetupCalculater", "cancelNotify id" + id);
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel((int) id);
        }
    }
}
