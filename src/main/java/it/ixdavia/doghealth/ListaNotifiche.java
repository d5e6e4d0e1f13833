/*
 * Shows the selected dog's upcoming recurring events in one sorted list, with a switch on each row
 * that turns a reminder on or off. The list merges administrations, vaccines, visits and
 * antiparasitic treatments, keeping only those with a next-recurrence date. onCreate loads the dog
 * from the "id" extra, and onResume rebuilds the list every time the screen comes back. When no
 * event qualifies, the ListView is swapped for a no-data placeholder, and it is swapped back once
 * events appear. Toggling a switch schedules or cancels the reminder through NotificheHandler and
 * stores or clears its request id, both on the event and through the matching handler; the row's
 * checked state is then read back from that id.
 */
package it.ixdavia.doghealth;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import it.ixdavia.doghealth.notifiche.NotificheHandler;
import it.ixdavia.doghealth.object.Antiparassitario;
import it.ixdavia.doghealth.object.AntiparassitarioHandler;
import it.ixdavia.doghealth.object.Dog;
import it.ixdavia.doghealth.object.DogHandler;
import it.ixdavia.doghealth.object.EventoGenerico;
import it.ixdavia.doghealth.object.Somministrazione;
import it.ixdavia.doghealth.object.SomministrazioneHandler;
import it.ixdavia.doghealth.object.Vaccino;
import it.ixdavia.doghealth.object.VaccinoHandler;
import it.ixdavia.doghealth.object.Visita;
import it.ixdavia.doghealth.object.VisitaHandler;
import it.ixdavia.doghealth.utils.EasyTracker;
import it.ixdavia.doghealth.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class ListaNotifiche extends BaseActivity {

    private final String TAG = "ListaNotifiche";

    /**
     * Stays null when the activity starts without extras; popolaLista then does nothing and the
     * layout keeps its initial views.
     */
    private Dog caneCorrente;

    private VaccinoHandler vaccinoHandler;
    private SomministrazioneHandler somministrazioneHandler;
    private DogHandler dogHandler;
    private  VisitaHandler visitaHandler;
    private AntiparassitarioHandler antiparassitarioHandler;
    /**
     * Replaced by a new list on every popolaLista call; the adapter works from its own copy.
     */
    private ArrayList<EventoGenerico> notifiche;

    private ListView listViewPromemoria;
    private LinearLayout linearLayoutMain;
    /**
     * Non-null exactly while the placeholder sits in linearLayoutMain in place of the ListView;
     * popolaLista uses it as the flag for which view is attached.
     */
    private View viewNoData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lista_generica);

        dogHandler = new DogHandler(getApplicationContext());
        vaccinoHandler = new VaccinoHandler(getApplicationContext());
        somministrazioneHandler = new SomministrazioneHandler(getApplicationContext());
        visitaHandler = new VisitaHandler(getApplicationContext());
        antiparassitarioHandler = new AntiparassitarioHandler(getApplicationContext());

        listViewPromemoria = (ListView) findViewById(R.id.list_generica);
        linearLayoutMain = (LinearLayout) findViewById(R.id.main_linear_layout);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A bundle without an "id" key reads as 0 from getInt, and that value still goes to
        // getDog.
        Bundle args = getIntent().getExtras();
        if (args!=null) {
            int selectedDog = args.getInt("id");
            caneCorrente = dogHandler.getDog(selectedDog);
        }
    }


    /**
     * Runs on every onResume, so events added or changed in other screens show up on return.
     */
    private void popolaLista(){
        if (caneCorrente!=null){

            ArrayList<Vaccino> listaVaccini = vaccinoHandler.getAllVacciniByDogId(caneCorrente.getId());
            ArrayList<Visita> listaVisite = visitaHandler.getAllVisitaByDogId(caneCorrente.getId());
            ArrayList<Somministrazione> listaSomministrazioni = somministrazioneHandler.getAllSomministrazioniByDogId(caneCorrente.getId());
            ArrayList<Antiparassitario> listaAntiParassitario = antiparassitarioHandler.getAllAntiparassitariByDogId(caneCorrente.getId());

            // A fresh list on each call keeps events from earlier calls from appearing twice.
            notifiche  = new ArrayList<EventoGenerico>();

            // Only events with a next-recurrence date are kept; the same filter is repeated for
            // each of the four event types below.
            for (Somministrazione somministrazione:listaSomministrazioni) {
                if (somministrazione.getDateProssimaRiccorrenza()!=null){
                    notifiche.add(somministrazione);
                }
            }

            for (Vaccino vaccino:listaVaccini){

                if (vaccino.getDateProssimaRiccorrenza()!=null){
                    notifiche.add(vaccino);
                }
            }

            for (Visita visita:listaVisite){

                if (visita.getDateProssimaRiccorrenza()!=null){
                    notifiche.add(visita);
                }
            }

            for (Antiparassitario antiparassitario:listaAntiParassitario){
                if (antiparassitario.getDateProssimaRiccorrenza()!=null){
                    notifiche.add(antiparassitario);
                }
            }

            // Sorts by EventoGenerico's natural order across all four types. Collections.sort is
            // stable, so events that compare equal keep the loop order: administrations, vaccines,
            // visits, then antiparasitics.
            Collections.sort(notifiche);

            // The null check stops a second placeholder from being inflated when the list is still
            // empty on a later resume. In that case neither branch runs, and the existing
            // placeholder stays.
            if (notifiche.size() == 0 && viewNoData == null){
                linearLayoutMain.removeView(listViewPromemoria);
                viewNoData = getLayoutInflater().inflate(R.layout.view_no_data, null);
                linearLayoutMain.addView(viewNoData);
                // The placeholder is already attached at this point, so the activity-wide
                // findViewById reaches its subtitle.
                TextView txtSubtitle = (TextView) findViewById(R.id.txtNoDataSubtitle);
                txtSubtitle.setText(getResources().getString(R.string.nessun_evento));

            }else if (notifiche.size()>0){
                // Coming back from the empty state, the ListView is re-added at the end of the
                // layout before the adapter is set.
                if (viewNoData != null){
                    linearLayoutMain.removeView(viewNoData);
                    viewNoData = null;
                    linearLayoutMain.addView(listViewPromemoria);
                }

                MyCustomAdapter adapter = new MyCustomAdapter(this,
                        R.layout.row_lista_notifiche, notifiche);
                listViewPromemoria.setAdapter(adapter);
            }


        }

    }

    private class MyCustomAdapter extends ArrayAdapter<EventoGenerico> {

        private final ArrayList<EventoGenerico> genericEventList;

        public MyCustomAdapter(Context context, int textViewResourceId,
                               ArrayList<EventoGenerico> objects) {
            super(context, textViewResourceId, objects);
            // The adapter copies the list, and getView reads rows from this copy by position.
            this.genericEventList = new ArrayList<EventoGenerico>();
            this.genericEventList.addAll(objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            Log.v("ConvertView", String.valueOf(position));

            // The row layout uses the same id for both widgets; the SDK level decides whether it
            // is cast to Switch or ToggleButton.
            int oSversion = Build.VERSION.SDK_INT;

            // The holder and click listener are built only when a row is first inflated; recycled
            // rows reuse both through the view tag.
            if (convertView == null) {

                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.row_lista_notifiche, null);

                holder = new ViewHolder();
                holder.nome = (TextView) convertView.findViewById(R.id.rigaNome);
                holder.data = (TextView) convertView.findViewById(R.id.rigaData);

                // Switch is only available from API 14, older devices use a ToggleButton
                if (oSversion >= 14){
                    holder.switchView = (Switch) convertView.findViewById(R.id.rigaSwitch);
                    holder.togleButtonView = null;
                } else {
                    holder.togleButtonView = (ToggleButton) convertView.findViewById(R.id.rigaSwitch);
                    holder.switchView = null;
                }

                holder.img = (ImageView) convertView.findViewById(R.id.rigaImmagine);
                convertView.setTag(holder);

                // One listener serves every position a recycled row shows, because it reads the
                // event from the widget's tag, and getView resets that tag on each bind.
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        EventoGenerico evento;
                        Boolean checked;

                        int oSversion = Build.VERSION.SDK_INT;

                        // The cast must follow the same SDK test used at inflation, or it fails on
                        // the widget that was actually created.
                        if (oSversion >= 14){
                            Switch changed = (Switch) v;
                            evento = (EventoGenerico) changed.getTag();
                            checked = changed.isChecked();
                        } else {
                            ToggleButton changed = (ToggleButton) v;
                            evento = (EventoGenerico) changed.getTag();
                            checked = changed.isChecked();
                        }

                        // By the time the click listener runs, the compound button has already
                        // toggled, so isChecked is the state the user just chose.
                        if (checked){

                            // The returned request id is stored on the event and persisted; a
                            // non-zero id is what getView later reads as "reminder on".
                            long requestId = NotificheHandler.scheduleNotification(getApplicationContext(), evento);
                            evento.setIdNotifica(requestId);

                            // Each event type is persisted through its own handler; a type not
                            // listed here gets no stored id.
                            switch (evento.getTipoEvento()){
                                case EventoGenerico.TIPO_SOMMINISTRAZIONE:
                                    somministrazioneHandler.updateIdNotifica(evento.getId(), requestId);
                                    break;
                                case EventoGenerico.TIPO_VACCINO:
                                    vaccinoHandler.updateIdNotifica(evento.getId(), requestId);
                                    break;
                                case EventoGenerico.TIPO_VISITA:
                                    visitaHandler.updateIdNotifica(evento.getId(), requestId);
                                    break;
                                case EventoGenerico.TIPO_ANTIPARASSITARIO:
                                    antiparassitarioHandler.updateIdNotifica(evento.getId(), requestId);
                                    break;
                                default:
                                    break;
                            }

                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.notifica_attivata), Toast.LENGTH_LONG).show();

                        }else {
                            // The scheduled reminder is cancelled first, and then the stored id is
                            // cleared for the event's type.
                            NotificheHandler.delelteScheduledNotification(getApplicationContext(), evento);
                            // As when switching on, the object follows the store, so a rebind shows
                            // the toggle off.
                            evento.setIdNotifica(0);

                            switch (evento.getTipoEvento()){
                                case EventoGenerico.TIPO_SOMMINISTRAZIONE:
                                    somministrazioneHandler.removeNotifica(evento.getId());
                                    break;
                                case EventoGenerico.TIPO_VACCINO:
                                    vaccinoHandler.removeNotifica(evento.getId());
                                    break;
                                case EventoGenerico.TIPO_VISITA:
                                    visitaHandler.removeNotifica(evento.getId());
                                    break;
                                case EventoGenerico.TIPO_ANTIPARASSITARIO:
                                    antiparassitarioHandler.removeNotifica(evento.getId());
                                    break;
                                default:
                                    break;
                            }

                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.notifica_disattivata), Toast.LENGTH_LONG).show();
                        }
                    }
                };

                if (holder.switchView != null){
                    holder.switchView.setOnClickListener(listener);
                }else {
                    holder.togleButtonView.setOnClickListener(listener);
                }


            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            EventoGenerico evento = genericEventList.get(position);

            holder.nome.setText(evento.getName());

            Date date = evento.getDateProssimaRiccorrenza();

            String dataString = "";

            // With no date the text is left empty instead of being passed to the formatter.
            if (date != null){
                dataString = Utils.getDateHoursStringFromDate(date, getApplicationContext());
            }

            holder.data.setText(dataString);


            if (holder.switchView != null){
                // setChecked does not fire the OnClickListener, so binding a row never schedules
                // or cancels anything; only a user click does.
                holder.switchView.setChecked(evento.getIdNotifica()!=0);
                // The tag is set on every bind so the shared listener acts on the event this row
                // currently shows.
                holder.switchView.setTag(evento);
            }else {
                holder.togleButtonView.setChecked(evento.getIdNotifica()!=0);
                holder.togleButtonView.setTag(evento);
            }

            switch (evento.getTipoEvento()){
                case EventoGenerico.TIPO_SOMMINISTRAZIONE:
                    holder.img.setImageResource(R.drawable.btn_somministrazione);
                    break;
                case EventoGenerico.TIPO_VACCINO:
                    holder.img.setImageResource(R.drawable.btn_vaccino);
                    break;
                case EventoGenerico.TIPO_VISITA:
                    holder.img.setImageResource(R.drawable.btn_visita);
                    break;
                case EventoGenerico.TIPO_ANTIPARASSITARIO:
                    holder.img.setImageResource(R.drawable.btn_antiparassitario);
                    break;
                default:
                    break;
            }

            return convertView;

        }

        /**
         * Caches the row's child views; the SDK branch in getView assigns only one of switchView
         * and togleButtonView and leaves the other null.
         */
        private class ViewHolder {
            TextView nome;
            TextView data;
            ToggleButton togleButtonView;
            Switch switchView;
            ImageView img;

        }
    }

    @Override
    public void onResume(){
        // Rebuilding before super.onResume means the list is refreshed each time the activity
        // returns to the foreground.
        popolaLista();
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows a menu, but no items are inflated, so only the up arrow appears in
        // the bar.
        return true;
    }
}
