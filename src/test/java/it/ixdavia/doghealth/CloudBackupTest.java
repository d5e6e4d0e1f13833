/*
 * Exercises the Google Drive backup screen, BackupCloudActivity, against a DriveServer started for
 * each test. The Google sign-in screen is built by hand and its result fed back to the screen.
 * Before each test, the server's data folder and base URL go into the system properties
 * doghealth.drive.dir and doghealth.drive.url. Results arrive asynchronously, so waitFor polls a
 * condition while draining the main looper. Uploading and deleting recreate the activity, which is
 * why tests hold the ActivityController and sign each new instance in again before its list
 * appears.
 */
package it.ixdavia.doghealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.signin.SignInActivity;

import it.ixdavia.doghealth.object.Dog;
import it.ixdavia.doghealth.object.DogHandler;
import it.ixdavia.doghealth.object.VaccinoHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

import standin.DriveServer;

/** Cloud backup: sign in, list, upload, restore, delete, through the Drive stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudBackupTest {

    /**
     * A fresh folder for each test holds the server's stored files, so backups from one test are
     * not seen by the next.
     */
    @Rule
    public TemporaryFolder driveDir = new TemporaryFolder();

    private DriveServer drive;
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void startDrive() throws Exception {
        // The folder is set before the server starts; the URL is known only after start, and is
        // stored with a trailing slash.
        System.setProperty("doghealth.drive.dir", driveDir.getRoot().getPath());
        drive = DriveServer.start(0);
        System.setProperty("doghealth.drive.url", drive.getUrl() + "/");
    }

    @After
    public void stopDrive() {
        // Stops this test's server so the next test starts its own.
        drive.stop();
    }

    /** MainActivity's drawer entry, then the cloud screen built from the intent it started. */
    private ActivityController<BackupCloudActivity> openCloudBackup() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menu_backup_online).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BackupCloudActivity.class.getName(), intent.getComponent().getClassName());
        // Returns the controller rather than the activity, because the activity it holds is
        // replaced whenever the screen recreates itself.
        return Robolectric.buildActivity(BackupCloudActivity.class, intent).setup();
    }

    /** Runs the sign-in screen the activity asked for and hands its result back. */
    private void signIn(Activity activity) {
        // The screen asked for sign-in with a result request; the request is run as
        // SignInActivity, and its result code and intent are delivered back to the screen.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity signIn = Robolectric.buildActivity(SignInActivity.class, request).setup().get();
        shadowOf(activity).receiveResult(request, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
    }

    /**
     * Polls up to 200 times with 50 ms sleeps, about 10 seconds, draining the main looper each
     * time so posted callbacks run, and fails the test if the condition is still false.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String message(Dialog d) {
        // A dialog without a message view yields an empty string instead of failing, so the helper
        // can be applied to any shown dialog.
        TextView message = d.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /**
     * Casts to the androidx AlertDialog; any other Dialog type would fail with ClassCastException.
     */
    private static void clickOk(Dialog d) {
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void addAccount() {
        // A Google-type account on the device; its address is what the screen shows in parentheses
        // after the status.
        shadowOf(AccountManager.get(ctx)).addAccount(new Account("x@y.z", "com.google"));
    }

    @Test
    public void signedInWithNoBackupsShowsNotFoundWithEmail() throws Exception {
        addAccount();
        BackupCloudActivity cloud = openCloudBackup().get();
        // Before sign-in the status reads ricerca_backup_drive and the backup button is disabled;
        // the button is enabled once the listing has finished.
        assertEquals(cloud.getString(R.string.ricerca_backup_drive), text(cloud, R.id.txtNoBackup));
        assertFalse(cloud.findViewById(R.id.btnBackup).isEnabled());
        signIn(cloud);
        waitFor(() -> cloud.findViewById(R.id.btnBackup).isEnabled());
        // After an empty listing, the account's address is appended to backup_cloud_non_trovato in
        // parentheses.
        assertEquals(cloud.getString(R.string.backup_cloud_non_trovato) + " (x@y.z)", text(cloud, R.id.txtNoBackup));
    }

    @Test
    public void uploadListRestoreThenDelete() throws Exception {
        addAccount();
        DogHandler dogs = new DogHandler(ctx);
        dogs.insertDog("Fido", new Date(0), 0, 0, null, null, 0, 0, null, null, null, null,
                null, null, null, null, null, null, null, null, null);
        int fidoId = dogs.getAllDogs().get(0).getId();
        // The vaccination's recall is one day (86400000 ms) ahead, so the backup holds a future
        // reminder for the restore to schedule again.
        new VaccinoHandler(ctx).insertVaccino(fidoId, "Rabbia", new Date(), new Date(System.currentTimeMillis() + 86400000L), "", -1, "");
        ActivityController<BackupCloudActivity> ctl = openCloudBackup();
        signIn(ctl.get());
        waitFor(() -> ctl.get().findViewById(R.id.btnBackup).isEnabled());

        // upload: the screen is recreated, signs in again and lists the new backup with its date
        Date before = new Date();
        BackupCloudActivity first = ctl.get();
        first.findViewById(R.id.btnBackup).performClick();
        // Uploading recreates the activity, so the wait is for the controller to hold a new
        // instance.
        waitFor(() -> ctl.get() != first);
        Date after = new Date();
        BackupCloudActivity cloud = ctl.get();
        signIn(cloud);
        ListView list = cloud.findViewById(R.id.lstBackup);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, list.getVisibility());
        View row = list.getAdapter().getView(0, null, list);
        String date = ((TextView) row.findViewById(R.id.rigaGenericaData)).getText().toString();
        // A row shows the long date and HH:mm; the upload may cross a minute boundary, so a time
        // taken either before or after it is accepted.
        assertTrue(date, date.equals(rowDate(before)) || date.equals(rowDate(after)));

        // the pet deleted after the backup comes back with the restore, which restarts the app
        Dog fido = dogs.getAllDogs().get(0);
        dogs.deleteDog(fido);
        assertTrue(dogs.getAllDogs().isEmpty());
        AlarmManager alarms = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // Cancels the reminder set when the vaccination was inserted, so the single alarm counted
        // after the restore can only come from the restore.
        alarms.cancel(shadowOf(alarms).getNextScheduledAlarm().operation);
        // Tap, confirm, wait for restore_success, then confirm again; that last OK starts
        // LaunchActivity from the application.
        list.performItemClick(row, 0, 0);
        clickOk(ShadowDialog.getLatestDialog());
        waitFor(() -> cloud.getString(R.string.restore_success).equals(message(ShadowDialog.getLatestDialog())));
        clickOk(ShadowDialog.getLatestDialog());
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), restart.getComponent().getClassName());
        // Fido is back because the restore replaced the database with the uploaded copy.
        assertEquals("Fido", dogs.getAllDogs().get(0).getNome());
        // the restored recall's reminder is set again
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        // a long press deletes it: the list, recreated, is empty and no error is shown
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        // Confirming the delete recreates the screen once more, and the new instance needs its own
        // sign-in before it lists again.
        clickOk(ShadowDialog.getLatestDialog());
        waitFor(() -> ctl.get() != cloud);
        BackupCloudActivity reloaded = ctl.get();
        signIn(reloaded);
        waitFor(() -> reloaded.findViewById(R.id.btnBackup).isEnabled());
        assertEquals(reloaded.getString(R.string.backup_cloud_non_trovato) + " (x@y.z)", text(reloaded, R.id.txtNoBackup));
        // Looks at every dialog shown so far: none that is still showing may carry
        // errore_eliminazione_backup.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d.isShowing() && message(d).equals(reloaded.getString(R.string.errore_eliminazione_backup)));
        }
    }

    /**
     * Same format as a backup row: the long date, a space, then the 24-hour time.
     */
    private static String rowDate(Date d) {
        return DateFormat.getDateInstance(DateFormat.LONG).format(d) + " " + new SimpleDateFormat("HH:mm").format(d);
    }

    @Test
    public void cancelledSignInShowsDisconnectedAndOkCloses() throws Exception {
        // No account is added here, and the sign-in result leaves the screen with
        // google_drive_scollegato; its OK finishes the activity.
        BackupCloudActivity cloud = openCloudBackup().get();
        signIn(cloud);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(cloud.getString(R.string.google_drive_scollegato), message(dialog));
        clickOk(dialog);
        assertTrue(cloud.isFinishing());
    }
}
