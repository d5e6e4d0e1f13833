package it.ixdavia.doghealth;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import standin.BackendServer;
import standin.DriveServer;

/**
 * The start command (see README): runs the manifest's launcher activity under Robolectric as a
 * user would, with the stand-in servers on local ports, then prints the texts of the main screen
 * and writes target/screen.png. Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer backend = BackendServer.start(0);
        DriveServer drive = DriveServer.start(0);
        System.setProperty("doghealth.backend.url", backend.getUrl());
        System.setProperty("doghealth.drive.url", drive.getUrl() + "/");
        try {
            Activity main = startFromLauncher();
            System.out.println("Screen: " + main.getClass().getSimpleName() + " - " + main.getTitle());
            printTexts(main.getWindow().getDecorView());
            View decor = main.getWindow().getDecorView();
            // The decor view has a real size only because startFromLauncher made the activity
            // visible; Bitmap.createBitmap throws on a width or height of 0.
            Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            // Under native graphics mode, drawing produces real pixels rather than an empty
            // bitmap.
            decor.draw(new Canvas(bmp));
            // The path is relative to the working directory, and FileOutputStream fails if target
            // does not exist.
            File png = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value 100 is ignored.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("PNG: " + png.getAbsolutePath());
        } finally {
            backend.stop();
            drive.stop();
        }
    }

    /** Launcher intent, splash, storage permission granted when asked; returns the next screen. */
    static Activity startFromLauncher() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The intent comes from the manifest's launcher entry; without one it is null and the next
        // line throws.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        // Runs the main-looper tasks due within the next 3 seconds, so the splash's delayed work,
        // including its permission request, has happened.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        // Robolectric does not answer the request, so the grant is recorded and the callback
        // invoked by hand; the one-entry result array matches a single requested permission.
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode,
                asked, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().visible().get();
    }

    private static void printTexts(View v) {
        // Whole subtrees that are INVISIBLE or GONE are skipped, so only what the user could see
        // is printed.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println("  " + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                printTexts(((ViewGroup) v).getChildAt(i));
    }
}
