/*
 * Closes the day's route: the screen shows a summary, offers a forced sync, and closes the route
 * once the typed amount matches the stored closing amount. The close button checks three things in
 * order: a stored error message, whether the daily route may be closed, and whether the amounts
 * match. It then calls the server through GenericTask. On success it starts SyncToDropAsyncTask,
 * which uploads photos, releases the route and clears the order codes, and the screen then sets
 * EXIT_CODE and finishes. The forced sync uploads local data, fetches the server's cash figure
 * and, when that check fails, sends the missing routes. onResume shows both action buttons only
 * while a connection is detected.
 */
package com.calnenia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnenia.asynctask.GenericTask;
import com.calnenia.classes.ExecStopDialogGenerator;
import com.calnenia.interfaces.Closure;
import com.calnenia.model.dtRouteChecked;
import com.calnenia.persistence.DaoOpenHelper;
import com.calnenia.persistence.DaoPhotos;
import com.calnenia.tools.BackgroundFlag;
import com.calnenia.tools.FormatAndParse;
import com.calnenia.tools.Misc;
import com.calnenia.web.Webservices;

import java.util.List;

public class CloseRouteActivity extends GenericActivity {
	
	static final int CONTINUE = 0;
	/**
	 * Result code for the caller after a successful close; 1 differs from RESULT_OK (-1) and
	 * RESULT_CANCELED (0).
	 */
	static final int EXIT_CODE = 1;

