/*
 * Splash screen that animates the logo, then the text, and only then checks for external-storage
 * write permission before opening MainActivity. The chain runs through callbacks: the end of the
 * logo's fade-and-scale set starts the text fade, and the end of the text fade calls
 * checkStoragePermission. That method either starts the app at once or asks for the permission,
 * and onRequestPermissionsResult loops back into it until the permission is granted, so
 * MainActivity never opens without it.
 */
package it.ixdavia.doghealth;

import android.Manifest.permission;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import it.ixdavia.doghealth.utils.AppMetaData;

public class LaunchActivity extends Activity {

	/**
	 * Request code that onRequestPermissionsResult matches to recognise the answer to the storage
	 * request.
	 */
	final int		REQUEST_WRITE_EXTERNAL_STORAGE	= 123;
	/**
	 * Counts how many times the permission was found missing in this activity instance; from the
	 * third check on, the explanatory dialog always appears before asking again.
	 */
	int				permissionRequest					= 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(it.ixdavia.doghealt.R.layout.launch);

		AppMetaData.setAppId(getApplicationContext().getPackageName());

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();

		// Fall back to Display.getWidth/getHeight where getSize is missing
		try {
			display.getSize(size);
		} catch (NoSuchMethodError e) {
			size.x = display.getWidth();
			size.y = display.getHeight();
		}
		final TextView text = (TextView) findViewById(it.ixdavia.doghealt.R.id.lauchText);

		AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setInterpolator(new DecelerateInterpolator());
		fadeIn.setDuration(1000);

		final Animation fadeInText = new AlphaAnimation(0.0f, 1.0f);
		fadeInText.setInterpolator(new DecelerateInterpolator());
		fadeInText.setDuration(800);
		fadeInText.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				text.setVisibility(View.VISIBLE);
				checkStoragePermission();
			}
		});

		// Pivot of half the screen size, e.g. (540, 960) on a 1080x1920 display, measured from the
		// image's own top-left corner; the scale grows from 0 to full size over one second
		// alongside the fade.
		Animation scale = new ScaleAnimation(0, 1, 0, 1, size.x / 2, size.y / 2);
		scale.setDuration(1000);

		// Passing true makes the set share its interpolator with both children, so fadeIn's own
		// decelerate setting is replaced by the set's.
		AnimationSet animation = new AnimationSet(true);
		animation.addAnimation(fadeIn);
		animation.addAnimation(scale);

		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The text fade starts only once the logo animation has finished, and the
				// permission check waits for the text fade in turn.
				text.setAnimation(fadeInText);
			}
		});

		ImageView image = (ImageView) findViewById(it.ixdavia.doghealt.R.id.launchImage);
		image.setAnimation(animation);
	}

	/**
	 * finish removes the splash from the back stack, so Back from MainActivity does not return
	 * here.
	 */
	private void startApp() {
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		startActivity(intent);
		finish();
	}

	// Verifico se l'app ha i permessi per la memoria prima di partire
	private void checkStoragePermission() {
		if (ContextCompat.checkSelfPermission(LaunchActivity.this, permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			permissionRequest++;
			// Example: on the first and second checks with the permission missing, the request
			// goes out directly unless the system reports that a rationale is due. On the third
			// check, permissionRequest is 3 > 2 and the dialog appears first. The dialog cannot be
			// cancelled, so its Ok button is the only way forward.
			if (ActivityCompat.shouldShowRequestPermissionRationale(LaunchActivity.this, permission.WRITE_EXTERNAL_STORAGE) || permissionRequest > 2) {
				new AlertDialog.Builder(LaunchActivity.this).setTitle(getString(it.ixdavia.doghealt.R.string.app_name)).setMessage(getString(R.string.permission_storage))
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							ActivityCompat.requestPermissions(LaunchActivity.this, new String[] { permission.WRITE_EXTERNAL_STORAGE },
								REQUEST_WRITE_EXTERNAL_STORAGE);
						}
					}).setCancelable(false).show();
			} else {
				ActivityCompat.requestPermissions(LaunchActivity.this, new String[] { permission.WRITE_EXTERNAL_STORAGE },
					REQUEST_WRITE_EXTERNAL_STORAGE);
			}
		} else {
			startApp();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

		switch (requestCode) {
			case REQUEST_WRITE_EXTERNAL_STORAGE: {
				// An empty result array, as when the request is interrupted, counts as a denial
				// and repeats the check instead of starting the app.
				if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					checkStoragePermission();
				} else {
					startApp();
				}
			}
		}
	}
}
