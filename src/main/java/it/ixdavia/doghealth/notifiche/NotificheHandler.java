/*
 * Schedules reminder alarms for dog health events, receives them when they fire, and shows one
 * combined notification. scheduleNotification registers an AlarmManager broadcast to this receiver
 * with "tipo" and "id" extras and returns the id. onReceive looks the event up by that
 * notification id, cancels its alarm once the event has no next date, and calls sendNotification.
 * sendNotification keeps an unread list in SharedPreferences as "id|tipo" pairs of event row ids
 * and posts it as notification 1. restoreAllActiveNotification rebuilds alarms with fresh ids and
 * writes them back to the event stores, and delelteScheduledNotification cancels an alarm by the
 * same request code used to schedule it.
 */
package it.ixdavia.doghealth.notifiche;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;

import it.ixdavia.doghealth.MainActivity;
import it.ixdavia.doghealth.R;
import it.ixdavia.doghealth.RiepilogoNotificaActivity;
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
import it.ixdavia.doghealth.utils.AppMetaData;
import it.ixdavia.doghealth.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public class NotificheHandler extends BroadcastReceiver {


    private static String TAG = NotificheHandler.class.getSimpleName();
    /**
     * Preferences file holding the unread list under the key "events".
     */
    private static String UNREAD_NOTIFICATION_FILE = "UnreadNotificationFile";
    /**
     * Must match between the channel created below and the builder in sendNotification.
     */
    private static String CHANNEL_ID_DOGS_REMINDERS = "my_dogs_reminders";
    /**
     * Android reads this as alternating wait and vibrate durations in milliseconds, starting with
     * a wait.
     */
    private static long[] VIBRATION_PATTERN = {100, 200, 200, 200, 200, 200, 1000, 200, 200, 200, 1000, 200};

    /**
     * On API 26 and above the notification takes its sound, vibration and importance from the
     * channel; below that, the builder settings in sendNotification apply. Registering the same id
     * again is allowed, so this runs before every notification.
     */
    private static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.channel_dogs_reminder_name);
            String description = context.getString(R.string.channel_dogs_reminder_description);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.USAGE_ALARM)
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .build();
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID_DOGS_REMINDERS, name, importance);
            channel.setDescription(description);
            channel.enableLights(true);
            channel.enableVibration(true);
            channel.setVibrationPattern(VIBRATION_PATTERN);
            channel.setSound(getDefaultSoundUri(), audioAttributes);
            channel.setShowBadge(true);
            channel.setBypassDnd(true);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Log.d(TAG, "NotificheHandler.onReceive");
            // These are the extras set in scheduleNotification; "id" is the notification id, not
            // the event's row id, hence the ByIdNotifica lookups.
            Bundle b = intent.getExtras();
            int tipo = b.getInt("tipo");
            int id = b.getInt("id");
            EventoGenerico o = null;
            VaccinoHandler vacHandler = new VaccinoHandler(context);
            VisitaHandler visiteHandler = new VisitaHandler(context);
            SomministrazioneHandler somminHandler = new SomministrazioneHandler(context);
            AntiparassitarioHandler antiparassitariHandler = new AntiparassitarioHandler(context);


            // A tipo matching none of the cases leaves o null, so nothing is shown.
            switch (tipo) {
                case EventoGenerico.TIPO_SOMMINISTRAZIONE:
                    o = somminHandler.getSomministrazioneByIdNotifica(id);
                    break;
                case EventoGenerico.TIPO_VACCINO:
                    o = vacHandler.getVaccinoByIdNotifica(id);
                    break;
                case EventoGenerico.TIPO_VISITA:
                    o = visiteHandler.getVisitaByIdNotifica(id);
                    break;
                case EventoGenerico.TIPO_ANTIPARASSITARIO:
                    o = antiparassitariHandler.getAntiparassitarioByIdNotifica(id);
                    break;
            }
            if (o != null) {
                try {
                    // With no next date the event is over, so its alarm, possibly a repeating one,
                    // is cancelled; the reminder for this firing is still sent, and a failure here
                    // is logged without blocking it.
                    if (o.getDateProssimaRiccorrenza() == null) {
                        delelteScheduledNotification(context.getApplicationContext(), o);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Event not found onReceiver");
                    e.printStackTrace();
                }
                sendNotification(context, o);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The new event goes to the front of the stored unread list unless it is already present, and
     * one notification shows the whole list. Example: unread [A, B] plus C gives [C, A, B], text
     * "C, A, B" and number 3.
     */
    public static void sendNotification(Context context, EventoGenerico o) {

        createNotificationChannel(context);

        //Aggiungo a quelle non lette
        ArrayList<EventoGenerico> temp = getUnreadNotifications(context);
        if (!temp.contains(o)) {
            temp.add(0, o);
        }
        setUnreadNotifications(context, temp);


        //Pendingintent che lancia il riepilogo al tap sulla notifica
        Intent contentOnclickIntent = new Intent(context, RiepilogoNotificaActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(contentOnclickIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every one of these notifications share one
        // PendingIntent, which opens the summary screen over MainActivity.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        int idLogo = AppMetaData.isPetApp() ? R.drawable.ic_stat_notify_pet : R.drawable.ic_stat_notify;
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        // Sets a title for the Inbox in expanded layout
        inboxStyle.setBigContentTitle(context.getResources().getString(R.string.app_name));

        String textbreve = "";
        for (EventoGenerico event : temp) {
            inboxStyle.addLine(event.getName());
            // Separators go between names only, never before the first.
            if (!Utils.isEmpty(textbreve))
                textbreve += ", ";
            textbreve += event.getName();
        }
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID_DOGS_REMINDERS)
                .setContentIntent(resultPendingIntent)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(textbreve)
                .setSmallIcon(idLogo)
                .setSound(getDefaultSoundUri())
                .setVibrate(VIBRATION_PATTERN)
                .setAutoCancel(true)
                .setNumber(temp.size())
                .setStyle(inboxStyle)
                .build();
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        // A fixed id makes each post replace the previous notification, which is why it lists all
        // unread events rather than just this one.
        int id = 1;
        notificationManager.notify(id, notification);
    }

    /**
     * The clock value behind the last id given, so that calls within one millisecond get ids of
     * their own.
     */
    private static long lastNotificationTime;

    /**
     * Returns the new notification id, or 0 when the event has no next date. Each call gets an id
     * of its own, so no alarm replaces another.
     */
    public static int scheduleNotification(Context context, EventoGenerico dbO) {
        Date data = dbO.getDateProssimaRiccorrenza();
        if (data != null) {
            Log.d(TAG, "scheduleNotification data " + data.toString());
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(data.getTime());
            // Example: two calls while the clock reads 5000 give ids 5000 and 5001. The value
            // lives only in memory, so after a restart the clock alone sets it.
            lastNotificationTime = Math.max(System.currentTimeMillis(), lastNotificationTime + 1);
            // The cast keeps the low 32 bits of the millisecond value, so an id can be negative;
            // it serves as both request code and extra.
            int notfid = (int) lastNotificationTime;
            Intent intentAlarm = new Intent(context, NotificheHandler.class);
            intentAlarm.putExtra("tipo", dbO.getTipoEvento());
            intentAlarm.putExtra("id", notfid);
            // Using the id as request code keeps each event's PendingIntent separate, and passing
            // the same id to delelteScheduledNotification cancels it.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notfid, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
            //Fire the notification
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            //Se ho una frequenza diversa da zero allora la imposto come prossima riccorrenza
            if (dbO.getFrequenzaOre() > 0 && !data.equals(dbO.getDataA())) {
                // Example: 8 hours gives 8 × 3,600,000 = 28,800,000 ms; the long literals keep the
                // product in long arithmetic.
                long intervalloMs = dbO.getFrequenzaOre() * 60L * 60L * 1000L;
                // RTC_WAKEUP: wall-clock time that wakes the device. From API 19, repeating
                // alarms are inexact.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), intervalloMs, pendingIntent);
            } else if (dbO.getDataA() != null && dbO.getDataDa() != null && dbO.getDataA().compareTo(data) > 0) {
                //Se ho Data Disattivazione e la data successiva e impostata a prima della disattivazione
                //Lavoro sull'intervallo totale
                //l'alarm non tiene conto del cambio ora legale/solare
                //perche qui uso i millisecondi che sul calendario sono sempre presenti
                Calendar cal2 = Calendar.getInstance();
                cal2.setTimeInMillis(dbO.getDataA().getTime());
                long totaltime = cal2.getTimeInMillis() - c.getTimeInMillis();
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), totaltime, pendingIntent);
            } else {
                // Otherwise a single one-time alarm at the next date.
                alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);
            }
            Log.i(TAG, "aggiunta notifica, id: " + notfid);
            return notfid;
        }
        //Quindi 0 rappresenta un errore
        return 0;
    }

    /**
     * Uses the notification id stored on the event, narrowed to int like the ids
     * scheduleNotification returns.
     */
    public static void delelteScheduledNotification(Context context, EventoGenerico dbO) {
        delelteScheduledNotification(context, dbO.getTipoEvento(), (int) dbO.getIdNotifica());
    }

    public static void delelteScheduledNotification(Context context, int tipo, int id) {
        Intent intent = new Intent(context, NotificheHandler.class);
        intent.putExtra("tipo", tipo);
        intent.putExtra("id", id);
        // AlarmManager matches alarms by the intent's target and the request code, not by extras,
        // so rebuilding the intent with the same id finds the scheduled alarm; if none exists,
        // cancel does nothing.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        Log.i(TAG, "rimossa notifica, id: " + id);
    }

    /**
     * Reschedules alarms for somministrazioni, vaccini, visite and antiparassitari of all dogs.
     * Each event gets a fresh id, written back to its store.
     */
    public static void restoreAllActiveNotification(Context context) {
        //Oggetti interessati a time notification o notifiche disattive
        ArrayList<EventoGenerico> lista = new ArrayList<>();
        DogHandler dogHandler = new DogHandler(context);
        //Settaggi oggetti secondari: vaccini visite e somministrazioni
        VaccinoHandler vacHandler = new VaccinoHandler(context);
        VisitaHandler visiteHandler = new VisitaHandler(context);
        SomministrazioneHandler somminHandler = new SomministrazioneHandler(context);
        AntiparassitarioHandler antiparassitarioHandler = new AntiparassitarioHandler(context);

        // Events without a next date are left out, since scheduleNotification would return 0 for
        // them.
        ArrayList<Dog> dogs = dogHandler.getAllDogs();
        for (Dog dog : dogs) {
            ArrayList<Vaccino> listavac = vacHandler.getAllVacciniByDogId(dog.getId());
            ArrayList<Visita> listavisite = visiteHandler.getAllVisitaByDogId(dog.getId());
            ArrayList<Somministrazione> listasomm = somminHandler.getAllSomministrazioniByDogId(dog.getId());

            for (Somministrazione o : listasomm) {
                if (o.getDateProssimaRiccorrenza() != null) {
                    lista.add(o);
                }
            }
            for (Vaccino o : listavac) {
                if (o.getDateProssimaRiccorrenza() != null) {
                    lista.add(o);
                }
            }
            for (Visita o : listavisite) {
                if (o.getDateProssimaRiccorrenza() != null) {
                    lista.add(o);
                }
            }
            for (EventoGenerico o : antiparassitarioHandler.getAllAntiparassitariByDogId(dog.getId())) {
                if (o.getDateProssimaRiccorrenza() != null) {
                    lista.add(o);
                }
            }
        }
        Collections.sort(lista);

        for (EventoGenerico dbO : lista) {
            //Ripristino notifica solo se ne ho una memorizzata
            if (dbO.getIdNotifica() != 0) {
                long idNotifica = NotificheHandler.scheduleNotification(context.getApplicationContext(), dbO);

                // The new id replaces the old one both on the object and in its store, so later
                // cancels target the new alarm; the previous alarm is not cancelled here.
                dbO.setIdNotifica(idNotifica);
                switch (dbO.getTipoEvento()) {
                    case EventoGenerico.TIPO_SOMMINISTRAZIONE:
                        somminHandler.updateIdNotifica(dbO.getId(), idNotifica);
                        break;
                    case EventoGenerico.TIPO_VACCINO:
                        vacHandler.updateIdNotifica(dbO.getId(), idNotifica);
                        break;
                    case EventoGenerico.TIPO_VISITA:
                        visiteHandler.updateIdNotifica(dbO.getId(), idNotifica);
                        break;
                    case EventoGenerico.TIPO_ANTIPARASSITARIO:
                        antiparassitarioHandler.updateIdNotifica(dbO.getId(), idNotifica);
                        break;
                }
            }
        }
    }

    /**
     * Parses the stored string, for example "12|2,7|1", into events looked up by their row id;
     * entries whose event no longer exists, or that repeat, are dropped. An empty string splits
     * into one empty entry, which the length check skips. Integer.parseInt is not guarded, so a
     * non-numeric part throws to the caller.
     */
    public static ArrayList<EventoGenerico> getUnreadNotifications(Context context) {
        SharedPreferences sp = context.getSharedPreferences(UNREAD_NOTIFICATION_FILE, Context.MODE_PRIVATE);
        String ids = sp.getString("events", "");

        String[] listids = ids.split(",");
        VaccinoHandler vacHandler = new VaccinoHandler(context);
        VisitaHandler visiteHandler = new VisitaHandler(context);
        SomministrazioneHandler somministrazioneHandler = new SomministrazioneHandler(context);
        AntiparassitarioHandler antiparassitarioHandler = new AntiparassitarioHandler(context);


        ArrayList<EventoGenerico> temp = new ArrayList<>();
        for (String s : listids) {
            // The bar is escaped because split takes a regular expression, in which a bare |
            // matches the empty string.
            String[] parti = s.split("\\|");
            EventoGenerico o = null;
            if (parti.length == 2 && !Utils.isEmpty(parti[0]) && !Utils.isEmpty(parti[1])) {
                int id = Integer.parseInt(parti[0]);
                int tipo = Integer.parseInt(parti[1]);
                switch (tipo) {
                    case EventoGenerico.TIPO_SOMMINISTRAZIONE:
                        o = somministrazioneHandler.getSomministrazione(id);
                        break;
                    case EventoGenerico.TIPO_VISITA:
                        o = visiteHandler.getVisita(id);
                        break;
                    case EventoGenerico.TIPO_VACCINO:
                        o = vacHandler.getVaccino(id);
                        break;
                    case EventoGenerico.TIPO_ANTIPARASSITARIO:
                        o = antiparassitarioHandler.getAntiparassitario(id);
                        break;
                }
                if (o != null && !temp.contains(o)) {
                    temp.add(o);
                }
            }
        }
        return temp;
    }

    //Settaggi locali
    public static void setUnreadNotifications(Context context, ArrayList<EventoGenerico> temp) {
        SharedPreferences sp = context.getSharedPreferences(UNREAD_NOTIFICATION_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor sped = sp.edit();

        String s = "";
        if (temp != null) {
            for (EventoGenerico o : temp) {
                if (!s.equals("")) {
                    s += ",";
                }
                s += o.getId() + "|" + o.getTipoEvento();
            }
        }
        sped.putString("events", s);
        sped.commit();
    }

    /**
     * Shared by the channel and the builder, so both use the default notification sound.
     */
    private static Uri getDefaultSoundUri() {
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        return soundUri;
    }
}
