/*
 * Shows the about screen, filling one text view with the app name and another with a version line
 * built from the build's version name, and lets the action bar's up arrow close it.
 */
package it.ixdavia.doghealth;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import it.ixdavia.doghealth.utils.EasyTracker;

/**
 * The about screen: the app's name and the version of this build.
 */
public class InfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        // The up arrow shown here reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.about);

        ((TextView) findViewById(R.id.txtInfoNome)).setText(R.string.app_name);
        ((TextView) findViewById(R.id.txtInfoVersione)).setText(
                getResources().getString(R.string.info_versione, it.ixdavia.doghealt.BuildConfig.VERSION_NAME));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishing returns to the screen below rather than starting a new one.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with activityStop in onStop, so the tracker counts the time this screen is
        // visible.
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }
}
