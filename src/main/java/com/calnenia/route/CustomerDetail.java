/*
 * Shows one customer's identity, contact data and address, with dialing from the cell number.
 * onCreate starts the data task, then binds the views, then registers listeners. The task's
 * process step fetches the record through Webservices for the id in the extras and stores it in
 * clientData. Its result step then fills the views, or toasts and finishes when nothing came back.
 * Both the cell number text and the call button open the dialer with that number.
 */
package com.calnenia.route;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calnenia.GenericActivity;
import com.calnenia.R;
import com.calnenia.asynctask.GenericTask;
import com.calnenia.interfaces.Closure;
import com.calnenia.model.dtClientFull;
import com.calnenia.services.Log;
import com.calnenia.web.Webservices;

/**
 * General information from the customer: document, name, contact data and address.
 */

public class CustomerDetail extends GenericActivity
{
	/**
	 * Created fresh on each getCustomerData call and used only inside the task's process step.
	 */
	private Webservices ws;
	private dtClientFull clientData;
	
	private TextView tvDocument;
	private TextView tvName;
	private TextView tvAlias;
	private TextView tvCellphone;
	private TextView tvPhone;
	private TextView tvEmail;
	private TextView tvAddress;
	private TextView tvNeighborhood;
	private TextView tvCity;
	private TextView tvReference;
	private ImageButton imgBtnCall;
	
	//Form Controls
	private Button btSave;
	private EditText etName;
	private EditText etPhone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_detail_information);
		
		// The task starts before the views are linked, yet its result callback,
		// setCustomerDataGui, reads the view fields that linkGuiComponents sets.
		getCustomerData();
		linkGuiComponents();
		registerListeners();
	}
	
	/**
	 * Request all information from customer
	 */
	public void getCustomerData()
	{
		ws = new Webservices(this);

		// process() makes the web service call and result() fills the screen. The "" returned by
		// process is ignored by result.
		new GenericTask().execute(new Closure()
		{
			@Override
			public Object process()
			{
				// clientData is the state shared between the two steps, and a null here leads to
				// the not-available path.
				clientData = ws.getCustomerInfo(getIdCustomer());							
				return "";
			}

			@Override
			public void result(Object object)
			{
				setCustomerDataGui();
			}
		});
	}

	/**
	 * get the ID from passed on parameter
	 * @return the customer ID, or 0 when no parameters were passed
	 */
	private int getIdCustomer()
	{
		Bundle bundle = getIntent().getExtras();

		// Bundle.getInt also returns 0 for a missing key, so both no extras and no "idCustomer"
		// give 0.
		int idCustomer = 0;

		if (bundle != null)
			idCustomer = bundle.getInt("idCustomer");

		return idCustomer;
	}

	//Link GUI
	private void linkGuiComponents()
	{
		tvDocument = findViewById(R.id.tvCustomerDetailDoc);
		tvName = findViewById(R.id.tvCustomerDetailName);
		tvAlias = findViewById(R.id.tvCustomerDetailAlias);
		tvCellphone = findViewById(R.id.tvCustomerDetailCellPhone);
		tvPhone = findViewById(R.id.tvCustomerDetailPhone);
		tvEmail = findViewById(R.id.tvCustomerDetailEmail);
		tvAddress = findViewById(R.id.tvCustomerDetailAddress);
		tvNeighborhood = findViewById(R.id.tvCustomerDetailNeighborhood);
		tvCity = findViewById(R.id.tvCustomerDetailCity);
		tvReference = findViewById(R.id.tvCustomerDetailReference);
		imgBtnCall = findViewById(R.id.imgCustomerDetailBtnCall);
		}

	public void setCustomerDataGui()
	{
		// In the null branch, finish() does not end this method, so the cell-phone check below
		// still runs on the unfilled view.
		if (clientData != null)
		{
			tvDocument.setText(clientData.getDocument_id());
			// Name and surname are joined with one space, and a null part shows as the text
			// "null".
			tvName.setText(clientData.getName() + " " + clientData.getSurName());
			tvAlias.setText(clientData.getNickName());
			tvCellphone.setText(clientData.getCelular());
			tvPhone.setText(clientData.getTelephone());
			tvEmail.setText(clientData.getEmail());
			tvAddress.setText(clientData.getAddress());
			tvNeighborhood.setText(clientData.getNeighborhood());
			tvCity.setText(clientData.getCity());
			tvReference.setText(clientData.getReference());
		}
		else
		{
			Log.i("CustomerDetail", "no data Customer");
			Toast.makeText(getBaseContext(), getString(R.string.customer_info_title)+": "+getString(R.string.not_available), Toast.LENGTH_LONG).show();
			finish();
		}
		
		// An empty cell number, including after the null-data path, hides the call button. The
		// number text still keeps its click listener.
		if(tvCellphone.getText().toString().compareTo("") == 0)
		{
			//If not have cell phone number
			imgBtnCall.setVisibility(View.GONE);
			}
	}

	private void registerListeners()
	{
		tvCellphone.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				callCellPhone();
			}
		});

		imgBtnCall.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				callCellPhone();
			}
		});
	}

	public void callCellPhone()
	{
		// Hyphens are removed, so "300-555-1234" becomes "3005551234". ACTION_DIAL opens the
		// dialer with the number filled in and does not place the call.
		String cellNumber = tvCellphone.getText().toString().replaceAll("-", "");
		Intent phoneIntent = new Intent(android.content.Intent.ACTION_DIAL);
		phoneIntent.setData(Uri.parse("tel:" + cellNumber));
		startActivity(phoneIntent);
	}
	
	
	private void saveUpdateForm(View view)
	{
	}
}
