/*
 * Drives the local backup screen, the purchase screen, the settings screen and the info screen
 * under Robolectric, by clicking views in MainActivity's drawer and following the intent each
 * click starts. The helpers chain together. addPet seeds the database through DogHandler, and
 * fromDrawer builds MainActivity and keeps it in main. next builds whatever activity the last
 * click started, and clickOk confirms the newest AlertDialog after checking its text. The unit
 * choice made in one test is undone in @After, by emptying the default preferences and reloading
 * MisurazioniHandler's unit codes from them.
 */
package it.ixdavia.doghealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import it.ixdavia.doghealth.inAppBilling.InAppBillingHandler;
import it.ixdavia.doghealth.object.Dog;
import it.ixdavia.doghealth.object.DogHandler;
import it.ixdavia.doghealth.utils.BackupHandler;
import it.ixdavia.doghealth.utils.ImageHandler;
import it.ixdavia.doghealth.utils.MisurazioniHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/** Local backup, buy the full version, units, the info screen. */
@RunWith(RobolectricTestRunner.class)
public class BackupSettingsTest {

    /**
     * The Robolectric application context, used for database handlers, preferences and the check
     * of the restart intent.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by fromDrawer, and directly in the purchase test; the settings test reuses it after
     * settings close, to open the profile and to reopen settings.
     */
    private MainActivity main;

    @After
    public void metricAgain() {
        // the chosen units live in static fields: put back the default for the next test class
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        // Reloads the unit codes from the now-empty preferences, so they fall back to defaults;
        // clearing the preferences alone would leave the codes already loaded in place.
        MisurazioniHandler.aggiornaCodiciUnitaMisura(app);
    }

    /**
     * Inserts a pet with only a name, a birth date at the epoch, a weight in kg and a height in
     * cm, and returns the id insertDog gives back; every other field is zero or null.
     */
    private int addPet(String nome, double pesoKg, double altezzaCm) {
        return new DogHandler(app).insertDog(nome, new Date(0), pesoKg, altezzaCm, null, null, 0, 0,
                null, null, null, null, null, null, null, null, null, null, null, null, null);
    }

