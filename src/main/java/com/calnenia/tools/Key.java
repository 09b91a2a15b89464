/*
 * Derives a four-digit key from a numeric key and a paid amount. The amount is truncated to an
 * integer and its trailing zeros are stripped. The last three remaining digits and the integer's
 * original digit count are then subtracted from the key.
 */
package com.calnenia.tools;

import android.util.Log;

import org.apache.commons.lang3.StringUtils;

public class Key {

    /***
     * Method to get the new key for a client statement
     * @param key numeric key
     * @param amount_paid amount paid
     * @return the new key padded to four digits, or an empty string
     */
    public static String getRealKey(String key, String amount_paid) {


        Log.i("Key", "getRealKey amount = "+ amount_paid + "key = "+key);
        // This parse sits outside the try, so a null or non-numeric amount throws to the caller
        // instead of returning an empty string.
        double amount_paid_final = Double.parseDouble(amount_paid);
        Log.i("Key", "getRealKey amount double = "+amount_paid_final);

        try {
            if (key.compareTo("") != 0) {
                String lineaKey = key;
                int intAmount = (int) amount_paid_final;
                Log.i("Key", "getRealKey amount int = "+intAmount);
                String StringAmount = String.valueOf(intAmount);
                int StringAmountLong = StringAmount.length();
                int KeyInt = Integer.parseInt(lineaKey);
                System.out.println("value=" + intAmount);
                System.out.println("keyNumber=" + KeyInt);

                //Calculate with normal data
                while (intAmount != 0 && intAmount % 10 == 0)
                    intAmount /= 10;
                    int valueRest = intAmount % 1000;
                    System.out.println("value after operation=" + valueRest);
                    System.out.println("length=" + StringAmountLong);
                    int NewKey = KeyInt - valueRest - StringAmountLong;
                    String StringTemp = String.valueOf(NewKey);
                    StringTemp = StringUtils.leftPad(StringTemp, 4, '0');
                    System.out.println("key = " + lineaKey + " / new Key =" + StringTemp);
                    return StringTemp;
            } else {
                return "";
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return "";
    }

}
