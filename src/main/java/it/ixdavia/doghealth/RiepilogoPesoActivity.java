/*
 * Shows one dog's readings of a single type, weight or height, as a line graph of date against
 * value plus a list below it, or a "no data" panel with an add button when there are none.
 * onCreate reads the dog id and reading type from the intent extras and sets up the graph axes
 * once. Each onResume calls disegnaActivity, which reloads the readings into the shared
 * rilevazioni field, swaps between the two layouts, then calls disegnaGrafico and popolaLista to
 * fill the graph and list from that same field. Tapping a row opens InsertRilevazionePesoActivity
 * to edit that reading, the add button and menu item open it for a new one, and a long press
 * deletes a reading after confirmation and redraws.
 */
package it.ixdavia.doghealth;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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

import com.jjoe64.graphview.DefaultLabelFormatter;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import it.ixdavia.doghealth.object.Dog;
import it.ixdavia.doghealth.object.DogHandler;
import it.ixdavia.doghealth.object.Rilevazione;
import it.ixdavia.doghealth.object.RilevazioneHandler;
import it.ixdavia.doghealth.utils.EasyTracker;
import it.ixdavia.doghealth.utils.MisurazioniHandler;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class RiepilogoPesoActivity extends BaseActivity
{
	private final String TAG = "RiepilogoPesoActivity";
	/**
	 * Stays null when the intent has no extras or getDog returns null; then disegnaActivity draws
	 * nothing and the insert screens are opened without extras.
	 */
	private Dog caneCorrente;
	private DogHandler dogHandler;
	private RilevazioneHandler rilevazionePesoHandler;
	/**
	 * Reloaded on every disegnaActivity call; the graph treats index 0 as the earliest date and
	 * the last index as the latest, and list positions index straight into it.
	 */
	private ArrayList<Rilevazione> rilevazioni;
	private int tipoRilevazione = Rilevazione.TIPO_PESO;
	private ListView listaRilevazioni;
	private GraphView graphView;
	/**
	 * Non-null exactly while the no-data panel is in the layout, so disegnaActivity uses it to
	 * know which of the two layouts is showing.
	 */
	private View viewNoData = null;
	private LinearLayout linearLayoutMain;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_riepilogo_peso);
        
        graphView = (GraphView) findViewById(R.id.graphRiepilogo);
        listaRilevazioni = (ListView) findViewById(R.id.listaRilevazioniPeso);
        
        dogHandler = new DogHandler(getApplicationContext());
        rilevazionePesoHandler = new RilevazioneHandler(getApplicationContext());
        
        linearLayoutMain = (LinearLayout) findViewById(R.id.main_linear_layout);
        
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle extras = getIntent().getExtras(); 
        if(extras !=null)
        {
        	// getInt returns 0 when the "id" key is absent.
        	int caneIntent = extras.getInt("id"); 
        	caneCorrente = dogHandler.getDog(caneIntent);
        	// "tipo" picks the reading type and defaults to TIPO_PESO. A value matching neither
        	// constant leaves the title and the axis title unset.
        	tipoRilevazione = extras.getInt("tipo", Rilevazione.TIPO_PESO);
        }
        
        if(tipoRilevazione == Rilevazione.TIPO_PESO){
        	setTitle(R.string.PESO);
        }
        else if(tipoRilevazione == Rilevazione.TIPO_ALTEZZA){
        	setTitle(R.string.ALTEZZA);
        }
        
        graphView.getGridLabelRenderer().setNumVerticalLabels(4);
        graphView.getGridLabelRenderer().setNumHorizontalLabels(2);
        
        if(tipoRilevazione == Rilevazione.TIPO_PESO){
        	graphView.getGridLabelRenderer().setVerticalAxisTitle(MisurazioniHandler.getUnitaPeso());
        }
        else if(tipoRilevazione == Rilevazione.TIPO_ALTEZZA){
        	graphView.getGridLabelRenderer().setVerticalAxisTitle(MisurazioniHandler.getUnitaLunghezza());
        }
        
        // X values are epoch milliseconds taken from the reading dates, so they are turned back
        // into short dates; Y values are cut to whole numbers, so 12.7 shows as 12.
        graphView.getGridLabelRenderer().setLabelFormatter(new DefaultLabelFormatter(){
        	@Override
			public String formatLabel(double value, boolean isValueX) {
				if (isValueX) {
					Date date = new Date((long) value);
					return java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT).format(date);
					
				} else {
					return ((int) value) + "";
				}
			}
        });
        
        // Manual X bounds let disegnaGrafico choose the visible window, while scaling and
        // scrolling let the user reach points outside it.
        graphView.getViewport().setXAxisBoundsManual(true);
        graphView.getViewport().setScalable(true);
        graphView.getViewport().setScrollable(true);
	}
	
	@Override
	public void onResume() {
		// Redrawing on every resume picks up readings added, edited or deleted in the insert
		// screen.
		disegnaActivity();
		super.onResume();
	}
	
	private void disegnaActivity(){
		if(caneCorrente != null){
			rilevazioni = rilevazionePesoHandler.getAllRilevazioni(caneCorrente.getId(), tipoRilevazione);
			
			// The null check keeps a resume with still no readings from inflating a second panel;
			// in that case the layout is left as it is.
			if(rilevazioni.size() == 0 && viewNoData == null){
				
				linearLayoutMain.removeView(listaRilevazioni);
				linearLayoutMain.removeView(graphView);
				
				// Inflated with no parent; it gets its layout params when added to
				// linearLayoutMain.
				viewNoData = getLayoutInflater().inflate(R.layout.view_no_data_with_add, null);
				linearLayoutMain.addView(viewNoData);
				
				// These lookups only succeed because the panel was added to the content view just
				// above.
				TextView noDataTitle = (TextView) findViewById(R.id.txtNoDataTitle);
				noDataTitle.setText(getResources().getString(R.string.NESSUNA_RILEVAZIONE));
				TextView noDataSubtitle = (TextView) findViewById(R.id.txtNoDataSubtitle);
				noDataSubtitle.setText(getResources().getString(R.string.nessuna_rilevazione_peso));
				
				Button btnAddFirst = (Button) findViewById(R.id.btnAddFirst);
				
				btnAddFirst.setOnClickListener(new View.OnClickListener() 
		        {
		            @Override
		            public void onClick(View arg0) {
		            	Intent i = new Intent(getApplicationContext(), InsertRilevazionePesoActivity.class);
		            	if(caneCorrente != null)
		            	{       	
		            		Bundle bundle = new Bundle();
		            		bundle.putInt("id", caneCorrente.getId());
		            		bundle.putInt("tipo", tipoRilevazione);
		            		i.putExtras(bundle);    		
		            	}
		                startActivity(i);
		            }
		        });
				
			}
			else if(rilevazioni.size() > 0){
				// Coming back from the no-data state, the graph and then the list are appended at
				// the end of linearLayoutMain, restoring their order.
				if(viewNoData != null){
					linearLayoutMain.removeView(viewNoData);
					viewNoData = null;
					linearLayoutMain.addView(graphView);
					linearLayoutMain.addView(listaRilevazioni);
				}
				
				disegnaGrafico();
				popolaLista();
			}
		}
	}

	private void disegnaGrafico() {
		
		// One point per reading, in list order, with the value converted from kilograms or
		// centimetres to the unit currently chosen.
		DataPoint[] serie = new DataPoint[rilevazioni.size()];
		int numRilevazioni = serie.length;
		for(int i = 0; i < numRilevazioni; i++)
		{
			if(tipoRilevazione == Rilevazione.TIPO_PESO){
				serie[i] = new DataPoint(rilevazioni.get(i).getDataRilevazione(), MisurazioniHandler.convertKgToCurrent(rilevazioni.get(i).getPesoKg()));
			}
			else if(tipoRilevazione == Rilevazione.TIPO_ALTEZZA){
				serie[i] = new DataPoint(rilevazioni.get(i).getDataRilevazione(), MisurazioniHandler.convertCmToCurrent(rilevazioni.get(i).getAltezzaCm()));
			}
		}
		LineGraphSeries<DataPoint> serieLine = new LineGraphSeries<DataPoint>(serie);
		serieLine.setColor(Color.DKGRAY);
		
		// Show at most the last 8 readings in the visible window
		double dataMinima = rilevazioni.get(0).getDataRilevazione().getTime();
		double dataMassima =  rilevazioni.get(rilevazioni.size() - 1).getDataRilevazione().getTime();
		
		// With 12 readings the minimum becomes index 4, so indices 4 to 11, eight points, fill the
		// window; with 8 or fewer the window spans all readings, and a single reading gives equal
		// minimum and maximum.
		if(rilevazioni.size() > 8){
			dataMinima = rilevazioni.get(rilevazioni.size() - 8).getDataRilevazione().getTime();
			dataMassima = rilevazioni.get(rilevazioni.size() - 1).getDataRilevazione().getTime();
		}
		
		graphView.getViewport().setMinX(dataMinima);
		graphView.getViewport().setMaxX(dataMassima);
		// Clearing first makes each redraw replace the line instead of stacking another copy on
		// the graph.
		graphView.removeAllSeries();
		graphView.addSeries(serieLine);
	}

	private void popolaLista() {
		// One map per reading; SimpleAdapter binds each key to a row view.
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		
		for(Rilevazione r : rilevazioni){
			HashMap<String, Object> map = new HashMap<String, Object>();
			
			map.put("data", DateFormat.getDateInstance(java.text.DateFormat.MEDIUM).format(r.getDataRilevazione()));
			
			if(tipoRilevazione == Rilevazione.TIPO_PESO){
				// The "peso" key holds the formatted value for either type, since the row layout
				// has a single value field.
				map.put("peso", "" + MisurazioniHandler.getStringPesoFromKg(r.getPesoKg()));
				map.put("img", R.drawable.bilancia);
			}
			else if(tipoRilevazione == Rilevazione.TIPO_ALTEZZA){
				map.put("peso", "" + MisurazioniHandler.getStringLunghezzaFromCm(r.getAltezzaCm()));
				map.put("img", R.drawable.altezza);
			}
			
			data.add(map);
		}
		
		 String[] keys = { "data", "peso", "img"};
		 // Keys and view ids pair by position: date, value text, icon.
		 int[] to = { R.id.rigaGenericaData, R.id.rigaGenericaNome, R.id.rigaGenericaImg };
		 SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), data, R.layout.row_lista_generica_v2, keys, to);
		 listaRilevazioni.setAdapter(adapter);
		 
		 listaRilevazioni.setOnItemClickListener(new ListView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Log.i(TAG,"scelto vaccino: "+id);
					Intent i = new Intent(getApplicationContext(), InsertRilevazionePesoActivity.class);
		        	if(caneCorrente != null)
		        	{       	
		        		Bundle bundle = new Bundle();
		        		bundle.putInt("id", caneCorrente.getId());
		        		// Passing the reading id tells the insert screen to edit that reading
		        		// rather than create a new one.
		        		bundle.putInt("rilevazione", rilevazioni.get(position).getId());
		        		bundle.putInt("tipo", tipoRilevazione);
		        		i.putExtras(bundle);    		
		        	}
		            startActivity(i);
				}
		 });
		 
		 listaRilevazioni.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					// Captured when the long press happens, so OK deletes the row that was
					// pressed.
					final Rilevazione rilevazioneScelta = rilevazioni.get(position);
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(RiepilogoPesoActivity.this);

					alertDialog.setTitle(getResources().getString(R.string.elimina));

					alertDialog.setMessage(getResources().getString(R.string.rimuovere_rilevazione) +"?");

					alertDialog.setIcon(R.drawable.action_discard);

					alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							rilevazionePesoHandler.deleteRilevazione(rilevazioneScelta);
							// Reloads everything; deleting the last reading switches the screen to
							// the no-data panel.
							disegnaActivity();
						}
					});
					
					alertDialog.setNegativeButton(getResources().getString(R.string.annulla),
							null);
	 
					// Showing Alert Message
					alertDialog.show();
					
					// Returning true consumes the long press so the row's click listener does not
					// also fire.
					return true;
					
				}
		 });
	}
	
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu){
    	getMenuInflater().inflate(R.menu.menu_with_add_button, menu);
    	return true;
    }
	
	public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            // Same extras as the no-data add button: dog id and reading type, with no reading id,
            // so a new reading is created.
            case R.id.action_add:
                Intent i = new Intent(getApplicationContext(), InsertRilevazionePesoActivity.class);
            	if(caneCorrente != null)
            	{       	
            		Bundle bundle = new Bundle();
            		bundle.putInt("id", caneCorrente.getId());
            		bundle.putInt("tipo", tipoRilevazione);
            		i.putExtras(bundle);    		
            	}
                startActivity(i);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
	
	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop so the tracker sees each visible period of this
		// screen.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
	
	
}
