/*
 * Lists one dog's administrations in reverse natural order, each row showing a name, a date range
 * and an icon. Tapping a row opens InsertSomministrazione with both the dog id and that
 * administration's id. A long press asks for confirmation, deletes the item and redraws the list.
 * The add menu item and the empty-state button both open InsertSomministrazione with only the dog
 * id. The list is rebuilt on every resume, and the same placeholder swap as the notification list
 * handles the empty case.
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
import it.ixdavia.doghealth.object.Somministrazione;
import it.ixdavia.doghealth.object.SomministrazioneHandler;
import it.ixdavia.doghealth.utils.EasyTracker;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

public class ListaSomministrazioniActivity extends BaseActivity{

    private final String TAG = "ListaSomministrazioni";

    private Dog caneCorrente;
    private DogHandler dogHandler;
    private SomministrazioneHandler somministrazioneHandler;
    /**
     * The sorted list that row positions index into; the click handlers read from it, so it must
     * stay in the adapter's row order.
     */
    private ArrayList<Somministrazione> somministrazioni;

    private ListView listaSomministrazioni;
    private LinearLayout linearLayoutMain;
    private View viewNoData = null;


    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // The add item inflated here is handled as action_add in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_with_add_button, menu);
        return true;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lista_generica);

        dogHandler = new DogHandler(getApplicationContext());
        somministrazioneHandler = new SomministrazioneHandler(getApplicationContext());

        listaSomministrazioni = (ListView)findViewById(R.id.list_generica);
        linearLayoutMain = (LinearLayout) findViewById(R.id.main_linear_layout);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A bundle without an "id" key reads as 0 from getInt, which is still passed to getDog.
        Bundle args = getIntent().getExtras();
        if (args!=null) {
            int selectedDog = args.getInt("id");
            caneCorrente = dogHandler.getDog(selectedDog);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_add:
                Intent intent = new Intent(getApplicationContext(), InsertSomministrazione.class);
                // Without a loaded dog, the intent carries no extras at all.
                if (caneCorrente != null) {
                    Bundle args = new Bundle();
                    args.putInt("id", caneCorrente.getId());
                    intent.putExtras(args);
                }
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    private void popolaLista(){
        if (caneCorrente!=null){

            // Each map is one row; its keys match the from array bound further down.
            ArrayList<HashMap<String, Object>> listaGenerica  = new ArrayList<HashMap<String, Object>>();
            somministrazioni = somministrazioneHandler.getAllSomministrazioniByDogId(caneCorrente.getId());

            // The null check keeps a second placeholder from being inflated; an empty list with
            // the placeholder already shown changes nothing.
            if (somministrazioni.size() == 0 && viewNoData == null){
                linearLayoutMain.removeView(listaSomministrazioni);
                viewNoData = getLayoutInflater().inflate(R.layout.view_no_data_with_add, null);
                linearLayoutMain.addView(viewNoData);
                TextView txtTitle = (TextView) findViewById(R.id.txtNoDataTitle);
                txtTitle.setText(getResources().getString(R.string.NESSUN_EVENTO));
                TextView txtSubtitle = (TextView) findViewById(R.id.txtNoDataSubtitle);
                txtSubtitle.setText(getResources().getString(R.string.nessuna_somministrazione));
                // This button lives inside the placeholder just added, so the activity-wide lookup
                // finds it.
                Button addButton = (Button) findViewById(R.id.btnAddFirst);
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getApplicationContext(), InsertSomministrazione.class);
                        if (caneCorrente != null){
                            Bundle args = new Bundle();
                            args.putInt("id", caneCorrente.getId());
                            intent.putExtras(args);
                        }
                        startActivity(intent);
                    }
                });
            }else if (somministrazioni.size()>0){
                if (viewNoData != null){
                    linearLayoutMain.removeView(viewNoData);
                    viewNoData = null;
                    linearLayoutMain.addView(listaSomministrazioni);
                }

                // Sorting and then reversing gives descending natural order. The map loop below
                // walks the list in this same order, so row N matches somministrazioni.get(N).
                Collections.sort(somministrazioni);
                Collections.reverse(somministrazioni);

                for (int i=0; i<somministrazioni.size(); i++) {
                    Somministrazione somministrazioneItem = somministrazioni.get(i);

                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("name", somministrazioneItem.getName());

                    // Building the range: with both dates it reads "start - end", with only an end
                    // it reads "--- - end", and with no end it is just the start or "---".
                    String dateDa = "---";
                    if (somministrazioneItem.getDataDa() != null){
                        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
                        dateDa =  dateFormat.format(somministrazioneItem.getDataDa());
                    }

                    String dateA = "---";
                    if (somministrazioneItem.getDataA() != null){
                        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
                        dateA =  dateFormat.format(somministrazioneItem.getDataA());

                        dateDa += " - " + dateA;
                    }

                    map.put("data", dateDa);

                    // An Integer resource id is bound by SimpleAdapter as the ImageView's image
                    // resource.
                    map.put("img", R.drawable.btn_somministrazione);
                    listaGenerica.add(map);
                }

                String[] from = {"name", "data", "img"};
                int[] to = { R.id.rigaGenericaNome, R.id.rigaGenericaData, R.id.rigaGenericaImg};

                // A new adapter is built on every call, so the rows reflect the latest query.
                SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), listaGenerica, R.layout.row_lista_generica_v2, from, to);
                listaSomministrazioni.setAdapter(adapter);

                // The click listeners are set again on each rebuild, replacing the previous ones.
                listaSomministrazioni.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        Log.i(TAG, "scelto vaccino: " + l);
                        Intent intent = new Intent(getApplicationContext(), InsertSomministrazione.class);
                        if (caneCorrente != null) {
                            Bundle args = new Bundle();
                            args.putInt("id", caneCorrente.getId());
                            // The extra "somministrazione" identifies the item to edit; it is
                            // looked up by position in the sorted list.
                            args.putInt("somministrazione", somministrazioni.get(position).getId());
                            intent.putExtras(args);
                        }
                        startActivity(intent);
                    }
                });

                listaSomministrazioni.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                        // Captured as final so the dialog's button can delete it later.
                        final Somministrazione somministrazioneScelta = somministrazioni.get(position);

                        AlertDialog.Builder alert = new AlertDialog.Builder(ListaSomministrazioniActivity.this);
                        alert.setTitle(getResources().getString(R.string.elimina));

                        String message = getResources().getString(R.string.rimuovere_somministrazione)+"?";
                        alert.setMessage(message);
                        alert.setIcon(R.drawable.action_discard);

                        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                somministrazioneHandler.deleteSomministrazione(somministrazioneScelta);
                                // Reloading after the delete also switches to the placeholder if
                                // that was the last item.
                                popolaLista();
                            }
                        });

                        // A null listener means cancel only dismisses the dialog.
                        alert.setNegativeButton(getResources().getString(R.string.annulla), null);
                        alert.show();

                        // Returning true consumes the long press, so onItemClick does not also
                        // fire.
                        return true;
                    }
                });
            }
        }
    }

    @Override
    public void onResume(){
        // Rebuilding on every resume shows items inserted, edited or deleted in
        // InsertSomministrazione.
        popolaLista();
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Analytics start and stop are paired with onStart and onStop.
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);

    }

}
