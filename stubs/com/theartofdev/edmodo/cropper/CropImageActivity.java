// Stand-in for the Android-Image-Cropper library (not served): the crop screen. It lets the user
// pick an image (ACTION_GET_CONTENT, image/*), crops it centred to the asked aspect ratio, writes
// it as JPEG to the output Uri and finishes with RESULT_OK and the output Uri as the result data;
// a cancelled pick finishes with RESULT_CANCELED, a failed read or write with
// CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE. There is no crop frame to move: the crop is the
// largest centred area of that ratio.
package com.theartofdev.edmodo.cropper;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends AppCompatActivity {

    private static final String TAG = "CropImageActivity";
    private static final int PICK_IMAGE_REQUEST_CODE = 200;
    private static final int JPEG_QUALITY = 90;

    private int aspectRatioX;
    private int aspectRatioY;
    private boolean fixAspectRatio;
    private Uri outputUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        aspectRatioX = intent.getIntExtra(CropImage.EXTRA_ASPECT_RATIO_X, 1);
        aspectRatioY = intent.getIntExtra(CropImage.EXTRA_ASPECT_RATIO_Y, 1);
        fixAspectRatio = intent.getBooleanExtra(CropImage.EXTRA_FIX_ASPECT_RATIO, false);
        outputUri = intent.getParcelableExtra(CropImage.EXTRA_OUTPUT_URI);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(intent.getIntExtra(CropImage.EXTRA_BACKGROUND_COLOR, 0x77000000));
        root.addView(new ProgressBar(this), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        // Asked once: after a recreation the pick is already on its way back.
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(pick, PICK_IMAGE_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE_REQUEST_CODE) {
            return;
        }
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try {
            Bitmap cropped = crop(read(data.getData()));
            if (outputUri == null) {
                outputUri = Uri.fromFile(File.createTempFile("cropped", ".jpg", getCacheDir()));
            }
            try (OutputStream out = open(outputUri)) {
                if (out == null || !cropped.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                    throw new IOException("cannot write " + outputUri);
                }
            }
            setResult(RESULT_OK, new Intent().setData(outputUri));
        } catch (IOException e) {
            Log.e(TAG, "crop failed", e);
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE);
        }
        finish();
    }

    /**
     * A file Uri is written straight to its file; any other through the ContentResolver.
     */
    private OutputStream open(Uri uri) throws IOException {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new FileOutputStream(uri.getPath());
        }
        return getContentResolver().openOutputStream(uri);
    }

    private Bitmap read(Uri uri) throws IOException {
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = in == null ? null : BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("not an image: " + uri);
            }
            return bitmap;
        }
    }

    /**
     * The largest area of the asked ratio centred in the image; the whole image when the ratio is
     * free or not a positive one.
     */
    private Bitmap crop(Bitmap image) {
        if (!fixAspectRatio || aspectRatioX <= 0 || aspectRatioY <= 0) {
            return image;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int cropWidth = width;
        int cropHeight = height;
        if ((long) width * aspectRatioY > (long) height * aspectRatioX) {
            cropWidth = Math.max(1, Math.round((float) height * aspectRatioX / aspectRatioY));
        } else {
            cropHeight = Math.max(1, Math.round((float) width * aspectRatioY / aspectRatioX));
        }
        return Bitmap.createBitmap(image, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
    }
}