	Activity thisAct;
	TextView tvTitSummary;
	TextView tvNotSyncRecords;
	EditText edAmountClose;
	Button btnCloseRoute;
	Button btnSincronizeNow;
	Button btnSyncForce;
	DaoOpenHelper dao;
	Handler handler;
	Webservices ws;
	Context context;
	TableLayout tlInternetClose;
	ProgressBar pbCloseRoute;
	ExecStopDialogGenerator dialogGenerator;
	/**
	 * Created by the forced-sync click and dismissed in CheckCashToForce.onPostExecute, so the
	 * task must not finish before the dialog is assigned.
	 */
	ProgressDialog dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.closeroute);

		context = this;
		thisAct = this;
		dao = new DaoOpenHelper(context);
		ws = new Webservices(context);
		dialogGenerator = new ExecStopDialogGenerator(context);

		handler = new Handler();
		tvTitSummary = findViewById(R.id.tvTitSummary);
		tvNotSyncRecords = findViewById(R.id.tvNotSyncRecords);
		edAmountClose = findViewById(R.id.edAmountClose);
		btnCloseRoute = findViewById(R.id.btnCloseRoute);
		btnSyncForce = findViewById(R.id.btnSyncForce);
		tlInternetClose = findViewById(R.id.tlInternetClose);
		pbCloseRoute = findViewById(R.id.pbCloseRoute);

		// getResume(false) gives the readable summary; getResume(true) is parsed later as the
		// closing amount.
		tvTitSummary.setText(dao.getResume(false));
		pbCloseRoute.setVisibility(View.INVISIBLE);

		// Kept hidden until the user first tries to close the route.
		tvNotSyncRecords.setVisibility(View.INVISIBLE);
		
		btnSyncForce.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The indeterminate, non-cancelable dialog blocks input until the task dismisses
				// it.
				dialog = ProgressDialog.show(context, getString(R.string.synchronizing_force), getString(R.string.synchronizing_force_please_wait), true, false);
				new CheckCashToForce().execute();
			}
		});
		
		btnCloseRoute.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tvNotSyncRecords.setVisibility(View.VISIBLE);
				
				String errorMessage = dao.getErrMsg();
				
				// Any non-empty stored error message blocks closing and is shown instead.
				if (errorMessage.compareTo("")!=0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage(errorMessage).setTitle("");
					AlertDialog d = builder.create();
					   
					d.show();

				}

				else if(!dao.CanCloseRouteDaily()){
					Misc.ShowMessage(getString(R.string.error), getString(R.string.not_100_percent_sync), context);
				}else{

					// Signs are dropped on both sides, by replace on the stored text and by
					// Math.abs on the parsed numbers, so a stored "-1500.5" matches a typed
					// 1500.5.
					double amtClose = Math.abs(FormatAndParse.TryDoubleParse(dao.getResume(true).replace("-", "")));

					String inputDialog = edAmountClose.getText().toString().trim();

					double amtDialogClose = Math.abs(FormatAndParse.TryDoubleParse(inputDialog));

					Log.i("Close Unit", amtClose + " / " + amtDialogClose);

					// The match uses exact double equality; "1500.50" and "1500.5" parse to the
					// same value, but any other difference in the amount refuses the close.
					if(amtClose == amtDialogClose){
						pbCloseRoute.setVisibility(View.VISIBLE);
						Toast.makeText(context, getString(R.string.consulting_server), Toast.LENGTH_LONG).show();
						closeRouteAction();
					}else{
						Misc.ShowMessage(getString(R.string.error), getString(R.string.invalid_value), context);
						CloseRouteActivity.this.setResult(RESULT_CANCELED);
					}
					// closeRouteAction only starts the task, so these lines run before the server
					// replies, and the progress bar is hidden again right away.
					tvTitSummary.setText(dao.getResume(false));
					pbCloseRoute.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	public void closeRouteAction(){

		// process does the server close call and result handles its boolean on the UI side;
		// GenericTask receives the closure.
		Closure<Boolean> closure = new Closure<Boolean>() {
			@Override
			public Boolean process() {
				return ws.send2CloseRouteDaily();
			}

			@Override
			public void result(Boolean value) {
				if (value.booleanValue()) {
					// The photo task is started before finish() and keeps using this activity's ws
					// and context afterward.
					new SyncToDropAsyncTask().execute();
					btnCloseRoute.setVisibility(View.GONE);
					btnSyncForce.setVisibility(View.GONE);
					dialogGenerator.dialogInfoWithExecutionStop(getString(R.string.route), getString(R.string.dailyroute_closed_exit_app));
					// The result is set before finish() so that the caller receives EXIT_CODE.
					CloseRouteActivity.this.setResult(EXIT_CODE);

					//Mark the activity as paused
					BackgroundFlag.activityPaused();
					// The whole task goes to the background before the activity finishes.
					moveTaskToBack(true);
					finish();
				} else {
					Misc.ShowMessage(getString(R.string.server), getString(R.string.error_closing), context);
					CloseRouteActivity.this.setResult(Activity.RESULT_CANCELED);
				}
			}
		};

		new GenericTask().execute(closure);
	}
	
	@Override
	protected void onResume() {
		// Visibility is rechecked on every resume, so the buttons appear once the user comes back
		// with a connection; INVISIBLE keeps their space in the layout.
		if (Misc.IFInternetConnection(context)) {
			btnSyncForce.setVisibility(View.VISIBLE);
			btnCloseRoute.setVisibility(View.VISIBLE);
			tlInternetClose.setVisibility(View.GONE);
		}else{
			btnSyncForce.setVisibility(View.INVISIBLE);
			btnCloseRoute.setVisibility(View.INVISIBLE);
			tlInternetClose.setVisibility(View.VISIBLE);
		}
		super.onResume();
	}

	private class CheckCashToForce extends AsyncTask<String, String[], String> {

		@Override
		protected String doInBackground(String... params) {
			// Local data is uploaded first, so the server's cash figure already includes it when
			// it is compared.
			ws.sendtoServer();
			return ws.getCashServer();
		}

		@Override
		protected void onPostExecute(String result) {
			// When getCashToForce reports false, the routes to force are sent; the dialog is
			// dismissed on both branches.
			if (!dao.getCashToForce(result)) {
				List<dtRouteChecked> routes = dao.GetRoutetoForce();
				if (routes==null || routes.size()==0) {
					Log.i("SynchronizeActivity", "btnSyncForce: List "+routes);
				} else {
					Log.i("SynchronizeActivity", "btnSyncForce: List "+routes.toString());
					ws.sendRouteMissing(routes);
				}
				dialog.dismiss();
				
			}else{
				dialog.dismiss();
			}
		}
	}

	public class SyncToDropAsyncTask extends AsyncTask<String, Integer[], Integer[]> {

		@Override
		protected void onPreExecute(){
			Toast.makeText(context, getString(R.string.please_wait_sync_photos), Toast.LENGTH_LONG).show();
		}

		@Override
		protected Integer[] doInBackground(String... params){
			com.calnenia.services.Log.i("DBServ", "Starting the sync ...");
			// If no DaoPhotos instance exists, both slots stay null; unboxing them in
			// onPostExecute throws NullPointerException, which the catch logs, so the route is
			// still released.
			Integer[] syncResults = new Integer[2];
			if(DaoPhotos.getInstance() != null) {
				syncResults[0] = DaoPhotos.getInstance().syncPhotosDropBox();
				syncResults[1] = DaoPhotos.getInstance().syncPhotosExpensesDropBox();
			}

			return syncResults;
		}

		@Override
		protected void onPostExecute(Integer[] syncResult){
			try {
				int syncPhotos = syncResult[0];
				int syncPhotoExpenses =  syncResult[1];
				if(syncPhotos > 0){
					Toast.makeText(getApplicationContext(), syncPhotos + " sync photos.", Toast.LENGTH_LONG).show();
				}

				if(syncPhotoExpenses > 0){
					Toast.makeText(getApplicationContext(), syncPhotoExpenses + " sync photos Expenses.", Toast.LENGTH_LONG).show();
				}

			} catch (Exception ex) {
				com.calnenia.services.Log.e("DBServ", "Error: " + ex);
			}

			//Release the route
			ws.ReleaseRouteDaily();

			//Borramos los codigos de orden
			Misc.resetOrderIndex(context);
		}
	}

}
