/*
 * Lets the user create or edit a vaccination for a dog, with a vaccine name, a vaccination date, a
 * recall date, a vet and notes. onCreate loads the dog and any existing vaccination from the
 * intent extras and fills the form. The save menu item runs checkAndSaveVaccino, which validates
 * the fields and then updates the loaded record or inserts a new one, closing the screen only
 * after a save.
 */
package it.ixdavia.doghealth;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import it.ixdavia.doghealth.object.Dog;
import it.ixdavia.doghealth.object.DogHandler;
import it.ixdavia.doghealth.object.Vaccino;
import it.ixdavia.doghealth.object.VaccinoHandler;
import it.ixdavia.doghealth.utils.EasyTracker;
import it.ixdavia.doghealth.view.AutoCompleteVeterinario;
import it.ixdavia.doghealth.view.DateEditText;

import java.util.Date;

public class InsertVaccino extends BaseActivity {

    String TAG="InsertVaccino";

    private Dog caneCorrente;

    private DogHandler dogHandler;
    private VaccinoHandler vaccinoHandler;
    /**
     * Non-null means edit mode; saving updates this record and keeps its notification id.
     */
    private Vaccino vaccinoCorrente;

    private DateEditText txtDataVaccinazione;
    private TextView txtNomeVaccino;
    private AutoCompleteVeterinario txtVeterinario;
    private DateEditText txtDataRichiamo;
    private TextView txtNote;
    private ImageView btnCancellaSomministrazione;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insert_vaccinazioni);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dogHandler=new DogHandler(getApplicationContext());
        vaccinoHandler=new VaccinoHandler(getApplicationContext());

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            int idCaneCorrente = extras.getInt("id");
            caneCorrente=dogHandler.getDog(idCaneCorrente);

            // A missing "vaccino" extra reads as 0; a null result from the handler leaves the
            // screen in insert mode.
            int idVaccinoCorrente = extras.getInt("vaccino");

            vaccinoCorrente=vaccinoHandler.getVaccino(idVaccinoCorrente);

        }

        txtDataVaccinazione=(DateEditText)findViewById(R.id.txtDataVaccinazione);
        txtDataVaccinazione.init(getSupportFragmentManager(), null, false);
        txtNomeVaccino=(EditText)findViewById(R.id.txtNomeVaccino);
        txtVeterinario=(AutoCompleteVeterinario)findViewById(R.id.txtVeterinario);
        txtDataRichiamo=(DateEditText)findViewById(R.id.txtDataRichiamo);
        txtDataRichiamo.init(getSupportFragmentManager(), null, false);
        txtNote=(EditText)findViewById(R.id.txtNote);
        btnCancellaSomministrazione =(ImageView)findViewById(R.id.btnCancelDataUltimaSomministrazione);

        if (vaccinoCorrente != null){
            txtDataVaccinazione.setDate(vaccinoCorrente.getDataDa());
            txtNomeVaccino.setText(vaccinoCorrente.getName());
            txtVeterinario.setText(vaccinoCorrente.getVeterinarioName());
            txtVeterinario.setIdVeterinario(vaccinoCorrente.getIdVeterinario());
            txtDataRichiamo.setDate(vaccinoCorrente.getDataA());
            txtNote.setText(vaccinoCorrente.getDescrizione());
        }

        // The button only empties the recall date, which is optional.
        btnCancellaSomministrazione.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtDataRichiamo.setDate(null);
            }
        });

    }

    /**
     * Validation order: a name is required, the vaccination date must not be after the recall
     * date, and then the vaccination date must be present; the recall date may be empty.
     */
    private void checkAndSaveVaccino (){
        try {

            // Cleared when the vaccination date is missing, which blocks both the save and the
            // closing of the screen.
            boolean dataVaccinazioneInseritaCorrettamente=true;
            Date dataVaccinazione=txtDataVaccinazione.getDate();
            Date dataRichiamo=txtDataRichiamo.getDate();
            String nomeVaccino=txtNomeVaccino.getText().toString();

            //Check nome vaccino
            if (nomeVaccino==null || nomeVaccino.length()==0) {

                new AlertDialog.Builder(this)
                        .setTitle(getResources().getString(R.string.dati_non_validi))
                        .setMessage(getResources().getString(R.string.nome_vaccino_obbligatorio))
                        .setPositiveButton("Ok", null)
                        .show();
            }
            //Check date
            else if (dataVaccinazione!=null && dataRichiamo!=null && dataVaccinazione.compareTo(dataRichiamo) > 0){

                // Compared only when both dates are set, so an empty recall date always passes
                // this check.
                new AlertDialog.Builder(this)
                        .setTitle(getResources().getString(R.string.dati_non_validi))
                        .setMessage(getResources().getString(R.string.date_non_valide))
                        .setPositiveButton("Ok", null)
                        .show();
            }
            else {

                // The dialog is shown but the method carries on; the flag below is what stops the
                // save.
                if (dataVaccinazione==null) {
                    dataVaccinazioneInseritaCorrettamente=false;

                    new AlertDialog.Builder(this)
                            .setTitle(getResources().getString(R.string.dati_non_validi))
                            .setMessage(getResources().getString(R.string.data_vaccinazione_obbligatoria))
                            .setPositiveButton("Ok", null)
                            .show();
                }
                String note=txtNote.getText().toString();

                // This guard covers the whole update-or-insert statement that follows, so with no
                // vaccination date nothing is written.
                if (dataVaccinazioneInseritaCorrettamente  )

                if (vaccinoCorrente != null) {
                    // Passes the stored notification id unchanged with the edited fields.
                    vaccinoHandler.updateVaccino(vaccinoCorrente.getId(), caneCorrente.getId(), nomeVaccino,
                            dataVaccinazione , dataRichiamo, txtVeterinario.getText().toString(), txtVeterinario.getIdVeterinario(), note, vaccinoCorrente.getIdNotifica());
                    Toast.makeText(getBaseContext(), nomeVaccino + " "+ getResources().getString(R.string.vaccino_aggiornato), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // New record for the current dog; the handler receives the vet's typed name
                    // and id.
                    vaccinoHandler.insertVaccino(caneCorrente.getId(), nomeVaccino, dataVaccinazione, dataRichiamo, txtVeterinario.getText().toString(), txtVeterinario.getIdVeterinario(), note);
                    Toast.makeText(getBaseContext(), nomeVaccino + " "+getResources().getString(R.string.vaccino_inserito), Toast.LENGTH_SHORT)
                            .show();
                }

                // Stays open when the date was missing so the user can enter it.
                if (dataVaccinazioneInseritaCorrettamente)
                    finish();
            }
        }
        catch (Exception e) {
            // Any exception during reading or saving shows a generic invalid-data dialog and keeps
            // the form open.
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
            checkAndSaveVaccino();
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
