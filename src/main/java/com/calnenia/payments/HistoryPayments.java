/*
 * Shows the payment history of one loan. onCreate reads the loan id from the launching intent's
 * extras, creates the web service helper and an empty row list, then starts a background task. The
 * task fetches a JSON array off the main thread and, back on the UI thread, turns each object into
 * a row model and binds the list through HistoryPaymentsAdapter. An empty result, or any exception
 * outside the per-row parsing, shows a toast and closes the activity.
 */
package com.calnenia.payments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.calnenia.GenericActivity;
import com.calnenia.R;
import com.calnenia.services.Log;
import com.calnenia.web.Webservices;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryPayments extends GenericActivity {

	ListView list;
	/**
	 * Stays 0 when the intent has no extras; Bundle.getInt also yields 0 when the key is absent.
	 */
	int idLoan = 0;
	Webservices ws;
	List<HistoryPaymentsView> items;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_payments);
		this.list = findViewById(R.id.listhistory);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			idLoan = extras.getInt("id_loan");
		}

		this.ws = new Webservices(this);
		items = new ArrayList<HistoryPaymentsView>();
		// The task reads idLoan, ws and items from this activity, so they must be set before it
		// starts.
		new GetPaymentsAsyncTask(this).execute();
	}

	// Loads the payment history of the loan and fills the list, or closes the screen when there is none
	private class GetPaymentsAsyncTask extends AsyncTask<String, String, JSONArray> {
		HistoryPayments context;
		GetPaymentsAsyncTask(HistoryPayments context) {
			this.context = context;
		}

		@Override
		protected JSONArray doInBackground(String... params) {

			// Runs on a worker thread; the result goes to onPostExecute on the UI thread.
			return ws.getInfoPayments(idLoan);
		}

		@Override
		protected void onPostExecute(JSONArray data) {
			try {
				// A null result makes this call throw, so control goes to the outer catch and the
				// screen closes.
				Log.e("HistoryPayments", "data " + data.length());

				if (data.length() > 0) {
					for (int i = 0; i < data.length(); i++) {
						// A bad entry is skipped on its own; for example, with three entries where
						// the second lacks "Balance", the list shows two rows.
						try {
							JSONObject object = data.getJSONObject(i);
							items.add(new HistoryPaymentsView(object.getString("Date_payment"),
							                                  object.getString("Amount_paid"), object
							                                  .getString("NumPayments"), object
							                                  .getString("Balance"), object
							                                  .getString("Pending_NumPayments")));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// The adapter is set once, after every row has been built.
					list.setAdapter(new HistoryPaymentsAdapter(context, items));
				} else {
					Log.e("HistoryPayments", "Error: list void");
					Toast.makeText(getBaseContext(), getString(R.string.not_historypayments),
					               Toast.LENGTH_LONG).show();
					finish();
				}
			} catch (Exception e) {
				Log.e("HistoryPayments", "Error: " + e);
				Toast.makeText(getBaseContext(), getString(R.string.historypayments_notavalaible),
				               Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}
}
