/*
 * Converts and labels weights and lengths for display in the unit system chosen in the default
 * shared preferences. aggiornaCodiciUnitaMisura copies the two preference codes into static
 * fields, and every other method reads them, so that call must come first for the choice to take
 * effect. Code 1 selects pounds, inches and miles; any other value, including the initial -1,
 * keeps kilograms, centimetres and kilometres. The convertXToCurrent methods and the string
 * builders turn metric values into the chosen unit, and the convertCurrentToX methods turn
 * chosen-unit values back to metric.
 */
package it.ixdavia.doghealth.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class MisurazioniHandler {

    /**
     * Shared by all callers for the life of the process, and -1 until aggiornaCodiciUnitaMisura
     * reads the preferences.
     */
    private static int cod_peso_selezionato = -1;
    private static int cod_lunghezza_selezionata = -1;

    public static String getUnitaPeso(){

        switch (cod_peso_selezionato){
            case 1:
                return "lb";
            default:
                return "kg";
        }

    }

    /**
     * Reads the same length code as getUnitaLunghezza, so one setting switches both cm/in and
     * km/mi.
     */
    public static String getUnitaLunghezzaMiglia(){

        switch (cod_lunghezza_selezionata){
            case 1:
                return "mi";
            default:
                return "km";
        }

    }

    public static String getUnitaLunghezza(){

        switch (cod_lunghezza_selezionata){
            case 1:
                return "in";
            default:
                return "cm";
        }

    }

    public static void aggiornaCodiciUnitaMisura(Context context){

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key yields 0, which every getter and converter treats as metric.
        cod_peso_selezionato = preferences.getInt("unita_peso", 0);
        cod_lunghezza_selezionata = preferences.getInt("unita_lunghezza", 0);

    }

    public static double convertKgToCurrent(double vlaue){

        double ret_value = vlaue;

        if(cod_peso_selezionato == 1)
            ret_value = vlaue * 2.20462262;

        // Rounds to three decimals: with code 1, 10 kg becomes 22.0462262, then 22046 after
        // scaling and rounding, so 22.046.
        return Math.round(ret_value * 1000) / 1000.0;

    }

    public static double convertCmToCurrent(double vlaue){

        double ret_value = vlaue;

        if(cod_lunghezza_selezionata == 1)
            ret_value = vlaue * 0.393700787;

        return Math.round(ret_value * 1000) / 1000.0;

    }

    public static double convertKmToCurrent(double vlaue){

        double ret_value = vlaue;

        if(cod_lunghezza_selezionata == 1)
            ret_value = vlaue * 0.621371192;

        return Math.round(ret_value * 1000) / 1000.0;

    }

    public static double convertCurrentToKg(double vlaue){

        double res_value = vlaue;
        if(cod_peso_selezionato == 1)
            res_value = vlaue / 2.20462262;

        // Returned without the three-decimal rounding applied in the opposite direction.
        return res_value;

    }

    public static double convertCurrenToCm(double vlaue){

        double res_value = vlaue;
        if(cod_lunghezza_selezionata == 1)
            res_value = vlaue / 0.393700787;

        return res_value;

    }

    public static double convertCurrentToKm(double vlaue){

        double res_value = vlaue;
        if(cod_lunghezza_selezionata == 1)
            res_value = vlaue / 0.621371192;

        return res_value;

    }

    public static String getStringPesoFromKg(double kg){

        return convertKgToCurrent(kg) + " " + getUnitaPeso();

    }

    public static String getStringLunghezzaFromCm(double cm){

        return convertCmToCurrent(cm) + " " + getUnitaLunghezza();

    }

    public static String getStringLunghezzaFromKm(double km, Context context){

        return convertKmToCurrent(km) + " " + getUnitaLunghezzaMiglia();

    }

}
