/*
 * Screen for creating or editing one antiparasitic treatment record for a dog. onCreate reads the
 * dog id and treatment id from the intent extras and loads both through DogHandler and
 * AntiparassitarioHandler. It then wires the views and, when a treatment was found, fills the
 * form, turning the stored frequency in hours back into a spinner position. The spinner listener,
 * the custom-days dialog and setTxtFrequenza all share frequenzaOre and the ignoraSpinnerListener
 * flag. The save menu item runs checkAndSaveAntiparassitario, which validates the name and dates,
 * then updates or inserts the record and closes the screen.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import it.ixdavia.doghealth.inAppBilling.InAppBillingHandler;
import it.ixdavia.doghealth.object.Antiparassitario;
import it.ixdavia.doghealth.object.AntiparassitarioHandler;
import it.ixdavia.doghealth.object.Dog;
import it.ixdavia.doghealth.object.DogHandler;
import it.ixdavia.doghealth.utils.EasyTracker;
import it.ixdavia.doghealth.view.AutoCompleteVeterinario;
import it.ixdavia.doghealth.view.DateEditText;
import it.ixdavia.doghealth.view.SpinnerReselect;

import java.util.Date;

public class InsertAntiparassitario extends BaseActivity {
	
	
	/**
	 * Log tag, used only when saving throws.
	 */
	String TAG = "InsertAntiparassitario";

		
	private TextView txtNome;
	private TextView txtTipo;
	private DateEditText txtDataUltimaSomministrazione;
	private DateEditText txtDataPrimaSomministrazione;
	private AutoCompleteVeterinario txtVeterinario;
	private TextView txtNote;
	private TextView txtFrequenza;
	private SpinnerReselect spinnerFrequenza;
	private TextView txtDose;
	/**
	 * Hours for each spinner entry, loaded from resources; index i matches entry i of
	 * array_frequenza, and -1 marks the custom entry.
	 */
	int[] array_int_ore_frequenza;
	private Dog caneCorrente;
	private ImageView btnCancellaSomministrazione;
	private Antiparassitario antiparassitarioCorrente;
	/**
	 * Current frequency in hours, written by the spinner, by the custom dialog (days × 24) or by
	 * the loaded record; it is 0 until something sets it.
	 */
	private int frequenzaOre = 0;
	private DogHandler dogHandler;
	private AntiparassitarioHandler antiparassitarioHandler;
	/**
	 * Set to true just before the loaded record's selection is applied, so the next onItemSelected
	 * call only clears it and returns instead of overwriting frequenzaOre or opening the custom
	 * dialog.
	 */
	private boolean ignoraSpinnerListener = false;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insert_antiparassitario);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		dogHandler = new DogHandler(getApplicationContext());
		antiparassitarioHandler = new AntiparassitarioHandler(getApplicationContext());

		
		this.array_int_ore_frequenza = getResources().getIntArray(R.array.array_ore_frequenza);
		

		// With the extras present but the antiparassitario key missing, getInt yields 0 and the
		// lookup uses id 0; a null result leaves the form in insert mode.
		Bundle extras = getIntent().getExtras(); 
		if (extras != null) {
		    int id = extras.getInt("id");
		    this.caneCorrente = this.dogHandler.getDog(id);
		    
		    int id_antiparassitario = extras.getInt("antiparassitario");
		    this.antiparassitarioCorrente = this.antiparassitarioHandler.getAntiparassitario(id_antiparassitario);
		    
		}
		
		this.txtDataPrimaSomministrazione = (DateEditText)this.findViewById(R.id.txtDataPrimaSomministrazione);	
		this.txtDataPrimaSomministrazione.init(getSupportFragmentManager(), null, false);
		this.txtDataUltimaSomministrazione = (DateEditText)this.findViewById(R.id.txtDataUltimaSomministrazione);
		this.txtDataUltimaSomministrazione.init(getSupportFragmentManager(), null, false);
		
		
		this.txtNome = (EditText)this.findViewById(R.id.txtNome);
		this.txtTipo = (EditText)this.findViewById(R.id.txtTipo);
		this.txtVeterinario = (AutoCompleteVeterinario)this.findViewById(R.id.txtVeterinario);
				
		spinnerFrequenza = (SpinnerReselect)this.findViewById(R.id.spinnerFrequenza);
		this.txtFrequenza = (TextView)this.findViewById(R.id.txtFrequenza);
		
		this.txtDose = (EditText)this.findViewById(R.id.txtDose);
		this.txtNote = (EditText)this.findViewById(R.id.txtNote);	
		this.btnCancellaSomministrazione = (ImageView)this.findViewById(R.id.btnCancelDataUltimaSomministrazione);
		
	
		// The labels come from array_frequenza, whose positions must line up with
		// array_ore_frequenza, because the listener indexes the hours array by the spinner
		// position.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
		        R.array.array_frequenza, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerFrequenza.setAdapter(adapter);
		
		
		spinnerFrequenza.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				
				
				if(InsertAntiparassitario.this.ignoraSpinnerListener){
					//nell'imputare i dati salvati non vogliamo scatenare
					//questo listener, ma vogliamo solo settare
					//la selezione.
					InsertAntiparassitario.this.ignoraSpinnerListener = false;
					return;
				}
							
				//-1 e' il valore dell' "altro" nell'arrays
				if (InsertAntiparassitario.this.array_int_ore_frequenza[position] != -1){
					InsertAntiparassitario.this.frequenzaOre = InsertAntiparassitario.this.array_int_ore_frequenza[position];
					InsertAntiparassitario.this.setTxtFrequenza();	
				}else{
					insertFrequenzaCustom();
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		
		
		// Edit mode: copy the stored record into the form.
		if (this.antiparassitarioCorrente != null){
			//la selezione impostata qui non deve scatenare il listener dello spinner
			this.ignoraSpinnerListener = true;

					
			this.txtNome.setText(this.antiparassitarioCorrente.getName());
			this.txtTipo.setText(this.antiparassitarioCorrente.getTipo());	
			this.txtDataPrimaSomministrazione.setDate(this.antiparassitarioCorrente.getDataDa());
			this.txtDataUltimaSomministrazione.setDate(this.antiparassitarioCorrente.getDataA());
			this.txtDose.setText(this.antiparassitarioCorrente.getDose());
			
			this.frequenzaOre = this.antiparassitarioCorrente.getFrequenzaOre();
			
			//devo vedere quale item dello spinner mettere come corrente
			boolean trovato = false;
			// Linear search that stops at the first entry whose hours equal the stored frequency.
			for (int a=0; a<this.array_int_ore_frequenza.length && ! trovato; a++){
				if (this.array_int_ore_frequenza[a] == this.frequenzaOre){
					spinnerFrequenza.setSelection(a);
					trovato = true;
				}
			}
			//e' una frequenza non compresa nella selezione!
			if (! trovato){
				//l'ultima posizione e' quella dei giorni custom
				spinnerFrequenza.setSelection(this.array_int_ore_frequenza.length - 1);
			}
			
			// Runs after setSelection, so the label reflects the position just chosen.
			this.setTxtFrequenza();			
			this.txtVeterinario.setText(this.antiparassitarioCorrente.getVeterinarioName());
			this.txtVeterinario.setIdVeterinario(this.antiparassitarioCorrente.getIdVeterinario());
			this.txtNote.setText(this.antiparassitarioCorrente.getDescrizione());
		}
		
	
		
		// The clear button empties the end date; saving accepts a null end date.
		this.btnCancellaSomministrazione.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				InsertAntiparassitario.this.txtDataUltimaSomministrazione.setDate(null);
				
			}
		});

	}
	
	
	private void insertFrequenzaCustom(){
		
		// The custom frequency needs the complete version; otherwise BuyActivity opens and both
		// frequenzaOre and the spinner stay as they were.
		if (InAppBillingHandler.hasCompleteVersion(getApplicationContext())){
		
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.frequenza_giorni);
			
			final EditText input = new EditText(this);
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			
			// Prefills the current frequency in days by integer division, e.g. 180 hours shows 7.
			input.setText(""+(this.frequenzaOre/24));
			input.setHint(R.string.giorni);
			
			
		
			
			builder.setView(input);
	
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() { 
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			    	try{
			    		// Days are stored as hours, e.g. 10 becomes 240; empty or non-numeric
			    		// input fails to parse and resets the spinner to position 0 and the
			    		// frequency to 0.
			    		InsertAntiparassitario.this.frequenzaOre = (24 * Integer.parseInt(input.getText().toString()));
			    	}catch(Exception e){
			    		//non ha selezionato nulla...devo tornare a "seleziona"
			    		InsertAntiparassitario.this.spinnerFrequenza.setSelection(0);
			    		InsertAntiparassitario.this.frequenzaOre = 0;
			    	}
			    	InsertAntiparassitario.this.setTxtFrequenza();
			        
			    }
			});
			// Cancel keeps the previous frequenzaOre, while the spinner stays on the custom entry.
			builder.setNegativeButton(R.string.annulla, new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int id) {
			    	dialog.cancel();
			    }
			});
			 builder.show();
			 
			 
		}else{
			//devo comprare l'app....
			Intent i = new Intent(getApplicationContext(), BuyActivity.class);
			startActivity(i);
		}
		
	}
	
	
	private void setTxtFrequenza(){
	
		
		//i giorni si mostrano solo per la frequenza personalizzata (-1)
		if (this.array_int_ore_frequenza[this.spinnerFrequenza.getSelectedItemPosition()] != -1){
			this.txtFrequenza.setVisibility(TextView.INVISIBLE);
			this.txtFrequenza.setLayoutParams(new LinearLayout.LayoutParams(0 , 0));
		}else{
			this.txtFrequenza.setText((this.frequenzaOre/24)+" "+getResources().getString(R.string.giorni));
			this.txtFrequenza.setVisibility(TextView.VISIBLE);
			this.txtFrequenza.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT , LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}
	
	
	/**
	 * Checks run in this order: a name is required, the start must not be after the end when both
	 * dates are set, and an end date requires a start date. Each failed check shows a dialog and
	 * returns without saving. On success the method updates the loaded record, keeping its
	 * notification id, or inserts a new one, then shows a toast and finishes.
	 */
	private void checkAndSaveAntiparassitario(){
		try{
			
			Date dataDa = this.txtDataPrimaSomministrazione.getDate();
			Date dataA = this.txtDataUltimaSomministrazione.getDate();
			String nome = this.txtNome.getText().toString();
			
			//DEVO controllare per nome, perchè la data può essere blank  (ma non se ho dataA...quello controllo dopo)
			if (nome == null ||
					nome.length() == 0){
				
				 AlertDialog.Builder builder = new AlertDialog.Builder(this);
				 builder.setTitle(getResources().getString(R.string.dati_non_validi))
						 .setMessage(getResources().getString(R.string.nome_trattamento_obbligatorio))
				 	     .setPositiveButton("Ok", null)
				 	     .show();
				 	     
				 return;
			}
			
			
			//se una delle due e' nulla possiamo bypassare
			if (dataDa != null && dataA != null){
				// A positive compareTo means the start is after the end; equal dates pass.
				if (dataDa.compareTo(dataA) > 0){
					
					    AlertDialog.Builder builder = new AlertDialog.Builder(this);
					    builder.setTitle(getResources().getString(R.string.dati_non_validi))
							    .setMessage(getResources().getString(R.string.date_non_valide))
					 	        .setPositiveButton("Ok", null)
					 	        .show();
					 	        
					    return;
				}
				
			}
			
			
			// A start date alone is allowed, but an end date alone is rejected.
			if (dataA != null && dataDa == null){
				
			    AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    builder.setTitle(getResources().getString(R.string.dati_non_validi))
					    .setMessage(getResources().getString(R.string.date_a_obbligatoria))
			 	        .setPositiveButton("Ok", null)
			 	        .show();
			 	        
			    return;
			}
				
			
			String tipo = this.txtTipo.getText().toString();
				
			String note = this.txtNote.getText().toString();
			String dose = this.txtDose.getText().toString();
	
			// Update mode reuses the loaded record's id and notification id; insert mode passes
			// neither.
			if (this.antiparassitarioCorrente != null){
				this.antiparassitarioHandler.updateAntiparassitario(this.antiparassitarioCorrente.getId(),
																this.caneCorrente.getId(), 
																dataDa, 
																dataA,
																nome, 
																tipo,
																this.frequenzaOre,
																dose, 
																this.txtVeterinario.getText().toString(), 
																this.txtVeterinario.getIdVeterinario(),
																note,
																this.antiparassitarioCorrente.getIdNotifica());
				 Toast.makeText(getBaseContext(), nome + " "+ getResources().getString(R.string.antiparassitario_aggiornato),
						 Toast.LENGTH_SHORT).show();
			}else{
				this.antiparassitarioHandler.insertAntiparassitario(this.caneCorrente.getId(), 
																dataDa, 
																dataA,
																nome, 
																tipo,
																this.frequenzaOre,
																dose, 
																this.txtVeterinario.getText().toString(), 
																this.txtVeterinario.getIdVeterinario(),
																note);
				 Toast.makeText(getBaseContext(), nome + " "+ getResources().getString(R.string.antiparassitario_inserito),
						 				Toast.LENGTH_SHORT).show();
				
			}
			// The screen closes only after a successful save, so the user can fix the data after
			// any failed check.
			finish();
			 
		}catch(Exception e){
			Log.e(TAG, "Dati  non validi");
			e.printStackTrace();
			
			 AlertDialog.Builder builder = new AlertDialog.Builder(this);
			 builder.setTitle(getResources().getString(R.string.dati_non_validi))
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
	    // Handle item selection
		switch (item.getItemId()) {
        // Up navigation closes the screen without saving.
        case android.R.id.home:
        	finish();
        	return true;
		case R.id.action_salva:
			this.checkAndSaveAntiparassitario();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	
	@Override
	public void onStart() {
	   super.onStart();
	   // Analytics start, paired with activityStop in onStop.
	   EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
	   super.onStop();
	   EasyTracker.getInstance().activityStop(this);
	}

}
