/*
 * Drives the vet search and promo code screens under Robolectric against a local BackendServer
 * started for each test, whose address reaches the app through the doghealth.backend.url system
 * property. Each test builds MainActivity, clicks a drawer entry, and builds the activity that
 * click started from the intent MainActivity recorded. Background work is awaited with waitFor,
 * which idles the main looper until the screen shows a result. The failure tests stop the server
 * first, so the app's requests find nothing listening.
 */
package it.ixdavia.doghealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import android.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.BackendServer;

/** Vets nearby with their detail, promo code, both through the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackendJobsTest {

    /**
     * Set to null by backendDown once stopped, which tearDown checks so the server is not stopped
     * twice.
     */
    private BackendServer backend;
    /**
     * Built fresh before each test; clicks on its drawer entries start the screens under test.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The address is read back from the server with getUrl rather than fixed in the test.
        backend = BackendServer.start(0);
        // Set before MainActivity is built, and cleared in tearDown so no later test inherits this
        // server's address.
        System.setProperty("doghealth.backend.url", backend.getUrl());
        // Granted up front so the nearby list can ask for a position in the test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
        System.clearProperty("doghealth.backend.url");
    }

    /**
     * Walks the whole path: the nearby list in km, one place's detail with its marker, saving it
     * as the user's own vet, then the same list after switching the length unit.
     */
    @Test
    public void nearbyVetsByDistanceInCurrentUnitThenDetailWithMapSavedAsMyVet() throws Exception {
        ListaVeterinariOnlineActivity lista = openNearbyList(true);
        ListView list = lista.findViewById(R.id.list_generica);
        // Seven places come back; the first three rows are in rising distance, each row reading
        // distance, unit and vicinity.
        assertEquals(7, list.getAdapter().getCount());
        assertEquals("Ambulatorio Veterinario San Rocco", row(list, 0, R.id.rigaPlaceNome));
        assertEquals("0.3 km - Via Giuseppe Verdi 14, Milano", row(list, 0, R.id.rigaPlaceData));
        assertEquals("Clinica Veterinaria Porta Romana", row(list, 1, R.id.rigaPlaceNome));
        assertEquals("1.5 km - Corso di Porta Romana 88, Milano", row(list, 1, R.id.rigaPlaceData));
        assertEquals("5.3 km - Viale Monza 210, Milano", row(list, 2, R.id.rigaPlaceData));

        // the detail of the second place: name, address, phone, a marker on the map, then saved
        list.performItemClick(null, 1, 1);
        // The row click at position 1 starts the detail screen, which is built from that recorded
        // intent with its extras.
        Intent detailIntent = shadowOf(lista).getNextStartedActivity();
        DettaglioPlaceActivity detail = Robolectric.buildActivity(DettaglioPlaceActivity.class, detailIntent).setup().get();
        TextView name = detail.findViewById(R.id.txtPlaceName);
        // The detail is filled in the background, so the test waits until the name appears.
        waitFor(() -> name.getText().length() > 0);
        assertEquals("Clinica Veterinaria Porta Romana", name.getText().toString());
        assertEquals("Corso di Porta Romana 88, 20122 Milano MI",
                ((TextView) detail.findViewById(R.id.txtPlaceAddress)).getText().toString());
        assertEquals("+39 02 5550 8802", ((TextView) detail.findViewById(R.id.txtPlacePhone)).getText().toString());
        List<Marker> markers = markersOf(detail);
        assertEquals(1, markers.size());
        // A tolerance of 1e-9 means the marker sits on the place's own coordinates.
        assertEquals(45.4531, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(9.2016, markers.get(0).getPosition().longitude, 1e-9);

        // The save action stores the place as one of the user's vets and confirms with a toast.
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_salva));
        assertEquals(detail.getString(R.string.veterinario_aggiunto), ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.menu_veterinary).performClick();
        ListaVeterinariActivity mine = Robolectric.buildActivity(ListaVeterinariActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView myList = mine.findViewById(R.id.list_generica);
        // A single row, the vet just saved from the detail screen.
        assertEquals(1, myList.getAdapter().getCount());
        assertEquals("Clinica Veterinaria Porta Romana", row(myList, 0, R.id.rigaPlaceNome));

        // length unit set to inches/miles in the settings: the same list now reads in mi
        main.findViewById(R.id.menu_settings).performClick();
        ImpostazioniActivity impostazioni = Robolectric.buildActivity(ImpostazioniActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((Spinner) impostazioni.findViewById(R.id.spinnerLunghezza)).setSelection(1);
        // Lets any selection callback the Spinner posted run before the settings are saved.
        shadowOf(Looper.getMainLooper()).idle();
        impostazioni.onOptionsItemSelected(new RoboMenuItem(R.id.action_salva));

        // A new list reads the saved unit: for example 5.3 km / 1.609 ≈ 3.29, shown as 3.3 mi.
        ListView listMi = openNearbyList(true).findViewById(R.id.list_generica);
        assertEquals("0.1 mi - Via Giuseppe Verdi 14, Milano", row(listMi, 0, R.id.rigaPlaceData));
        assertEquals("0.9 mi - Corso di Porta Romana 88, Milano", row(listMi, 1, R.id.rigaPlaceData));
        assertEquals("3.3 mi - Viale Monza 210, Milano", row(listMi, 2, R.id.rigaPlaceData));
    }

    @Test
    public void nearbyVetsWithoutPositionGiveThePositionError() throws Exception {
        // With every provider off no position arrives, so the list shows the position error
        // instead of rows.
        ListaVeterinariOnlineActivity lista = openNearbyList(false);
        TextView noData = lista.findViewById(R.id.txtNoData);
        assertEquals(View.VISIBLE, noData.getVisibility());
        assertEquals(lista.getString(R.string.errore_recupero_posizione), noData.getText().toString());
    }

    @Test
    public void nearbyVetsWithBackendDownGiveTheDownloadError() throws Exception {
        // Stopped before the list opens, so its request finds no server.
        backendDown();
        ListaVeterinariOnlineActivity lista = openNearbyList(true);
        TextView noData = lista.findViewById(R.id.txtNoData);
        assertEquals(View.VISIBLE, noData.getVisibility());
        assertEquals(lista.getString(R.string.errore_download_generico), noData.getText().toString());
    }

    @Test
    public void promoCodeIsRefusedByTheBackend() throws Exception {
        // The answer dialog for this code carries promo_error, the refusal message.
        assertEquals(main.getString(R.string.promo_error), promoAnswer("ESTATE2024"));
    }

    @Test
    public void promoCodeWithBackendDownGivesTheDownloadError() throws Exception {
        // With no server the same code ends in the generic download error, not the refusal
        // message.
        backendDown();
        assertEquals(main.getString(R.string.errore_download_generico), promoAnswer("ESTATE2024"));
    }

    /** From the drawer; the position comes from the network provider, or every provider is off. */
    private ListaVeterinariOnlineActivity openNearbyList(boolean positionOn) throws Exception {
        // The drawer entry makes MainActivity start the nearby list; the intent it recorded is
        // used to build it.
        main.findViewById(R.id.menu_veterinary_find).performClick();
        ActivityController<ListaVeterinariOnlineActivity> ctl = Robolectric.buildActivity(
                ListaVeterinariOnlineActivity.class, shadowOf(main).getNextStartedActivity()).create();
        ListaVeterinariOnlineActivity lista = ctl.get();
        LocationManager lm = (LocationManager) lista.getSystemService(Context.LOCATION_SERVICE);
        // Providers are set after create and before start, so they are in place for the later
        // lifecycle steps; GPS stays off so only the network provider can answer.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, positionOn);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ctl.start().postCreate(null).resume().visible();
        if (positionOn) {
            Location here = new Location(LocationManager.NETWORK_PROVIDER);
            here.setLatitude(45.4642);
            here.setLongitude(9.19);
            // Delivers this fix to whatever listens on the network provider.
            shadowOf(lm).simulateLocation(here);
        }
        ListView list = lista.findViewById(R.id.list_generica);
        View noData = lista.findViewById(R.id.txtNoData);
        // Either outcome ends the wait: rows once an adapter is set, or the no-data text on an
        // error.
        waitFor(() -> list.getAdapter() != null || noData.getVisibility() == View.VISIBLE);
        return lista;
    }

    /** Points the app at the port of a server that has stopped. */
    private void backendDown() {
        // The property still holds this server's address, so requests go to a port nothing listens
        // on; nulling the field keeps tearDown from stopping it again.
        backend.stop();
        backend = null;
    }

    private String promoAnswer(String code) throws Exception {
        main.findViewById(R.id.menu_promo).performClick();
        // The promo entry opens an input dialog; its EditText is found by searching the dialog's
        // view tree.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = findEditText(ask.getWindow().getDecorView());
        input.setText(code);
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The answer arrives as a new dialog, so the wait ends once the latest dialog is no longer
        // the input one.
        waitFor(() -> ShadowDialog.getLatestDialog() != ask);
        // android.R.id.message is the text view of an AlertDialog built with a message.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    /**
     * Depth-first search; returns the first EditText met, or null when the tree has none.
     */
    private static EditText findEditText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText found = findEditText(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String row(ListView list, int position, int textId) {
        // Building the row straight from the adapter, with no recycled view, reads any position
        // whether on screen or not.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(textId)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static List<Marker> markersOf(DettaglioPlaceActivity detail) throws Exception {
        // The GoogleMap arrives asynchronously; idling the main looper lets the callback store it
        // in the one-element array.
        SupportMapFragment fragment = (SupportMapFragment) detail.getSupportFragmentManager().findFragmentById(R.id.mapview);
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        // Markers are read through a declared getMarkers method by reflection; setAccessible
        // allows the call even if it is not public.
        Method getMarkers = GoogleMap.class.getDeclaredMethod("getMarkers");
        getMarkers.setAccessible(true);
        return (List<Marker>) getMarkers.invoke(map[0]);
    }

    /** Idles the main looper until the background work has reached the screen (at most 10 s). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The deadline is 10,000 ms from the first call.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idling before checking lets a result already posted end the wait at once; the 20 ms
            // sleep gives background threads time between checks.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
