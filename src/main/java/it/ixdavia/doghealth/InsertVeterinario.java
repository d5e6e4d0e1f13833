/*
 * Shows a form for one veterinarian's contact details, used both to add a new record and to edit
 * an existing one. onCreate loads the record whose "id" arrives in the launching intent's extras,
 * fills the fields from it, and wires buttons that hand the address, phone numbers and email to
 * map, dialer and mail apps. Saving happens only through the save menu item. It validates the
 * name, inserts when no record was loaded or updates the loaded one, and closes the screen on
 * success. Analytics tracking starts and stops with the activity's visibility.
 */
package it.ixdavia.doghealth;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import it.ixdavia.doghealth.object.Veterinario;
import it.ixdavia.doghealth.object.VeterinarioHandler;
import it.ixdavia.doghealth.utils.EasyTracker;
import it.ixdavia.doghealth.utils.Utils;

public class InsertVeterinario extends BaseActivity {

	/**
	 * Log tag used when a save throws.
	 */
	String								TAG	= "InsertVeterinario";
	private EditText					txtVeterinario;
	private EditText					txtCitta;
	private EditText					txtIndirizzo;
	private EditText					txtTelefono;
	private EditText					txtCellulare;
	private EditText					txtEmail;
	private EditText					txtSitoWeb;
	private EditText					txtFax;
	private EditText					txtApertura;
	private EditText					txtNote;

	/**
	 * Data-access object for veterinarian records, created in onCreate from the application
	 * context and used both for the initial lookup and for saving.
	 */
	private VeterinarioHandler	veterinarioHandler;

