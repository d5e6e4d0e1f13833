/*
 * Records or edits a single weight or height measurement for a dog. The "tipo" extra picks the
 * kind of measurement, which sets the screen title, field label, unit hint and the unit conversion
 * applied both when loading and when saving. The same number field and the peso variable carry
 * either value. When the "rilevazione" extra resolves to a stored measurement, its date, converted
 * value and note fill the form, and saving updates it; otherwise saving inserts a new one. Saving
 * checks the date and number, shows a dialog for each problem, and closes the screen only after a
 * successful save.
 */
package it.ixdavia.doghealth;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import it.ixdavia.doghealth.object.Dog;
import it.ixdavia.doghealth.object.DogHandler;
import it.ixdavia.doghealth.object.Rilevazione;
import it.ixdavia.doghealth.object.RilevazioneHandler;
import it.ixdavia.doghealth.utils.EasyTracker;
import it.ixdavia.doghealth.utils.MisurazioniHandler;
import it.ixdavia.doghealth.view.DateEditText;

import java.util.Date;

public class InsertRilevazionePesoActivity extends BaseActivity {
    private Dog caneCorrente;
    private DogHandler dogHandler;
    private RilevazioneHandler rilevazionePesoHandler;

    private TextView txtPesoRilevazione;
    private DateEditText txtDataRilevazione;
    private TextView txtNota;
    String TAG = "InsertVisita";
    private Rilevazione rilevazioneCorrente;
    /**
     * Defaults to weight when the screen is opened without extras.
     */
    private int tipoRilevazione = Rilevazione.TIPO_PESO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		setContentView(R.layout.activity_insert_rilevazione_peso);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		dogHandler = new DogHandler(getApplicationContext());
		rilevazionePesoHandler = new RilevazioneHandler(getApplicationContext());
		
		Bundle extras = getIntent().getExtras(); 
		if(extras != null)
		{
		    int idDog = extras.getInt("id");
		    // If "tipo" is missing, TIPO_PESO is used. A type matching neither constant leaves the
		    // title and hint unset and stores the typed value unconverted.
		    tipoRilevazione = extras.getInt("tipo", Rilevazione.TIPO_PESO);
		    caneCorrente = dogHandler.getDog(idDog);
		    // A missing "rilevazione" key gives 0 through Bundle.getInt. The screen is in insert
		    // mode whenever getRilevazione returns null for the id.
		    int idRilevazione = extras.getInt("rilevazione");
		    rilevazioneCorrente = rilevazionePesoHandler.getRilevazione(idRilevazione);
		}

		
		txtPesoRilevazione = (EditText) findViewById(R.id.txtPesoRilevazione);
		txtDataRilevazione = (DateEditText) findViewById(R.id.txtDataRilevazione);
		// The measurement date starts at the current date.
		txtDataRilevazione.init(getSupportFragmentManager(), new Date(), true);
		txtNota = (EditText) findViewById(R.id.txtNotaRilevazione);
		
		TextView lblRilevazione = (TextView) findViewById(R.id.lblRilevazione);

		if(tipoRilevazione == Rilevazione.TIPO_PESO)
		{
			setTitle(R.string.PESO);
			lblRilevazione.setText(R.string.peso_dp);
			txtPesoRilevazione.setHint(MisurazioniHandler.getUnitaPeso());
		}
		else if(tipoRilevazione == Rilevazione.TIPO_ALTEZZA)
		{
			setTitle(R.string.ALTEZZA);
			lblRilevazione.setText(R.string.altezza_al_garrese_dp);
			txtPesoRilevazione.setHint(MisurazioniHandler.getUnitaLunghezza());
		}
		
