/*
 * Shows the stored configuration as read-only fields and offers a database reset behind a
 * password. onCreate wires the views and listeners, and onStart refreshes the fields through
 * setControlsConfig. That method also sets ID to the stored row's id, or to 0 when no row exists.
 * The save handler builds a full dtConfig from the fields plus fixed defaults, inserts it when ID
 * is 0 and updates it otherwise, then closes the screen. The radio group writes CodBar, which save
 * passes on; the save and close-day controls are hidden here.
 */
package com.calnenia;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calnenia.classes.MyApplication;
import com.calnenia.model.Constants;
import com.calnenia.model.dtConfig;
import com.calnenia.persistence.DaoOpenHelper;
import com.calnenia.services.ServerLog;
import com.calnenia.tools.Misc;
import com.calnenia.web.Webservices;

import java.util.Date;

public class ConfigActivity extends GenericActivity {

	/**
	 * 0 selects insert on save; setControlsConfig overwrites it with the stored row's id.
	 */
	long ID = 0;  //default ID, means : create new.
	/**
	 * Bar-code type, either 1 or 2; 2 is the default and the fallback for every other radio
	 * choice.
	 */
	int CodBar = 2;
	Context context;
	
	EditText edRoute;
	EditText edServer;
	EditText edUser;
	EditText edCfgPassw;
	ImageView imgBtnSave;
	MyApplication myApp;
	Button btnReset;
	Button btnCloseDay;
	RadioButton optioncfg1;
	RadioButton optioncfg2;
	TextView tvnumPhone;

	Webservices ws;
	DaoOpenHelper dao;
	Resources res;
	dtConfig config;
	
	boolean isDebuggable = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.config);

		myApp = new MyApplication();
		context = this;
		dao = new DaoOpenHelper(context);
		ws = new Webservices(context);
		res = this.getResources();
		config = dao.getConfig();

			edServer = findViewById(R.id.edServer);
			edUser = findViewById(R.id.edUser);
			edRoute = findViewById(R.id.edRoute);
			edCfgPassw = findViewById(R.id.edCfgPassw);
			imgBtnSave = findViewById(R.id.imgBtnSave);
			btnReset = findViewById(R.id.btnReset);
			btnCloseDay = findViewById(R.id.btnCloseDay);

			optioncfg1 = findViewById(R.id.optioncfg1);
			optioncfg2 = findViewById(R.id.optioncfg2);

			// The password field is cleared on each create, so the reset code must be typed again.
			edCfgPassw.setText("");

			edServer.setEnabled(false);
			edUser.setEnabled(false);
			edRoute.setEnabled(false);
			imgBtnSave.setVisibility(View.INVISIBLE);
			btnCloseDay.setVisibility(View.INVISIBLE);

		/**
		 * The close day button stays hidden
		 */
		btnCloseDay.setVisibility(View.GONE);

	isDebuggable = Misc.isDebugMode();
	btnCloseDay.setOnClickListener(new View.OnClickListener() {
		

			@Override
			public void onClick(View v) {
			   // On success the route is released and the process ends with System.exit(0); on
			   // failure the screen stays open with an error.
			   if (ws.send2CloseRouteDaily()) {
				   ws.ReleaseRouteDaily();
				   Misc.ShowMessage("Ruta","Ruta Diaria cerrada, Salir de VendaMas!",context);

				   System.exit(0);           
				   }else{
					   Misc.ShowMessage("Servidor","Error al Cerrar!",context);                            
				   }
			}
		});

		btnReset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// contains() accepts any input that has the code somewhere inside it, so extra
				// characters around it still pass.
				if(edCfgPassw.getText().toString().contains("24680")){
					Misc.resetDB(Misc.isDebugMode(), context);
				    ws.ReleaseRouteDaily();
				    Misc.ShowMessage("Reset","Reiniciado la Base de datos",context);
				    setControlsConfig();
					// setControlsConfig runs first to show the post-reset config, then the process
					// is killed at once.
					android.os.Process.killProcess(android.os.Process.myPid());
				}else{
				    edCfgPassw.setText("");
	   			    Misc.ShowMessage("Password","Clave errada !",context);
				}
			}
		});
		
		imgBtnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Integer.parseInt throws on an empty or non-numeric route; the catch below
					// logs it and shows it through CatchError.
					final dtConfig config = new dtConfig(ID, edServer.getText()
							.toString(), edUser.getText().toString(), Integer.parseInt(edRoute.getText().toString().trim()), CodBar, "N", "", false, 0.0,
							"", "", false, new Date(System.currentTimeMillis()),
							dtConfig.OrderByRoute.CUSTOMERNAME, 0, null, 0, "N", 0.0, 0.0, 0,
							"N", null, 0, 0.0, "0,1,2,3,4", 5, "N", "N", false, "N",
							"","N", Constants.COUNTRY_CO, "N","", "Y", "Y", "N", "", "N", "N", "N", "N", "N", 0.0);
					
					myApp.setCodBarType(config.getCodBar());
                    
					// A new row's returned id is kept, so a second save in the same session
					// updates that row instead of inserting again.
					if (ID == 0) {
                         ID = dao.AddConfig(config);
                         NotifyConfigUpdated();
                         ConfigActivity.this.finish();
                    } else {
						// A zero update count is treated as failure; the error dialog appears and
						// the screen stays open.
						if (dao.UpdateConfig(config) > 0) {
							NotifyConfigUpdated();
							ConfigActivity.this.finish();
						} else {
							CatchError("Error: Save Config Data !");
						}
					}
				} catch (Exception e) {
					ServerLog.logErrorDevice(e, "ConfigActivity");
					CatchError(e.toString());
				}
			}
		});
		
		((RadioGroup) findViewById(R.id.rgType))
		.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				CodBar = 2;
				if (checkedId == R.id.optioncfg1)
					CodBar = 1;
			}
		});
	}

	@Override
	public void onStart() {
		// Any exception while refreshing the fields is shown in a dialog instead of ending the
		// activity.
		try {
			super.onStart();
			edServer.requestFocus();
			setControlsConfig();

		} catch (Exception e) {
			CatchError(e.toString());
		}
	}

	private void setControlsConfig() {
		config = dao.getConfig();
		// With no stored config, the fields show blank defaults, route "0" and bar-code type 2.
		if (config != null) {
			ID = config.getID();
			
			// The server field is used to display the sale and expense limits rather than a server
			// value.
			String dataLimits = "Ventas lim: "+config.get_Limit_LoanValue()+
					", Gastos Lim: "+config.get_Limit_ExpenseDaily();

			edServer.setText(dataLimits);
			edUser.setText(config.getUser());
			edRoute.setText(String.valueOf(config.getRoute()));
			optioncfg1.setChecked(config.getCodBar() == 1);
			optioncfg2.setChecked(config.getCodBar() == 2);
		} else {
			ID = 0;
			edServer.setText("");
			edUser.setText("");
			edRoute.setText("0");
			optioncfg1.setChecked(false);
			optioncfg2.setChecked(true);
		}
	}

	/**
	 * Shows the error text in a plain dialog; the screen stays where it is.
	 */
	void CatchError(String txterror) {
		Dialog d = new Dialog(this);
		d.setTitle("Error");
		TextView tv = new TextView(this);
		tv.setText(txterror);
		d.setContentView(tv);
		d.show();
	}

	void NotifyConfigUpdated() {
		Toast.makeText(getApplicationContext(), res.getString(R.string.MsgUpdate), Toast.LENGTH_LONG).show();
	}

}
