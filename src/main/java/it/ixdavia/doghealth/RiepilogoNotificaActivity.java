package it.ixdavia.doghealth;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import it.ixdavia.doghealth.notifiche.NotificheHandler;
import it.ixdavia.doghealth.object.EventoGenerico;
import it.ixdavia.doghealth.utils.EasyTracker;
import it.ixdavia.doghealth.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Lists the reminders that fired and were not seen yet, newest first, then marks them all read;
 * a recreation shows the same rows again.
 * Opened by MainActivity at start when some are unread, and by a tap on the reminder
 * notification.
 */
public class RiepilogoNotificaActivity extends BaseActivity {

    private static final String STATO_RIGHE = "righe";

    private ListView listaEventi;
    private ArrayList<HashMap<String, Object>> rows;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_riepilogo_notifica);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.riepilogo_notifiche);

        listaEventi = (ListView) findViewById(R.id.list_generica);

        // After a recreation the rows already seen are shown again, as they are read by now.
        if (savedInstanceState != null) {
            rows = (ArrayList<HashMap<String, Object>>) savedInstanceState.getSerializable(STATO_RIGHE);
            mostraRighe();
            return;
        }

        ArrayList<EventoGenerico> eventi = NotificheHandler.getUnreadNotifications(getApplicationContext());

        rows = new ArrayList<HashMap<String, Object>>();
        for (EventoGenerico evento : eventi) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("name", evento.getName());

            // An event with no further occurrence shows no date, as in ListaNotifiche.
            Date date = evento.getDateProssimaRiccorrenza();
            map.put("data", Utils.getDateHoursStringFromDate(date, getApplicationContext()));

            switch (evento.getTipoEvento()) {
                case EventoGenerico.TIPO_SOMMINISTRAZIONE:
                    map.put("img", R.drawable.btn_somministrazione);
                    break;
                case EventoGenerico.TIPO_VACCINO:
                    map.put("img", R.drawable.btn_vaccino);
                    break;
                case EventoGenerico.TIPO_VISITA:
                    map.put("img", R.drawable.btn_visita);
                    break;
                case EventoGenerico.TIPO_ANTIPARASSITARIO:
                    map.put("img", R.drawable.btn_antiparassitario);
                    break;
                default:
                    break;
            }

            rows.add(map);
        }

        mostraRighe();

        // Seen now: the next notification lists only newer events, and MainActivity stops
        // opening this summary.
        NotificheHandler.setUnreadNotifications(getApplicationContext(), null);
    }

    private void mostraRighe() {
        String[] from = new String[] {"name", "data", "img"};
        int[] to = new int[] {R.id.rigaGenericaNome, R.id.rigaGenericaData, R.id.rigaGenericaImg};
        SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), rows, R.layout.row_lista_generica_v2, from, to);
        listaEventi.setAdapter(adapter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATO_RIGHE, rows);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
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
}