		if(rilevazioneCorrente != null)
		{
			txtDataRilevazione.setDate(rilevazioneCorrente.getDataRilevazione());
			if(tipoRilevazione == Rilevazione.TIPO_PESO)
			{
				// The stored kg or cm value is shown in the user's current unit, matching the
				// conversion applied in checkAndSaveRilevazione.
				txtPesoRilevazione.setText(MisurazioniHandler.convertKgToCurrent(rilevazioneCorrente.getPesoKg())+"");
			}
			else if(tipoRilevazione == Rilevazione.TIPO_ALTEZZA)
			{
				txtPesoRilevazione.setText(MisurazioniHandler.convertCmToCurrent(rilevazioneCorrente.getAltezzaCm())+"");
			}
			txtNota.setText(rilevazioneCorrente.getNota());
		}

    }
    
    private void checkAndSaveRilevazione()
    {
    	try
    	{
    		// A missing date does not return early. Parsing still runs, so a missing date and a
    		// bad number can show two dialogs at once.
    		boolean canProceed = true;
    		Date data = txtDataRilevazione.getDate();
    		if(data == null)
    		{
    			new AlertDialog.Builder(InsertRilevazionePesoActivity.this)
    			.setTitle(getResources().getString(R.string.dati_non_validi))
    			.setMessage(getResources().getString(R.string.data_rilevazione_obbligatoria))
    			.setPositiveButton("Ok", null)
    			.show();
    			canProceed = false;
    		}
			String nota = txtNota.getText().toString();
			double peso = 0;
			try
			{
				// Unlike the dog screen, an empty field is rejected here, because parseDouble
				// throws and the inner catch shows the invalid-value dialog. Zero and negative
				// numbers are accepted.
				peso = Double.parseDouble(txtPesoRilevazione.getText().toString());
			    // Converts the typed number back to kg or cm before storage. An unrecognised type
			    // leaves the parsed value as typed.
			    if(tipoRilevazione == Rilevazione.TIPO_PESO)
			    {
			    	peso = MisurazioniHandler.convertCurrentToKg(peso);
			    }
			    else if(tipoRilevazione == Rilevazione.TIPO_ALTEZZA)
			    {
			    	peso = MisurazioniHandler.convertCurrenToCm(peso);
			    }
			}
			catch (Exception e) {
				new AlertDialog.Builder(InsertRilevazionePesoActivity.this)
    			.setTitle(getResources().getString(R.string.dati_non_validi))
    			.setMessage(getResources().getString(R.string.peso_non_valido))
    			.setPositiveButton("Ok", null)
    			.show();
    			canProceed = false;
			}
			if(canProceed)
			{
				if(rilevazioneCorrente == null)
				{
					// The value is passed in the peso slot whatever its kind, and tipoRilevazione
					// tells the handler whether it is a weight or a height. Without extras
					// caneCorrente is null, so getId throws and the outer catch handles it.
					rilevazionePesoHandler.insertRilevazione(caneCorrente.getId(), peso, data, nota, tipoRilevazione);
		    		Toast.makeText(getBaseContext(), getResources().getString(R.string.rilevazione_inserita), Toast.LENGTH_SHORT).show();
				}
				else
				{
					rilevazionePesoHandler.updateRilevazione(rilevazioneCorrente.getId(), caneCorrente.getId(), peso, data, nota, tipoRilevazione);
		    		Toast.makeText(getBaseContext(), getResources().getString(R.string.rilevazione_aggiornata), Toast.LENGTH_SHORT).show();
				}
				// finish is reached only when both checks passed and the insert or update returned
				// normally.
				finish();
			}

    	}
    	catch (Exception e) 
    	{
    		Log.e(TAG, "Dati cane non validi");
    		e.printStackTrace();
    		new AlertDialog.Builder(InsertRilevazionePesoActivity.this)
    		.setTitle(getResources().getString(R.string.dati_non_validi))
    		.setMessage(getResources().getString(R.string.controlla_i_dati))
    		.setPositiveButton("Ok", null)
    		.show();
    	}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.insert, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
        int id = item.getItemId();
        if(id == android.R.id.home){
        	finish();
        	return true;
        }
        
        if(id == R.id.action_salva){
        	// Closing happens inside checkAndSaveRilevazione, and only on success.
        	checkAndSaveRilevazione();  	
            return true;
        }
        return super.onOptionsItemSelected(item);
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
