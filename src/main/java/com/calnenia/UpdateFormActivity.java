/*
 * Edits a customer's nickname and can require an SMS code before saving, when the stored config's
 * IsOpenValidation is "Y". Both Save and the verification button go through
 * createSendVerificationCode. It creates a code, keeps it in verificationCode, sends it through
 * DaoSms and shows the code input. A later Save compares the typed code against the kept one. Once
 * that passes, or validation is off, a non-empty nickname is sent to the web service on a new
 * thread, and endActivity opens MainActivity. listenSmsResult reports the send result and shows
 * the verification button again after a failure.
 */
package com.calnenia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calnenia.model.dtConfig;
import com.calnenia.persistence.DaoOpenHelper;
import com.calnenia.persistence.DaoSms;
import com.calnenia.sellvalidation.SellValidationProvider;
import com.calnenia.services.DropBoxService;
import com.calnenia.services.Log;
import com.calnenia.services.listeners.SmsListener;
import com.calnenia.web.ConnectionChecker;
import com.calnenia.web.Webservices;

public class UpdateFormActivity extends GenericActivity implements SmsListener{

	// Componentes della GUI
	private EditText etDocument;
	private EditText etName;
	private EditText etPhone;
	private EditText etNickname;

	private Button btSave;

	private EditText etValidationCode;
	private TextView tvValidationCode;
	private Button btVerificationCode;

	//Attributi delle classe
	private String verificationCode;
	/**
	 * The shared context is used from the save thread to check the connection and build the web
	 * service client.
	 */
	Context context;

	public UpdateFormActivity() {
		super();
		
		// An empty code means no SMS has been sent yet; saveUpdateForm relies on this to choose
		// between sending and comparing.
		this.verificationCode = "";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_form);

		context = this;
		
		this.linkGuiComponents();
		this.registerListeners();

		// The code input and the resend button start hidden; a sent code reveals the input, and a
		// failed send reveals the button.
		displayValidationForm(false);
		displayValidationButton(false);
	}

	private void linkGuiComponents() {
		this.etDocument = findViewById(R.id.etUpdateFormDocument);
		this.etName = findViewById(R.id.etUpdateFormName);
		this.etPhone = findViewById(R.id.etUpdateFormPhone);
		this.etNickname = findViewById(R.id.etUpdateFormNickname);
		this.btSave = findViewById(R.id.btUpdateFormSave);

		this.btVerificationCode = findViewById(R.id.btVerificationCode);
		this.tvValidationCode = findViewById(R.id.tvValidationCode);
		this.etValidationCode = findViewById(R.id.etValidationCode);
	}

	private void registerListeners() {
		this.btSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UpdateFormActivity.this.saveUpdateForm(v);
			}
		});

		this.btVerificationCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UpdateFormActivity.this.createSendVerificationCode(UpdateFormActivity.this.etPhone.getText().toString());
			}
		});
	}

	private void saveUpdateForm(View v) {
		String phone;
		String isOpenValidation;

		Log.i("UFA", "document =" + this.etDocument.getText().toString());
		phone = this.etPhone.getText().toString();

		isOpenValidation = new DaoOpenHelper(this).getConfig().getIsOpenValidation();
		Log.i("UFA", "isOpenValidation =" + isOpenValidation);
		// Any value other than exactly "Y" skips code validation entirely.
		if (isOpenValidation.compareTo("Y") == 0) {

			// if the case execute the code validation process.
			if (this.verificationCode.compareTo("") == 0) {
				// we have to send the SMS validation code
				this.createSendVerificationCode(phone);

				return;
			} else if (this.verificationCode.compareTo(this.etValidationCode.getText().toString().trim().toUpperCase()) != 0) {
				Toast.makeText(this, this.getString(R.string.wrongValidationCode), Toast.LENGTH_LONG).show();

				return;
			}
		}
		
		//Se tutti i test sono passati con successo avviene il salvataggio dei dati nel server
		if(this.etNickname.getText().toString().compareTo("") != 0) {
			new Thread() {
				public void run() {
					// Without internet access the thread ends without a message, and the activity
					// stays open.
					if (ConnectionChecker.hasInternetAccess(UpdateFormActivity.this.context)) {
						Webservices wsClient = new Webservices(UpdateFormActivity.this.context);

						wsClient.updateForm(UpdateFormActivity.this.etNickname.getText().toString());

						// next step is to close the form at this point
						UpdateFormActivity.this.endActivity();
					}
				}
			}.start();
		} else {
			Toast.makeText(this, this.getString(R.string.updateFormErrorMissingData), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * An empty phone shows the missing-data toast and keeps any earlier code. Each successful call
	 * replaces the code, so a code from an earlier SMS no longer matches.
	 */
	public void createSendVerificationCode(String phone) {
		if (phone.compareTo("") != 0) {
			this.verificationCode = SellValidationProvider
									.getInstance("SMS")
									.getValidator()
									.createCode();
			
			DaoSms.getInstance().sendSmsServer(	phone, this.getString(R.string.validationCode) + this.verificationCode, "MESSAGE");
			
			Toast.makeText(this, this.getString(R.string.getValidationCode), Toast.LENGTH_LONG).show();
			this.displayValidationForm(true);
			this.displayValidationButton(false);
		} else {
			Toast.makeText(this, this.getString(R.string.updateFormErrorMissingData), Toast.LENGTH_LONG).show();
		}
	}

	public void displayValidationForm(boolean displaySwitch) {
		int displayVal;

		if (displaySwitch == true) {
			displayVal = View.VISIBLE;
		} else {
			// GONE, unlike INVISIBLE, also frees the views' space in the layout.
			displayVal = View.GONE;
		}
		
		this.tvValidationCode.setVisibility(displayVal);
		this.etValidationCode.setVisibility(displayVal);
	}

	public void displayValidationButton(boolean displaySwitch) {
		int displayVal;

		if (displaySwitch == true) {
			displayVal = Button.VISIBLE;
		} else {
			displayVal = Button.GONE;
		}
		
		this.btVerificationCode.setVisibility(displayVal);
	}

	@Override
	public void listenSmsResult(boolean result) {
		if (result == true) {
			Toast.makeText(this, this.getString(R.string.sendSMSOk), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, this.getString(R.string.sendSMSFail), Toast.LENGTH_SHORT).show();
			this.displayValidationButton(true);
		}
	}

	public void endActivity() {
		DaoOpenHelper dao = new DaoOpenHelper(this);
		dtConfig cnfg = dao.getConfig();

		// The DropBox service starts when either the image expense flag or the image module flag
		// is "Y".
		if(cnfg.getImageExpense().equals("Y") || cnfg.getImageModule().equals("Y")){
			startService(new Intent(this, DropBoxService.class));
		}
		
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
