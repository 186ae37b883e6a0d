/*
 * Static helpers that turn money, numbers and dates into text and back for the dialogs. The
 * formatters are shared and built once at class load with the default locale. Money always shows
 * two decimals, plain numbers at most one, and dates use the locale's short style, so stringToDate
 * only reads text in that same style.
 */
package solutions.lunalabs.projectcosts;

import android.text.method.DigitsKeyListener;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

public class FormattingUtil
{

    /**
     * The locale is read once at class load; a later locale change doesn't affect these
     * formatters.
     */
    private static DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
    private static DateFormat dfTime = DateFormat.getTimeInstance(DateFormat.MEDIUM);

    /**
     * Always two decimals and at least one integer digit: 1234.5 gives "1234.50" and 0.5 gives
     * "0.50".
     */
    public static DecimalFormat format = new DecimalFormat("#0.00");
    /**
     * At most one decimal and no forced zeros: 2.0 gives "2" and 2.25 rounds half-even to "2.2".
     */
    public static DecimalFormat formatNum = new DecimalFormat("#.#");

    /**
     * A null value formats as zero.
     */
    public static String formatNumber(Double val)
    {
        if (val == null)
        {
            return formatNum.format(0.0);
        }
        else
        {
            return formatNum.format(val);
        }
    }

    public static double parseNumber(String val) throws ParseException
    {
        return formatNum.parse(val).doubleValue();
    }

    public static String formatMoney(Double val)
    {
        if (val == null)
        {
            return format.format(0.0);
        }
        else
        {
            return format.format(val);
        }
    }

    public static String formatMoney(Double val, String currency)
    {
        if (val == null)
        {
            return format.format(0.0) + " " + currency;
        }
        else
        {
            return format.format(val) + " " + currency;
        }
    }

    /**
     * Reads the leading number and ignores any trailing text; an empty string throws
     * ParseException.
     */
    public static double parseMoney(String val) throws ParseException
    {
        return format.parse(val).doubleValue();
    }

    public static String dateToString(long timestamp)
    {
        Date date = new Date(timestamp);
        return dateToString(date);
    }

    public static String dateToString(Date date)
    {
        return df.format(date);
    }

    public static Date stringToDate(String str) throws ParseException
    {
        return df.parse(str);
    }

    /**
     * Limits key input to digits plus the default locale's decimal separator; minus signs and
     * grouping characters can't be typed.
     */
    public static void setupNumberInputType(TextView text)
    {
        char separator = DecimalFormatSymbols.getInstance().getDecimalSeparator();
        text.setKeyListener(DigitsKeyListener.getInstance("0123456789" + separator));
    }
}
