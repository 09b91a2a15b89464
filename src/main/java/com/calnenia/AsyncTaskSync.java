/*
 * Runs one server sync cycle for MainActivity in the background while the host shows a progress
 * bar and a status line. onPreExecute marks the host busy and takes a single connectivity
 * snapshot. doInBackground then asks the server for the state of the configured route and,
 * depending on the reply, uploads local data, resets the database or releases the route.
 * onPostExecute or onCancelled clears the host's busy flag and hides the progress views, and
 * progress messages travel as ("Msg", text) pairs.
 */
package com.calnenia;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.calnenia.model.dtConfig;
import com.calnenia.persistence.DaoOpenHelper;
import com.calnenia.persistence.DaoPhotos;
import com.calnenia.tools.Misc;
import com.calnenia.web.Webservices;

public class AsyncTaskSync extends AsyncTask<String, String, String> {
	private MainActivity host;
	private Context context;
	private DaoOpenHelper dao;
	private Webservices ws;
	private dtConfig config;
	private boolean ifInternet;
	private Misc.inAction statusAction;

	public AsyncTaskSync(MainActivity activity) {
		this.host = activity;
		this.context = activity;
		dao = new DaoOpenHelper(activity);
		ws = new Webservices(activity);
		config = dao.getConfig();
		this.statusAction = Misc.inAction.Server_isOpenRoute;
		this.host.set_asyncTaskRunning(false);
		this.ifInternet = false;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		this.host.set_asyncTaskRunning(true);
		// Connectivity is sampled here on the UI thread; doInBackground relies on this snapshot
		// and never checks again.
		this.ifInternet = Misc.IFInternetConnection(host);
		this.host.pbSync.setVisibility(View.VISIBLE);
		this.host.tvMsgSync.setVisibility(View.VISIBLE);
		this.host.tvMsgSync.setText("Consultando Servidor...");
	}

	@Override
	protected String doInBackground(String... param) {
		// "wait" is returned when offline or when the first argument isn't "isOpenRoute"; since it
		// isn't "ok", onPostExecute pauses before hiding the views.
		String status = "wait";
		if(ifInternet){
			// Callers must pass at least one argument, because param[0] is read without a length
			// check.
			if(param[0].equals("isOpenRoute")){
				statusAction = Misc.inAction.Server_isOpenRoute;
				publishProgress("Msg", "Validando ruta...");
				status = ws.isOpenRoute(this.config.getRoute());

				// "yes" and "block" both trigger the upload and become "ok", which skips the
				// two-second pause in onPostExecute.
				if (status.equals("yes") || status.equals("block")) {
					publishProgress("Msg", "Sincronizando...");
					ws.sendtoServer();
					status = "ok";
				} else if(status.equals("doclose") || status.equals("reset")) {
					publishProgress("Msg", "...");
					if(status.equals("reset")) {
						// A "reset" reply wipes the local database before the server is told the
						// task is done.
						Misc.resetDB(Misc.isDebugMode(), context);
						ws.taskAccomplished(status);
					} else if(status.equals("doclose")) {
						publishProgress("Msg", "Cerrando ruta...");
						ws.ReleaseRouteDaily();
						ws.taskAccomplished(status);
					}

					publishProgress("Msg", "Ruta cerrada por el servidor...");
					statusAction = Misc.inAction.Exit;
				} else if (status.equals("no")) {
					publishProgress("Msg", "Sin internet o Conexión lenta!");
				}
			}
		}else{
			publishProgress("Msg", "Sin internet!");
		}

		// The photo code sync runs on every execution, even offline or after a reset.
		DaoPhotos.getInstance().syncCustomerPhotosCode();

		return status;
	}

    @Override
    protected void onProgressUpdate(String... value) {
    	if(value[0].equals("Msg")){
			this.host.tvMsgSync.setText(value[1]);
		}
    }

    @Override
    protected void onPostExecute(String result) {
    	// Only "ok" hides the progress views at once; every other result calls waitTime(2000)
    	// first.
    	if(!result.equals("ok")){Misc.waitTime(2000);}
		this.host.set_asyncTaskRunning(false);
		this.host.pbSync.setVisibility(View.GONE);
		this.host.tvMsgSync.setVisibility(View.GONE);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		this.host.tvMsgSync.setText("Cancelado!");
		Misc.waitTime(2000);
		this.host.set_asyncTaskRunning(false);
		this.host.pbSync.setVisibility(View.GONE);
		this.host.tvMsgSync.setVisibility(View.GONE);
	}

}
