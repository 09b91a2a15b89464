/*
 * Fetches a customer's loan reports in the background and shows them as a read-only list dialog. A
 * non-cancelable spinner covers the wait. Afterwards Misc.getHistoryLoanReport turns each
 * ReportLoan into one line of text, and the lines appear in an AlertDialog with a close button. A
 * null or empty list shows a message instead.
 */
package com.calnenia.asynctask;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.calnenia.R;
import com.calnenia.model.temporal.ReportLoan;
import com.calnenia.tools.Misc;
import com.calnenia.web.Webservices;

import java.util.ArrayList;

public class LoanReportsAsyncTask extends AsyncTask<Integer, Void, ArrayList<ReportLoan>> {

    private Webservices ws;
    private Context context;
    private ProgressDialog progressDialog;

    public LoanReportsAsyncTask(Webservices ws, Context context){
        this.ws = ws;
        this.context = context;
    }

    @Override
    protected ArrayList<ReportLoan> doInBackground(Integer... id) {
        // Only the first id passed to execute is sent to the web service.
        return ws.getLoansReport(id[0]);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(context.getString(R.string.downloading_info_please_wait));
        progressDialog.show();
    }

    @Override
    protected void onPostExecute(ArrayList<ReportLoan> list) {
        super.onPostExecute(list);
        progressDialog.dismiss();

        // A null list and an empty list both lead to the same message below.
        if( list != null && list.size() > 0) {
            // The array has one entry per report, filled in list order, so dialog item i shows
            // list element i.
            String[] loansHistory = new String[list.size()];
            int index = 0;
            for(ReportLoan history: list) {
                loansHistory[index] = Misc.getHistoryLoanReport(history, context);
                index += 1;
            }

            AlertDialog.Builder listSelector = new AlertDialog.Builder(context);
            listSelector.setTitle(context.getString(R.string.sale_history_title));

            listSelector.setNegativeButton(context.getString(R.string.close_list), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // Passing a null listener leaves the items with no click action, so the close button
            // is the way out.
            listSelector.setItems(loansHistory, null);
            listSelector.create().show();
        }
        else {
            Misc.ShowMessage(context.getString(R.string.sale_history_title), context.getString(R.string.customer_is_new_or_not_found_please_verify), context);
        }
    }
}
