/*
 * Fetches one customer's details off the UI thread and shows them in a message dialog.
 * onPreExecute shows a spinner, doInBackground asks the web service for the customer, and
 * onPostExecute dismisses the spinner. It then shows either the fields as labelled lines or a
 * not-found message. The context is used for both dialogs, so it must be one that can show them.
 */
package com.calnenia.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.calnenia.R;
import com.calnenia.model.dtClientFull;
import com.calnenia.tools.Misc;
import com.calnenia.web.Webservices;

public class CustomerInfoAsyncTask extends AsyncTask<Integer, Void, dtClientFull> {

    private Webservices ws;
    private Context context;
    private ProgressDialog progressDialog;

    public CustomerInfoAsyncTask(Webservices ws, Context context) { this.ws = ws; this.context = context;}

    @Override
    protected dtClientFull doInBackground(Integer... id) {
        // execute must be given at least one id, because only the first one is read.
        return ws.getCustomerInfo(id[0]);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = new ProgressDialog(context);
        // The spinner is not cancelable, so the user cannot dismiss it; only onPostExecute removes
        // it.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(context.getString(R.string.downloading_info_please_wait));
        progressDialog.show();
    }

    @Override
    protected void onPostExecute(dtClientFull value) {
        super.onPostExecute(value);
        progressDialog.dismiss();

        if( value != null ){
            StringBuilder info = new StringBuilder()
                    .append(context.getString(R.string.name)).append(":").append(value.getName()).append(" ").append(value.getSurName()).append("\n")
                    .append(context.getString(R.string.alias)).append(": ").append(value.getNickName()).append("\n")
                    .append(context.getString(R.string.celular)).append(": ").append(value.getCelular()).append("\n")
                    .append(context.getString(R.string.phone_number)).append(": ").append(value.getTelephone()).append("\n")
                    .append(context.getString(R.string.email)).append(": ").append(value.getEmail()).append("\n")
                    .append(context.getString(R.string.address)).append(": ").append(value.getAddress()).append("\n")
                    .append(context.getString(R.string.neighborhood)).append(": ").append(value.getNeighborhood()).append("\n")
                    .append(context.getString(R.string.city)).append(": ").append(value.getCity()).append("\n")
                    .append(context.getString(R.string.reference)).append(": ").append(value.getReference()).append("\n");
            // StringBuilder writes missing fields as the text "null", and replaceAll strips that
            // text, so an absent alias shows as "Alias: ".
            Misc.ShowMessage(context.getString(R.string.customer_info_title), info.toString().replaceAll("null", ""), context);
        }
        else {
            Misc.ShowMessage(context.getString(R.string.customer_info_title), context.getString(R.string.customer_not_found_please_verify_internet), context);
        }

    }
}
