/*
 * Stateless static helpers for narrowing, tolerant parsing, substring slicing, rounding, and
 * formatting numbers and dates. The Try*Parse methods swallow every exception and return a default
 * of 0, 9999 or null, so a caller cannot tell a bad input from a real value equal to that default.
 * Number and date formatters build a new formatter on each call and use the device's default
 * locale.
 */
package com.calnenia.tools;

import android.net.ParseException;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class FormatAndParse {
    public FormatAndParse() {
    }

    /**
     * Narrows only when the value fits in an int. For example, 3000000000L exceeds
     * Integer.MAX_VALUE and throws IllegalArgumentException.
     */
    public static int safeLongToInt(long l) {
        if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
            return (int)l;
        } else {
            throw new IllegalArgumentException(l + " cannot be cast to int without changing its value.");
        }
    }

    /**
     * Only positive epoch milliseconds give a Date. Zero and negative values, including instants
     * before the epoch, return null.
     */
    public static Date TryDateParse(long source) {
        Date dateUntil = null;
        try {
            if (source > 0) {
                dateUntil = new Date(source);
            }
        } catch (Exception e) {
        }
        return dateUntil;
    }

    public static Date TryDateParse(String source) {
        // A new SimpleDateFormat is built on each call because that class is not thread-safe. A
        // null or non-matching source leaves the result null.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dateUntil = null;

        try {
            dateUntil = simpleDateFormat.parse(source);
        } catch (Exception e) {
        }

        return dateUntil;
    }


    public static double TryDoubleParse(String source) {
        double result = 0.0D;
        try {
            result = Double.parseDouble(source);
        } catch (Exception e) {
        }
        return result;
    }

    public static long TryLongParse(String source) {
        long result = 0L;
        try {
            result = Long.parseLong(source);
        } catch (Exception e) {
        }
        return result;
    }

    public static int TryIntParse(String source) {
        int result = 0;

        try {
            result = Integer.parseInt(source);
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Same as TryIntParse but falls back to 9999, so a parse failure can be told apart from a
     * parsed 0.
     */
    public static int TryIntParseOin(String source) {
        int result = 9999;

        try {
            result = Integer.parseInt(source);
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Splits at the first comma: for "12,34", item 1 yields 12 and any other item yields 34.
     * Without a comma, item 1 throws StringIndexOutOfBoundsException because indexOf returns -1,
     * while other items parse the whole string.
     */
    public static long GetStringValue(String sourceString, int item) {
        long longValue;
        if (item == 1) {
            longValue = TryLongParse(sourceString.substring(0, sourceString.indexOf(",")));
        } else {
            longValue = TryLongParse(sourceString.substring(sourceString.indexOf(",") + 1));
        }
        return longValue;
    }

    public static String Left(String text, int amount) {
        return text.substring(0, amount);
    }

    public static String Right(String text, int amount) {
        return text.substring(text.length() - amount);
    }

    public static String Mid(String text, int start, int amount) {
        return text.substring(start, start + amount);
    }

    /**
     * Pads with zeros to the given width, so 7 at size 3 gives "007". Numbers already that long
     * are returned unchanged.
     */
    public static String LeadZeros(int num, int size) {
        String result = Integer.toString(num);
        return StringUtils.leftPad(result, size, '0');
    }

    public static double round(double value, int places, int roundingMode) {
        // new BigDecimal(double) keeps the exact binary value. Rounding 2.675 HALF_UP to 2 places
        // therefore gives 2.67, because the stored double lies just below 2.675.
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, roundingMode);
        return bd.doubleValue();
    }

    public static String FormatCurrency(double value, int decimalPlaces) {
        // The "#" integer part allows no leading zero, so 0.5 with 2 places formats as ".50". The
        // fraction-digit setters override the single fraction digit in the pattern.
        DecimalFormat decimalFormat = new DecimalFormat("#.0");
        decimalFormat.setMinimumFractionDigits(decimalPlaces);
        decimalFormat.setMaximumFractionDigits(decimalPlaces);
        return decimalFormat.format(value);
    }

    public static String formatBalance(double value, int places) {
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMinimumFractionDigits(places);
        nf.setMaximumFractionDigits(places);
        String resultado =  nf.format(value);
        // Removing both commas and periods drops the grouping and decimal separators alike, so the
        // digits equal the value scaled by 10^places. For example, 1234.5 with 2 places becomes
        // "1,234.50" in an English locale and then "123450".
        resultado = resultado.replace("\u00A0", "").replace(",","").replace(".","");
        return resultado;
    }

    public static String FormatCurrency(double value) {
        NumberFormat nf = NumberFormat.getInstance();
        String resultado =  nf.format(value);
        // Some locales group thousands with a no-break space, and stripping it joins the digits.
        // NumberFormat's default keeps at most three fraction digits.
        resultado = resultado.replace("\u00A0", "");
        return resultado;
    }


    /**
     * Method to change the date to a formatted string
     * @param entry date to formatted to text
     * @param largeFormat boolean to show short or long data
     * @return a formatted date
     */
    public static String formatDate(Date entry, boolean largeFormat) {
        String result = "";
        SimpleDateFormat dateFormat;
        try {
            if (largeFormat) {
                dateFormat = new SimpleDateFormat("yyyy-MMM-dd HH:mm");
            } else {
                dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
            }
            result = dateFormat.format(entry);
        } catch (ParseException e) {
        }
        return result;
    }

    /**
     * Method to change the date to a formatted string
     * @param entry date to formatted to text
     * @param largeFormat boolean to show short or long data
     * @return a formatted date
     */
    public static String formatDateRoute(Date entry, boolean largeFormat) {
        String result = "";
        SimpleDateFormat dateFormat;
        try {
            if (largeFormat) {
                dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
            } else {
                dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
            }
            result = dateFormat.format(entry);
        } catch (ParseException e) {
        }
        return result;
    }

    public static String formatDatePhoto(Date entry, boolean largeFormat) {
        String result = "";
        SimpleDateFormat dateFormat;
        try {
            if (largeFormat) {
                // Underscores replace the space and colons, so the long form holds no characters
                // that are awkward in file names.
                dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH_mm");
            } else {
                dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
            }
            result = dateFormat.format(entry);
        } catch (ParseException e) {
        }
        return result;
    }

    public static String formatHour(Date entry) {
        String result = "";
        try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                result = dateFormat.format(entry);
        } catch (ParseException e) {
        }
        return result;
    }

    /**
     * Scales, rounds with Math.round and scales back: 1.25 to 1 place gives 12.5, which rounds to
     * 13, so the result is 1.3. Math.round rounds halves toward positive infinity, so -1.25 gives
     * -1.2.
     */
    public static double roundNormal(double value, int places) {
        double p = Math.pow(10, places);
        value = value * p;
        long tmp = Math.round(value);
        return tmp / p;
    }

    public static String round(double x) {
        // Going through Double.toString uses the shortest decimal form, so HALF_UP turns 2.5 into
        // 3 and -2.5 into -3. intValue keeps only the low 32 bits for values outside the int
        // range.
        BigDecimal bigDecimal = new BigDecimal(Double.toString(x));
        bigDecimal = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP);
        return String.valueOf(bigDecimal.intValue());
    }
}
