/*
 * Lets the user create a new pet record or edit an existing one, then closes once the record is
 * saved. When the launching intent carries extras, the dog with the given "id" is loaded and every
 * field is filled in, with weight and height converted from kg and cm to the user's current units.
 * Both spinners write their positions into sesso_cod and tipo_animale through onItemSelected. The
 * save menu item calls checkAndSaveDog, which validates the name and birth date, converts the
 * measures back to kg and cm, inserts or updates the dog, and logs a positive weight or height as
 * a new measurement.
 */
package it.ixdavia.doghealth;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import it.ixdavia.doghealth.object.Dog;
import it.ixdavia.doghealth.object.DogHandler;
import it.ixdavia.doghealth.object.Rilevazione;
import it.ixdavia.doghealth.object.RilevazioneHandler;
import it.ixdavia.doghealth.utils.AppMetaData;
import it.ixdavia.doghealth.utils.EasyTracker;
import it.ixdavia.doghealth.utils.MisurazioniHandler;
import it.ixdavia.doghealth.view.DateEditText;

import java.util.Date;

public class InsertDogActivity extends BaseActivity implements AdapterView.OnItemSelectedListener{
    private Dog caneCorrente;
    private DogHandler dogHandler;

    private EditText txtNome;
    private DateEditText txtDataNascita;
    private EditText txtPeso;
    private EditText txtAltezza;
    private EditText txtRazza;
    private EditText txtChip;

    private EditText txtCodiceRiconoscimento;
    private EditText txtTaglia;
    private EditText txtColore;
    private EditText txtMantello;
    private EditText txtMacchie;
    private EditText txtPelo;
    private EditText txtMuso;
    private EditText txtOrecchie;
    private EditText txtCoda;
    private EditText txtNomeSuPedigree;
    private EditText txtEnci;
    private EditText txtSegniParticolari;

    String TAG = "InsertDogActivity";
    /**
     * Sex code, taken directly from the sex spinner position. In edit mode it is also used as the
     * spinner position, so the order of array_sesso must match the stored codes.
     */
    private int sesso_cod = 0;
    /**
     * Defaults to Dog.TIPO_CANE. It is overwritten by the type spinner position or by the loaded
     * dog, so array_animali must list the types in the same order as their codes.
     */
    private int tipo_animale = Dog.TIPO_CANE;
    private Spinner spinnerSesso;
    private Spinner spinnerTipoAnimale;
    private DateEditText txtDataIscrizione;
    private LinearLayout insertDogLinerLayout;
    private TextView txtTipoAnimale;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		setContentView(R.layout.activity_insert_dog);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		dogHandler = new DogHandler(getApplicationContext());
		
		Bundle extras = getIntent().getExtras(); 
		// Any extras put the screen in edit mode. If the extras lack "id", Bundle.getInt returns 0
		// and getDog(0) is what gets loaded.
		if(extras != null)
		{
		    int idDog = extras.getInt("id");
		    caneCorrente = dogHandler.getDog(idDog);
		}
		
		insertDogLinerLayout = (LinearLayout) findViewById(R.id.insertDogLinerLayout);
		
		txtNome = (EditText) findViewById(R.id.txtInserimentoNome);
		txtDataNascita = (DateEditText) findViewById(R.id.txtDataNascita);
		txtDataNascita.init(getSupportFragmentManager(), null, true);
		txtPeso = (EditText) findViewById(R.id.txtInserimentoPeso);
		// The hint shows the active weight unit because the typed number is read in that unit and
		// converted to kg on save.
		txtPeso.setHint(MisurazioniHandler.getUnitaPeso());
		txtAltezza = (EditText) findViewById(R.id.txtInserimentoAltezza);
		txtAltezza.setHint(MisurazioniHandler.getUnitaLunghezza());
		txtRazza = (EditText) findViewById(R.id.txtInserimentoRazza);
		txtChip = (EditText) findViewById(R.id.txtInserimentoChip);
		
		spinnerSesso = (Spinner) findViewById(R.id.spinnerSesso);
		spinnerTipoAnimale = (Spinner) findViewById(R.id.spinnerTipoAnimale);
		txtTipoAnimale = (TextView) findViewById(R.id.txtTipoAnimale);
		txtDataIscrizione = (DateEditText) findViewById(R.id.txtDataIscrizione);
		txtDataIscrizione.init(getSupportFragmentManager(), null, true);
		txtCodiceRiconoscimento = (EditText) findViewById(R.id.txtCodiceRiconoscimento);
		txtTaglia = (EditText) findViewById(R.id.txtTaglia);
		txtColore = (EditText) findViewById(R.id.txtColore);
		txtMantello = (EditText) findViewById(R.id.txtMantello);
		txtMacchie = (EditText) findViewById(R.id.txtMacchie);
		txtPelo = (EditText) findViewById(R.id.txtPelo);
		txtMuso = (EditText) findViewById(R.id.txtMuso);
		txtOrecchie = (EditText) findViewById(R.id.txtOrecchie);
		txtCoda = (EditText) findViewById(R.id.txtCoda);
		txtNomeSuPedigree = (EditText) findViewById(R.id.txtNomeSuPedigree);
		txtEnci = (EditText) findViewById(R.id.txtEnci);
		txtSegniParticolari = (EditText) findViewById(R.id.txtSegniParticolari);
		
