/*
 * Lists the stored quick messages and sends a confirmation for each one still marked "N", but only
 * while the route is open. onCreate loads the list, starts an AsyncConfirmMessages run and sets
 * the adapter; onResume clears notifications, reloads the list and resets the parent MainActivity.
 * Each onPause starts another confirmation run. The progressDialog field is shared between runs
 * and onDestroy, so one run can close the previous run's dialog. The volume-down key opens the
 * calculator when the stored preference is "Y".
 */
package com.calnenia;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;

import com.calnenia.adapters.MessageListAdapter;
import com.calnenia.calculater.Calculater;
import com.calnenia.model.QuickMessage;
import com.calnenia.persistence.DaoOpenHelper;
import com.calnenia.persistence.PrefManager;
import com.calnenia.services.Log;
import com.calnenia.tools.Misc;
import com.calnenia.web.Webservices;

import java.util.ArrayList;

public class TabMessagesActivity extends GenericActivity {

	ListView messageList;
	Context context;
	Webservices ws;
	ArrayList<QuickMessage> messages;
	DaoOpenHelper dao;
	String isCalculaterActive;
	QuickMessage messageTest;
	ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messages);
		context = this;

		// The route status is checked here and again in onResume, which returns early when the
		// route is closed.
		boolean routeOpen = Misc.checkRouteStatusSimple(context);


		dao = new DaoOpenHelper(context);
		ws = new Webservices(context);
		
		isCalculaterActive = PrefManager.getPrefString(
				"isCalculaterActive", "", context);
		

		
		messageList = findViewById(R.id.messagesLV);

		// When the route is not open, the messages are neither listed nor confirmed here; the
		// screen's parts are set up all the same for the later lifecycle methods.
		if (!routeOpen) {
			return;
		}

		messages = (ArrayList<QuickMessage>) dao.getQuickMessages();
		
		new AsyncConfirmMessages().execute();


		messageList.setAdapter(new MessageListAdapter(context,
				R.layout.message_row, messages));
		
		

	}
	
	private void resetMainValues() {
		// The parent must be a MainActivity or the cast throws; the method clears the selected
		// client and switches the parent to tab index 3.
		MainActivity mainAct = (MainActivity) getParent();
		mainAct.setClient(null);
		mainAct.setCurrentTab(3);
		
	}

	@Override
	protected void onResume() {
		super.onResume();


		boolean routeOpen = Misc.checkRouteStatusSimple(context);


		if (!routeOpen) {
			return;
		}
		
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Opening the list clears every notification this app has posted.
		nm.cancelAll();

		messages = (ArrayList<QuickMessage>) dao.getQuickMessages();
		messageList.setAdapter(new MessageListAdapter(context,
				R.layout.message_row, messages));
		
		resetMainValues();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Also runs when the route was closed in onCreate.
		new AsyncConfirmMessages().execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A confirmation started as the screen was left must not leave its dialog behind.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nm.cancelAll();

		messages = (ArrayList<QuickMessage>) dao.getQuickMessages();
		messageList.setAdapter(new MessageListAdapter(context,
				R.layout.message_row, messages));
	}
	
	public class AsyncConfirmMessages extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Uses its own DaoOpenHelper and reloads the shared messages field, then confirms only
			// the entries whose flag is "N" in any case.
			DaoOpenHelper dao = new DaoOpenHelper(context);
			messages = (ArrayList<QuickMessage>) dao.getQuickMessages();
			for (QuickMessage msg : messages) {
				if (msg.getConfirmed().equalsIgnoreCase("N")) {
					ws.confirmMessage(msg);
				}
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog of a confirmation still running is closed before this one takes its place.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Stored in the field so that onPostExecute, onDestroy or the next run can dismiss it.
			progressDialog = new ProgressDialog(context);
			progressDialog.setCancelable(false);
			progressDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getString(R.string.comfirm_messages_please_wait));
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
		}

	}
	
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				&& isCalculaterActive.equals("Y")) {
			Log.d("tabMessage", "KEYCODE_VOLUME_DOWN pressed!");
			// call calculater
			final Intent intent = new Intent(getApplicationContext(),
					Calculater.class);
			intent.putExtra("isMain", true);
			startActivity(intent);

		}

		// The key event is still passed on, so volume-down keeps its normal handling as well.
		return super.onKeyDown(keyCode, event);
	}

	
	

}
