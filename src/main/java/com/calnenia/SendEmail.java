/*
 * Collects a new user's contact details and hands them to a mail app of the user's choice. The
 * send button runs requiredFields, which needs name, last name, phone and email to be non-blank
 * and lists every missing field in one message. When all are present, sendEmail builds a
 * plain-text body from the fields, adds the comment only if one was written, and opens a chooser
 * with a send intent preset with recipient and subject. The exit button just closes the screen.
 */
package com.calnenia;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calnenia.tools.Misc;

public class SendEmail extends GenericActivity {

    EditText name;
    EditText lastName;
    EditText cellphone;
    EditText email;
    EditText comment;
    Button sendEmail;
    Button exit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_email);

        name = findViewById(R.id.edtname);
        lastName = findViewById(R.id.edtlastname);
        cellphone = findViewById(R.id.edtcellphone);
        email = findViewById(R.id.edtemail);
        comment = findViewById(R.id.edtcomment);

        sendEmail = findViewById(R.id.btnSendEmail);
        exit = findViewById(R.id.btnsalir);

        sendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (requiredFields()) {
                    sendEmail();
                }
            }
        });

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public void sendEmail() {
        String[] recipients = {"contact@company.example"};
        String bodyMessage = "Nombre del usuario: " + name.getText() + " " + lastName.getText()
                + "\nTeléfono: " + cellphone.getText()
                + "\nEmail: " + email.getText() ;
        // Blank comments are left out; a real one is set off from the contact lines by an empty
        // line.
        if(comment.getText().toString().trim().length() != 0){
            bodyMessage += "\n\n"+comment.getText();
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Información nuevo usuario");
        intent.putExtra(Intent.EXTRA_TEXT, bodyMessage);
        // The message/rfc822 type makes the chooser offer apps that handle email messages.
        intent.setType("message/rfc822");
        // The chooser is always shown, so the user picks the sending account even if one mail app
        // is the default.
        startActivity(Intent.createChooser(intent, "Seleccione cuenta remitente: "));
    }

    public boolean requiredFields() {
        // Starts from the resource header; each empty field adds its label on a new line.
        String notFilledFields = getString(R.string.required_fields_empty_must_be_filled);
        boolean areRequiredFieldsFilled = true;

        if (name.getText().toString().trim().length() == 0) {
            notFilledFields += "\n"+getString(R.string.MOD_CUSTOMERINFO_NAME);
            areRequiredFieldsFilled = false;
        }
        if (lastName.getText().toString().trim().length() == 0) {
            notFilledFields += "\n"+getString(R.string.lastnametoemail);
            areRequiredFieldsFilled = false;
        }
        if (cellphone.getText().toString().trim().length() == 0) {
            notFilledFields += "\n"+getString(R.string.MOD_CUSTOMERINFO_CELL_PHONE);
            areRequiredFieldsFilled = false;
        }
        if (email.getText().toString().trim().length() == 0) {
            notFilledFields += "\n"+getString(R.string.MOD_CUSTOMERINFO_EMAIL);
            areRequiredFieldsFilled = false;
        }

        // One dialog lists all missing fields; sendEmail runs only when this returns true.
        if (!areRequiredFieldsFilled) {
            Misc.ShowMessage(getString(R.string.required_field), notFilledFields, this);
        }
        return areRequiredFieldsFilled;
    }
}
