/*
 * Manages backups kept in the app's Drive storage: it signs the user in, builds a Drive client,
 * lists the stored backups, and then lets the user upload a new one, restore one by tapping its
 * row, or delete one with a long press. Control flows from requestSignIn to onActivityResult, then
 * handleSignInResult, then getBackupFromDrive, and finally loadGrid, which fills lstBackups and
 * enables the backup button. mDriveServiceHelper is set only after a successful sign-in and is
 * shared by every later Drive call. After a successful upload or delete, the activity calls
 * recreate(). That runs onCreate again, so sign-in and listing repeat and the list reloads.
 */
package it.ixdavia.doghealth;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import it.ixdavia.doghealth.object.BackupFile;
import it.ixdavia.doghealth.utils.BackupHandler;
import it.ixdavia.doghealth.utils.DriveServiceHelper;
import it.ixdavia.doghealth.utils.EasyTracker;
import it.ixdavia.doghealth.utils.Utils;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class BackupCloudActivity extends BaseActivity {

    private Button btnBackup;
    private ListView lstBackupView;
    private ProgressBar activityIndicator;
    /**
     * Starts empty and is replaced by loadGrid. Row positions index into it, so it must be rebuilt
     * together with the adapter.
     */
    private List<BackupFile> lstBackups;
    private BackupHandler backupHandler;
    private TextView txtNoBackup;

    private static final String TAG = BackupCloudActivity.class.getSimpleName();

    /**
     * Request code for sign in
     */
    private static final int REQUEST_CODE_SIGN_IN = 1;

    /**
     * Request code for sign in retry
     */
    private static final int REQUEST_CODE_SIGN_IN_RETRY = 2;


    private static final int RESOLVE_CONNECTION_REQUEST_CODE = 10;

    /**
     * Helper to perform Drive API operations.
     */
    private DriveServiceHelper mDriveServiceHelper;
    private DriveContents driveContents;

    private boolean isFirstTry = true;

    /**
     * Taken from the signed-in account and shown in the empty-list message so the user can see
     * which account was searched.
     */
    private String userEmail;

    /**
     * Reassigned by each upload, download and delete. The completion callbacks read the field when
     * they run, so they act on whichever dialog was assigned last.
     */
    private ProgressDialog barProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        windowTitleId = R.string.backup;

        txtNoBackup = (TextView) findViewById(R.id.txtNoBackup);
        // This text stays visible while the Drive query runs. loadGrid or an error path replaces
        // or hides it.
        txtNoBackup.setText(R.string.ricerca_backup_drive);
        lstBackupView = (ListView) findViewById(R.id.lstBackup);
        btnBackup = (Button) findViewById(R.id.btnBackup);

        activityIndicator = (ProgressBar) findViewById(R.id.activityIndicator);
        // The indicator stays visible until loadGrid finishes or an error path hides it.
        activityIndicator.setVisibility(View.VISIBLE);

        // An empty list lets the row-click guards work before any Drive result has arrived.
        lstBackups = new ArrayList<>();

        backupHandler = new BackupHandler(getApplicationContext());
        btnBackup.setCompoundDrawablesWithIntrinsicBounds(R.drawable.action_save_cloud, 0, 0, 0);
        // The button is enabled only at the end of loadGrid. That runs after mDriveServiceHelper
        // has been set, so an upload cannot start before the Drive client exists.
        btnBackup.setEnabled(false);
        btnBackup.setOnClickListener(v -> {
            createBackupFile();

        });

        lstBackupView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // scelto backup da recuperare
                if (position < lstBackups.size()) {
                    BackupFile todownload = lstBackups.get(position);
                    retoreBackup(todownload);
                }
            }
        });

        lstBackupView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // delete backup
                if (position < lstBackups.size()) {
                    BackupFile todelete = lstBackups.get(position);
                    askDeleteBackup(todelete);
                }
                // The long press is always consumed, even for a position outside lstBackups.
                return true;
            }
        });
        // Sign-in starts on every onCreate, including the ones triggered by recreate() after an
        // upload, a delete or a retry.
        requestSignIn();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_SIGN_IN:
                if (resultCode == RESULT_OK && data != null) {
                    handleSignInResult(data);
                } else {
                    // showError closes the activity when the user presses OK, so a cancelled or
                    // failed sign-in leaves the screen.
                    showError();
                    activityIndicator.setVisibility(View.INVISIBLE);
                }
                break;
            case REQUEST_CODE_SIGN_IN_RETRY:
                if (resultCode == RESULT_OK && data != null) {
                    // After the user grants the missing Drive permission, recreate() restarts the
                    // whole sign-in and listing flow from onCreate.
                    recreate();
                } else {
                    showError();
                    activityIndicator.setVisibility(View.INVISIBLE);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts a sign-in activity using {@link #REQUEST_CODE_SIGN_IN}.
     */
    private void requestSignIn() {
        Log.d(TAG, "Requesting sign-in");

        // Sign-in asks for the email address, which is used later in the empty-list text, and for
        // the Drive appdata scope.
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
                        .build();
        GoogleSignInClient client = GoogleSignIn.getClient(this, signInOptions);

        // The result of the sign-in Intent is handled in onActivityResult.
        startActivityForResult(client.getSignInIntent(), REQUEST_CODE_SIGN_IN);
    }

    private void handleSignInResult(Intent result) {
        // getResult with ApiException.class throws that exception if the sign-in intent carried a
        // failure. The catch below handles that case.
        Task<GoogleSignInAccount> getAccountTask = GoogleSignIn.getSignedInAccountFromIntent(result);
        try {
            GoogleSignInAccount account = getAccountTask.getResult(ApiException.class);
            userEmail = account.getEmail();
            // The credential is built for the drive.file scope and bound to the account that just
            // signed in.
            GoogleAccountCredential credential =
                    GoogleAccountCredential.usingOAuth2(
                            this, Collections.singleton("https://www.googleapis.com/auth/drive.file"));
            credential.setSelectedAccount(account.getAccount());

            // The root URL can be overridden with the system property doghealth.drive.url. It
            // defaults to Drive.DEFAULT_ROOT_URL.
            Drive googleDriveService =
                    new Drive.Builder(
                            AndroidHttp.newCompatibleTransport(),
                            new GsonFactory(),
                            credential)
                            .setApplicationName("DogHealth")
                            .setRootUrl(System.getProperty("doghealth.drive.url", Drive.DEFAULT_ROOT_URL))
                            .build();

            mDriveServiceHelper = new DriveServiceHelper(googleDriveService);
            // The helper is assigned before the query, because getBackupFromDrive does nothing
            // while it is null.
            getBackupFromDrive();
        } catch (ApiException e) {
            e.printStackTrace();
            showError();
            activityIndicator.setVisibility(View.INVISIBLE);
        }
    }


    private void getBackupFromDrive() {
        if (mDriveServiceHelper != null) {
            Log.d(TAG, "Querying for files.");
            // The task resolves to a FileList that loadGrid turns into rows. The listeners run
            // when the task completes.
            Task<FileList> task = mDriveServiceHelper.getAppFiles();
            task.addOnSuccessListener(new OnSuccessListener<FileList>() {
                @Override
                public void onSuccess(FileList result) {
                    loadGrid(result);
                }
            });
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // A recoverable authorization error launches its consent intent. The result
                    // comes back under REQUEST_CODE_SIGN_IN_RETRY, which recreates the activity on
                    // success.
                    if (e instanceof UserRecoverableAuthIOException) {
                        UserRecoverableAuthIOException recoverable = (UserRecoverableAuthIOException) e;
                        startActivityForResult(recoverable.getIntent(), REQUEST_CODE_SIGN_IN_RETRY);
                    } else {
                        e.printStackTrace();
                        // Any other failure leaves the activity open with an error message and
                        // stops the indicator.
                        showMessage(R.string.recupero_backup_drive_error);
                        activityIndicator.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Shown for sign-in failures. Pressing OK finishes the activity instead of leaving an unusable
     * screen.
     */
    private void showError() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(BackupCloudActivity.this);
        dialog.setTitle(getResources().getString(R.string.restore_backup_cloud));
        dialog.setMessage(getResources().getString(R.string.google_drive_scollegato));
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        dialog.show();
    }

    private void loadGrid(FileList result) {
        // A fresh list replaces the old one so its indices match the rows built below from the
        // same loop order.
        lstBackups = new ArrayList<>();
        for (com.google.api.services.drive.model.File file : result.getFiles()) {
            BackupFile myF = new BackupFile(file);
            lstBackups.add(myF);
        }
        if (lstBackups.size() == 0) {
            lstBackupView.setVisibility(View.INVISIBLE);
            txtNoBackup.setVisibility(View.VISIBLE);
            String noBackupText = getString(R.string.backup_cloud_non_trovato);
            // The account email is appended in parentheses only when Utils.isEmpty reports the
            // resource text as non-empty.
            if (!Utils.isEmpty(noBackupText)) {
                noBackupText += " (" + userEmail + ")";
            }
            txtNoBackup.setText(noBackupText);
            activityIndicator.setVisibility(View.INVISIBLE);
        } else {
            lstBackupView.setVisibility(View.VISIBLE);
            txtNoBackup.setVisibility(View.INVISIBLE);


            ArrayList<HashMap<String, String>> visualizedfiles = new ArrayList<HashMap<String, String>>();

            for (int i = 0; i < lstBackups.size(); i++) {
                BackupFile singlepet = lstBackups.get(i);
                HashMap<String, String> pet = new HashMap<String, String>();
                // Titles and dates are formatted the same way as in the local backup list: a long
                // locale date plus an HH:mm time.
                pet.put("name", (singlepet.isPetHealth() ? "PetHealth" : "DogHealt") + " Backup");
                pet.put("data", DateFormat.getDateInstance( DateFormat.LONG).format(singlepet.getDate())+" "+new SimpleDateFormat("HH:mm").format(singlepet.getDate()));
                visualizedfiles.add(pet);
            }
            String[] from = {"name", "data"};
            int[] to = {R.id.rigaGenericaNome, R.id.rigaGenericaData};

            SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), visualizedfiles, R.layout.row_lista_semplice_2_righe, from, to);
            lstBackupView.setAdapter(adapter);
            activityIndicator.setVisibility(View.INVISIBLE);
        }
        // The button is enabled whether or not any backups were found, so a first backup can
        // always be created.
        btnBackup.setEnabled(true);
    }

    /**
     * Creates a backup archive and uploads it to Drive.
     */
    private void createBackupFile() {
        barProgressDialog = ProgressDialog.show(BackupCloudActivity.this, getString(R.string.salvataggio_backup), getString(R.string.salvataggio_backup_in_corso), true);
        barProgressDialog.show();

        if (mDriveServiceHelper != null) {
            try {
                // The Drive file name is BackupHandler.getBackupName for the current moment, with
                // ".zip" appended.
                String backupFileName = BackupHandler.getBackupName(new Date()) + ".zip";
                // Building the local archive can throw IOException, which the catch below reports
                // as a backup error.
                java.io.File backupFile = backupHandler.createTempBackupFile();

                // The archive is uploaded with the application/zip MIME type. On success the list
                // reloads through recreate(). On failure the dialog is hidden and a connection
                // error is shown.
                mDriveServiceHelper
                        .uploadFile(backupFileName, "application/zip", backupFile.getAbsolutePath())
                        .addOnSuccessListener(driveFile -> {
                            Log.i(TAG, "Backup ok!!");
                            barProgressDialog.dismiss();
                            recreate();
                        })
                        .addOnFailureListener(exception -> {
                            Log.e(TAG, "Unable to save file via REST.", exception);
                            showMessage(R.string.errore_connessione_drive);
                            barProgressDialog.hide();
                        });

            } catch (IOException e) {
                e.printStackTrace();
                showMessage(R.string.backup_error);
                barProgressDialog.hide();
            }
        }
    }

    /**
     * Asks for confirmation first. Only OK starts the download of the chosen backup's Drive file.
     */
    private void retoreBackup(BackupFile backupfile) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(BackupCloudActivity.this);
        dialog.setTitle(getResources().getString(R.string.ripristina));
        dialog.setMessage(getResources().getString(R.string.conferma_restore));
        dialog.setNegativeButton(R.string.annulla, null);
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                downloadRestoreBackup(backupfile.getFileDrive());
            }
        });
        dialog.show();
    }

    private void downloadRestoreBackup(com.google.api.services.drive.model.File file) {
        try {
            // The download target is a temporary file with a .zip suffix in the app's cache
            // directory.
            java.io.File tempFile = java.io.File.createTempFile("temp", ".zip", getApplicationContext().getCacheDir());
            if (!tempFile.exists()) {
                tempFile.createNewFile();
            }
            barProgressDialog = ProgressDialog.show(BackupCloudActivity.this, "Downloading Backup", "Download in progress ...", true);
            barProgressDialog.show();
            // The file is downloaded by its Drive id into the temporary path. The restore runs
            // only inside the success listener, after the whole file has been written.
            mDriveServiceHelper
                    .downloadFile(file.getId(), tempFile.getAbsolutePath())
                    .addOnSuccessListener(result -> {
                        try {
                            // readAndRestoreZipBackup returns false or throws IOException on
                            // failure. Both cases hide the dialog and show the restore error.
                            if (backupHandler.readAndRestoreZipBackup(tempFile)) {
                                barProgressDialog.hide();
                                AlertDialog.Builder dialog = new AlertDialog.Builder(BackupCloudActivity.this);
                                dialog.setTitle(getResources().getString(R.string.ripristina));
                                dialog.setMessage(getResources().getString(R.string.restore_success));
                                dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // riavvio Doghealth
                                        Utils.restartApp(getApplicationContext());
                                    }
                                });
                                dialog.show();
                            } else {
                                barProgressDialog.hide();
                                showMessage(R.string.restore_error);
                            }
                        } catch (IOException e) {
                            barProgressDialog.hide();
                            e.printStackTrace();
                            showMessage(R.string.restore_error);
                        }
                    })
                    .addOnFailureListener(exception -> {
                        barProgressDialog.hide();
                        showMessage(R.string.restore_error);
                    });
        } catch (IOException e) {
            // If the temporary file cannot be created, no progress dialog has been shown yet, and
            // the exception is only printed.
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation first. Only OK deletes the backup's Drive file.
     */
    private void askDeleteBackup(BackupFile backup) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(BackupCloudActivity.this);
        dialog.setTitle(getResources().getString(R.string.elimina));
        dialog.setMessage(getResources().getString(R.string.conferma_elimina_backup));
        dialog.setNegativeButton(R.string.annulla, null);
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteBackup(backup.getFileDrive());
            }
        });
        dialog.show();
    }

    /**
     * Deletes by Drive file id. mDriveServiceHelper is used without a null check, which relies on
     * rows existing only after sign-in has set it.
     */
    private void deleteBackup(com.google.api.services.drive.model.File file) {
        barProgressDialog = ProgressDialog.show(BackupCloudActivity.this, "Backup", "Delete in progress ...", true);
        barProgressDialog.show();
        // On success the activity is recreated to reload the list. On failure the progress dialog
        // is hidden and the error shown.
        mDriveServiceHelper.deleteFile(file.getId()).addOnSuccessListener(result -> {
            barProgressDialog.dismiss();
            recreate();
        }).addOnFailureListener(exception -> {
            barProgressDialog.hide();
            showMessage(R.string.errore_eliminazione_backup);
        });
    }
}
