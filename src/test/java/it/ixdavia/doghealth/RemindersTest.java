/*
 * These Robolectric tests drive the reminder flow through the app's own screens. Entries are saved
 * through the real insert forms, and those forms schedule alarms on the shadow AlarmManager. The
 * tests then read each alarm's saved intent and hand it to NotificheHandler.onReceive themselves,
 * so no clock has to run. From there they check the notification, the list and summary screens,
 * and the rescheduling after a reboot. setUp makes a new dog before each test, and its id travels
 * as the "id" extra to every form and list.
 */
package it.ixdavia.doghealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import it.ixdavia.doghealth.notifiche.NotificheHandler;
import it.ixdavia.doghealth.notifiche.RecreateNotifications;
import it.ixdavia.doghealth.object.AntiparassitarioHandler;
import it.ixdavia.doghealth.object.DogHandler;
import it.ixdavia.doghealth.object.EventoGenerico;
import it.ixdavia.doghealth.object.SomministrazioneHandler;
import it.ixdavia.doghealth.object.VaccinoHandler;
import it.ixdavia.doghealth.view.DateEditText;
import it.ixdavia.doghealth.view.SpinnerReselect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The reminders list with its switches, an alarm firing, the unread summary, reboot. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    /**
     * One hour in milliseconds (3,600,000); being long, it makes every product it joins long, so
     * 1000 * 24 * ORA (86,400,000,000) does not overflow int.
     */
    private static final long ORA = 60L * 60L * 1000L;

    private Application app;
    private AlarmManager alarmManager;
    private int dogId;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The dog was born 1000 days ago; the returned row id is what the helpers and screens
        // filter on.
        dogId = new DogHandler(app).insertDog("Fido", new Date(System.currentTimeMillis() - 1000 * 24 * ORA),
                0, 0, "", "", 0, 0, null, "", "", "", "", "", "", "", "", "", "", "", "");
    }

    /** Vaccination done yesterday with its recall in a day, through InsertVaccino. */
    private void inserisciVaccino() {
        // setup() takes the form through create, start and resume, so its views exist before the
        // fields are filled.
        InsertVaccino form = Robolectric.buildActivity(InsertVaccino.class,
                new Intent(app, InsertVaccino.class).putExtra("id", dogId)).setup().get();
        ((EditText) form.findViewById(R.id.txtNomeVaccino)).setText("Rabbia");
        ((DateEditText) form.findViewById(R.id.txtDataVaccinazione)).setDate(new Date(System.currentTimeMillis() - 24 * ORA));
        ((DateEditText) form.findViewById(R.id.txtDataRichiamo)).setDate(new Date(System.currentTimeMillis() + 24 * ORA));
        // Saving through the menu item takes the same path as a tap; the form finishing afterwards
        // shows the save went through rather than stopping on a validation error.
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_salva));
        assertTrue(form.isFinishing());
    }

    /** A drug every 8 hours from three days on, through InsertSomministrazione. */
    private void inserisciSomministrazione() {
        InsertSomministrazione form = Robolectric.buildActivity(InsertSomministrazione.class,
                new Intent(app, InsertSomministrazione.class).putExtra("id", dogId)).setup().get();
        ((EditText) form.findViewById(R.id.txtNomeFarmaco)).setText("Antibiotico");
        ((DateEditText) form.findViewById(R.id.txtDataPrimaSomministrazione)).setDate(new Date(System.currentTimeMillis() + 72 * ORA));
        ((SpinnerReselect) form.findViewById(R.id.spinnerFrequenza)).setSelection(1);
        // Spinner selection reaches its listener through a posted message, so the looper is idled
        // before saving to let the form see frequency 1.
        shadowOf(Looper.getMainLooper()).idle();
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_salva));
        assertTrue(form.isFinishing());
    }

    private List<ScheduledAlarm> allarmi() {
        // Only alarms still pending; cancelled ones drop out, which is why the sizes below count
        // what is scheduled.
        return shadowOf(alarmManager).getScheduledAlarms();
    }

    private static Intent intentDi(ScheduledAlarm alarm) {
        // The Intent wrapped in the alarm's PendingIntent, carrying the "tipo" and "id" extras
        // that identify the event.
        return shadowOf(alarm.operation).getSavedIntent();
    }

    private long idNotificaVaccino() {
        // The dog has one vaccination here, so index 0 is it; the stored id reads 0 while its
        // reminder is off.
        return new VaccinoHandler(app).getAllVacciniByDogId(dogId).get(0).getIdNotifica();
    }

    @Test
    public void listShowsRemindersInDateOrderAndSwitchCancelsOrSchedulesAlarm() {
        inserisciSomministrazione();
        inserisciVaccino();
        // Each saved entry schedules exactly one alarm.
        assertEquals(2, allarmi().size());

        ListaNotifiche lista = Robolectric.buildActivity(ListaNotifiche.class,
                new Intent(app, ListaNotifiche.class).putExtra("id", dogId)).setup().get();
        ListView list = lista.findViewById(R.id.list_generica);
        assertEquals(2, list.getAdapter().getCount());
        // The vaccination comes first although saved second: its recall is 24 hours ahead, the
        // drug's first dose 72.
        View rigaVaccino = list.getAdapter().getView(0, null, list);
        View rigaFarmaco = list.getAdapter().getView(1, null, list);
        assertEquals("Rabbia", ((TextView) rigaVaccino.findViewById(R.id.rigaNome)).getText().toString());
        assertEquals("Antibiotico", ((TextView) rigaFarmaco.findViewById(R.id.rigaNome)).getText().toString());
        Switch switchVaccino = rigaVaccino.findViewById(R.id.rigaSwitch);
        assertTrue(switchVaccino.isChecked());
        assertTrue(((Switch) rigaFarmaco.findViewById(R.id.rigaSwitch)).isChecked());

        // Off: the vaccination's alarm goes, the drug's stays, and the stored id becomes 0.
        switchVaccino.performClick();
        assertFalse(switchVaccino.isChecked());
        assertEquals(1, allarmi().size());
        // The alarm left is the drug's, tipo 1; the vaccination's is tipo 2.
        assertEquals(1, intentDi(allarmi().get(0)).getIntExtra("tipo", 0));
        assertEquals(0, idNotificaVaccino());
        // Scrolled back into view, the row shows the switch off.
        list.getAdapter().getView(0, rigaVaccino, list);
        assertFalse(switchVaccino.isChecked());

        // On again: a new alarm at the recall, its id stored.
        switchVaccino.performClick();
        assertEquals(2, allarmi().size());
        ScheduledAlarm nuovo = allarmi().get(0);
        assertEquals(2, intentDi(nuovo).getIntExtra("tipo", 0));
        // The "id" extra must match the newly stored id, or the receiver could not find the event
        // when the alarm fires.
        assertEquals(idNotificaVaccino(), intentDi(nuovo).getIntExtra("id", 0));
        assertNotEquals(0, idNotificaVaccino());
    }

    @Test
    public void alarmShowsNotificationWhoseTapOpensSummaryThatMarksEventsRead() {
        inserisciVaccino();
        // With one entry there is one alarm, so the next scheduled is the vaccination's.
        Intent allarme = intentDi(shadowOf(alarmManager).getNextScheduledAlarm());
        new NotificheHandler().onReceive(app, allarme);

        List<Notification> notifiche = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, notifiche.size());
        assertEquals("Rabbia", notifiche.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(notifiche.get(0).contentIntent).getSavedIntent();
        // The tap opens the summary screen, with this very intent used below to start it.
        assertEquals(RiepilogoNotificaActivity.class.getName(), tap.getComponent().getClassName());

        // With an unread reminder the main screen opens the summary at start.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(RiepilogoNotificaActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Started from the tap intent, as the user would reach it; showing the row marks the
        // reminder read.
        RiepilogoNotificaActivity riepilogo = Robolectric.buildActivity(RiepilogoNotificaActivity.class, tap).setup().get();
        ListView list = riepilogo.findViewById(R.id.list_generica);
        assertEquals(1, list.getAdapter().getCount());
        View riga = list.getAdapter().getView(0, null, list);
        assertEquals("Rabbia", ((TextView) riga.findViewById(R.id.rigaGenericaNome)).getText().toString());

        // Read now: the next start of the main screen does not open it again.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Null means MainActivity started nothing, so no unread reminder remains.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void remindersOfTwoKindsWithOneRowIdBothReachNotificationAndSummary() {
        inserisciVaccino();
        inserisciSomministrazione();
        // Every pending alarm is delivered, one for each entry.
        for (ScheduledAlarm alarm : allarmi()) {
            new NotificheHandler().onReceive(app, intentDi(alarm));
        }
        Notification notifica = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        // Both reminders land in one notification whose count is 2, rather than one replacing the
        // other.
        assertEquals(2, notifica.number);

        // No intent extras here, so the summary has to find the unread reminders by itself.
        ActivityController<RiepilogoNotificaActivity> riepilogo = Robolectric.buildActivity(RiepilogoNotificaActivity.class).setup();
        assertEquals(2, ((ListView) riepilogo.get().findViewById(R.id.list_generica)).getAdapter().getCount());
        // Turned: the same rows, while they stay read.
        riepilogo.recreate();
        assertEquals(2, ((ListView) riepilogo.get().findViewById(R.id.list_generica)).getAdapter().getCount());
        assertTrue(NotificheHandler.getUnreadNotifications(app).isEmpty());
    }

    @Test
    public void bootCompletedSchedulesActiveRemindersAgainOtherActionsNothing() {
        // An antiparasitic treatment with its reminder on, monthly from tomorrow.
        AntiparassitarioHandler antiparassitari = new AntiparassitarioHandler(app);
        assertTrue(antiparassitari.insertAntiparassitario(dogId, new Date(System.currentTimeMillis() + 24 * ORA), null,
                "Pipetta", "Pulci", 720, "", "", -1, ""));
        inserisciSomministrazione();
        // The drug's reminder switched off, as ListaNotifiche does.
        SomministrazioneHandler somministrazioni = new SomministrazioneHandler(app);
        // The same two steps the list's switch takes to turn a reminder off: cancel the alarm,
        // then clear the stored id.
        NotificheHandler.delelteScheduledNotification(app, somministrazioni.getAllSomministrazioniByDogId(dogId).get(0));
        somministrazioni.removeNotifica(somministrazioni.getAllSomministrazioniByDogId(dogId).get(0).getId());
        // A reboot loses every alarm.
        alarmManager.cancel(shadowOf(alarmManager).getNextScheduledAlarm().operation);
        assertTrue(allarmi().isEmpty());

        // An action other than boot completed must schedule nothing.
        new RecreateNotifications().onReceive(app, new Intent(Intent.ACTION_TIME_CHANGED));
        assertTrue(allarmi().isEmpty());

        // Sent as a broadcast so the receiver's manifest registration is exercised too; it is
        // delivered on the main looper, hence the idle.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // Only the antiparasitic is rescheduled; the drug, whose stored id is 0, is skipped.
        assertEquals(1, allarmi().size());
        Intent allarme = intentDi(allarmi().get(0));
        // Tipo 4 marks an antiparasitic.
        assertEquals(4, allarme.getIntExtra("tipo", 0));
        // The new alarm finds its event by the id now stored.
        assertEquals(antiparassitari.getAllAntiparassitariByDogId(dogId).get(0).getIdNotifica(), allarme.getIntExtra("id", 0));
        assertEquals(0, somministrazioni.getAllSomministrazioniByDogId(dogId).get(0).getIdNotifica());

        // Reminders set again in one go get ids of their own, so no alarm replaces another.
        EventoGenerico pipetta = antiparassitari.getAllAntiparassitariByDogId(dogId).get(0);
        // A set keeps only distinct values, so a size of 10 after ten calls proves no id was
        // returned twice.
        Set<Integer> ids = new HashSet<>();
        for (int i = 0; i < 10; i++) {
            ids.add(NotificheHandler.scheduleNotification(app, pipetta));
        }
        assertEquals(10, ids.size());
    }
}
