/*
 * Detail screen for one place, identified by the "id" extra. Once the map fragment delivers its
 * GoogleMap, a Connection task fetches the place details in the background into the response
 * field. popolaDettaglio then fills the name, address and phone views, adds a marker and reveals
 * the scroll view, or shows an error text instead. The scroll view stays hidden until that
 * succeeds, and scrolling shifts the map for a parallax effect. The save menu item copies the
 * loaded place into local storage through VeterinarioHandler.
 */
package it.ixdavia.doghealth;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import it.ixdavia.doghealth.backend.AppengineUtils;
import it.ixdavia.doghealth.object.Place;
import it.ixdavia.doghealth.object.PlaceResponse;
import it.ixdavia.doghealth.object.VeterinarioHandler;
import it.ixdavia.doghealth.utils.EasyTracker;
import it.ixdavia.doghealth.view.ObservableScrollView;
import it.ixdavia.doghealth.view.ScrollViewListener;

public class DettaglioPlaceActivity extends BaseActivity {

    private final String TAG = "DettaglioPlaceActivity";
    private GoogleMap mapView;
    private ObservableScrollView mainScrollView;
    /**
     * Key passed to the backend lookup; it is replaced by the "id" extra when the intent carries
     * extras.
     */
    private String idPlace = "";
    private VeterinarioHandler veterinarioHandler;
    /**
     * Written by the background task and read on the main thread in onPostExecute and in the click
     * listeners.
     */
    private PlaceResponse response;
    /**
     * Stays null until a lookup succeeds with at least one result; the save action checks it.
     */
    private Place place;
    private TextView txtNamePlace, txtAddress, txtPhone, txtNoData;
    private ProgressBar prgDialog;
    /**
     * The caller's position from the "lat" and "lon" extras, each defaulting to 0.0 when the key
     * is missing; it is used as the start point of the directions link.
     */
    private Double currentLat, currentLon;
    private SupportMapFragment mapFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dettaglio_place_v2);
        veterinarioHandler = new VeterinarioHandler(getApplicationContext());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mainScrollView = (ObservableScrollView) findViewById(R.id.main_scroll_view);

        prgDialog = (ProgressBar) findViewById(R.id.prgDialogDettaglioPlace);
        txtNamePlace = (TextView) findViewById(R.id.txtPlaceName);
        txtAddress = (TextView) findViewById(R.id.txtPlaceAddress);
        txtPhone = (TextView) findViewById(R.id.txtPlacePhone);
        txtNoData = (TextView) findViewById(R.id.txtNoData);

        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapview);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                mapView = map;
                // The fetch starts only once the map is ready, so popolaDettaglio finds mapView
                // set and can place the marker.
                if (mapView != null) {
                    mapView.setMapType((GoogleMap.MAP_TYPE_NORMAL));
                    new Connection().execute();
                }

            }
        });


        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            idPlace = bundle.getString("id");
            currentLat = bundle.getDouble("lat", 0.0d);
            currentLon = bundle.getDouble("lon", 0.0d);
        }

        mainScrollView.setVisibility(View.INVISIBLE);

        // Parallax effect: the map moves down at a fraction of the scroll
        mainScrollView.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                // Negative y from overscroll is ignored. The map keeps its height and gets a top
                // margin of 80% of the scroll offset, so y = 100 gives an 80 pixel margin and the
                // map slides down slower than the content scrolls over it.
                if (y >= 0) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            mapFragment.getView().getHeight()
                    );
                    params.setMargins(0, (int) (y * 0.8), 0, 0);
                    mapFragment.getView().setLayoutParams(params);
                }
            }

        });
    }

    private void popolaDettaglio() {
        // A missing or failed response, or an empty list, shows txtNoData and leaves the detail
        // view hidden; the inner test picks which message appears.
        if (response == null || !response.isSuccess() || response.getPlaceList() == null || response.getPlaceList().size() == 0) {
            txtNoData.setVisibility(View.VISIBLE);
            // A null, unsuccessful or list-less response counts as a download error, while a
            // successful response with zero places means nothing was found.
            if (response == null || !response.isSuccess() || response.getPlaceList() == null) {
                txtNoData.setText(getResources().getString(R.string.errore_download_generico));


            } else if (response.getPlaceList().size() == 0) {
                txtNoData.setText(getResources().getString(R.string.nessun_veterinario));
            }

        } else {
            // Only the first returned place is shown; any further entries are ignored.
            place = response.getPlaceList().get(0);
            txtNamePlace.setText(place.getName());
            txtAddress.setText(place.getAddress());
            txtPhone.setText(place.getPhone());

            if (mapView != null) {
                LatLng latLng = new LatLng(place.getLatitude(), place.getLongitude());
                mapView.addMarker(new MarkerOptions()
                        .position(latLng)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.place_generic)));

                // The camera jumps without animation to the place at zoom 15.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 15);
                mapView.moveCamera(cameraUpdate);

                mapView.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng arg0) {
                        // Tapping the map opens a maps URL with only the destination set.
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse("http://maps.google.com/maps?daddr=" + place.getLatitude() + "," + place.getLongitude()));
                        startActivity(intent);
                    }
                });
            }

            mainScrollView.setVisibility(View.VISIBLE);

            txtAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds directions from the caller's passed-in coordinates to the place; the
                    // address view acts as the link.
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse("http://maps.google.com/maps?saddr=" + String.valueOf(currentLat) + "," + String.valueOf(currentLon) + "&daddr=" + response.getPlaceList().get(0).getLatitude() + "," + response.getPlaceList().get(0).getLongitude()));
                    startActivity(intent);
                }
            });

            txtPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a null phone the tap does nothing; otherwise the dialer opens with the
                    // number filled in and no call is placed.
                    if (response.getPlaceList().get(0).getPhone() != null) {
                        Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + response.getPlaceList().get(0).getPhone()));
                        dialIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(dialIntent);
                    }
                }
            });


        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_floppy, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            case R.id.action_salva:
                // place is null until the detail has loaded, so saving before that, or after a
                // failed lookup, only shows an error toast.
                if (place == null) {
                    Toast.makeText(getBaseContext(), R.string.errore_download_generico, Toast.LENGTH_SHORT).show();
                } else {
                    // Fields the place does not provide are passed as empty strings.
                    veterinarioHandler.insertVeterinario(place.getName(), "", place.getAddress(), place.getLatitude(), place.getLongitude(), place.getPhone(), "", place.getMail(), place.getWebsite(), "", "", "");
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.veterinario_aggiunto), Toast.LENGTH_SHORT).show();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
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

    /**
     * Raw AsyncTask: doInBackground runs off the main thread and stores its result in the outer
     * response field instead of returning it, and onPostExecute reads that field back on the main
     * thread.
     */
    private class Connection extends AsyncTask {

        protected void onPreExecute() {
            // The progress bar shows for the whole fetch and is hidden after popolaDettaglio,
            // whatever the outcome.
            prgDialog.setVisibility(View.VISIBLE);
        }

        protected void onPostExecute(Object result) {
            popolaDettaglio();
            prgDialog.setVisibility(View.INVISIBLE);
        }

        @Override
        protected Object doInBackground(Object... arg0) {
            response = AppengineUtils.getDettaglioPlace(idPlace);
            return null;
        }
    }
}
