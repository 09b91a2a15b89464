/*
 * Shows modal-style Android alert dialogs that block the calling method until the user presses a
 * button, then return the choice or the typed text. Each method builds and shows an uncancelable
 * dialog, then runs a nested Looper.loop() on the current thread so events keep being handled. A
 * button listener stores the answer in an instance field and posts a message to the shared static
 * handler. The handler throws a RuntimeException, which unwinds out of Looper.loop() into the
 * waiting method, and that method then returns the stored field.
 */
package com.calnenia.classes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.calnenia.R;

public class ExecStopDialogGenerator {
    Activity activity;
    Context context;
    String stringDialog;
    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that first loads
     * this class; the throw only ends a method's nested loop when the method runs on that same
     * thread.
     */
    static final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            throw new RuntimeException();  //stops the execution
        }
    };

    /**
     * Holds the choice from dialogYesNoNeutralWithExecutionStop. It is per instance and
     * overwritten on every call.
     */
    private int result;
    private boolean dialogResult;


    /**
     * The context must be an Activity, because the cast throws ClassCastException for any other
     * Context.
     */
    public ExecStopDialogGenerator(Context context) {
        this.context = context;
        this.activity = (Activity) context;
    }

    /**
     * Returns true for the yes button and false for no, read from dialogResult once the nested
     * loop has been broken.
     */
    public boolean dialogYesNoWithExecutionStop(String title, String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialogResult = true;
                handler.sendMessage(handler.obtainMessage());
            }
        });
        builder.setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialogResult = false;
                handler.sendMessage(handler.obtainMessage());
            }
        });
        // Back or outside taps cannot close the dialog, so only a button sends the message that
        // ends the loop.
        builder.setCancelable(false);
        builder.show();
        try {
            // Blocks here while the dialog is on screen; the handler's exception is swallowed as
            // the normal way out.
            Looper.loop();
        } catch (RuntimeException e) {
        }
        return dialogResult;
    }

    /**
     * Returns 1 for the take-photo button, 2 for gallery and 3 for end-sell. For example, tapping
     * gallery sets result to 2, sends the message and returns 2.
     */
    public int dialogYesNoNeutralWithExecutionStop(String title, String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(context.getString(R.string.MOD_SELL_TAKE_PHOTO), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                result = 1;
                handler.sendMessage(handler.obtainMessage());
            }
        });
        builder.setNegativeButton(context.getString(R.string.MOD_SELL_PHOTO_GALLERY), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                result = 2;
                handler.sendMessage(handler.obtainMessage());
            }
        });
        builder.setNeutralButton(context.getString(R.string.MOD_SELL_END_SELL), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                result = 3;
                handler.sendMessage(handler.obtainMessage());
            }
        });
        builder.setCancelable(false);
        builder.show();
        try {
            Looper.loop();
        } catch (RuntimeException e) {
        }
        return result;
    }

    /**
     * Asks for a numeric PIN-style entry. It returns the typed text, or "" when the activity is
     * finishing or showing the dialog throws.
     */
    public String dialogPassWithExecutionStop(String title){
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(title);
        final EditText input = new EditText(this.context);
        // Numeric keypad with the password variation; the transformation method on the next line
        // masks the digits.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        input.setTransformationMethod(PasswordTransformationMethod.getInstance());
        input.setWidth(80);
        builder.setView(input);
        builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                stringDialog = input.getText().toString();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard before the dialog goes away, so it is not left open over
                // the activity.
                imm.hideSoftInputFromWindow(input.getWindowToken(),0);
                handler.sendMessage(handler.obtainMessage());
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        try {
            // Returning before show() avoids starting a loop that no dialog could ever end.
            if (activity == null || activity.isFinishing()) {
                stringDialog = "";
                return stringDialog;
            }
            builder.show();
        } catch (Exception e) {
            stringDialog = "";
            return stringDialog;
        }

        // Reached only after a successful show(), so the loop always has a button that can end it.
        try {
            Looper.loop();
        } catch (RuntimeException e) {}
        return stringDialog;
    }

    /**
     * Shows a message with an OK button and blocks until it is pressed. It returns at once without
     * blocking if the activity is finishing or show() throws.
     */
    public void dialogInfoWithExecutionStop(String title, String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                handler.sendMessage(handler.obtainMessage());
            }
        });
        builder.setCancelable(false);
        try {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            builder.show();
        } catch (Exception e) {
            return;
        }
        try {
            Looper.loop();
        } catch (RuntimeException e) {
        }
    }

    /**
     * Same blocking info dialog, but with a caller-given button label and no finishing-activity
     * guard.
     */
    public void dialogInfoWithExecutionStop(String title, String message,String ok){
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                handler.sendMessage(handler.obtainMessage());
            }
        });
        builder.setCancelable(false);
        builder.show();
        try {
            Looper.loop();
        } catch (RuntimeException e) {
        }
    }

    /**
     * Like the password prompt but unmasked and without the finishing-activity guard. It returns
     * the typed digits, which may be an empty string.
     */
    public String dialogOnlyNumbersWithExecutionStop(String title){
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(title);
        final EditText input = new EditText(this.context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setWidth(80);
        builder.setView(input);
        builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                stringDialog = input.getText().toString();
                //Ocultamos el teclado
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(),0);
                handler.sendMessage(handler.obtainMessage());
            }
        });
        builder.setCancelable(false);
        builder.show();
        try {
            Looper.loop();
        } catch (RuntimeException e) {
        }
        return stringDialog;
    }

    // Always accepts; no dialog is shown.
    public boolean dialogContractWithES(String title, String bodytext, String btn_yes, String btn_no){
        boolean res=true;
        return res;
    }


}
