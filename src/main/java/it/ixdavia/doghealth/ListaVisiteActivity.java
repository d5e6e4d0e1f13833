/*
 * Shows the visits of one dog, chosen by the "id" extra, as a list, and opens InsertVisita to add
 * or edit a visit. onCreate resolves the dog. popolaLista runs on every onResume: it reloads the
 * visits from VisitaHandler and either shows the list or puts an "add first" placeholder in its
 * place. A long press deletes a visit after confirmation and then rebuilds the screen. onStart and
 * onStop report the activity to EasyTracker.
 */
package it.ixdavia.doghealth;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import it.ixdavia.doghealth.object.Dog;
import it.ixdavia.doghealth.object.DogHandler;
import it.ixdavia.doghealth.object.Visita;
import it.ixdavia.doghealth.object.VisitaHandler;
import it.ixdavia.doghealth.utils.EasyTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

public class ListaVisiteActivity extends BaseActivity {

	private DogHandler dogHandler;
	
	private VisitaHandler visitaHandler;
	
	private ListView listaVisite;
	
	private LinearLayout linearLayoutMain;
	
	/**
	 * Stays null when the intent carries no extras; then popolaLista shows nothing, and the add
	 * actions start InsertVisita without a dog id.
	 */
	private Dog caneCorrente;
	
	private final String TAG = "ListaVisite";
	
	/**
	 * Acts as a flag: it is non-null exactly while the placeholder is in linearLayoutMain in place
	 * of listaVisite.
	 */
	private View viewNoData = null;
	
	/**
	 * Kept as a field so the click listeners can map a row position back to its Visita; rows are
	 * built in this list's order, so indexes match.
	 */
	private ArrayList<Visita> visite;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lista_generica);
		dogHandler = new DogHandler(getApplicationContext());
		visitaHandler = new VisitaHandler(getApplicationContext());
		listaVisite = (ListView)findViewById(R.id.list_generica);
		linearLayoutMain = (LinearLayout) findViewById(R.id.main_linear_layout);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			int id = extras.getInt("id");
			caneCorrente = dogHandler.getDog(id);
		}
	}

	private void popolaLista(){
		if(caneCorrente != null){
			ArrayList<HashMap<String, Object>> elementi = new ArrayList<HashMap<String, Object>>();
			visite = visitaHandler.getAllVisitaByDogId(caneCorrente.getId());
			if(visite.size() == 0){  // non ho visite da visualizzare
				// Without this guard, each resume with no visits would inflate and add another
				// placeholder.
				if (viewNoData == null){  // se non ho già la pagina con no data la genero
					// Takes the list out so the placeholder takes its place in the same parent.
					linearLayoutMain.removeView(listaVisite);
					viewNoData = this.getLayoutInflater().inflate(R.layout.view_no_data_with_add, null);
					linearLayoutMain.addView(viewNoData);
					((TextView) findViewById(R.id.txtNoDataTitle)).setText(this.getResources().getString(R.string.NESSUN_EVENTO));
					((TextView) findViewById(R.id.txtNoDataSubtitle)).setText(this.getResources().getString(R.string.nessuna_visita));
					Button btnAddFirst = (Button) this.findViewById(R.id.btnAddFirst);
					btnAddFirst.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent i = new Intent(getApplicationContext(),InsertVisita.class);
							if(caneCorrente != null){
								Bundle b = new Bundle();
								b.putInt("id", caneCorrente.getId());
								i.putExtras(b);
							}
							startActivity(i);
						}
					});
				}
			} else if(visite.size() > 0){  // ho almeno 1 elemento da visualizzare
				// Runs when visits appear after the placeholder was shown, for example after
				// adding the first one in InsertVisita; it puts the list back.
				if(viewNoData != null){  // ritirare la view no-data
					linearLayoutMain.removeView(viewNoData);
					viewNoData = null;
					linearLayoutMain.addView(listaVisite);
				}
				// Sorts by Visita's natural order, then reverses it, so rows appear in descending
				// order of that ordering.
				Collections.sort(visite);
				Collections.reverse(visite);
				for(int i = 0; i < visite.size(); i++){
					Visita p = visite.get(i);
					HashMap<String, Object> item = new HashMap<String, Object>();
					// The description goes under "data" and the date range under "name". Through
					// from/to below, the dates land in rigaGenericaNome and the description in
					// rigaGenericaData.
					item.put("data", p.getDescrizione());
					Date dataDa = p.getDataDa();
					// The date text is the start date, or "---" if there is none, followed by " -
					// " and the end date when one exists. For example, no start date and an end
					// date D gives "--- - D".
					String data = "";
					if(dataDa != null){
						data = java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM).format(dataDa);
					} else {
						data = "---";
					}
					
					Date dataA = p.getDataA();
					if(dataA != null){
						data += " - " + java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM).format(dataA);
					}
					item.put("name", data);
					int img = R.drawable.btn_visita;
					item.put("img", img);
					elementi.add(item);
				}
				String[] from = { "name", "data", "img"};
				int[] to = { R.id.rigaGenericaNome, R.id.rigaGenericaData, R.id.rigaGenericaImg};
				SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), elementi, R.layout.row_lista_generica_v2, from, to);
				listaVisite.setAdapter(adapter);
				listaVisite.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
					public void onItemClick(AdapterView<?> adapter, final View v, final int position, final long id) {
						Log.i(TAG,"scelto visita: " + id);
						Intent i = new Intent(getApplicationContext(),InsertVisita.class);
						if(caneCorrente != null){
							Bundle b = new Bundle();
							b.putInt("id", caneCorrente.getId());
							// Sends the chosen visit's id along with the dog id, which the add
							// paths never include.
							b.putInt("visita", visite.get(position).getId());
							i.putExtras(b);
						}
						startActivity(i);
					}
	
				});
				listaVisite.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	
					public boolean onItemLongClick(AdapterView<?> adapter, View v, int position, long id) {
						final Visita visitaScelta = visite.get(position);
						AlertDialog.Builder builder = new AlertDialog.Builder(ListaVisiteActivity.this);
						builder.setTitle(ListaVisiteActivity.this.getResources().getString(R.string.elimina));
						builder.setMessage(ListaVisiteActivity.this.getResources().getString(R.string.rimuovere_visita) + "?");
						builder.setIcon(R.drawable.action_discard);
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Rebuilding right after the delete refreshes the rows. If the
								// last visit was removed, the placeholder replaces the list.
								visitaHandler.deleteVisita(visitaScelta);
								popolaLista();
							}
	
						});
						builder.setNegativeButton(ListaVisiteActivity.this.getResources().getString(R.string.annulla), null);
						builder.show();
						return true;
					}
	
				});
			}
	
		}
	}
	
	@Override
	public void onResume(){
		// Reloading here rather than in onCreate makes visits saved in InsertVisita show up when
		// the user comes back.
		popolaLista();
		super.onResume();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_with_add_button, menu);
		return true;
	}

	
	/* (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The up arrow just closes this screen and returns to the previous activity.
			finish();
			return true;
		case R.id.action_add:
			Intent i = new Intent(getApplicationContext(),InsertVisita.class);
			if(caneCorrente != null){
				Bundle b = new Bundle();
				b.putInt("id", caneCorrente.getId());
				i.putExtras(b);
			}
			startActivity(i);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}


	@Override
	public void onStop() {
		super.onStop();
		// Paired with activityStart in onStart, so the tracker sees each visible period of this
		// activity.
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}
}
