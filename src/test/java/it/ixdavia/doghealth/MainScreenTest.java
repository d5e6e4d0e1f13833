/*
 * Checks the first run and the main screen under Robolectric: launching into the empty state,
 * showing a pet added through the insert form with its name and age, and showing the
 * manufacturer-specific prompt only once. Each screen is built from the intent the previous one
 * queued in its shadow, so every step follows the app's own navigation.
 */
package it.ixdavia.doghealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.widget.EditText;
import android.widget.TextView;

import it.ixdavia.doghealth.view.DateEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

/** Start (with the Huawei protected-apps prompt) and the pets on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void launcherSplashAsksStorageThenShowsMainScreenEmptyState() throws Exception {
        // StartApp.startFromLauncher returns whichever activity the launch ends on. That activity
        // must be MainActivity showing the no-pet title, and its add-first button must queue
        // InsertDogActivity.
        Activity main = StartApp.startFromLauncher();
        assertTrue(main instanceof MainActivity);
        assertEquals(main.getString(R.string.NESSUN_CANE),
                ((TextView) main.findViewById(R.id.txtNoDataTitle)).getText().toString());
        main.findViewById(R.id.btnAddFirst).performClick();
        assertEquals(InsertDogActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void petAddedThroughInsertScreenShowsNameAndAgeOnMainScreen() {
        ActivityController<MainActivity> mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainCtl.get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        Intent insert = shadowOf(main).getNextStartedActivity();
        InsertDogActivity form = Robolectric.buildActivity(InsertDogActivity.class, insert).setup().get();
        ((EditText) form.findViewById(R.id.txtInserimentoNome)).setText("Fido");
        Calendar nascita = Calendar.getInstance();
        // The day of birth comes after today's, in another month: the last month is not complete.
        nascita.add(Calendar.YEAR, -3);
        nascita.add(Calendar.MONTH, -2);
        // Worked example: if today is day 10 of month 5, the birth is day 11 of month 3, three
        // years back. Two month boundaries lie between, but day 11 has not come round yet, so the
        // expected age is 3 years and 1 month.
        nascita.add(Calendar.DAY_OF_YEAR, 1);
        ((DateEditText) form.findViewById(R.id.txtDataNascita)).setDate(nascita.getTime());
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_salva));
        assertTrue(form.isFinishing());

        // The main screen reloads its data on resume; without this cycle the name and age views
        // would still hold the empty state.
        mainCtl.pause().resume();
        assertEquals("Fido", ((TextView) main.findViewById(R.id.txtNomeCane)).getText().toString());
        assertEquals("3 " + main.getString(R.string.anni) + " 1 " + main.getString(R.string.mese),
                ((TextView) main.findViewById(R.id.txtEtaCane)).getText().toString().trim());
    }

    @Test
    public void huaweiProtectedAppsPromptShowsOnceOnHuaweiOnly() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // With the default manufacturer value, no dialog appears at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        String maker = Build.MANUFACTURER;
        // Build.MANUFACTURER is a static field shared by every test in the JVM, so it is
        // overwritten by reflection here and put back in the finally block.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "HUAWEI");
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.huawei_protected_apps_message),
                    shadowOf(prompt).getMessage().toString());
            prompt.dismiss();
            // Clearing the shadow's record means any dialog seen after the next launch could only
            // come from that launch, so null proves the prompt is not repeated.
            ShadowAlertDialog.reset();
            Robolectric.buildActivity(MainActivity.class).setup();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
        }
    }
}
