/*
 * Lists every saved veterinarian from VeterinarioHandler, sorted by Veterinario's natural order,
 * and reloads the list on each onResume. When nothing is saved, popolaLista replaces the ListView
 * with an inflated placeholder whose add button opens InsertVeterinario, and it restores the list
 * once entries exist; viewNoData tracks which view is attached. Tapping a row opens
 * InsertVeterinario with that veterinarian's id, while a long press asks for confirmation, deletes
 * and refreshes. The action bar's add item opens InsertVeterinario with no extras, and its search
 * item opens ListaVeterinariOnlineActivity.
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

import it.ixdavia.doghealth.object.Veterinario;
import it.ixdavia.doghealth.object.VeterinarioHandler;
import it.ixdavia.doghealth.utils.EasyTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class ListaVeterinariActivity extends BaseActivity {

    private final String TAG = "ListaVeterinariActivity";
    private VeterinarioHandler veterinarioHandler;
    /**
     * Reassigned on each refresh; the row listeners index it by adapter position, so its order
     * must match the rows.
     */
    private ArrayList<Veterinario> veterinari;
    private ListView listaVeterinari;
    private LinearLayout linearLayoutMain;
    /**
     * Non-null exactly while the placeholder is attached instead of listaVeterinari, which stops
     * it being inflated twice.
     */
    private View viewNoData = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lista_generica);

        veterinarioHandler = new VeterinarioHandler(getApplicationContext());
        listaVeterinari = (ListView) findViewById(R.id.list_generica);
        linearLayoutMain = (LinearLayout) findViewById(R.id.main_linear_layout);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    /**
     * Reads all veterinarians and shows either the placeholder or the sorted list; called from
     * onResume and after each delete.
     */
    private void popolaLista(){

        // Creiamo una lista di righe da inserire nella ListView
        ArrayList<HashMap<String,Object>> rows = new ArrayList<HashMap<String,Object>>();

        veterinari = veterinarioHandler.getAllVeterinari();

        // Only the first empty result inflates the placeholder; a later empty result while it is
        // shown leaves the screen as it is.
        if (veterinari.size() == 0 && viewNoData == null){

            linearLayoutMain.removeView(listaVeterinari);

            // View No Data
            viewNoData = getLayoutInflater().inflate(R.layout.view_no_data_with_add, null);
            // Attached first, so the activity's findViewById below can reach the placeholder's
            // text views and button.
            linearLayoutMain.addView(viewNoData);

            ((TextView)findViewById(R.id.txtNoDataTitle)).setText(getResources().getString(R.string.NESSUN_VETERINARIO));
            ((TextView)findViewById(R.id.txtNoDataSubtitle)).setText(getResources().getString(R.string.nessun_veterinario_salvato));

            Button btnAddFirst = (Button) findViewById(R.id.btnAddFirst);
            btnAddFirst.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Starts InsertVeterinario with no extras, the same way the add action does.
                    Intent intent = new Intent(getApplicationContext(), InsertVeterinario.class);

                    startActivity(intent);
                }
            });

        }
        else if (veterinari.size() > 0){

            // With entries, the list replaces the placeholder if needed, and veterinari is then
            // sorted in place so the rows and the listeners share one order.
            if (viewNoData != null){

                linearLayoutMain.removeView(viewNoData);
                viewNoData = null;
                linearLayoutMain.addView(listaVeterinari);

            }

            // ordiniamo la lista
            Collections.sort(veterinari);

            //Aggiungiamo tutte le righe da inserire nella ListView
            for (int i=0; i < veterinari.size(); i++) {
                Veterinario veterinario = veterinari.get(i);

                HashMap<String,Object> map = new HashMap<String,Object>();
                map.put("name", veterinario.getNome());

                // The address fills the second text view of each row_lista_place row.
                map.put("data", veterinario.getIndirizzo());

                rows.add(map);
            }

            String[] from = new String[] {"name", "data"};
            // Keys and view ids are paired by index: name goes to rigaPlaceNome and data goes to
            // rigaPlaceData.
            int[] to = new int[] {R.id.rigaPlaceNome, R.id.rigaPlaceData};
            SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), rows, R.layout.row_lista_place, from, to);
            listaVeterinari.setAdapter(adapter);


            listaVeterinari.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    Log.i(TAG, "scelto veterinario: " + id);

                    // lancio la Activity per modificare il veterinario scelto
                    Intent intent = new Intent(getApplicationContext(), InsertVeterinario.class);
                    Bundle bundle = new Bundle();
                    // Unlike the add paths, editing passes the chosen veterinarian's id under
                    // "id".
                    bundle.putInt("id", veterinari.get(position).getId());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

            listaVeterinari.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {

                    // Final so the OK callback deletes the Veterinario that was pressed, even if
                    // veterinari is reassigned before OK.
                    final Veterinario veterinarioScelto = veterinari.get(position);

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(ListaVeterinariActivity.this);
                    alertDialog.setTitle(getResources().getString(R.string.elimina));
                    alertDialog.setMessage(getResources().getString(R.string.rimuovere_veterinario) + "?");
                    alertDialog.setIcon(R.drawable.action_discard);
                    alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int which) {
                            veterinarioHandler.deleteVeterinario(veterinarioScelto);
                            // Reloads after the delete; removing the last entry brings up the
                            // placeholder.
                            popolaLista();
                        }
                    });

                    alertDialog.setNegativeButton(getResources().getString(R.string.annulla), null);

                    alertDialog.show();

                    // Returning true consumes the long press, so the ordinary click does not
                    // follow.
                    return true;
                }
            });

        }
    }

    @Override
    public void onResume() {
        // Reloading on every resume picks up veterinarians added or changed in InsertVeterinario
        // or through the search screen.
        popolaLista();
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_and_search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home){
            finish();
            return true;
        }
        else if (item.getItemId() == R.id.action_add){

            // lancio la Activity per inserire un nuovo veterinario
            Intent intent = new Intent(getApplicationContext(), InsertVeterinario.class);
            // No extras are sent, so InsertVeterinario receives no "id".
            startActivity(intent);

            return true;
        }
        else if (item.getItemId() == R.id.action_search){

            // lancio la Activity per cercare un nuovo veterinario usando il posizionamento
            Intent intent = new Intent(getApplicationContext(), ListaVeterinariOnlineActivity.class);
            // Opens the location-based search screen.
            startActivity(intent);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }






    /**
     * ******************************************* ANALYTICS **************************************************************
     */

    @Override
    public void onStart() {
        super.onStart();
        // Analytics tracking starts in onStart and stops in onStop.
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

}