	/**
	 * Record being edited; it stays null when the activity starts without extras, and that null is
	 * what makes a save insert a new row instead of updating.
	 */
	private Veterinario				veterinarioCorrente;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insert_veterinario);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		veterinarioHandler = new VeterinarioHandler(getApplicationContext());

		// Any extras bundle counts as edit mode. getInt returns 0 when "id" is absent, so whether
		// a record is loaded depends on what the lookup returns for that id.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			int idVeterinario = extras.getInt("id");
			veterinarioCorrente = veterinarioHandler.getVeterinario(idVeterinario);
		}

		txtVeterinario = (EditText) findViewById(R.id.txtVeterinario);
		txtCitta = (EditText) findViewById(R.id.txtCitta);
		txtIndirizzo = (EditText) findViewById(R.id.txtIndirizzo);
		txtTelefono = (EditText) findViewById(R.id.txtTelefono);
		txtCellulare = (EditText) findViewById(R.id.txtCellulare);
		txtEmail = (EditText) findViewById(R.id.txtEmail);
		txtSitoWeb = (EditText) findViewById(R.id.txtSitoWeb);
		txtFax = (EditText) findViewById(R.id.txtFax);
		txtApertura = (EditText) findViewById(R.id.txtApertura);
		txtNote = (EditText) findViewById(R.id.txtNote);

		// Prefill happens only in edit mode; in insert mode every field keeps the layout's initial
		// content.
		if (veterinarioCorrente != null) {
			txtVeterinario.setText(veterinarioCorrente.getNome());
			txtCitta.setText(veterinarioCorrente.getCitta());
			txtIndirizzo.setText(veterinarioCorrente.getIndirizzo());
			txtTelefono.setText(veterinarioCorrente.getTelefono1());
			txtCellulare.setText(veterinarioCorrente.getMobile1());
			txtEmail.setText(veterinarioCorrente.getEmail());
			txtSitoWeb.setText(veterinarioCorrente.getSitoWeb());
			txtFax.setText(veterinarioCorrente.getFax1());
			txtApertura.setText(veterinarioCorrente.getApertura());
			txtNote.setText(veterinarioCorrente.getNote());
		}

		findViewById(R.id.btn_indirizzo).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each action button reads the field's current text at click time, so it acts on
				// unsaved edits, and it does nothing while the field is empty.
				if (!Utils.isEmpty(txtIndirizzo.getText().toString())) {
					// Uri.encode percent-escapes the free-text address so spaces and punctuation
					// form a valid query, e.g. "Via Roma 1" becomes "Via%20Roma%201".
					String url = "http://maps.google.co.in/maps?q=" + Uri.encode(txtIndirizzo.getText().toString());
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(i);
				}

			}
		});

		findViewById(R.id.btn_phone).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!Utils.isEmpty(txtTelefono.getText().toString())) {
					// ACTION_DIAL only opens the dialer with the number filled in; the user still
					// has to place the call.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + txtTelefono.getText().toString()));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}

			}
		});

		findViewById(R.id.btn_mobile).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!Utils.isEmpty(txtCellulare.getText().toString())) {
					// Same behaviour as the landline button, driven by the mobile field instead.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + txtCellulare.getText().toString()));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}

			}
		});

		// Send email
		findViewById(R.id.btn_email).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!Utils.isEmpty(txtEmail.getText().toString())) {
					// EXTRA_EMAIL pre-addresses the message to the single address typed in the
					// field; subject and body are left to the mail app.
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					emailIntent.setType("text/html");
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { txtEmail.getText().toString() });
					startActivity(emailIntent);
				}

			}
		});
	}

	/**
	 * Validates and stores the form, and is called only from the save menu item. The name is the
	 * only required field; the others are passed as typed, empty strings included. Any exception
	 * from the handler calls leaves the activity open behind a generic invalid-data dialog, so the
	 * user can correct the input and retry.
	 */
	private void checkAndSaveVeterinario() {
		try {
			if (Utils.isEmpty(txtVeterinario.getText().toString())) {
				new AlertDialog.Builder(InsertVeterinario.this).setTitle(getResources().getString(R.string.dati_non_validi))
			        .setMessage(getResources().getString(R.string.nome_obbligatorio)).setPositiveButton("Ok", null).show();
				// Returning here keeps the screen open with the user's input intact after the
				// missing-name dialog.
				return;
			}
			// The choice between insert and update rests solely on whether onCreate loaded a
			// record.
			if (veterinarioCorrente == null) {
				veterinarioHandler.insertVeterinario(txtVeterinario.getText().toString(), txtCitta.getText().toString(), txtIndirizzo
				        .getText().toString(), -1, -1, txtTelefono.getText().toString(), txtCellulare.getText().toString(), txtEmail
				        .getText().toString(), txtSitoWeb.getText().toString(), txtFax.getText().toString(), txtApertura.getText()
				        .toString(), txtNote.getText().toString());
				Toast.makeText(getBaseContext(), getResources().getString(R.string.veterinario_inserito), Toast.LENGTH_SHORT).show();

			} else {
				// Update keeps the loaded record's id and overwrites every other stored field with
				// the current form contents.
				veterinarioHandler.updateVeterinario(veterinarioCorrente.getId(), txtVeterinario.getText().toString(), txtCitta
				        .getText().toString(), txtIndirizzo.getText().toString(), -1, -1, txtTelefono.getText().toString(), txtCellulare
				        .getText().toString(), txtEmail.getText().toString(), txtSitoWeb.getText().toString(), txtFax.getText()
				        .toString(), txtApertura.getText().toString(), txtNote.getText().toString());
				Toast.makeText(getBaseContext(), getResources().getString(R.string.veterinario_aggiornato), Toast.LENGTH_SHORT).show();
			}

			// Reached only after a successful insert or update, so a failing save never closes the
			// form.
			finish();
		} catch (Exception e) {
			Log.e(TAG, "Dati non validi");
			e.printStackTrace();
			new AlertDialog.Builder(InsertVeterinario.this).setTitle(getResources().getString(R.string.dati_non_validi))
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
		// The Up arrow closes the screen without saving, discarding any edits.
		if (id == android.R.id.home) {
			finish();
			return true;
		} else if (id == R.id.action_salva) {
			checkAndSaveVeterinario();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Tracking calls are paired across onStart and onStop so each visible session of the
		// screen is reported as one start and one stop.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

}
