/*
 * Builds paths under the external storage root in the current variant's app folder and turns them
 * into URIs for dog photos and temporary camera files. The folder and the photo prefix are chosen
 * once at class load from AppMetaData, and BackupHandler uses the same folder and "dog_"/"pet_"
 * names to back up and restore photos.
 */
package it.ixdavia.doghealth.utils;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import it.ixdavia.doghealth.object.Dog;

import java.io.File;
import java.io.IOException;

public class ImageHandler {

    /**
     * Public and non-final, so these can be reassigned at runtime; APP_FOLDER copied one of them
     * at class load and does not follow later changes.
     */
    public static String DOGHEALTH_FOLDER = "DogHealt";
    public static String PETHEALTH_FOLDER = "PetHealth";

    /**
     * Fixed at class load, so AppMetaData.setAppId must run first for the pet folder to be chosen.
     */
    public static String APP_FOLDER =
            AppMetaData.isPetApp() ? PETHEALTH_FOLDER : DOGHEALTH_FOLDER;

    private static String photo_prefix = AppMetaData.isPetApp() ? "pet_" : "dog_";


    public ImageHandler() {

    }

    public static Uri getDogPhotoUri(Dog dog) {
        if (dog == null) {
            return null;
        }
        File imagePath = new File(Environment.getExternalStorageDirectory().getPath() + "/" + APP_FOLDER);
        if (!imagePath.exists()) {
            imagePath.mkdirs();
        }
        File newFile = new File(imagePath, photo_prefix + dog.getId() + ".jpg");
        Uri contentUri = Uri.fromFile(newFile);

        return contentUri;
    }

    @Deprecated
    public static Uri getTempPhotoFile() {
        File imagePath = new File(Environment.getExternalStorageDirectory().getPath() + "/" + APP_FOLDER);
        if (!imagePath.exists()) {
            imagePath.mkdirs();
        }

        // Only a name is built; the file exists only once something writes to it.
        File newFile = new File(imagePath, "temp_photo_" + System.currentTimeMillis() + ".jpg");
        Uri contentUri = Uri.fromFile(newFile);
        return contentUri;
    }

    /**
     * Creates an empty temp file in the app folder and returns a content URI under the
     * "<package>.fileprovider" authority, or null on IOException. The folder is created when missing.
     */
    public static Uri getTempPhotoFile(Activity context) {
        Uri photoURI = null;
        try {
            new File(Environment.getExternalStorageDirectory().getAbsolutePath(), APP_FOLDER).mkdirs();
            // createTempFile adds random characters after the prefix and creates the empty file;
            // if the folder is missing it throws IOException, which leaves the result null.
            File photoFile = File.createTempFile(
                    "temp_photo_" + System.currentTimeMillis(),  /* prefix */
                    ".jpg",         /* suffix */
                    new File(Environment.getExternalStorageDirectory().getAbsolutePath(), APP_FOLDER)      /* directory */
            );

            // The authority must match a FileProvider declared by the app with a path covering
            // this folder, otherwise getUriForFile throws IllegalArgumentException, which is not
            // caught here.
            photoURI = FileProvider.getUriForFile(context,
                    context.getPackageName() + ".fileprovider",
                    photoFile);
        } catch (IOException ex) {
            // Error occurred while creating the File
            ex.printStackTrace();
        }
        return photoURI;
    }

}