    /** Opens the screen the last action of 'from' started, checking it is 'cls'. */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Robolectric records started intents without launching them; taking the next one also
        // removes it, so two calls in a row see two different starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Builds the target from that same intent, so its extras reach it, runs it to resumed,
        // then drains the main looper so posted work has run before any assertion.
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Always builds a fresh MainActivity, since the drawer items belong to it, and records it in
     * main for later drawer clicks.
     */
    private <T extends Activity> T fromDrawer(int itemId, Class<T> cls) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(itemId).performClick();
        return next(main, cls);
    }

    /**
     * Works on android.app.AlertDialog only; the positive button is pressed and the looper
     * drained, so whatever the button starts or shows next is already visible.
     */
    private static AlertDialog clickOk(String expectedMessage) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(expectedMessage, shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return d;
    }

    /**
     * Names in the order getAllDogs returns them, used to check that a restore replaced the stored
     * pets.
     */
    private static ArrayList<String> petNames(Application app) {
        ArrayList<String> names = new ArrayList<>();
        for (Dog d : new DogHandler(app).getAllDogs()) names.add(d.getNome());
        return names;
    }

    @Test
    public void backupListedFromTheOtherAppsFolderRestoresItsPhotos() throws Exception {
        // The photo path is derived from the pet record, so an empty file at that path counts as
        // the pet's photo for both backup and restore.
        File foto = new File(ImageHandler.getDogPhotoUri(new DogHandler(app).getDog(addPet("Fido", 0, 0))).getPath());
        assertTrue(foto.createNewFile());
        BackupHandler backupHandler = new BackupHandler(app);
        // backupDatabase returns the path of the new backup; the photos sit beside it, in a folder
        // named after it plus BACKUP_IMAGE_FOLDER_SUFFIX.
        File backup = new File(backupHandler.backupDatabase());
        // Moves the backup and its image folder under PETHEALTH_FOLDER instead of APP_FOLDER, so
        // the listing must search that folder too for get(0) to find this entry.
        File altraApp = new File(Environment.getExternalStorageDirectory(),
                ImageHandler.PETHEALTH_FOLDER + "/" + BackupHandler.BACKUP_FOLDER);
        altraApp.mkdirs();
        File spostato = new File(altraApp, backup.getName());
        assertTrue(backup.renameTo(spostato));
        assertTrue(new File(backup + BackupHandler.BACKUP_IMAGE_FOLDER_SUFFIX)
                .renameTo(new File(spostato + BackupHandler.BACKUP_IMAGE_FOLDER_SUFFIX)));
        // With the photo removed, its return after the restore shows the images were read from the
        // moved folder.
        assertTrue(foto.delete());

        // The moved backup is the only one listed; restoreDabase has to report success.
        assertTrue(backupHandler.restoreDabase(backupHandler.getBackupFiles().get(0).getFile()));
        assertTrue(foto.exists());
    }

    @Test
    public void localBackupCreateListRestoreRestartDelete() throws Exception {
        File foto = new File(ImageHandler.getDogPhotoUri(new DogHandler(app).getDog(addPet("Fido", 0, 0))).getPath());
        assertTrue(foto.createNewFile());
        BackupActivity backup = fromDrawer(R.id.menu_backup_local, BackupActivity.class);
        // Opening the local backup screen first shows a dialog suggesting online backup, which is
        // confirmed before the buttons are used.
        clickOk(backup.getString(R.string.usa_backup_online));

        backup.findViewById(R.id.btnBackup).performClick();
        // The success message may go on after backup_succes, so only its start is checked.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith(backup.getString(R.string.backup_succes)));
        ListView lst = backup.findViewById(R.id.lstBackup);
        assertEquals(1, lst.getAdapter().getCount());
        View row = lst.getAdapter().getView(0, null, lst);
        // The row begins with today's long date; any text after it is not checked.
        assertTrue(((TextView) row.findViewById(R.id.rigaGenericaData)).getText().toString()
                .startsWith(DateFormat.getDateInstance(DateFormat.LONG).format(new Date())));

        // Changes made after the backup: Rex is added and the photo removed, so the restore must
        // drop Rex and bring the photo back.
        addPet("Rex", 0, 0);
        assertTrue(foto.delete());
        // A tap asks for confirmation and then reports success; confirming that starts
        // LaunchActivity from the application with FLAG_ACTIVITY_CLEAR_TOP.
        lst.performItemClick(row, 0, 0);
        clickOk(backup.getString(R.string.conferma_restore));
        clickOk(backup.getString(R.string.restore_success));
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Only Fido is left, because the database was replaced by the copy taken before Rex was
        // added.
        assertEquals("[Fido]", petNames(app).toString());
        assertTrue(foto.exists());

        // The listener is called directly, because the row view was made by the adapter and is not
        // attached to the list.
        lst.getOnItemLongClickListener().onItemLongClick(lst, row, 0, 0);
        clickOk(backup.getString(R.string.conferma_delete_backup));
        // With its only backup deleted, the screen shows its empty-state text again.
        assertEquals(View.VISIBLE, backup.findViewById(R.id.txtNoBackup).getVisibility());
    }

    @Test
    public void localBackupErrors() throws Exception {
        BackupActivity backup = fromDrawer(R.id.menu_backup_local, BackupActivity.class);
        File folder = new File(Environment.getExternalStorageDirectory(),
                ImageHandler.APP_FOLDER + "/" + BackupHandler.BACKUP_FOLDER);
        // With no backups, the empty-state text ends with the folder that was searched: the
        // external storage root plus APP_FOLDER and BACKUP_FOLDER.
        assertEquals(backup.getString(R.string.backup_non_trovato) + folder.getPath(),
                ((TextView) backup.findViewById(R.id.txtNoBackup)).getText().toString());

        // the backup file is gone when its restore is confirmed
        backup.findViewById(R.id.btnBackup).performClick();
        ListView lst = backup.findViewById(R.id.lstBackup);
        // Deletes the backup file just written, but only plain files, so its image folder and the
        // list entry remain and the confirmed restore has nothing to read.
        for (File f : folder.listFiles()) if (f.isFile()) assertTrue(f.delete());
        // A null view is enough, since the restore is chosen by position.
        lst.performItemClick(null, 0, 0);
        clickOk(backup.getString(R.string.conferma_restore));
        assertEquals(backup.getString(R.string.restore_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // the Backups folder cannot take files
        for (File f : folder.listFiles()) f.delete();
        // A plain file with the folder's name takes its place, so the next backup cannot write
        // there and shows backup_error.
        assertTrue(folder.delete() && folder.createNewFile());
        backup.findViewById(R.id.btnBackup).performClick();
        assertEquals(backup.getString(R.string.backup_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void buyFullVersionEndsOnUnavailableProduct() {
        // With one pet already stored, the add action refuses with max_dog_number_reached, and
        // confirming that dialog starts BuyActivity.
        addPet("Fido", 0, 0);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        clickOk(main.getString(R.string.max_dog_number_reached));
        BuyActivity buy = next(main, BuyActivity.class);
        // The progress spinner is hidden once the screen has been set up.
        assertEquals(View.INVISIBLE, buy.findViewById(R.id.spinner).getVisibility());

        buy.findViewById(R.id.btnBuyFullVersion).performClick();
        // Drains the looper so the billing result has arrived; the product is unavailable, so the
        // failure message shows, the screen stays open and no full version is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(buy.getString(R.string.acquisto_fallito),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(buy.isFinishing());
        assertFalse(InAppBillingHandler.hasCompleteVersion(app));
    }

    @Test
    public void unitsChosenInSettingsShowOnProfile() {
        // Stored in metric: 10 kg and 50 cm.
        int id = addPet("Fido", 10, 50);
        ImpostazioniActivity settings = fromDrawer(R.id.menu_settings, ImpostazioniActivity.class);
        ((Spinner) settings.findViewById(R.id.spinnerPeso)).setSelection(1);
        ((Spinner) settings.findViewById(R.id.spinnerLunghezza)).setSelection(1);
        // The spinner selection callbacks run only when the looper is drained, so both choices are
        // in place before saving.
        shadowOf(Looper.getMainLooper()).idle();
        // Saving closes the settings screen, which is what isFinishing confirms.
        settings.onOptionsItemSelected(new RoboMenuItem(R.id.action_salva));
        assertTrue(settings.isFinishing());

        // main is the MainActivity that fromDrawer built; it stayed underneath while settings were
        // open.
        main.findViewById(R.id.btnScheda).performClick();
        SaluteActivity profilo = next(main, SaluteActivity.class);
        // Entry 1 of each spinner gives pounds and inches, shown with three decimals: 10 ÷
        // 0.45359237 ≈ 22.046 lb and 50 ÷ 2.54 ≈ 19.685 in.
        assertEquals("22.046 lb", ((TextView) profilo.findViewById(R.id.txtPeso)).getText().toString());
        assertEquals("19.685 in", ((TextView) profilo.findViewById(R.id.txtAltezza)).getText().toString());

        // Reopening settings shows the saved entry, so the choice was persisted and not only
        // applied to the open screen.
        main.findViewById(R.id.menu_settings).performClick();
        settings = next(main, ImpostazioniActivity.class);
        assertEquals(1, ((Spinner) settings.findViewById(R.id.spinnerPeso)).getSelectedItemPosition());
    }

    @Test
    public void infoScreenShowsNameAndVersion() {
        InfoActivity info = fromDrawer(R.id.menu_info, InfoActivity.class);
        // The info screen shows the app name, and a version text that contains 2.1.1.
        assertEquals("DogHealth", ((TextView) info.findViewById(R.id.txtInfoNome)).getText().toString());
        assertTrue(((TextView) info.findViewById(R.id.txtInfoVersione)).getText().toString().contains("2.1.1"));
    }
}
