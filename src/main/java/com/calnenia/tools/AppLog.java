/*
 * Static helpers that write diagnostic snapshots to the Android log: configuration fields, each
 * entry of a daily route list, a newly recorded sale, and the fields of a new-customer JSON
 * payload. None keep state, so they can be called in any order. Each reads its argument through
 * getters or JSON lookups and emits one log line per field. The test method is a standalone parse
 * check that is not tied to the others.
 */
package com.calnenia.tools;

import android.util.Log;

import com.calnenia.model.dtClientFull;
import com.calnenia.model.dtConfig;
import com.calnenia.model.dtRoute_Daily;

import java.util.List;

import org.json.JSONObject;

public class AppLog {

    /**
     * The config must be non-null; every field is read through its getter and logged under the
     * "Info" tag.
     */
    public static void showConfig(dtConfig config) {
        Log.i("Info", "Configuration Data");
        Log.i("Info", "Id:" + config.getID());
        Log.i("Info", "Server:" + config.getServer());
        Log.i("Info", "User:" + config.getUser());
        Log.i("Info", "Version:" + config.get_Version());
        Log.i("Info", "IMEI:" + config.get_IMEI());
        Log.i("Info", "Limit Loan Value:" + config.get_Limit_LoanValue());
        Log.i("Info", "Initial Balance:" + config.get_Initial_Balance());
        Log.i("Info", "Limit Expense Daily:" + config.get_Limit_ExpenseDaily());
        Log.i("Info", "Quota Limit:" + config.getQuotaLimit());
        Log.i("Info", "Last Sync:" + config.get_LastSync());
        Log.i("Info", "Cash Date= " + config.get_Cash_Date());
        Log.i("Info", "Contract Date= " + config.getContractDate());
        Log.i("Info", "Id Partner:" + config.get_id_Partner());
        // Only the password length is logged, not its value. get_Password() must return non-null
        // here, or length() throws a NullPointerException that this method does not catch.
        Log.i("Info", "Password:" + config.get_Password().length());
        Log.i("Info", "Pay Frequency Allowed:" + config.getPayFreqsAllowed());
        Log.i("Info", "Route:" + config.getRoute());
    }

    /**
     * An empty list logs only the header line, and a null list throws when the loop starts.
     */
    public static void showRoute(List<dtRoute_Daily> route) {
        Log.i("Message", "Show route ******");
        for (dtRoute_Daily dtRouteDaily : route) {
            // Each route entry produces six lines, starting with nickname, customer id and amount
            // paid joined by slashes.
            Log.i("Message", dtRouteDaily.get_NickName() + " / " + dtRouteDaily.get_id_Customer() + " / " + dtRouteDaily.get_Amount_paid());
            Log.i("Message", "Final value = "+ dtRouteDaily.get_FinalValue());
            Log.i("Message", "Amount pay  = "+ dtRouteDaily.get_Amount_paid());
            Log.i("Message", "Number Payments  = "+ dtRouteDaily.get_NumberPayments());
            Log.i("Message", "VAl Payme Get T Amount Paid  = "+ dtRouteDaily.get_TAmount_paid());
            Log.i("Message", "Payment number  = "+ dtRouteDaily.get_Payment_number());
        }
    }

    public static void showSell(dtClientFull client) {
        Log.i("Nueva Venta", "Nueva venta registrada con datos");
        Log.i("Nueva Venta", "ID Prestamo =" + client.getId_Loan());
        Log.i("Nueva Venta", "Nombre =" + client.getName());
        Log.i("Nueva Venta", "Nickname =" + client.getNickName());
        Log.i("Nueva Venta", "Cantidad =" + client.getAmount());
        Log.i("Nueva Venta", "Cuotas =" + client.getPayment_Number());
        Log.i("Nueva Venta", "Interes =" + client.getInterest_rate());
        Log.i("Nueva Venta", "Fee =" + client.getPeriodValue_Collect());
    }


    /**
     * getString throws a JSONException when a key is absent, and the catch below then prints the
     * stack trace. Lines for keys read before the missing one still appear in the log.
     */
    public static void showNewCustomer(JSONObject newDataCustomer) {
        try {
            Log.i("New Customer", "New Customer sent");
            Log.i("NC", "ID =" + newDataCustomer.getString("id_Customer") + "/" + newDataCustomer.getString("NickName"));
            Log.i("NC", "NewKeysid =" + newDataCustomer.getString("NewKeys_id") + "/ Product=" + newDataCustomer.getString("id_Product"));
            Log.i("NC", "Amount =" + newDataCustomer.getString("Amount") + "/ Payment number=" + newDataCustomer.getString("Payment_Number"));
            Log.i("NC", "Pay Frequency =" + newDataCustomer.getString("Pay_frequency") + "/ Interest rate=" + newDataCustomer.getString("Interest_rate"));
            Log.i("NC", "WeekDayCollect =" + newDataCustomer.getString("WeekDay_Collect") + "/ PeriodValueCollect=" + newDataCustomer.getString("PeriodValue_Collect"));
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    public static void test() {
        try{
            String pru = "9,0";
            // Double.valueOf accepts only a period as the decimal separator, so this
            // comma-separated string raises NumberFormatException, and the catch prints its stack
            // trace instead of logging a value.
            Double val = Double.valueOf(pru);
            Log.i("Prueba formato", "Valor = " + val);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
