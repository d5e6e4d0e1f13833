/*
 * Settings screen for choosing the weight and length units with two spinners. Each spinner's
 * selected position is kept in cod_peso or cod_lunghezza, and it is loaded from and saved to the
 * default SharedPreferences under "unita_peso" and "unita_lunghezza". Saving happens only from the
 * save menu item, which writes both indices, tells MisurazioniHandler to refresh its unit codes
 * and closes the screen. Leaving any other way discards the choices.
 */
package it.ixdavia.doghealth;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import it.ixdavia.doghealth.inAppBilling.InAppBillingHandler;
import it.ixdavia.doghealth.utils.EasyTracker;
import it.ixdavia.doghealth.utils.MisurazioniHandler;

public class ImpostazioniActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    String TAG = "InsertDogActivity";
    private Spinner spinnerPeso, spinnerLunghezza;
    private SharedPreferences preference;
    /**
     * Both codes are spinner positions, meaning indexes into array_peso and array_lunghezza, not
     * unit values.
     */
    private int cod_peso = 0;
    private int cod_lunghezza = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_impostazioni);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        spinnerPeso = (Spinner) findViewById(R.id.spinnerPeso);
        spinnerLunghezza = (Spinner) findViewById(R.id.spinnerLunghezza);


        ArrayAdapter<CharSequence> adapter =
                ArrayAdapter.createFromResource(this, R.array.array_peso, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPeso.setAdapter(adapter);
        spinnerPeso.setOnItemSelectedListener(this);

        ArrayAdapter<CharSequence> adapter2 =
                ArrayAdapter.createFromResource(this, R.array.array_lunghezza, android.R.layout.simple_spinner_item);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerLunghezza.setAdapter(adapter2);
        spinnerLunghezza.setOnItemSelectedListener(this);

        preference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A missing key defaults to 0, the first entry of each array. The same index goes into
        // both the field and the spinner, so saving without a change writes back the stored
        // values.
        cod_peso = preference.getInt("unita_peso", 0);
        cod_lunghezza = preference.getInt("unita_lunghezza", 0);
        spinnerPeso.setSelection(cod_peso);
        spinnerLunghezza.setSelection(cod_lunghezza);

    }


    public void salvaImpostazioni() {
        InAppBillingHandler.hasCompleteVersion(getApplicationContext());
        SharedPreferences.Editor editor = preference.edit();
        editor.putInt("unita_peso", cod_peso);
        editor.putInt("unita_lunghezza", cod_lunghezza);
        // commit writes synchronously, so the new indices are stored before
        // aggiornaCodiciUnitaMisura runs and before the screen finishes.
        editor.commit();
        MisurazioniHandler.aggiornaCodiciUnitaMisura(getApplicationContext());
        finish();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.insert, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Leaving through home keeps the previously stored units, because only
                // salvaImpostazioni writes them.
                finish();
                return true;
            case R.id.action_salva:
                salvaImpostazioni();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // An item was selected. You can retrieve the selected item using
        // parent.getItemAtPosition(pos)
        if (parent.getId() == R.id.spinnerPeso) {
            cod_peso = pos;
        } else if (parent.getId() == R.id.spinnerLunghezza) {
            cod_lunghezza = pos;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Another interface callback
    }

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }


    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }
}
