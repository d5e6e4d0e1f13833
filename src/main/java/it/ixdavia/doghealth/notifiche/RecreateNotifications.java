/*
 * Reschedules all reminder alarms when the device finishes booting, since AlarmManager alarms do
 * not survive a reboot; any other action is ignored.
 */
package it.ixdavia.doghealth.notifiche;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class RecreateNotifications extends BroadcastReceiver {
    private final String TAG = "RecreateNotifications";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Portare il codice in un servizio

        Log.i(TAG,"onReceive");
        String action = intent.getAction();
        if (action.equals("android.intent.action.BOOT_COMPLETED")) {
            Log.i(TAG,"Boot completato, ricrea notifiche");
            // The restore runs on the receiver's thread and reads every dog's events synchronously
            // before returning.
            NotificheHandler.restoreAllActiveNotification(context);
        }
    }
}
