package com.calnenia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnenia.asynctask.GenericTask;
import com.calnenia.interfaces.Closure;
import com.calnenia.model.dtConfig;
import com.calnenia.persistence.DaoOpenHelper;
import com.calnenia.services.DropBoxService;
import com.calnenia.web.Webservices;

import java.util.Date;
import java.util.Locale;

/**
 * Shows the server's contract; only the user's acceptance, confirmed by the server, marks it signed.
 */
public class ContractActivity extends GenericActivity {

    TextView tvContract;
    Button btnAccept;
    Webservices ws;
    DaoOpenHelper dao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ws = new Webservices(this);
        dao = new DaoOpenHelper(this);

        tvContract = new TextView(this);
        tvContract.setPadding(24, 24, 24, 24);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(tvContract);
        btnAccept = new Button(this);
        btnAccept.setText(R.string.ok);
        btnAccept.setEnabled(false);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(btnAccept);
        setContentView(layout);

        new GenericTask().execute(new Closure<String>() {
            @Override
            public String process() {
                return ws.getContract(Locale.getDefault().getLanguage());
            }

            @Override
            public void result(String text) {
                tvContract.setText(text);
                btnAccept.setEnabled(!text.equals(""));
            }
        });

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnAccept.setEnabled(false);
                new GenericTask().execute(new Closure<String>() {
                    @Override
                    public String process() {
                        return ws.confirmContract();
                    }

                    @Override
                    public void result(String answer) {
                        accepted(answer);
                    }
                });
            }
        });
    }

    private void accepted(String answer) {
        // Only the server's "yes" confirms; "" (offline) and a refusal leave the contract unsigned.
        if (!answer.equals("yes")) {
            Toast.makeText(this, R.string.MSG_NO_INTERNET, Toast.LENGTH_LONG).show();
            btnAccept.setEnabled(true);
            return;
        }
        dtConfig config = dao.getConfig();
        config.setContract("Y");
        config.setContractDate(new Date());
        dao.UpdateConfig(config);
        // Goes on as the splash screen does after the password.
        if (config.getUpdateInfo().equals("Y")) {
            startActivity(new Intent(this, UpdateFormActivity.class));
        } else {
            if (config.getImageExpense().equals("Y") || config.getImageModule().equals("Y")) {
                startService(new Intent(this, DropBoxService.class));
            }
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }
}
