/*
 * Lets the user create or edit a drug administration for a dog, with a drug name, a first and last
 * date, a dose, a vet, notes and a repeat frequency held in hours. onCreate loads the dog and any
 * existing administration from the intent extras, fills the form and wires the frequency spinner.
 * Spinner picks go through array_int_ore_frequenza: fixed entries set frequenzaOre directly, while
 * the custom entry opens a days prompt that stores days times 24. The save menu item runs
 * checkAndSaveSomministrazione, which validates the form and then either updates the loaded record
 * or inserts a new one before closing.
 */
package it.ixdavia.doghealth;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import it.ixdavia.doghealth.inAppBilling.InAppBillingHandler;
import it.ixdavia.doghealth.object.Dog;
import it.ixdavia.doghealth.object.DogHandler;
import it.ixdavia.doghealth.object.Somministrazione;
import it.ixdavia.doghealth.object.SomministrazioneHandler;
import it.ixdavia.doghealth.utils.EasyTracker;
import it.ixdavia.doghealth.view.AutoCompleteVeterinario;
import it.ixdavia.doghealth.view.DateEditText;
import it.ixdavia.doghealth.view.SpinnerReselect;

import java.util.Date;

public class InsertSomministrazione extends BaseActivity {

    String TAG="InsertSomministrazione";

    /**
     * The dog loaded from the "id" extra; its id is stored as the owner of the record on save.
     */
    private Dog caneCorrente;
    private DogHandler dogHandler;
    private SomministrazioneHandler somministrazioneHandler;
    /**
     * Non-null means edit mode; the save step updates this record instead of inserting a new one.
     */
    private Somministrazione somministrazioneCorrente;

    private DateEditText txtDataPrimaSomministrazione;
    private DateEditText txtDataUltimaSomministrazione;
    private TextView txtNomeFarmaco;
    private AutoCompleteVeterinario txtVeterinario;
    private TextView txtDose;
    private SpinnerReselect spinnerFrequenza;
    private TextView txtFrequenza;
    private TextView txtNote;
    private ImageView btnCancellaSomministrazione;

    /**
     * Hours for each frequency spinner entry, indexed by spinner position, so it must match
     * R.array.array_frequenza in length and order; -1 marks the entry that asks for a custom
     * number of days.
     */
    int [] array_int_ore_frequenza;

