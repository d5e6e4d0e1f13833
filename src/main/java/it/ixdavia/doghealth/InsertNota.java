/*
 * Edits the single free-text note kept for a dog. The dog and its existing note are both looked up
 * by the "id" extra, and the text field is filled in when a note is found. Saving inserts a new
 * note when none was found and updates it otherwise, then closes the screen. Any exception shows a
 * dialog instead.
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
import it.ixdavia.doghealth.object.Nota;
import it.ixdavia.doghealth.object.NotaHandler;
import it.ixdavia.doghealth.utils.EasyTracker;

public class InsertNota extends BaseActivity {
    private Dog caneCorrente;
    private DogHandler dogHandler;
    private NotaHandler notaHandler;

    private TextView txtNota;
    
    String TAG = "InsertNota";
    private Nota notaCorrente;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		setContentView(R.layout.activity_nota);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		dogHandler = new DogHandler(getApplicationContext());
		notaHandler = new NotaHandler(getApplicationContext());
		
		Bundle extras = getIntent().getExtras(); 
		if(extras != null)
		{
		    int idDog = extras.getInt("id");
		    caneCorrente = dogHandler.getDog(idDog);
		    // Notes are fetched by dog id, which treats each dog as having at most one note.
		    notaCorrente = notaHandler.getNotaByDogId(idDog);
		}

		
		txtNota = (EditText) findViewById(R.id.txtNota);
		if(notaCorrente != null)
		{
			txtNota.setText(notaCorrente.getNote());
		}

    }
    
    /**
     * Saves the text as typed, including an empty string, since there is no validation. Without
     * extras caneCorrente stays null, so getId throws here and the catch block shows the dialog
     * instead of saving.
     */
    private void checkAndSaveNota()
    {
    	try
    	{
			String nota = txtNota.getText().toString();
			// A note found in onCreate selects update. When no note was found, a new one is
			// inserted.
			if(notaCorrente == null)
			{
				notaHandler.insertNota(caneCorrente.getId(), nota);
	    		Toast.makeText(getBaseContext(), getResources().getString(R.string.nota_inserita), Toast.LENGTH_SHORT).show();
			}
			else
			{
				notaHandler.updateNota(caneCorrente.getId(), notaCorrente.getId(), nota);
	    		Toast.makeText(getBaseContext(), getResources().getString(R.string.nota_aggiornata), Toast.LENGTH_SHORT).show();
			}
		}
		catch (Exception e) 
		{
			Log.e(TAG, "Dati cane non validi");
			e.printStackTrace();
			new AlertDialog.Builder(InsertNota.this)
			.setTitle(getResources().getString(R.string.dati_non_validi))
			.setMessage(getResources().getString(R.string.controlla_i_dati))
			.setPositiveButton("Ok", null)
			.show();
			return;
		}
		// Reached only after a successful insert or update.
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
        if(id == android.R.id.home){
        	finish();
        	return true;
        }
        
        if(id == R.id.action_salva){
        	// Closing happens inside checkAndSaveNota, and only on success.
        	checkAndSaveNota();  	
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
