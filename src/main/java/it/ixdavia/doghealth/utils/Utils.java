/*
 * Groups static helpers for string checks, date parsing and display formatting, age text from a
 * birth date, and restarting the app. Date display uses the device's default locale and time zone,
 * and age text is built from the app's string resources. The methods share no state and can be
 * called in any order.
 */
package it.ixdavia.doghealth.utils;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import it.ixdavia.doghealth.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Utils {

    public static final double SCROLL_PARALLAX = 0.8;
    public static String URL_APP_GPLAY = "https://play.google.com/store/apps/details?id=com.example.app";

    /**
     * True for null or a zero-length string; whitespace counts as content.
     */
    public static boolean isEmpty(String value){
        return value == null || value.length() == 0;
    }

    public static Date convertStringToDate(String data_str){

        // Strings shorter than the 10 characters of dd-MM-yyyy return null without parsing;
        // data_str must not be null.
        if(data_str.length() < 10)
            return null;

        Date ret_val = null;
        // Day-month-year with dashes, so "05-03-2021" is 5 March 2021; a parse failure is logged
        // and gives null.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        try {
            ret_val = sdf.parse(data_str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ret_val;

    }

    public static String getDateHoursStringFromDate(Date value, Context context){

        if(value == null)
            return "";

        // Medium date with short time in the default locale; null input gives an empty string.
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        return df.format(value);

    }

    public static String getDateStringFromDate(Date value, Context context){

        if(value == null)
            return "";

        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
        return df.format(value);

    }

    public static String getEtaDaDataNascita(Date data_nascita, Context context) {

        if(data_nascita == null)
            return "";

        Date now_date = new Date();
        // A birth date now or in the future gives an empty string.
        if(data_nascita.compareTo(now_date) >= 0){
            return "";
        }

        // mesi is the month difference plus 12. Above 12, the birth month has passed this year. At
        // 12, the day of the month decides. Below 12, the year count drops by one. Outside the
        // birth month, a month whose day of birth is not reached yet does not count. Example: born
        // 10 March 2020, now 20 May 2023 gives anni 3 and mesi 14 → 2. Born 10 May 2020, now 20
        // March 2023 gives anni 2 and mesi 10.
        int anni = now_date.getYear() - data_nascita.getYear();
        // getMonth is zero-based and getYear counts from 1900; both offsets cancel in these
        // differences.
        int mesi = (12 + now_date.getMonth()) - data_nascita.getMonth();
        int meseNonCompiuto = now_date.getDate() < data_nascita.getDate() ? 1 : 0;

        if(mesi > 12)
            mesi = mesi - 12 - meseNonCompiuto;
        else if(mesi == 12){
            if(now_date.getDate() >= data_nascita.getDate()){
                mesi = 0;
            }else{
                mesi = 11;
                anni = anni - 1;
            }
        }else{
            anni = anni - 1;
            mesi = mesi - meseNonCompiuto;
        }

        // A zero year or month count is left out, so an age under one month gives an empty string,
        // and a year part is always followed by a space, even with no month part.
        String age = "";

        if(anni > 0) {

            age += anni;
            if(anni == 1)
                age += " " + context.getResources().getString(R.string.anno);
            else
                age += " " + context.getResources().getString(R.string.anni);
            age += " ";

        }

        if(mesi > 0){
            age += mesi;
            if(mesi == 1)
                age += " " + context.getResources().getString(R.string.mese);
            else
                age += " " + context.getResources().getString(R.string.mesi);
        }

        return age;
    }

    public static String formatDateTime(Context context, String timeToFormat) {

        String finalDateTime = "";

        // Parsed in the default time zone; null or unparsable input gives an empty string.
        SimpleDateFormat iso8601Format = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        Date date = null;
        if (timeToFormat != null) {
            try {
                date = iso8601Format.parse(timeToFormat);
            } catch (ParseException e) {
            }
            if (date == null) {
                return finalDateTime;
            } else {
                long when = date.getTime();
                int flags = 0;
                flags |= DateUtils.FORMAT_SHOW_TIME;
                flags |= DateUtils.FORMAT_SHOW_DATE;
                flags |= DateUtils.FORMAT_ABBREV_MONTH;
                flags |= DateUtils.FORMAT_SHOW_YEAR;

                // Adding the zone offset shifts the shown time: at +1 h, an input of 12:00:00 is
                // shown as 13:00, as if the input were UTC.
                long offset = TimeZone.getDefault().getOffset(when);

                finalDateTime = DateUtils.formatDateTime(context,
                        when + offset, flags);
            }

        } else {
            return "";
        }
        return finalDateTime;

    }

    public static void restartApp(Context context){

        // Uses the app's own launcher intent; FLAG_ACTIVITY_CLEAR_TOP clears activities above an
        // existing instance of the launch activity in its task.
        Intent i = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);

    }

}
