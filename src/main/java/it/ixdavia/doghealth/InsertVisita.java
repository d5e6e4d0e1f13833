/*
 * Form for adding or editing one vet visit of a dog: a visit date, an optional recall date, a
 * veterinarian chosen through an autocomplete field, and a description. onCreate reads the dog id
 * ("id") and the visit id ("visita") from the intent extras and prefills the form when that visit
 * exists. The save menu item checks the dates. It then either inserts a visit for the dog or
 * updates the loaded one, keeping its stored notification id, and closes the screen.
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
import it.ixdavia.doghealth.object.Visita;
import it.ixdavia.doghealth.object.VisitaHandler;
import it.ixdavia.doghealth.utils.EasyTracker;
import it.ixdavia.doghealth.view.AutoCompleteVeterinario;
import it.ixdavia.doghealth.view.DateEditText;

import java.util.Date;

public class InsertVisita extends BaseActivity {

	String								TAG	= "InsertVisita";
	private AutoCompleteVeterinario	txtVeterinario;
	private DateEditText					txtDataVisita;
	private DateEditText					txtDataRichiamo;
	private TextView						txtDescrizione;

	/**
	 * Dog the visit belongs to; both insert and update read its id, so the activity expects extras
	 * naming an existing dog.
	 */
	private Dog								caneCorrente;
	/**
	 * Null means a save creates a new visit; getInt yields 0 for a missing "visita" key, so a
	 * launch carrying only the dog id looks up visit 0.
	 */
	private Visita							visitaCorrente;
	private VisitaHandler				visitaHandler;
	private DogHandler					dogHandler;

	private ImageView						btnCancellaSomministrazione;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insert_visita);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		dogHandler = new DogHandler(getApplicationContext());
		visitaHandler = new VisitaHandler(getApplicationContext());

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			int idCane = extras.getInt("id");
			caneCorrente = dogHandler.getDog(idCane);

			int idVisita = extras.getInt("visita");
			visitaCorrente = visitaHandler.getVisita(idVisita);
		}

		txtVeterinario = (AutoCompleteVeterinario) findViewById(R.id.txtVeterinario);
		txtDataVisita = (DateEditText) findViewById(R.id.txtDataVisita);
		txtDataVisita.init(getSupportFragmentManager(), null, false);
		txtDataRichiamo = (DateEditText) findViewById(R.id.txtDataRichiamo);
		txtDataRichiamo.init(getSupportFragmentManager(), null, false);

		txtDescrizione = (EditText) findViewById(R.id.txtDescrizione);

		btnCancellaSomministrazione = (ImageView) findViewById(R.id.btnCancelDataUltimaSomministrazione);

		if (visitaCorrente != null) {
			txtDataVisita.setDate(visitaCorrente.getDataDa());

			txtVeterinario.setText(visitaCorrente.getVeterinarioName());
			// Both the displayed name and the veterinarian id are restored, because a save passes
			// both to the handler.
			txtVeterinario.setIdVeterinario(visitaCorrente.getIdVeterinario());

			txtDataRichiamo.setDate(visitaCorrente.getDataA());
			txtDescrizione.setText(visitaCorrente.getDescrizione());
		}

		// The clear button empties only the recall date, which is optional; the required visit
		// date has no such button.
		btnCancellaSomministrazione.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				txtDataRichiamo.setDate(null);
			}
		});

	}

	/**
	 * The visit date is required, and a recall date, when set, must not fall before it. Example: a
	 * visit on 10 March with a recall on 5 March gives compareTo > 0 and the date error, while
	 * equal dates pass because compareTo returns 0. Each failure shows its own dialog and keeps
	 * the form open; exceptions from the handlers show the generic check-your-data dialog instead.
	 */
	private void checkAndSaveVisita() {

		try {
			boolean ok = true;

			Date dataInizio = txtDataVisita.getDate();
			Date dataFine = txtDataRichiamo.getDate();
			if (dataInizio == null) {
				new AlertDialog.Builder(InsertVisita.this).setTitle(getResources().getString(R.string.dati_non_validi))
					.setMessage(getResources().getString(R.string.data_visita_obbligatoria)).setPositiveButton("Ok", null).show();
				ok = false;
			} else if (dataInizio != null && dataFine != null && dataInizio.compareTo(dataFine) > 0) {
				new AlertDialog.Builder(InsertVisita.this).setTitle(getResources().getString(R.string.dati_non_validi))
					.setMessage(getResources().getString(R.string.date_non_valide)).setPositiveButton("Ok", null).show();
				ok = false;
			}

			String descrizione = txtDescrizione.getText().toString();

			// Only data that passed both checks reaches the handler; otherwise the dialog already
			// shown is the only feedback.
			if (ok) {
				if (visitaCorrente == null) {
					visitaHandler.insertVisita(caneCorrente.getId(), dataInizio, dataFine, txtVeterinario.getText().toString(),
						txtVeterinario.getIdVeterinario(), descrizione);
					Toast.makeText(getBaseContext(), getResources().getString(R.string.visita_inserita), Toast.LENGTH_SHORT).show();

				} else {
					// The notification id is carried over unchanged from the loaded visit, since
					// this form has no field for it.
					visitaHandler.updateVisita(visitaCorrente.getId(), caneCorrente.getId(), dataInizio, dataFine, txtVeterinario.getText()
						.toString(), txtVeterinario.getIdVeterinario(), descrizione, visitaCorrente.getIdNotifica());
					Toast.makeText(getBaseContext(), getResources().getString(R.string.visita_aggiornata), Toast.LENGTH_SHORT).show();
				}

				finish();
			}

		} catch (Exception e) {
			Log.e(TAG, "Dati non validi");
			e.printStackTrace();
			new AlertDialog.Builder(InsertVisita.this).setTitle(getResources().getString(R.string.dati_non_validi))
				.setMessage(getResources().getString(R.string.controlla_i_dati)).setPositiveButton("Ok", null).show();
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
		// Up closes the screen without saving.
		if (id == android.R.id.home) {
			finish();
			return true;
		} else if (id == R.id.action_salva) {
			checkAndSaveVisita();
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
