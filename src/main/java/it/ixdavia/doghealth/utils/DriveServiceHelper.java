/*
 * Wraps Drive API calls in Play services Tasks that run on one single-thread executor, so requests
 * from this helper run one after another in submission order and off the caller's thread. Files it
 * creates go into the hidden appDataFolder space, while listing, reading, downloading and deleting
 * address files by Drive id. Text readers join lines without separators, and downloads are
 * buffered fully in memory before being written to disk. It also builds a document-picker intent
 * and reads a picked document through the content resolver on the same executor.
 */
package it.ixdavia.doghealth.utils;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.core.util.Pair;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DriveServiceHelper {
    /**
     * One thread shared by every method of this instance, so a slow request delays all later ones.
     */
    private final Executor mExecutor = Executors.newSingleThreadExecutor();
    private final Drive mDriveService;


    public DriveServiceHelper(Drive driveService) {
        mDriveService = driveService;
    }

    /**
     * Creates an empty file named "Untitled file" with the given MIME type in appDataFolder and
     * resolves to its Drive id; the task fails with IOException when the service returns null.
     */
    public Task<String> createFile(String mime) {
        return Tasks.call(mExecutor, () -> {
            File metadata = new File()
                    .setParents(Collections.singletonList("appDataFolder"))
                    .setMimeType(mime)
                    .setName("Untitled file");

            File googleFile = mDriveService.files().create(metadata).execute();
            if (googleFile == null) {
                throw new IOException("Null result when requesting file creation.");
            }

            return googleFile.getId();
        });
    }

    /**
     * Replaces the name and content of an existing file; the bytes are taken from output when the
     * task runs and sent with an empty MIME type string.
     */
    public Task<Void> saveFile(String fileId, String name, ByteArrayOutputStream output) {
        return Tasks.call(mExecutor, () -> {
            File metadata = new File().setName(name);

            ByteArrayContent contentStream = new ByteArrayContent("", output.toByteArray());

            mDriveService.files().update(fileId, metadata, contentStream).execute();
            return null;
        });
    }

    /**
     * Uploads a local file into appDataFolder, requesting only the id field back, which the task
     * returns.
     */
    public Task<String> uploadFile(String name, String mime, String filePath) {
        return Tasks.call(mExecutor, () -> {
            File metadata = new File();
            metadata.setName(name);
            metadata.setParents(Collections.singletonList("appDataFolder"));

            java.io.File fileContent = new java.io.File(filePath);
            FileContent mediaContent = new FileContent(mime, fileContent);

            File googleFile = mDriveService.files().create(metadata, mediaContent).setFields("id").execute();
            if (googleFile == null) {
                throw new IOException("Null result when requesting file creation.");
            }

            return googleFile.getId();
        });
    }

    /**
     * Issues two requests, one for the metadata (for the name) and one for the content, and
     * resolves to the pair (name, text).
     */
    public Task<Pair<String, String>> readFile(String id) {
        return Tasks.call(mExecutor, () -> {
            // Retrieve the metadata as a File object.
            File metadata = mDriveService.files().get(id).execute();
            String name = metadata.getName();

            try (InputStream is = mDriveService.files().get(id).executeMediaAsInputStream();
                 BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {

                StringBuilder stringBuilder = new StringBuilder();
                String line;

                // readLine strips line terminators and they are not re-added, so "a\nb" comes back
                // as "ab".
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }

                return Pair.create(name, stringBuilder.toString());
            }
        });
    }

    /**
     * Lists files in the user's regular drive space; only the first page with the service defaults
     * is fetched.
     */
    public Task<FileList> queryFiles() {
        return Tasks.call(mExecutor, () ->
                mDriveService.files().list().setSpaces("drive").execute());
    }

    /**
     * Fetches one page of at most 10 appDataFolder files with only id and name; nextPageToken is
     * requested but not followed here.
     */
    public Task<FileList> getAppFiles() {
        return Tasks.call(mExecutor, () ->
                mDriveService.files().list().setSpaces("appDataFolder")
                        .setFields("nextPageToken, files(id, name)")
                        .setPageSize(10)
                        .execute());
    }

    /**
     * Opens the system document picker limited to openable text/plain documents; the picked URI
     * can be passed to openFileUsingStorageAccessFramework.
     */
    public Intent createFilePickerIntent() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/plain");

        return intent;
    }

    public Task<Pair<String, String>> openFileUsingStorageAccessFramework(
            ContentResolver contentResolver, Uri uri) {
        return Tasks.call(mExecutor, () -> {
            String name = "";
            // Retrieve the document's display name from its metadata.
            try (Cursor cursor = contentResolver.query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    // The display name comes from the first row; a null or empty cursor fails the
                    // task with IOException before any content is read.
                    name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                } else {
                    throw new IOException("Empty cursor returned for file.");
                }
            }

            // Read the document's contents as a String.
            String content;
            try (InputStream is = contentResolver.openInputStream(uri);
                 BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                // Joined as in readFile, so line breaks are dropped.
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                content = stringBuilder.toString();
            }
            return Pair.create(name, content);
        });
    }

    public Task<String> downloadFile(String fileId, String path) {
        return Tasks.call(mExecutor, () -> {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // The whole file is held in memory before anything is written; an existing file at
            // path is overwritten.
            mDriveService.files().get(fileId).executeMediaAndDownloadTo(output);

            try (FileOutputStream fileOutput = new FileOutputStream(path)) {
                output.writeTo(fileOutput);
            }

            return path;
        });
    }

    public Task<Boolean> deleteFile(String fileId) {
        return Tasks.call(mExecutor, () -> {
            mDriveService.files().delete(fileId).execute();
            // Resolves true whenever the delete request returns; a service error fails the task
            // instead of yielding false.
            return true;
        });
    }

}
