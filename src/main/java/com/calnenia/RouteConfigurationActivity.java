/*
 * Shows two route settings as check boxes and writes each change straight back to the
 * configuration table. linkGuiComponents reads the stored flags through DaoOpenHelper and checks a
 * box only when its value is exactly "Y". Each listener reloads the configuration, applies the new
 * state through dtConfig, and stores that value with the matching dao setter.
 */
package com.calnenia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.calnenia.model.dtConfig;
import com.calnenia.persistence.DaoOpenHelper;
import com.calnenia.services.Log;

public class RouteConfigurationActivity extends Activity {
	private DaoOpenHelper dao;
	
	/** Check boxes y seetings */
	private CheckBox cbShowVerify;
	private CheckBox cbShowAllCustomers;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_configuration);
		dao = new DaoOpenHelper(this);
		linkGuiComponents();
	}
	
	private void linkGuiComponents(){
		cbShowVerify = findViewById(R.id.cbShowVerify);
		cbShowAllCustomers = findViewById(R.id.cbShowAllCustomers);
		
		//Recupera los settings de la tabla configuracion
		dtConfig config = dao.getConfig();
		
		// Any stored value other than exactly "Y" leaves the box unchecked.
		boolean viewVerify = config.get_insViewVerified().compareTo("Y")==0;
		cbShowVerify.setChecked(viewVerify);
		
		boolean viewAllCustomers = config.getShowAllCustomers().compareTo("Y")==0;
		cbShowAllCustomers.setChecked(viewAllCustomers);
		
		//añade los listeners para los CheckBox a su respectivo componente
		ShowVerifyListener viewVerifyListener = new ShowVerifyListener();
		// Listeners are attached after setChecked, so loading the saved state does not trigger a
		// write.
		cbShowVerify.setOnCheckedChangeListener(viewVerifyListener);
		
		ShowAllCustomersListener viewAllCustomersListener = new ShowAllCustomersListener();
		cbShowAllCustomers.setOnCheckedChangeListener(viewAllCustomersListener);
	}


	
	private class ShowVerifyListener implements CompoundButton.OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			Log.i("RouteConfig", "checked showVerify");
			
			// The configuration is read again on every toggle, so the change is applied to the
			// currently stored values.
			dtConfig config = dao.getConfig();
			config.set_insViewVerified(isChecked);
			dao.set_insViewVerified(config.is_insViewVerified());
			
		}
	}
	
	private class ShowAllCustomersListener implements CompoundButton.OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			Log.i("RouteConfig", "checked showAllCustomers");

			dtConfig config = dao.getConfig();
			config.setShowAllCustomers(isChecked);
			dao.setShowAllCustomers(config.isShowAllCustomers());
		}
	}
	
	/**
	 * Public with a single View parameter, the form a layout's onClick attribute can call; it
	 * simply closes the screen.
	 */
	public void CloseConfig(View view){
		finish();
	}

}
