/*
 * Lists the antiparasitic treatments recorded for one dog and links to the screen that adds or
 * edits them. The dog is looked up once in onCreate from the "id" extra. The list itself is
 * rebuilt by popolaLista on every onResume, so changes made on InsertAntiparassitario show when
 * the user comes back. When there are no entries, the ListView is taken out of the main layout and
 * an inflated placeholder with its own add button takes its place; it is swapped back once entries
 * exist. A tap opens the editor for that entry. A long press asks for confirmation, deletes the
 * entry, and rebuilds the list.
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

import it.ixdavia.doghealth.object.Antiparassitario;
import it.ixdavia.doghealth.object.AntiparassitarioHandler;
import it.ixdavia.doghealth.object.Dog;
import it.ixdavia.doghealth.object.DogHandler;
import it.ixdavia.doghealth.utils.EasyTracker;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ListaAntiparassitariActivity extends BaseActivity {
	private ListView listaAntiparassitari;
	
	private DogHandler dogHandler;
	private AntiparassitarioHandler antiparassitarioHandler;
	
	/**
	 * Stays null when the intent has no extras; then popolaLista does nothing and the list stays
	 * empty.
	 */
	private Dog caneCorrente;
	
	/**
	 * Holds entries in the same order as the adapter rows, so both item listeners can index it by
	 * row position.
	 */
	private ArrayList<Antiparassitario> antiparassitari;
	
	private LinearLayout linearLayoutMain;
	private final String TAG="ListaAntiparassitari";
	/**
	 * Non-null exactly while the placeholder is attached in place of the ListView.
	 */
	private View viewNoData=null;
	
  protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_generica);
        dogHandler= new DogHandler(getApplicationContext());
        antiparassitarioHandler= new AntiparassitarioHandler(getApplicationContext());

        listaAntiparassitari = (ListView) findViewById(R.id.list_generica);        
        linearLayoutMain = (LinearLayout) findViewById(R.id.main_linear_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        Bundle b = getIntent().getExtras();     
        if (b != null) {      
            int id=b.getInt("id");    
            caneCorrente=dogHandler.getDog(id);
        } 
	}
  
  /**
   * Reloads the dog's treatments and decides between the placeholder and the list. For the list,
   * it builds one map per entry with the keys "name", "data" and "img", binds them through a
   * SimpleAdapter, and sets the tap and long-press listeners again on each call.
   */
  private void popolaLista(){
        ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        if(caneCorrente!=null){               		
            antiparassitari=antiparassitarioHandler.getAllAntiparassitariByDogId(caneCorrente.getId());  
            int i=0;
        	// The placeholder is inflated only once. If it is already showing and the list is
        	// still empty, neither branch runs and the screen is left as it is.
        	if(antiparassitari.size()==0 && viewNoData==null){
        		// The ListView is detached rather than hidden, so the later branch must add it
        		// back.
        		this.linearLayoutMain.removeView(listaAntiparassitari);
        		viewNoData= getLayoutInflater().inflate(R.layout.view_no_data_with_add, null);
        		this.linearLayoutMain.addView(viewNoData);
        		((TextView) this.findViewById(R.id.txtNoDataTitle)).setText(getResources().getString(R.string.NESSUN_EVENTO));
        		((TextView) this.findViewById(R.id.txtNoDataSubtitle)).setText(getResources().getString(R.string.nessun_antiparassitario));
        		((Button) this.findViewById(R.id.btnAddFirst)).setOnClickListener(
        				new View.OnClickListener() {				
        					// Without a dog this opens the editor with no extras at all.
        					public void onClick(View v) {                    
        						Intent intent = new Intent(getApplicationContext(), InsertAntiparassitario.class);                
        						if (caneCorrente != null) {                     
        							Bundle b = new Bundle();                     
        							b.putInt("id", caneCorrente.getId());
        							intent.putExtras(b);
        						}
        						startActivity(intent);
        					}
        				});

        	} else if(antiparassitari.size()>0){ 
        		// The list reappears only when the placeholder is present; otherwise the ListView
        		// is still attached and only its adapter is replaced.
        		if(viewNoData!=null){
        			this.linearLayoutMain.removeView(viewNoData);
        			viewNoData=null;
        			this.linearLayoutMain.addView(listaAntiparassitari);
        		}
        		
        		// Sorts by Antiparassitario's own natural ordering, then reverses it, so rows
        		// appear in the opposite of that order.
        		Collections.sort(antiparassitari);
        		Collections.reverse(antiparassitari);
        		
        		for(i=0;i<antiparassitari.size();i++){
        			Antiparassitario antiparassitarioCorrente=antiparassitari.get(i);
        			Map<String, Object> map = new HashMap<String, Object>();     		
        			String name=antiparassitarioCorrente.getName();     		
        			// The type is appended only when it is non-empty, e.g. name "A" with type "B"
        			// becomes "A - B".
        			if(antiparassitarioCorrente.getTipo()!=null && !antiparassitarioCorrente.getTipo().equals("")){
        				name=name+" - "+antiparassitarioCorrente.getTipo();
        			}
        			map.put("name", name);                
        			// "---" stands in for a missing start date, so an entry with only an end date
        			// reads "--- - " followed by that date. Both dates use the device locale's
        			// MEDIUM format.
        			String data_string="---";   

        			Date dataDa=antiparassitarioCorrente.getDataDa();                
        			if(dataDa!=null){                     
        				data_string=DateFormat.getDateInstance(DateFormat.MEDIUM).format(dataDa);                
        			}
        			if(antiparassitarioCorrente.getDataA()!=null){
        				data_string=data_string+" - "+DateFormat.getDateInstance(DateFormat.MEDIUM).format(antiparassitarioCorrente.getDataA());
        			}

        			map.put("data", data_string);                
        			// SimpleAdapter binds an Integer value to an ImageView as a drawable resource
        			// id.
        			map.put("img", R.drawable.btn_antiparassitario);                
        			data.add(map);            
        		}        
        		String[] from={"name", "data", "img"};            
        		int[] to={R.id.rigaGenericaNome , R.id.rigaGenericaData, R.id.rigaGenericaImg};            
        		
        		SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), data, R.layout.row_lista_generica_v2, from, to);            
        		
        		listaAntiparassitari.setAdapter(adapter);  
        		
        		listaAntiparassitari.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        			@Override            
        			public void onItemClick(AdapterView<?> a, View v, int position, long id) {                
        				Log.i(TAG, "scelto vaccino: " + id);
        				// Opens the editor with both the dog id and the treatment id under the key
        				// "antiparassitario", which lets it edit the existing entry.
        				Intent intent = new Intent(getApplicationContext(), InsertAntiparassitario.class);                
        				if (caneCorrente != null) {                     
        					Bundle b = new Bundle();             
        					b.putInt("id", caneCorrente.getId());
        					b.putInt("antiparassitario", antiparassitari.get(position).getId());
        					intent.putExtras(b);                     
        				}                 
        				startActivity(intent);            
        			}
        		});

        		listaAntiparassitari.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {			
        			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {			
        				// Declared final so the dialog's OK listener can use it after this method
        				// returns.
        				final Antiparassitario antiparassitarioScelta = antiparassitari.get(position);

        				AlertDialog.Builder builder = new AlertDialog.Builder(ListaAntiparassitariActivity.this);
        				builder.setTitle(getResources().getString(R.string.elimina));
        				builder.setMessage(getResources().getString(R.string.rimuovere_antiparassitario) +"?");
        				builder.setIcon(R.drawable.action_discard);
        				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {			
        					public void onClick(DialogInterface dialog, int which) {
        						// Deletes the entry, then rebuilds the list; if it was the last
        						// one, the empty branch swaps in the placeholder.
        						antiparassitarioHandler.deleteAntiparassitario(antiparassitarioScelta);
        						popolaLista();						
        					}
        				});

        				builder.setNegativeButton(getResources().getString(R.string.annulla), null);
        				builder.show();

        				// Returning true consumes the long press, so the tap listener does not
        				// also fire.
        				return true;
        			}
        		});
        	}
        }
  }
  
  public void onResume() {
        
        // Running here rather than in onCreate refreshes the list every time the user returns from
        // the editor.
        popolaLista();
        super.onResume();
    }
  
  public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_with_add_button, menu);        
        return true;
    }
  
  @Override    
  public boolean onOptionsItemSelected(MenuItem item) {         
	    switch (item.getItemId()) {         
	    	case android.R.id.home:
	            // Respond to the action bar's Up/Home button
	            finish();
	            return true;
	    	// Same result as the placeholder's add button: a new entry for the current dog,
	    	// passing only "id".
	    	case R.id.action_add:                
	    		Intent intent = new Intent(getApplicationContext(), InsertAntiparassitario.class);                
	    		if (caneCorrente != null) {                     
	    			Bundle b = new Bundle();                     
	    			b.putInt("id", caneCorrente.getId());
	    			intent.putExtras(b);                 
	    		}
	    		startActivity(intent);
	    		return true;            
	    	default:                
	    		return super.onOptionsItemSelected(item);        	}    
  	}
  
 	/**
 	 * Starts the EasyTracker session for this screen; onStop ends it.
 	 */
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
