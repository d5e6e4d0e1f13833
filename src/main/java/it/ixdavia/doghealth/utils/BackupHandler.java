/*
 * Copies the app's database file and each dog's photo into a timestamped backup file with a
 * sibling "<name> images" folder under external storage, or into a single zip stream, and restores
 * from either form. Each method opens a DbHandler only to read the database path and closes it
 * before touching the file, so the database is copied and overwritten as raw bytes. Backups from
 * both the dog and pet folders are listed together. Both restore paths end by rebuilding active
 * notifications through NotificheHandler.
 */
package it.ixdavia.doghealth.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import it.ixdavia.doghealth.notifiche.NotificheHandler;
import it.ixdavia.doghealth.object.BackupFile;
import it.ixdavia.doghealth.object.Dog;
import it.ixdavia.doghealth.object.DogHandler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class BackupHandler {

    public static final String BACKUP_FOLDER = "Backups";
    public static final String NAME_DATE_FORMAT = "yyyy-MM-dd HH-mm-ss";
    public static final String BACKUP_NAME_DOGHEALTH = "DogHealth_backup";
    public static final String BACKUP_NAME_PETHEALTH = "PetHealth_backup";
    public static final String BACKUP_IMAGE_FOLDER_SUFFIX = " images";

    /**
     * Evaluated once, when this class is first loaded, so AppMetaData.setAppId must already have
     * run by then; otherwise isPetApp is false and the dog prefix is used for the rest of the
     * process.
     */
    public static final String BACKUP_NAME_PREFIX = AppMetaData.isPetApp() ? BACKUP_NAME_PETHEALTH : BACKUP_NAME_DOGHEALTH;
    private final Context context;

    public BackupHandler(Context context) {
        this.context = context;
    }

    /**
     * Returns the path of the new database copy, or null when the backup folder cannot be written
     * or any copy step throws.
     */
    public String backupDatabase() {
        // The database is opened and closed only to learn its file path; the copy below reads the
        // file directly.
        DbHandler db = new DbHandler(context);
        db.open();
        String dbPath = db.getPath();
        db.close();
        // Backups are always written into the current variant's folder (APP_FOLDER), although
        // listing also reads the other variant's folder.
        File sd = new File(Environment.getExternalStorageDirectory().getPath() + "/" + ImageHandler.APP_FOLDER + "/" + BACKUP_FOLDER);
        // One timestamped name labels both the database copy and its images folder, which is how
        // restoreDabase later finds the photos.
        String backupName = getBackupName(new Date());
        try {
            if (!sd.exists()) {
                sd.mkdirs();
            }

            // canWrite is false when storage access is missing or mkdirs failed; this branch then
            // logs and returns null without copying anything.
            if (sd.canWrite()) {
                File data = new File(dbPath);
                File backupFile = new File(sd, backupName);

                try (FileInputStream fis = new FileInputStream(data);
                     OutputStream output = new FileOutputStream(backupFile)) {

                    // Copies in 1 KB chunks until read reports the end of the stream, so the file
                    // is never loaded whole.
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = fis.read(buffer)) > 0) {
                        output.write(buffer, 0, length);
                    }

                    output.flush();
                }

                //save attached photo
                File imageDir = new File(sd + "/" + backupName + BACKUP_IMAGE_FOLDER_SUFFIX);
                // Images go into "<backupName> images" beside the database copy.
                if (!imageDir.exists()) {
                    imageDir.mkdirs();
                }

                if (imageDir.canWrite()) {
                    DogHandler dogHandler = new DogHandler(context);
                    ArrayList<Dog> dogs = dogHandler.getAllDogs();
                    if (dogs != null) {
                        for (Dog dog :
                                dogs) {
                            // The expected photo path is derived from the dog id; dogs with no
                            // photo have no file there and are skipped by the exists check.
                            Uri photoUri = ImageHandler.getDogPhotoUri(dog);
                            if (photoUri != null) {
                                File photoFile = new File(photoUri.getPath());
                                if (photoFile.exists()) {
                                    // The photo keeps its file name (for example dog_7.jpg), which
                                    // restore relies on when it filters by "pet_" or "dog_".
                                    File targetFile = new File(imageDir, photoFile.getName());

                                    try (FileInputStream imageFis = new FileInputStream(photoFile);
                                         OutputStream imageOutput = new FileOutputStream(targetFile)) {

                                        byte[] imageBuffer = new byte[1024];
                                        int imageLength;
                                        while ((imageLength = imageFis.read(imageBuffer)) > 0) {
                                            imageOutput.write(imageBuffer, 0, imageLength);
                                        }

                                        imageOutput.flush();
                                    }
                                }
                            }
                        }
                    }
                }

                // Also reached when the image folder could not be written, so a returned path
                // guarantees the database copy but not the photos.
                return backupFile.toString();
            } else {
                Log.e("BackupHandler", "DogHandler: Can't write to SD card, add permission");
                return null;
            }
        } catch (Exception e) {
            // An exception during the photo copies lands here as well, so null can come back even
            // though the database copy was already written.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Joins the prefix, a space and the time as yyyy-MM-dd HH-mm-ss; the zero-padded fields make
     * name order match time order for names with the same prefix.
     */
    public static String getBackupName(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(NAME_DATE_FORMAT);
        return BACKUP_NAME_PREFIX + " " + sdf.format(date);
    }

    /**
     * Lists entries of one app folder's Backups directory whose names contain either backup
     * prefix, newest first; a missing directory is created and yields an empty array.
     */
    private File[] getBackupFilesList(String appFolder) {
        File sd = new File(Environment.getExternalStorageDirectory().getPath() + "/" + appFolder + "/" + BACKUP_FOLDER);
        try {
            if (!sd.exists()) {
                sd.mkdirs();
                return new File[0];
            }

            File[] files = sd.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    // Matches both the backup files and their "... images" folders, since both
                    // contain the prefix; getBackupFiles filters the folders out.
                    return pathname.getName().contains(BACKUP_NAME_DOGHEALTH) || pathname.getName().contains(BACKUP_NAME_PETHEALTH);
                }
            });
            Arrays.sort(files, new Comparator<File>() {
                public int compare(File f1, File f2) {
                    // The reversed comparison sorts names descending, which for the fixed date
                    // format puts the most recent backup first.
                    return f2.getName().compareTo(f1.getName());
                }
            });

            return files;
        } catch (Exception e) {
            e.printStackTrace();
            // Also reached when listFiles returns null, because Arrays.sort then throws.
            return new File[0];
        }
    }

    private File[] getBackupFilesList() {

        try {
            // Both folders are read so a backup made by the other variant can be restored; the
            // result holds dog-folder entries first, each part sorted newest first rather than one
            // merged order.
            File[] dogHealthBackupFile = getBackupFilesList(ImageHandler.DOGHEALTH_FOLDER);
            File[] petHealthBackupFile = getBackupFilesList(ImageHandler.PETHEALTH_FOLDER);
            File[] backupFiles = new File[dogHealthBackupFile.length + petHealthBackupFile.length];
            System.arraycopy(dogHealthBackupFile, 0, backupFiles, 0, dogHealthBackupFile.length);
            System.arraycopy(petHealthBackupFile, 0, backupFiles, dogHealthBackupFile.length, petHealthBackupFile.length);
            return backupFiles;
        } catch (Exception e) {
            e.printStackTrace();
            return new File[0];
        }
    }

    /**
     * Wraps each listed backup file (directories excluded) in a BackupFile; on any error the list
     * keeps whatever was added so far, possibly nothing.
     */
    public List<BackupFile> getBackupFiles() {
        List<BackupFile> files = new ArrayList<>();
        try {
            File[] dbFiles = getBackupFilesList();
            for (File file : dbFiles) {
                if (!file.isDirectory()) {
                    BackupFile toAdd = new BackupFile(file);
                    files.add(toAdd);
                }
            }
        } catch (Exception e) {

        }
        return files;
    }

    /**
     * Overwrites the live database file with the bytes of backupFile, then copies its sibling
     * images and rebuilds notifications; returns false on any exception or when the current
     * variant's Backups folder did not exist.
     */
    public boolean restoreDabase(File backupFile) {
        DbHandler db = new DbHandler(context);
        db.open();
        String dbPath = db.getPath();
        db.close();
        File sd = new File(Environment.getExternalStorageDirectory().getPath() + "/" + ImageHandler.APP_FOLDER + "/" + BACKUP_FOLDER);
        try {
            // The check is on the current variant's Backups folder, not on backupFile's folder;
            // when it is missing it is created and the restore stops with false before the
            // database is touched.
            if (!sd.exists()) {
                sd.mkdirs();
                return false;
            }

            // The database file is truncated and rewritten in place; nothing from the current data
            // is merged.
            File data = new File(dbPath);
            try (FileInputStream fis = new FileInputStream(backupFile);
                 OutputStream output = new FileOutputStream(data)) {

                byte[] buffer = new byte[1024];
                int length;
                while ((length = fis.read(buffer)) > 0) {
                    output.write(buffer, 0, length);
                }

                output.flush();
            }

            //copy image files, from the images folder beside the backup (either app's Backups folder)
            File imageDir = new File(backupFile.getParent() + "/" + backupFile.getName() + BACKUP_IMAGE_FOLDER_SUFFIX);
            // Photos are optional: a backup without an images folder restores only the database.
            if (imageDir.exists() && imageDir.isDirectory()) {
                File imageFolder = new File(Environment.getExternalStorageDirectory().getPath() + "/" + ImageHandler.APP_FOLDER);
                if (!imageFolder.exists()) {
                    imageFolder.mkdirs();
                }
                File[] files = imageDir.listFiles();
                for (File imageFile :
                        files) {
                    // Only names containing "pet_" or "dog_" are copied, into the app folder root
                    // where getDogPhotoUri looks; an existing photo with the same name is deleted
                    // first.
                    if (imageFile.getName().contains("pet_") || imageFile.getName().contains("dog_")) {
                        File imageData = new File(imageFolder, imageFile.getName());
                        if (imageData.exists()) {
                            imageData.delete();
                        }
                        try (FileInputStream fisImage = new FileInputStream(imageFile);
                             OutputStream outputImage = new FileOutputStream(imageData)) {

                            byte[] bufferImage = new byte[1024];
                            int lengthImage;
                            while ((lengthImage = fisImage.read(bufferImage)) > 0) {
                                outputImage.write(bufferImage, 0, lengthImage);
                            }

                            outputImage.flush();
                        }
                    }
                }
            }
            // Runs only after the database and images are in place, so notifications are rebuilt
            // from the restored data.
            NotificheHandler.restoreAllActiveNotification(context);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes a zip with one entry for the database, named after the database file, then one entry
     * per existing dog photo named by its file name, and closes the stream in every case.
     */
    public void writeZipBackup(OutputStream outputStream) throws IOException {
        ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(outputStream));
        try {
            DbHandler db = new DbHandler(context);
            db.open();
            File data = new File(db.getPath());
            db.close();
            // The whole database is read into one array sized from the file length cast to int.
            int len = (int) data.length();
            byte b[] = new byte[len];

            try (BufferedInputStream origin = new BufferedInputStream(new FileInputStream(data))) {
                origin.read(b, 0, len);
            }

            String backupName = data.getName();
            // readAndRestoreZipBackup recognises the database only by the exact entry name
            // "doghandlerdb", so the database file name must equal it for a round trip.
            zos.putNextEntry(new ZipEntry(backupName));
            zos.write(b);
            zos.closeEntry();

            DogHandler dogHandler = new DogHandler(context);
            ArrayList<Dog> dogs = dogHandler.getAllDogs();
            if (dogs != null) {
                for (Dog dog :
                        dogs) {
                    Uri photoUri = ImageHandler.getDogPhotoUri(dog);
                    if (photoUri != null) {
                        File photoFile = new File(photoUri.getPath());
                        if (photoFile.exists()) {
                            len = (int) photoFile.length();
                            b = new byte[len];
                            try (BufferedInputStream origin = new BufferedInputStream(new FileInputStream(photoFile))) {
                                origin.read(b, 0, len);
                            }

                            // Flat entry names with no folder, e.g. "dog_7.jpg", which restore
                            // places directly in the app folder.
                            zos.putNextEntry(new ZipEntry(photoFile.getName()));
                            zos.write(b);
                            zos.closeEntry();
                        }
                    }
                }
            }
        } finally {
            // Closing the zip stream also closes the caller's outputStream, whether or not writing
            // succeeded.
            zos.close();
        }

    }

    /**
     * Creates a uniquely named temp*.zip in the cache directory and fills it through
     * writeZipBackup, which also closes the file stream; nothing here deletes the file.
     */
    public File createTempBackupFile() throws IOException {
        File tempDir = context.getCacheDir();
        File file = File.createTempFile("temp", ".zip", tempDir);
        FileOutputStream fos = new FileOutputStream(file);
        writeZipBackup(fos);
        return file;
    }

    /**
     * Restores a zip written by writeZipBackup: the database entry replaces the live database and
     * photo entries go to the app folder; returns true on success and false after an error in the
     * loop, while failing to open the file throws IOException.
     */
    public boolean readAndRestoreZipBackup(File file) throws IOException {
        FileInputStream fis = new FileInputStream(file);
        ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(fis));
        try {

            // Created up front because photo entries are written straight into it.
            File imageFolder = new File(Environment.getExternalStorageDirectory().getPath() + "/" + ImageHandler.APP_FOLDER);
            if (!imageFolder.exists()) {
                imageFolder.mkdirs();
            }

            ZipEntry ze;

            // getNextEntry moves to the next entry's data; entries matching neither case are
            // skipped because nothing is read from them.
            while ((ze = zipInputStream.getNextEntry()) != null) {
                File data = null;

                String entityName = ze.getName();
                if (entityName.equals("doghandlerdb")) {
                    DbHandler db = new DbHandler(context);
                    db.open();
                    data = new File(db.getPath());
                    db.close();
                } else if (entityName.contains("pet_") || entityName.contains("dog_")) {
                    // keep only the file name so entries cannot escape the image folder
                    data = new File(imageFolder, new File(entityName).getName());
                    if (data.exists()) {
                        data.delete();
                    }
                }

                // data stays null for entries with any other name.
                if (data != null) {
                    try (OutputStream outputStream = new FileOutputStream(data)) {

                        byte[] buffer = new byte[1024];
                        int length;
                        // read returns -1 at the end of the current entry, not of the whole zip,
                        // so each copy stops at its own entry.
                        while ((length = zipInputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, length);
                        }

                        outputStream.flush();
                    }
                }
            }

            // Closed before the notification rebuild; the catch closes it too, so both outcomes
            // release the file.
            zipInputStream.close();

            // As after a local restore, notifications are rebuilt from the restored data.
            NotificheHandler.restoreAllActiveNotification(context);
            // true means every entry was processed; it does not tell whether a database entry was
            // present.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("BackupHandler", "Error");
            zipInputStream.close();
        }

        return false;
    }

}
