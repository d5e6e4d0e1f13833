/*
 * Finds veterinarians near the device in a fixed order of steps: onStart asks for location
 * permission when needed, recuperaVeterinari gets a position from SimplyLocator, and the
 * Connection task calls AppengineUtils.getVeterinari off the UI thread and stores the result in
 * response. popolaLista then turns response into rows showing a name, a distance in the user's
 * length unit and an optional vicinity, or it shows an error or "none found" message in
 * textNoData. onStart starts a new fetch only while response is null, so coming back to the
 * activity keeps the earlier results. Tapping a place opens DettaglioPlaceActivity with the place
 * reference and the current coordinates.
 */
package it.ixdavia.doghealth;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import it.ixdavia.doghealth.backend.AppengineUtils;
import it.ixdavia.doghealth.object.Place;
import it.ixdavia.doghealth.object.PlaceResponse;
import it.ixdavia.doghealth.utils.EasyTracker;
import it.ixdavia.doghealth.utils.MisurazioniHandler;
import it.ixdavia.doghealth.utils.SimplyLocator;

import java.util.ArrayList;
import java.util.HashMap;

public class ListaVeterinariOnlineActivity extends BaseActivity {

    private final String TAG = "ListaVetOnlineActivity";
    private ProgressBar prgDialog;
    /**
     * Written by Connection on a worker thread and read by popolaLista on the UI thread once the
     * task ends; it stays null until a fetch stores a result.
     */
    private PlaceResponse response = null;
    private ListView listaPlace;
    private TextView textNoData;
    /**
     * Passed unchanged as the third argument of getVeterinari.
     */
    private final int raggioRicerca = 0;
    /**
     * Set only in the locator's success callback, which happens before Connection starts and
     * before any row can be tapped, since both read it.
     */
    private Location currentLocation;
    /**
     * Request code for the location permission request, matched in onRequestPermissionsResult.
     */
    private final int REQUEST_POSITION = 456;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lista_place);

        prgDialog = (ProgressBar) findViewById(R.id.prgDialogListaPlace);
        textNoData = (TextView) findViewById(R.id.txtNoData);
        listaPlace = (ListView) findViewById(R.id.list_generica);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * AsyncTask runs onPreExecute and onPostExecute on the UI thread and doInBackground on a
     * worker thread, so only the network call leaves the UI thread.
     */
    private class Connection extends AsyncTask {

        @Override
        protected void onPreExecute() {
            prgDialog.setVisibility(View.VISIBLE);
        }

        @Override
        protected Object doInBackground(Object[] params) {

            // Relies on currentLocation having been set before execute was called; the result is
            // shared through the response field rather than returned.
            response = AppengineUtils.getVeterinari(currentLocation.getLatitude(), currentLocation.getLongitude(), raggioRicerca);

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {

            // poi popoliamo la Activity
            popolaLista();

            // The progress bar is hidden only after the list or the message has been put in place.
            prgDialog.setVisibility(View.INVISIBLE);
        }
    }

    private void popolaLista(){

        // Creiamo una lista di righe da inserire nella ListView
        ArrayList<HashMap<String,Object>> rows = new ArrayList<HashMap<String,Object>>();


        // The checks are short-circuited in order, so a null response or null place list is never
        // dereferenced; only a successful, non-empty list shows rows.
        if (response != null && response.isSuccess() && response.getPlaceList() != null && response.getPlaceList().size() != 0){

            listaPlace.setVisibility(View.VISIBLE);
            textNoData.setVisibility(View.INVISIBLE);

            //Aggiungiamo tutte le righe da inserire nella ListView
            for (int i=0; i < response.getPlaceList().size(); i++) {
                Place place = response.getPlaceList().get(i);

                HashMap<String,Object> map = new HashMap<String,Object>();
                map.put("name", place.getName());

                // The place distance goes in as kilometres and is converted to the current unit,
                // then truncated to one decimal: 2.37 becomes 23.7, the int cast makes it 23, and
                // dividing by 10.0 gives 2.3.
                double distanzaConvertita = MisurazioniHandler.convertKmToCurrent(place.getDistanza());

                // distanza troncata alla prima cifra decimale
                String distanza = String.valueOf((int)(distanzaConvertita * 10) / 10.0);

                // The unit label from getUnitaLunghezzaMiglia is appended after a space.
                distanza = distanza + " " + MisurazioniHandler.getUnitaLunghezzaMiglia();

                // Vicinity is optional; without it the row shows only the distance and unit.
                if (place.getVicinity() != null){
                    distanza += " - " + place.getVicinity();
                }

                map.put("data", distanza);

                rows.add(map);
            }

            String[] from = new String[] {"name", "data"};
            int[] to = new int[] {R.id.rigaPlaceNome, R.id.rigaPlaceData};
            SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), rows, R.layout.row_lista_place, from, to);
            listaPlace.setAdapter(adapter);


            listaPlace.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    Log.i(TAG, "scelto vaccino: " + id);

                    // Checks the tapped position against the current place list before using it as
                    // an index.
                    if (position >= 0 && position < response.getPlaceList().size()){

                        // lancio la Activity per ottenere i dettagli del place scelto
                        Intent intent = new Intent(getApplicationContext(), DettaglioPlaceActivity.class);

                        Bundle bundle = new Bundle();
                        // The place reference is passed as a String under "id", with the
                        // coordinates of the search position added under "lat" and "lon".
                        bundle.putString("id", response.getPlaceList().get(position).getReference());

                        // bisogna passare la posizione corrente
                        bundle.putDouble("lat", currentLocation.getLatitude());
                        bundle.putDouble("lon", currentLocation.getLongitude());

                        intent.putExtras(bundle);
                        startActivity(intent);

                    }
                }
            });
        }
        else {

            listaPlace.setVisibility(View.INVISIBLE);
            textNoData.setVisibility(View.VISIBLE);

            // A null, failed or list-less response shows the generic download error; a successful
            // empty list shows the "no veterinarians" text instead.
            if (response == null || response.isSuccess() == false || response.getPlaceList() == null){

                textNoData.setText(getResources().getString(R.string.errore_download_generico));

            }
            else if (response.getPlaceList().size() == 0){

                textNoData.setText(getResources().getString(R.string.nessun_veterinario));

            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The Up button simply closes the activity.
        if (item.getItemId() == android.R.id.home){
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {

        // il download parte solo se non è già stato fatto
        if (response == null){

            // Only coarse location is checked here, although the requests below ask for both
            // coarse and fine.
            int hasPermissionPosition = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (hasPermissionPosition != PackageManager.PERMISSION_GRANTED) { // permesso non concesso
                // After an earlier refusal, the explanation dialog is shown first; it cannot be
                // cancelled, so its Ok button is the way on to the permission request.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.app_name))
                            .setMessage(getString(R.string.permission_position))
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    ActivityCompat.requestPermissions(
                                            ListaVeterinariOnlineActivity.this,
                                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                                            REQUEST_POSITION);
                                }
                            })
                            .setCancelable(false)
                            .show();
                } else {
                    //  permesso non concesso e don't ask again selezionato OPPURE ancora non ho mai chiesto il permesso
                    ActivityCompat.requestPermissions(
                            this,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                            REQUEST_POSITION);
                }
            }
            else { // permesso concesso
                // Permission is already granted, so the position lookup and download start
                // straight away.
                recuperaVeterinari();
            }

        }

        // super.onStart and analytics run on every start, whether or not a fetch was launched.
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_POSITION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    recuperaVeterinari();
                } else {
                    finish();
                }
                return;
            }
        }
    }

    /**
     * Asks SimplyLocator for one position; success starts the download, and failure shows the
     * position error instead of the list.
     */
    private void recuperaVeterinari(){

        SimplyLocator simplyLocator = new SimplyLocator();
        simplyLocator.getLocalization(ListaVeterinariOnlineActivity.this, new SimplyLocator.CustomLocationListener() {
            @Override
            public void onSuccess(int code, final Location location) {

                currentLocation = location;

                // A new Connection is created for each fix, since an AsyncTask instance can be
                // executed only once.
                final Connection connection = new Connection();

                connection.execute();
            }

            @Override
            public void onError(int code) {
                Log.e(TAG, "Posizionamento non abilitato");

                // Hides the list and shows the position error in textNoData, then hides the
                // progress bar.
                listaPlace.setVisibility(View.INVISIBLE);
                textNoData.setVisibility(View.VISIBLE);
                textNoData.setText(getResources().getString(R.string.errore_recupero_posizione));

                prgDialog.setVisibility(View.INVISIBLE);
            }
        });
    }


    /**
     * ******************************************* ANALYTICS **************************************************************
     */

    @Override
    public void onStop() {
        super.onStop();
        // Stops the analytics tracking that was started in onStart.
        EasyTracker.getInstance().activityStop(this);
    }
}
