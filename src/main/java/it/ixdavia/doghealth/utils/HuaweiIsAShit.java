package it.ixdavia.doghealth.utils;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import it.ixdavia.doghealth.R;

/**
 * Huawei's power saver kills apps that are not in its "protected apps" list, and their alarms
 * with them, so reminders would not fire. On Huawei devices only, and only once, this offers to
 * open that list.
 */
public class HuaweiIsAShit {

    private static final String PREF_PROTECTED_APPS_CHIESTO = "huawei_protected_apps_chiesto";

    /**
     * context must be an activity, as it shows a dialog. The question counts as asked as soon as
     * it is shown, whatever the answer.
     */
    public static void startPowerSaverIntent(final Context context) {
        if (!"huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
            return;
        }

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        if (settings.getBoolean(PREF_PROTECTED_APPS_CHIESTO, false)) {
            return;
        }
        settings.edit().putBoolean(PREF_PROTECTED_APPS_CHIESTO, true).commit();

        new AlertDialog.Builder(context)
                .setTitle(R.string.huawei_protected_apps_title)
                .setMessage(R.string.huawei_protected_apps_message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName("com.huawei.systemmanager",
                                "com.huawei.systemmanager.optimize.process.ProtectActivity"));
                        // Newer system versions moved the screen, so it is opened only if present.
                        if (intent.resolveActivity(context.getPackageManager()) != null) {
                            context.startActivity(intent);
                        }
                    }
                })
                .setNegativeButton(R.string.annulla, null)
                .show();
    }
}
