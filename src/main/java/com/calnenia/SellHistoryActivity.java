/*
 * Shows a customer's loan history fetched from the web service. getSellHistory reads the int extra
 * "idCustomer" and, only when it is positive, starts GetSellHistoryAsyncTask, which downloads the
 * reports in the background and fills the shared listReportLoan. onPostExecute binds the list to
 * SellListAdapter with the first item expanded, or shows a non-cancelable dialog that closes the
 * screen when nothing came back. Tapping a row flips its selected flag so the adapter expands or
 * collapses its details. Resume and pause are reported to BackgroundFlag.
 */
package com.calnenia;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.calnenia.model.temporal.ReportLoan;
import com.calnenia.services.Log;
import com.calnenia.tools.BackgroundFlag;
import com.calnenia.web.Webservices;

import java.util.List;

public class SellHistoryActivity extends ListActivity {

    static final String TAG = "SellHistoryActivity";
    /**
     * Written by the background task and read on the UI thread in onPostExecute and the adapter.
     */
    private List<ReportLoan> listReportLoan = null; //#TODO Realizar otro tipo de modelo para ésto
    private SellListAdapter sellListAdapter;
    Context context;
    private int idCustomer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sell_history_activity);
        context = this;
        getSellHistory();

    }

    private void getSellHistory() {
        idCustomer = getIdCustomer();
        // A missing extra yields 0, so no request is made and the list stays empty with no dialog.
        if (idCustomer > 0) {
            new GetSellHistoryAsyncTask().execute();
        }
    }

    private int getIdCustomer() {
        Bundle bundle = getIntent().getExtras();
        int idCustomer = 0;
        if (bundle != null) {
            // getInt returns 0 when the key is absent.
            idCustomer = bundle.getInt("idCustomer");
        }
        return idCustomer;
    }

    public class GetSellHistoryAsyncTask extends AsyncTask<String, String, List<ReportLoan>> {
        @Override
        protected List<ReportLoan> doInBackground(String... params) {
            Log.i(TAG, "RequestKeyAsyncTask arg0: " + params);
            Webservices webMan = new Webservices(context);
            // Stores into the field as well as returning it; onPostExecute tests the field, which
            // holds the same list as result.
            listReportLoan = webMan.getLoansReport(idCustomer);
            return listReportLoan;
        }

        @Override
        protected void onPostExecute(List<ReportLoan> result) {
            Log.i(TAG, "RequestKeyAsyncTask result: " + result);
            // Null or empty results force the user to acknowledge and leave, since the dialog
            // cannot be cancelled.
            if (listReportLoan == null || listReportLoan.size() < 1) {
                new AlertDialog.Builder(context)
                        .setTitle(getString(R.string.MsgClientnotFound))
                        .setMessage(getString(R.string.customer_is_new_or_not_found_please_verify))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(false)
                        .show();
            } else {
                // The newest-first position is not known here; the code just expands whatever item
                // the service returned first.
                listReportLoan.get(0).setSelected(true);
            }

            // An empty, non-null list still gets an adapter so the list view is set up behind the
            // dialog.
            if (listReportLoan != null) {
                sellListAdapter = new SellListAdapter(context, R.layout.sell_history_activity_detail, R.id.tvTitle, listReportLoan);
                getListView().setAdapter(sellListAdapter);
                getListView().setOnItemClickListener(new SellHistoryListListener());
            }
        }
    }

    class SellHistoryListListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            ReportLoan reportLoan = (ReportLoan) adapterView.getAdapter().getItem(position);
            // Toggling and then notifyDataSetChanged makes getView redraw the row with its details
            // shown or hidden.
            reportLoan.setSelected(!reportLoan.getSelected());
            sellListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        BackgroundFlag.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        BackgroundFlag.activityPaused();
    }
}
