/*
 * Lets a seller fill in their details and send them to the server. Pressing the update button
 * first runs requiredFields, which checks document, name, last name and phone and lists every
 * missing one in a single message. When all are present it builds a dtSeller from name, last name,
 * phone, email, address, city and state and passes a Closure to GenericTask: process makes the
 * Webservices call and result shows a toast for the outcome.
 */
package com.calnenia;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calnenia.asynctask.GenericTask;
import com.calnenia.interfaces.Closure;
import com.calnenia.model.dtSeller;
import com.calnenia.tools.Misc;
import com.calnenia.web.Webservices;

public class SellerUpdateActivity extends GenericActivity {

    EditText document;
    EditText name;
    EditText lastName;
    EditText phoneNumber;
    EditText email;
    EditText address;
    EditText city;
    EditText state;
    Button updateSellerInfoBtn;
    Context context;
    /**
     * Set on each valid click and read by the closure, so the task sends the seller built for that
     * click.
     */
    dtSeller seller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seller_update);
        context = this;

        document = findViewById(R.id.sellerDocet);
        name = findViewById(R.id.sellerNameet);
        lastName = findViewById(R.id.sellerLastNameet);
        phoneNumber = findViewById(R.id.sellerPhoneet);
        email = findViewById(R.id.sellerEmailet);
        address = findViewById(R.id.sellerAddresset);
        city = findViewById(R.id.sellerCityet);
        state = findViewById(R.id.sellerStateet);
        updateSellerInfoBtn = findViewById(R.id.sellerUpdatebtn);

        updateSellerInfoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The built seller is sent to the server off the UI thread; the user is told the result.
                if (requiredFields()) {
                    seller = new dtSeller(name.getText().toString(),
                            lastName.getText().toString(),
                            phoneNumber.getText().toString(),
                            email.getText().toString(),
                            address.getText().toString(),
                            city.getText().toString(),
                            state.getText().toString());
                    new GenericTask().execute(new Closure<Boolean>() {
                        @Override
                        public Boolean process() {
                            // The boolean from the web service decides which toast the result step
                            // shows.
                            return new Webservices(context).dummysendSellerData(seller);
                        }

                        @Override
                        public void result(Boolean sent) {
                            // true shows the OK text; false shows the no-internet message.
                            Toast.makeText(context, sent ? R.string.ok : R.string.MSG_NO_INTERNET, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
    }

    public boolean requiredFields() {

        boolean ok = true;
        // The header is followed by one line per empty field, so a single dialog names all of
        // them.
        String outMsg = "Los siguientes campos obligatorios están vacíos y deben llenarse:\n";

        // Trimming makes whitespace-only input count as empty.
        if (document.getText().toString().trim().length() == 0) {
            outMsg += "\n"+"Documento tributario";
            ok = false;
        }
        if (name.getText().toString().trim().length() == 0) {
            outMsg += "\n"+getString(R.string.name);
            ok = false;
        }
        if (lastName.getText().toString().trim().length() == 0) {
            outMsg += "\n"+getString(R.string.last_name);
            ok = false;
        }
        if (phoneNumber.getText().toString().trim().length() == 0) {
            outMsg += "\n"+getString(R.string.phone_number);
            ok = false;
        }

        // The message is shown only when at least one field failed; the caller proceeds only on
        // true.
        if (!ok) {
            Misc.ShowMessage(getString(R.string.required_field), outMsg, context);
        }
        return ok;
    }
}
