/*
 * Shows the vaccinations of one dog, picked by the integer extra "id", as a list that popolaLista
 * rebuilds from VaccinoHandler on every onResume. When the dog has no vaccinations, popolaLista
 * swaps the ListView for an inflated placeholder with its own add button, and it swaps the list
 * back once entries exist; viewNoData records which of the two is attached. Rows are built in the
 * same order as the vaccini field, so the row listeners turn an adapter position straight into a
 * Vaccino. Tapping a row, the add action or the placeholder button opens InsertVaccino with the
 * dog id, plus the vaccination id when a row is tapped, while a long press deletes after
 * confirmation and refreshes.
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
import it.ixdavia.doghealth.object.Vaccino;
import it.ixdavia.doghealth.object.VaccinoHandler;
import it.ixdavia.doghealth.utils.EasyTracker;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

public class ListaVacciniActivity extends BaseActivity {

    private final String TAG = "ListaVacciniActivity";
	private DogHandler dogHandler;
    private VaccinoHandler vaccinoHandler;
    /**
     * Replaced on each popolaLista call and read later by the row listeners, which index it by
     * adapter position, so it must stay in the same order as the adapter rows.
     */
    private ArrayList<Vaccino> vaccini;
    /**
     * Stays null when the activity starts without extras; popolaLista then shows nothing, and the
     * add action opens InsertVaccino without a dog id.
     */
    private Dog caneCorrente;
    private ListView listaVaccini;
    private LinearLayout linearLayoutMain;
    /**
     * Non-null exactly while the placeholder is attached in place of listaVaccini; it stops a
     * second placeholder being inflated on the next empty result.
     */
    private View viewNoData = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lista_generica);

        // Handlers and views are set up here, but the list is only filled later, when onResume
        // calls popolaLista.
        dogHandler = new DogHandler(getApplicationContext());
        vaccinoHandler = new VaccinoHandler(getApplicationContext());
        listaVaccini = (ListView) findViewById(R.id.list_generica);
        linearLayoutMain = (LinearLayout) findViewById(R.id.main_linear_layout);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // settiamo il cane scelto dall'utente
        Bundle extras = getIntent().getExtras();
        // If the bundle has no "id" key, getInt yields 0 and that id is passed to getDog.
        if (extras != null) {
            // prendiamo l'id del cane scelto dall'utente
            int id_cane = extras.getInt("id");
            // leggiamo e settiamo il cane scelto dall'utente
            caneCorrente = dogHandler.getDog(id_cane);
        }
    }

    /**
     * Reloads the dog's vaccinations and chooses the screen: placeholder when empty, sorted list
     * otherwise. It is called from onResume and again after each delete.
     */
    private void popolaLista(){

        if (caneCorrente != null){
            // Creiamo una lista di righe da inserire nella ListView
            ArrayList<HashMap<String,Object>> rows = new ArrayList<HashMap<String,Object>>();

            vaccini = vaccinoHandler.getAllVacciniByDogId(caneCorrente.getId());

            // Only the first empty result swaps in the placeholder; if the placeholder is already
            // shown, an empty result changes nothing on screen.
            if (vaccini.size() == 0 && viewNoData == null){

                linearLayoutMain.removeView(listaVaccini);

                // View No Data
                viewNoData = getLayoutInflater().inflate(R.layout.view_no_data_with_add, null);
                // The placeholder is attached before its text views and button are looked up,
                // because the activity's findViewById only searches views in the attached layout.
                linearLayoutMain.addView(viewNoData);

                ((TextView)findViewById(R.id.txtNoDataTitle)).setText(getResources().getString(R.string.NESSUN_EVENTO));
                ((TextView)findViewById(R.id.txtNoDataSubtitle)).setText(getResources().getString(R.string.nessun_vaccino));

                Button btnAddFirst = (Button) findViewById(R.id.btnAddFirst);
                btnAddFirst.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(getApplicationContext(), InsertVaccino.class);
                        if (caneCorrente != null){
                            Bundle bundle = new Bundle();
                            bundle.putInt("id", caneCorrente.getId());
                            intent.putExtras(bundle);
                        }
                        startActivity(intent);
                    }
                });

            }
            else if (vaccini.size() > 0){

                if (viewNoData != null){

                    linearLayoutMain.removeView(viewNoData);
                    viewNoData = null;
                    linearLayoutMain.addView(listaVaccini);

                }

                // ordiniamo invertendo l'ordinamento naturale
                Collections.sort(vaccini);
                // Sorting by Vaccino's natural order and then reversing gives descending order;
                // the row loop and both listeners rely on vaccini keeping this final order.
                Collections.reverse(vaccini);

                //Aggiungiamo tutte le righe da inserire nella ListView
                for (int i=0; i < vaccini.size(); i++) {
                    Vaccino vaccino = vaccini.get(i);

                    HashMap<String,Object> map = new HashMap<String,Object>();
                    map.put("name", vaccino.getName());

                    // Both dates null gives "---"; a start date alone gives just that date in the
                    // locale's medium format.
                    String data = "---";
                    if (vaccino.getDataDa() != null) {
                        data = DateFormat.getDateInstance(DateFormat.MEDIUM).format(vaccino.getDataDa());
                    }

                    // The end date is appended after " - " even without a start date, giving "---"
                    // followed by " - " and the end date.
                    if (vaccino.getDataA() != null) {
                        data += " - " + DateFormat.getDateInstance(DateFormat.MEDIUM).format(vaccino.getDataA());
                    }

                    map.put("data", data);

                    map.put("img", R.drawable.btn_vaccino);

                    rows.add(map);
                }

                String[] from = new String[] {"name", "data", "img"};
                // from and to are paired by index, so name, data and img fill the three views of
                // each row_lista_generica_v2 row.
                int[] to = new int[] {R.id.rigaGenericaNome, R.id.rigaGenericaData, R.id.rigaGenericaImg};
                SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), rows, R.layout.row_lista_generica_v2, from, to);
                listaVaccini.setAdapter(adapter);


                // Set again on every refresh; the new listener replaces the earlier one.
                listaVaccini.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        Log.i(TAG, "scelto vaccino: " + id);

                        // lancio la Activity per modificare il vaccino scelto
                        Intent intent = new Intent(getApplicationContext(), InsertVaccino.class);
                        if (caneCorrente != null){
                            Bundle bundle = new Bundle();
                            bundle.putInt("id", caneCorrente.getId());
                            // Sends the chosen vaccination's id under "vaccino" next to the dog
                            // id; the add paths send only "id".
                            bundle.putInt("vaccino", vaccini.get(position).getId());
                            intent.putExtras(bundle);
                        }
                        startActivity(intent);
                    }
                });

                listaVaccini.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {

                        // Captured as final so the OK callback deletes this exact Vaccino, even if
                        // vaccini has been reassigned before OK is pressed.
                        final Vaccino vaccinoScelto = vaccini.get(position);

                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ListaVacciniActivity.this);
                        alertDialog.setTitle(getResources().getString(R.string.elimina));
                        alertDialog.setMessage(getResources().getString(R.string.rimuovere_vaccino) + "?");
                        alertDialog.setIcon(R.drawable.action_discard);
                        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int which) {
                                vaccinoHandler.deleteVaccino(vaccinoScelto);
                                // Reloads after the delete; if that was the last vaccination, the
                                // placeholder takes the list's place.
                                popolaLista();
                            }
                        });

                        alertDialog.setNegativeButton(getResources().getString(R.string.annulla), null);

                        alertDialog.show();

                        // Returning true consumes the long press, so the normal row click does not
                        // also fire.
                        return true;
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        // Reloading on each resume makes inserts and edits made in InsertVaccino appear when the
        // user comes back.
        popolaLista();
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_with_add_button, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home){
            finish();
            return true;
        }
        else if (item.getItemId() == R.id.action_add){

            // lancio la Activity per inserire un nuovo vaccino
            Intent intent = new Intent(getApplicationContext(), InsertVaccino.class);
            if (caneCorrente != null){
                Bundle bundle = new Bundle();
                bundle.putInt("id", caneCorrente.getId());
                intent.putExtras(bundle);
            }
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