    /**
     * Hours between doses, the value that is saved; a custom choice of 2 days is held as 48.
     */
    private int frequenzaOre=0;
    /**
     * Set just before the spinner is positioned from a loaded record, so the selection event this
     * causes neither overwrites frequenzaOre nor opens the custom dialog; the listener clears it
     * on the first event it swallows.
     */
    private boolean ignoraSpinnerListener=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insert_somministrazione);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dogHandler=new DogHandler(getApplicationContext());
        somministrazioneHandler=new SomministrazioneHandler(getApplicationContext());

        array_int_ore_frequenza=getResources().getIntArray(R.array.array_ore_frequenza);

        // getInt returns 0 for a missing key, so a missing "somministrazione" extra asks the
        // handler for id 0; a null result leaves the screen in insert mode.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            int idCaneCorrente = extras.getInt("id");
            caneCorrente=dogHandler.getDog(idCaneCorrente);

            int idSomministrazioneCorrente = extras.getInt("somministrazione");

            somministrazioneCorrente=somministrazioneHandler.getSomministrazione(idSomministrazioneCorrente);

        }

        txtDataPrimaSomministrazione=(DateEditText)findViewById(R.id.txtDataPrimaSomministrazione);
        txtDataPrimaSomministrazione.init(getSupportFragmentManager(), null, false);
        txtDataUltimaSomministrazione=(DateEditText)findViewById(R.id.txtDataUltimaSomministrazione);
        txtDataUltimaSomministrazione.init(getSupportFragmentManager(), null, false);
        txtNomeFarmaco=(EditText)findViewById(R.id.txtNomeFarmaco);
        txtVeterinario=(AutoCompleteVeterinario)findViewById(R.id.txtVeterinario);
        spinnerFrequenza=(SpinnerReselect)findViewById(R.id.spinnerFrequenza);
        txtFrequenza=(TextView)findViewById(R.id.txtFrequenza);
        txtDose=(EditText)findViewById(R.id.txtDose);
        txtNote=(EditText)findViewById(R.id.txtNote);
        // The button only empties the last-date field, so an open-ended administration can be
        // saved.
        btnCancellaSomministrazione =(ImageView)findViewById(R.id.btnCancelDataUltimaSomministrazione);

        // Inizializza spinner
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.array_frequenza, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerFrequenza.setAdapter(adapter);
        spinnerFrequenza.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (ignoraSpinnerListener){
                    ignoraSpinnerListener=false;
                }
                else {
                    // A fixed entry takes its hours straight from the table; the -1 entry defers
                    // to the days prompt, which sets frequenzaOre only if the user confirms.
                    if (array_int_ore_frequenza[position]!=-1) {
                        frequenzaOre = array_int_ore_frequenza[position];
                        setTxtFrequenza();
                    } else {
                        insertFrequenzaCustom();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Edit mode: the form is filled from the record, and the spinner is positioned to the
        // saved hours.
        if (somministrazioneCorrente != null){
            boolean trovato=false;
            ignoraSpinnerListener=true;
            txtNomeFarmaco.setText(somministrazioneCorrente.getName());
            txtDataPrimaSomministrazione.setDate(somministrazioneCorrente.getDataDa());
            txtDataUltimaSomministrazione.setDate(somministrazioneCorrente.getDataA());
            txtDose.setText(somministrazioneCorrente.getDose());
            // Read before the spinner search so the saved value wins even when it matches no fixed
            // entry.
            frequenzaOre=somministrazioneCorrente.getFrequenzaOre();

            // Linear search for the first entry whose hours equal the saved value, e.g. if 24 sits
            // at index 2, the spinner moves to 2.
            for (int i=0; i<array_int_ore_frequenza.length && !trovato; i++){
                if (array_int_ore_frequenza[i]==frequenzaOre) {
                    spinnerFrequenza.setSelection(i);
                    trovato=true;
                }
            }
            // With no matching entry, the last spinner entry is selected and frequenzaOre keeps
            // the saved hours.
            if (!trovato)
                spinnerFrequenza.setSelection(array_int_ore_frequenza.length-1);

            // Called directly because the listener ignores the event from the restoring
            // setSelection.
            setTxtFrequenza();
            txtVeterinario.setText(somministrazioneCorrente.getVeterinarioName());
            txtVeterinario.setIdVeterinario(somministrazioneCorrente.getIdVeterinario());
            txtNote.setText(somministrazioneCorrente.getDescrizione());
        }

        btnCancellaSomministrazione.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtDataUltimaSomministrazione.setDate(null);
            }
        });

    }

    /**
     * Asks for a custom frequency in days, but only for users who have the complete version;
     * others are sent to BuyActivity instead and frequenzaOre is left unchanged.
     */
    private void insertFrequenzaCustom(){
        if (InAppBillingHandler.hasCompleteVersion(getApplicationContext())){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.frequenza_giorni);

            // Imposto edittext per l'input
            final EditText input = new EditText(this);
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            // Prefills the current value in whole days by integer division, so 36 hours shows as
            // 1.
            input.setText(""+frequenzaOre/24);
            input.setHint(R.string.giorni);
            builder.setView(input);

            // Pulsante OK
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Input is in days and stored in hours, e.g. 3 becomes 72.
                        frequenzaOre=Integer.parseInt(input.getText().toString())*24;
                    }
                    catch (Exception e){
                        // Empty or unparsable input resets the spinner to its first entry and
                        // clears the frequency to 0.
                        spinnerFrequenza.setSelection(0);
                        frequenzaOre=0;
                    }
                    setTxtFrequenza();

                }
            });

            // Pulsante Annulla
            builder.setNegativeButton(R.string.annulla, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            builder.show();
        }
        else {
            Intent acquistaActivity = new Intent(getApplicationContext(),BuyActivity.class);
            startActivity(acquistaActivity);
        }

    }

    /**
     * The text under the spinner shows the frequency in days only while the selected entry is the
     * custom one; otherwise it is hidden and collapsed.
     */
    private void setTxtFrequenza(){
        if (array_int_ore_frequenza[spinnerFrequenza.getSelectedItemPosition()]!=-1){
            txtFrequenza.setVisibility(View.INVISIBLE);
            // INVISIBLE alone would still reserve the view's space, so zero-size layout params
            // collapse it.
            txtFrequenza.setLayoutParams(new LinearLayout.LayoutParams(0,0));
        }
        else {
            // Integer division by 24, so 72 hours shows as 3 followed by the days label.
            txtFrequenza.setText(frequenzaOre/24+" "+getResources().getString(R.string.giorni));
            txtFrequenza.setVisibility(View.VISIBLE);
            txtFrequenza.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private void checkAndSaveSomministrazione (){
        try {

            Date dataDa=txtDataPrimaSomministrazione.getDate();
            Date dataA=txtDataUltimaSomministrazione.getDate();
            String nomeFarmaco=txtNomeFarmaco.getText().toString();

            //Controllo nome e date
            if (nomeFarmaco==null || nomeFarmaco.length()==0) {

                // Checks run in order and stop at the first failure: a drug name is required, the
                // first date must not be after the last, and a last date needs a first date; both
                // dates may be empty.
                new AlertDialog.Builder(this)
                        .setTitle(getResources().getString(R.string.dati_non_validi))
                        .setMessage(getResources().getString(R.string.nome_farmaco_obbligatorio))
                        .setPositiveButton("Ok", null)
                        .show();
            }
            else if (dataDa!=null && dataA!=null && dataDa.compareTo(dataA) > 0){

                new AlertDialog.Builder(this)
                        .setTitle(getResources().getString(R.string.dati_non_validi))
                        .setMessage(getResources().getString(R.string.date_non_valide))
                        .setPositiveButton("Ok", null)
                        .show();
            }
            else if (dataA!=null && dataDa==null){

                new AlertDialog.Builder(this)
                        .setTitle(getResources().getString(R.string.dati_non_validi))
                        .setMessage(getResources().getString(R.string.date_a_obbligatoria))
                        .setPositiveButton("Ok", null)
                        .show();
            }
            else {
                // Reached only when every check passed; frequenzaOre is saved as it stands, which
                // can be 0.
                String note=txtNote.getText().toString();
                String dose=txtDose.getText().toString();

                if (somministrazioneCorrente != null) {
                    // The existing notification id is passed back unchanged.
                    somministrazioneHandler.updateSomministrazione(somministrazioneCorrente.getId(), caneCorrente.getId(),
                            dataDa , dataA, nomeFarmaco, frequenzaOre, dose, txtVeterinario.getText().toString(), txtVeterinario.getIdVeterinario(), note, somministrazioneCorrente.getIdNotifica());
                    Toast.makeText(getBaseContext(), nomeFarmaco + " "+getResources().getString(R.string.somministrazione_aggiornato), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    somministrazioneHandler.insertSomministrazione(caneCorrente.getId(), dataDa, dataA, nomeFarmaco, frequenzaOre, dose, txtVeterinario.getText().toString(), txtVeterinario.getIdVeterinario(), note);
                    Toast.makeText(getBaseContext(), nomeFarmaco + " "+getResources().getString(R.string.somministrazione_inserita), Toast.LENGTH_SHORT)
                            .show();
                }
                // The activity closes only after a successful save; every validation path keeps it
                // open for correction.
                finish();
            }
        }
        catch (Exception e) {
            // Any exception while reading the fields or saving shows a generic invalid-data dialog
            // and keeps the form open.
            Log.e(TAG, "Dati cane non validi");
            e.printStackTrace();

            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.dati_non_validi))
                    .setMessage(getResources().getString(R.string.controlla_i_dati))
                    .setPositiveButton("Ok", null)
                    .show();

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.insert, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up navigation closes the form without saving.
        if (id == android.R.id.home){
            finish();
            return true;
        }
        else if (id == R.id.action_salva) {
            checkAndSaveSomministrazione();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with activityStop in onStop so each visible period of the screen is tracked.
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

}
