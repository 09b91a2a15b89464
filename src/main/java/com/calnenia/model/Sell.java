/*
 * Static arithmetic for loan collections: the balance still due, the value of each quota and how
 * many quotas remain. Each result passes through FormatAndParse rounding or formatting.
 * adjustDecimalPoint turns the formatted text's commas into dots before Double.valueOf parses it.
 */
package com.calnenia.model;

import android.util.Log;

import com.calnenia.services.ServerLog;
import com.calnenia.tools.FormatAndParse;

import java.math.BigDecimal;

public class Sell {
	public static double DECIMAL_LIMIT=0.95;
	private static int DECIMALS=1;
	public static int MAX_QUOTA_PAY=5;
	public static int UNLIMITED_FEES =0;
	public static double getDueValue(double fiat_amount, double paidValue, double discount_value)
	{
		double DueValue = fiat_amount-paidValue;

		// A discount of zero or less is ignored rather than added back.
		if (discount_value>0)
			DueValue -= discount_value;
		
		try {
			DueValue =FormatAndParse.roundNormal(DueValue,0);
			DueValue =Double.valueOf(adjustDecimalPoint(FormatAndParse.FormatCurrency(DueValue,DECIMALS)));
		} catch (NumberFormatException e) {
			Log.i("Format Error","due="+DueValue);
			ServerLog.logErrorDevice(e, "model.Sell");
		}
		
		return DueValue;
	}

	public static double getQuoteValue(double AmountDue,int quotes){
		// A quota count of zero or less leaves the amount undivided.
		if (quotes>0)
			AmountDue = (AmountDue/quotes);
		
		return FormatAndParse.round(Double.valueOf(adjustDecimalPoint(FormatAndParse.FormatCurrency(AmountDue,DECIMALS))),0,BigDecimal.ROUND_UP);
	}

	public static String adjustDecimalPoint(String value)
	{
		return  value.replace(",",".");
	}

	public static double pendingQuotes(double amountDue, double quoteValue)
	{
		double tmpQuotas=1;
		double quotas =1;

		// With a quota value of zero or less, quotas stays 1.
		if (quoteValue>0){
			quotas = amountDue/quoteValue;
			Log.i("Sell","pendingQuotes = " + quotas);
		}
		
		tmpQuotas = (int)quotas;
		double vDec = quotas-tmpQuotas;
		Log.i("Sell","Pending decimal "+ vDec);
		// Example: 99.6 due at 10 per quota gives 9.96, whose fraction 0.96 reaches DECIMAL_LIMIT,
		// so it rounds to 10 and returns 9.9. A result of 9.8 stays below the limit and is kept at
		// one decimal.
		if(vDec<DECIMAL_LIMIT)
		{
			tmpQuotas = Double.valueOf(adjustDecimalPoint(FormatAndParse.FormatCurrency(quotas,DECIMALS)));						
			Log.i("Sell","pendingQuotes if= " + tmpQuotas);
		}else{
			quotas = Math.round(quotas);
			tmpQuotas = quotas-0.1;
			Log.i("Sell","pendingQuotes else= " + tmpQuotas);
			}

		if (tmpQuotas<0)
			tmpQuotas=0;
		
		return tmpQuotas;
	}
}
