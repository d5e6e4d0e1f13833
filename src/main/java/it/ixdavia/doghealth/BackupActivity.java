/*
 * Lists the backup files found on local storage and lets the user create a new backup, restore one
 * by tapping its row, or delete one with a long press. BackupHandler does the file work, and
 * popolaLista rebuilds lstBackups and the adapter rows from it in the same order, so a row
 * position is also an index into lstBackups. For that reason popolaLista runs again after every
 * create or delete. A dialog pointing to the online backup is shown each time the activity is
 * created.
 */
package it.ixdavia.doghealth;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import it.ixdavia.doghealth.object.BackupFile;
import it.ixdavia.doghealth.utils.BackupHandler;
import it.ixdavia.doghealth.utils.EasyTracker;
import it.ixdavia.doghealth.utils.ImageHandler;
import it.ixdavia.doghealth.utils.Utils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class BackupActivity extends BaseActivity {

    private ListView lstBackupView;
    /**
     * Holds the backups in the order of the displayed rows. It is replaced on every popolaLista
     * call, and the click handlers index into it by row position.
     */
    private List<BackupFile> lstBackups;
    private BackupHandler backupHandler;

    private Button btnBackup;
    private TextView txtNoBackup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtNoBackup = (TextView) findViewById(R.id.txtNoBackup);
        lstBackupView = (ListView) findViewById(R.id.lstBackup);
        btnBackup = (Button) findViewById(R.id.btnBackup);

        // Built from the application context rather than the activity. The same handler serves
        // listing, creating and restoring.
        backupHandler = new BackupHandler(getApplicationContext());
        popolaLista();

        btnBackup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(BackupActivity.this);
                dialog.setTitle(getResources().getString(R.string.backup));
                // A non-null return means success, and the returned string is appended to the
                // success message. Null selects the error message instead.
                String backupdone = backupHandler.backupDatabase();
                if(backupdone != null){
                    dialog.setMessage(getResources().getString(R.string.backup_succes) + backupdone);
                    dialog.setPositiveButton("OK", null);
                    // The list is rebuilt only on success, so the new backup shows up as a row.
                    popolaLista(); // aggiorno lista
                }
                else{
                    dialog.setMessage(getResources().getString(R.string.backup_error));
                    dialog.setPositiveButton("OK", null);
                }
                dialog.show();
            }
        });

        lstBackupView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // scelta riga, restore backup
                if (position<lstBackups.size()) {
                    // The guard above keeps the position inside lstBackups, so this get cannot go
                    // out of range.
                    final BackupFile backup = lstBackups.get(position);
                    AlertDialog.Builder dialog = new AlertDialog.Builder(BackupActivity.this);
                    dialog.setTitle(getResources().getString(R.string.ripristina));
                    dialog.setMessage(getResources().getString(R.string.conferma_restore));
                    dialog.setNegativeButton(R.string.annulla, null);
                    dialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // restoreDabase reports success as a boolean. On success the app is
                            // restarted only after the user presses OK on the confirmation dialog.
                            if (backupHandler.restoreDabase(backup.getFile())) {
                                AlertDialog.Builder dialog = new AlertDialog.Builder(BackupActivity.this);
                                dialog.setTitle(getResources().getString(R.string.ripristina));
                                dialog.setMessage(getResources().getString(R.string.restore_success));
                                dialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // riavvio Doghealth
                                        Utils.restartApp(getApplicationContext());
                                    }
                                });
                                dialog.show();
                            } else {
                                AlertDialog.Builder dialog = new AlertDialog.Builder(BackupActivity.this);
                                dialog.setTitle(getResources().getString(R.string.ripristina));
                                dialog.setMessage(getResources().getString(R.string.restore_error));
                                dialog.setPositiveButton("OK", null);
                                dialog.show();
                            }
                        }
                    });
                    dialog.show();

                }
            }
        });
        lstBackupView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                           int position, long arg3) {
                // delete backup
                if (position<lstBackups.size()) {
                    // chiedo se vuole eliminare
                    final File backupFile = lstBackups.get(position).getFile();
                    AlertDialog.Builder dialog = new AlertDialog.Builder(BackupActivity.this);
                    dialog.setTitle(getResources().getString(R.string.backup));
                    dialog.setMessage(getResources().getString(R.string.conferma_delete_backup));
                    dialog.setNegativeButton(R.string.annulla, null);
                    dialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // popolaLista runs right after the delete so the rows and lstBackups
                            // stay aligned for later clicks.
                            backupFile.delete();
                            popolaLista();
                        }
                    });
                    dialog.show();
                    return true; // evito propagazione a click
                }
                // A position outside lstBackups is not consumed and gets no dialog.
                return false;
            }
        });

        // This informational dialog is shown every time onCreate runs, before the user does
        // anything.
        AlertDialog.Builder dialog = new AlertDialog.Builder(BackupActivity.this);
        dialog.setTitle(getResources().getString(R.string.backup));
        dialog.setMessage(getResources().getString(R.string.usa_backup_online));
        dialog.setPositiveButton("OK", null);
        dialog.show();

    }

    /**
     * Reloads the backups, orders them and either shows the list or the no-backup text with the
     * expected folder path.
     */
    private void popolaLista() {

        lstBackups = backupHandler.getBackupFiles();

        // ordino la lista
        Collections.sort(lstBackups);
        // Sorting then reversing shows the rows in the reverse of BackupFile's natural ordering.
        Collections.reverse(lstBackups);

        if (lstBackups.size() == 0) {
            lstBackupView.setVisibility(View.INVISIBLE);
            txtNoBackup.setVisibility(View.VISIBLE);
            String noBackupText = getString(R.string.backup_non_trovato);

            // The path shown is the external storage root, then ImageHandler.APP_FOLDER, then
            // "/Backups". It tells the user where backup files are looked for.
            noBackupText += Environment.getExternalStorageDirectory().getPath() + "/" + ImageHandler.APP_FOLDER + "/Backups";
            txtNoBackup.setText(noBackupText);
        } else {
            lstBackupView.setVisibility(View.VISIBLE);
            txtNoBackup.setVisibility(View.INVISIBLE);


            ArrayList<HashMap<String, String>> visualizedfiles = new ArrayList<HashMap<String, String>>();

            for (int i = 0; i < lstBackups.size(); i++) {
                BackupFile singlepet = lstBackups.get(i);
                HashMap<String, String> pet = new HashMap<String, String>();
                // The row title depends on isPetHealth, giving either "PetHealth Backup" or
                // "DogHealt Backup".
                pet.put("name", (singlepet.isPetHealth() ? "PetHealth" : "DogHealt") + " Backup");
                // The subtitle joins the locale's long date with a 24-hour time. For example, a
                // backup at 14:05 shows the long date followed by " 14:05".
                pet.put("data", DateFormat.getDateInstance( DateFormat.LONG).format(singlepet.getDate())+" "+new SimpleDateFormat("HH:mm").format(singlepet.getDate()));
                visualizedfiles.add(pet);
            }
            String[] from = {"name", "data"};
            int[] to = {R.id.rigaGenericaNome, R.id.rigaGenericaData};

            SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), visualizedfiles, R.layout.row_lista_semplice_2_righe, from, to);
            lstBackupView.setAdapter(adapter);

        }

    }

    /* gestione ActionBar (pulsanti specifici) */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with activityStop in onStop, so tracking covers only the time the activity is
        // visible.
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

}