		ArrayAdapter<CharSequence> adapterTipoAnimale = ArrayAdapter.createFromResource(this, R.array.array_animali, android.R.layout.simple_spinner_item);
		adapterTipoAnimale.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTipoAnimale.setAdapter(adapterTipoAnimale);
		// Both spinners share this activity as their listener, and onItemSelected tells them apart
		// by view id.
		spinnerTipoAnimale.setOnItemSelectedListener(this);
		
		ArrayAdapter<CharSequence> adapterSesso = ArrayAdapter.createFromResource(this, R.array.array_sesso, android.R.layout.simple_spinner_item);
		adapterSesso.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerSesso.setAdapter(adapterSesso);
		spinnerSesso.setOnItemSelectedListener(this);
		
		
		// Outside the pet variant, the type row is removed from the layout. New records then keep
		// the TIPO_CANE default, and edited records keep the type loaded from the dog.
		if (!AppMetaData.isPetApp()) {
			insertDogLinerLayout.removeView(spinnerTipoAnimale);
			insertDogLinerLayout.removeView(txtTipoAnimale);
		}

	    if (caneCorrente != null)
		{
		    setTitle(caneCorrente.getNome());
			txtNome.setText(caneCorrente.getNome());
			txtDataNascita.setDate(caneCorrente.getDataDiNascita());
			// The stored kg value is converted to the current unit, and concatenating "" turns the
			// double into text for the field.
			txtPeso.setText(MisurazioniHandler.convertKgToCurrent(caneCorrente.getPesoKg())+"");
			txtAltezza.setText(MisurazioniHandler.convertCmToCurrent(caneCorrente.getAltezzaAlGarreseCm())+"");
			txtRazza.setText(caneCorrente.getRazza());
			txtChip.setText(caneCorrente.getChip());
			// The field is set before setSelection so it already holds the loaded code. A later
			// onItemSelected callback for the same position leaves it unchanged.
			sesso_cod = caneCorrente.getSesso(); 
			spinnerSesso.setSelection(sesso_cod);
			tipo_animale = caneCorrente.getTipoAnimale();
			spinnerTipoAnimale.setSelection(tipo_animale);
			txtDataIscrizione.setDate(caneCorrente.getDataIscrizione());
			txtCodiceRiconoscimento.setText(caneCorrente.getCodiceRiconoscimento());
			txtTaglia.setText(caneCorrente.getTaglia());
			txtColore.setText(caneCorrente.getColore());
			txtMantello.setText(caneCorrente.getMantello());
			txtMacchie.setText(caneCorrente.getMacchie());
			txtPelo.setText(caneCorrente.getPelo());
			txtMuso.setText(caneCorrente.getMuso());
			txtOrecchie.setText(caneCorrente.getOrecchie());
			txtCoda.setText(caneCorrente.getCoda());
			txtNomeSuPedigree.setText(caneCorrente.getNomeSuPedigree());
			txtEnci.setText(caneCorrente.getEnci());
			txtSegniParticolari.setText(caneCorrente.getSegniParticolari());
	    }
	    // Hide the button and expand the extra data section
	    findViewById(R.id.btnAltriDati).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				insertDogLinerLayout.removeView(findViewById(R.id.btnAltriDati));
				// Changing the params object alone does not resize the view. The setLayoutParams
				// call below reapplies it and triggers a new layout.
				ViewGroup.LayoutParams params = findViewById(R.id.layoutAltriDati).getLayoutParams();
				params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				findViewById(R.id.layoutAltriDati).setLayoutParams(params);
			}
		});
    }
    
    /**
     * Validates the form and saves the dog. The activity closes only when the whole save succeeds,
     * and every failure path shows a dialog and leaves the form open. An empty name returns at
     * once. A missing birth date sets canProceed to false and returns later. A weight or height
     * that is not a number throws inside the try block and shows the generic "check data" dialog.
     */
    private void checkAndSaveDog()
    {
    	int idCane;
    	try
    	{
    		String nomeCane = txtNome.getText().toString();
    		// Only an empty name is rejected here, so a name of only spaces passes this check.
    		if(nomeCane == null || nomeCane.length() == 0)
    		{   			
    			new AlertDialog.Builder(InsertDogActivity.this)
    				.setTitle(getResources().getString(R.string.dati_non_validi))
    				.setMessage(getResources().getString(R.string.nome_obbligatorio))
    				.setPositiveButton("Ok", null)
    				.show();
    			return;
    		}
    		boolean canProceed = true;
    		Date nascita = txtDataNascita.getDate();
    		if(nascita == null)
    		{   			
    			new AlertDialog.Builder(InsertDogActivity.this)
    				.setTitle(getResources().getString(R.string.dati_non_validi))
    				.setMessage(getResources().getString(R.string.nascita_obbligatorio))
    				.setPositiveButton("Ok", null)
    				.show();
    			canProceed = false;
    		}
    		if(canProceed)
    		{
    			// Zero stands for "not given". An empty field keeps 0, which is stored on the dog
    			// but never logged as a measurement.
    			double peso = 0;
    			String pesoString = txtPeso.getText().toString();
    			if(pesoString != null && pesoString.length() != 0)
    			{   				
    				peso = MisurazioniHandler.convertCurrentToKg(Double.parseDouble(pesoString));
    			}
    			double altezza = 0;
    			String altezzaString = txtAltezza.getText().toString();
    			if(altezzaString != null && altezzaString.length() != 0)
    			{   				
    				altezza = MisurazioniHandler.convertCurrenToCm(Double.parseDouble(altezzaString));
    			}
    			String razza = txtRazza.getText().toString();
    			String chip = txtChip.getText().toString();
    			// caneCorrente tells the two modes apart. A null value means a new dog, and
    			// insertDog returns the id needed for the measurements below.
    			if(caneCorrente == null)
    			{
    				idCane = dogHandler.insertDog(nomeCane, nascita, peso, altezza, chip, razza, sesso_cod, tipo_animale, txtDataIscrizione.getDate(), txtCodiceRiconoscimento.getText().toString(), txtTaglia.getText().toString(), txtColore.getText().toString(), txtMantello.getText().toString(), txtMacchie.getText().toString(), txtPelo.getText().toString(), txtMuso.getText().toString(), txtOrecchie.getText().toString(), txtCoda.getText().toString(), txtNomeSuPedigree.getText().toString(), txtEnci.getText().toString(), txtSegniParticolari.getText().toString());
    	    		Toast.makeText(getBaseContext(), nomeCane +" "+getResources().getString(R.string.cane_aggiunto), Toast.LENGTH_SHORT).show();
    			}
    			else
    			{
    				dogHandler.updateDog(caneCorrente.getId(), nomeCane, nascita, peso, altezza, chip, razza, sesso_cod, tipo_animale, txtDataIscrizione.getDate(), txtCodiceRiconoscimento.getText().toString(), txtTaglia.getText().toString(), txtColore.getText().toString(), txtMantello.getText().toString(), txtMacchie.getText().toString(), txtPelo.getText().toString(), txtMuso.getText().toString(), txtOrecchie.getText().toString(), txtCoda.getText().toString(), txtNomeSuPedigree.getText().toString(), txtEnci.getText().toString(), txtSegniParticolari.getText().toString());
    	    		idCane = caneCorrente.getId();
    			}
    			// Every save with a positive weight or height adds a new measurement dated now,
    			// even in edit mode when the value is unchanged. For example, editing a dog whose
    			// field still shows 12.5 adds a second 12.5 entry. Zero or negative values are
    			// never logged.
    			RilevazioneHandler rilevazioneHandler = new RilevazioneHandler(this);
    			if(peso > 0)
    			{
    				rilevazioneHandler.insertRilevazione(idCane, peso, new Date(), "", Rilevazione.TIPO_PESO);
    			}
    			if(altezza > 0)
    			{
    				rilevazioneHandler.insertRilevazione(idCane, altezza, new Date(), "", Rilevazione.TIPO_ALTEZZA);
    			}
    		}
    		else
    		{
    			// Returns without calling finish so the user can enter the missing birth date.
    			return;
    		}
		}
		catch (Exception e) 
		{
			Log.e(TAG, "Dati cane non validi");
			e.printStackTrace();
			new AlertDialog.Builder(InsertDogActivity.this)
			.setTitle(getResources().getString(R.string.dati_non_validi))
			.setMessage(getResources().getString(R.string.controlla_i_dati))
			.setPositiveButton("Ok", null)
			.show();
			return;
		}
   	
		finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.insert, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
        int id = item.getItemId();
        // The Up button closes the screen without saving.
        if(id == android.R.id.home){
        	finish();
        	return true;
        }
        
        if(id == R.id.action_salva){
        	// The menu item does not close the screen itself. checkAndSaveDog calls finish only
        	// after a successful save.
        	checkAndSaveDog();  	
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

	@Override
	public void onItemSelected(AdapterView<?> adapter, View selectedView, int position,
			long rowId) {
		// The spinner position is stored as the code itself, with no lookup. For example, choosing
		// the second sex entry sets sesso_cod to 1.
		if(adapter.getId() == R.id.spinnerSesso)
		{
			sesso_cod = position;
		}
		else if(adapter.getId() == R.id.spinnerTipoAnimale)
		{
			tipo_animale = position;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapter) {
		
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    // The tracker is started here and stopped in onStop, so each visible period of the screen
	    // is reported as one start/stop pair.
	    EasyTracker.getInstance().activityStart(this); 
	}
	@Override
	public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance().activityStop(this); 
	}
}
