/*
 * Works as a simple calculator whose equals button also acts as an unlock. When the typed text
 * equals a key stored in preferences, it opens SplashScreen01 (unless started with isMain) and
 * then closes. Digit and operator buttons append to txtScreen. Three flags, lastNumeric, lastDot
 * and stateError, decide which input may come next, and equals evaluates the text with exp4j. When
 * started with isMain true, the back key is swallowed and a message is shown instead.
 */
package com.calnenia.calculater;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calnenia.GenericActivity;
import com.calnenia.R;
import com.calnenia.SplashScreen01;
import com.calnenia.persistence.PrefManager;
import com.calnenia.services.Log;
import com.calnenia.tools.Misc;
import com.calnenia.web.Webservices;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

public class Calculater extends GenericActivity {

    Context context;
    Webservices webservices;

    Bundle extras;

    private String key;

    private TextView txtScreen;

    /**
     * lastNumeric means the text ends in a digit, so an operator, a dot or an evaluation may
     * follow. stateError means the screen shows "Error". lastDot means the current number already
     * has a dot or is a result.
     */
    private boolean lastNumeric;
    private boolean stateError;
    private boolean lastDot;

    private int[] numericButtons = {R.id.btnZero, R.id.btnOne, R.id.btnTwo, R.id.btnThree, R.id.btnFour, R.id.btnFive, R.id.btnSix, R.id.btnSeven, R.id.btnEight, R.id.btnNine };
    private int[] operatorButtons = {R.id.btnAdd, R.id.btnSubtract, R.id.btnMultiply, R.id.btnDivide};

    /**
     * isMain comes from the launch extra. When true, an unlock only finishes this activity and the
     * back key is blocked.
     */
    boolean isMain = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculater);

        extras = getIntent().getExtras();
        if(extras != null)
            isMain = extras.getBoolean("isMain");

        txtScreen = findViewById(R.id.txtScreen);

        context = this;
        webservices = new Webservices(context);

        // This is the key that SetupCalculaterKey saves under "KeyCalculater". It is read once
        // here, so a later change applies only on the next launch.
        key = PrefManager.getPrefString("KeyCalculater", "", context);

        setNumericOnClickListener();
        setOperatorOnClickListener();
    }

    private void setNumericOnClickListener(){
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button button = (Button)v;
                // After an error, the first digit replaces "Error" instead of being appended to
                // it.
                if(stateError){
                    txtScreen.setText(button.getText());
                    stateError = false;
                }
                else{
                    txtScreen.append(button.getText());
                }
                lastNumeric = true;
            }
        };

        for( int id: numericButtons)
            findViewById(id).setOnClickListener(listener);
    }

    private void setOperatorOnClickListener(){
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An operator is accepted only right after a digit, so with "5+" on screen a
                // following "-" is ignored. Clearing lastDot lets the next number have its own
                // dot.
                if( lastNumeric && !stateError ){
                    Button button = (Button)v;
                    txtScreen.append(button.getText());
                    lastNumeric = false;
                    lastDot = false;
                }
            }
        };
        for (int id : operatorButtons) findViewById(id).setOnClickListener(listener);

        findViewById(R.id.btnDot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A dot is allowed only after a digit and once per number. For example, after
                // "3.1" a further "." is ignored until an operator clears lastDot.
                if( lastNumeric && !stateError && !lastDot ){
                    txtScreen.append(".");
                    lastNumeric = false;
                    lastDot = true;
                }
            }
        });

        findViewById(R.id.btnClear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing empties the screen and returns all three flags to their starting state.
                txtScreen.setText("");
                lastNumeric = false;
                stateError = false;
                lastDot = false;
            }
        });

        findViewById(R.id.btnEqual).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEqual();
            }
        });
    }

    private void onEqual(){
        String txt = txtScreen.getText().toString();

        // Entering the configured key unlocks the app
        if (txt.equals(key)){
            // With isMain set, the activity only finishes. Otherwise SplashScreen01 is started
            // first.
            if(!isMain) {
                Intent intent = new Intent(this, SplashScreen01.class);
                if (extras != null) {
                    // Extras are passed on only when they carry a nonzero _id0, which matches
                    // launchSplash in SetupCalculaterKey.
                    if (extras.getLong("_id0") != 0) {
                        intent.putExtras(extras);
                    }
                }
                startActivity(intent);
            }
            finish();
        }

        // Evaluation happens only when the text ends in a digit and no error is showing.
        if( lastNumeric && !stateError)
        {
            Expression expression = new ExpressionBuilder(txt).build();
            try {
                // evaluate throws ArithmeticException for a case such as division by zero, and the
                // catch below turns that into the "Error" state.
                double result = expression.evaluate();

                // For 7/2 the result is 3.5 and the fraction 0.5, so "3.5" is shown. For 6/2 the
                // result is 3.0 and the fraction 0, so "3" is shown without ".0".
                int intResult = (int)result;

                double fraction = result - intResult;
                if (fraction != 0){
                    txtScreen.setText(result + "");
                } else {
                    txtScreen.setText(intResult + "");
                }

                // Setting lastDot blocks a dot after a result such as "3.5", while lastNumeric
                // stays true so an operator can continue from it.
                lastDot = true;
            } catch (ArithmeticException ex) {
                txtScreen.setText("Error");
                stateError = true;
                lastNumeric = false;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            Log.d("tabRoute", "KEYCODE_BACK pressed!");
            // Returning true consumes the back key only when isMain is set. Otherwise default
            // handling runs and closes the activity.
            if (isMain){
                Log.d("tabRoute", "KEYCODE_BACK pressed! isMain");
                Misc.ShowMessage(getString(R.string.error), "No puede volver atr\u00e1s", context);
                return true;
            }

        }

        return super.onKeyDown(keyCode, event);
    }

    public String getImei() {
        return Misc.getMEID_IMEI(context);
    }
}
