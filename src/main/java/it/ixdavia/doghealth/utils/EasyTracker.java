/*
 * Lazily created shared instance that sends Google Analytics events and screen views, choosing the
 * pet or dog tracker configuration through AppMetaData. It keeps a Context set by setContext,
 * activityStart or activityStop, and each send builds a fresh Tracker from whichever context was
 * set last.
 */
package it.ixdavia.doghealth.utils;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import it.ixdavia.doghealth.R;

public class EasyTracker {

    private static EasyTracker tracker;
    private Context context;

    private static final String PROPERTY_ID_DOG = "YOUR_PROPERTY_ID_DOG";
    private static final String PROPERTY_ID_PET = "YOUR_PROPERTY_ID_PET";

    /**
     * Returns the same instance as getInstance.
     */
    public static EasyTracker getTracker() {
        return getInstance();
    }

    public static EasyTracker getInstance() {
        if (tracker == null) {
            tracker = new EasyTracker();
        }
        return tracker;
    }

    public void setContext(Context context) {
        // Casts to Activity, so passing an application or service context throws
        // ClassCastException.
        this.context = (Activity) context;
    }

    public void setContext(Activity context) {
        this.context = context;
    }

    /**
     * Builds a new Tracker on every call from the XML config of the current variant and sets the
     * SDK logger level to 0.
     */
    synchronized Tracker getGoogleTracker() {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        analytics.getLogger().setLogLevel(0);
        if (AppMetaData.isPetApp()) {
            return analytics.newTracker(R.xml.pet_tracker);
        } else {
            return analytics.newTracker(R.xml.dog_tracker);
        }

    }

    /**
     * The screen name is set on the new tracker before sending, so the event carries that screen;
     * no category is set on the event.
     */
    public void sendEvent(String action,
                          String label,
                          String screen,
                          long value) {
        Tracker tracker = getGoogleTracker();
        tracker.setScreenName(screen);

        tracker.send(new HitBuilders.EventBuilder()
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build());
    }

    /**
     * Sends a screen-view hit under the screen name.
     */
    public void sendView(String screenName) {
        Tracker tracker = getGoogleTracker();
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Also stores the activity's application context, which later getGoogleTracker calls use, so
     * that no activity is held after it is gone.
     */
    public void activityStart(Activity activity) {
        this.context = activity.getApplicationContext();
        GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(activity);
        if (AppMetaData.isPetApp()) {
            // The created tracker is not kept; reportActivityStart runs on the shared
            // GoogleAnalytics instance.
            googleAnalytics.newTracker(R.xml.pet_tracker);
        } else {
            googleAnalytics.newTracker(R.xml.dog_tracker);
        }
        googleAnalytics.reportActivityStart(activity);
    }

    /**
     * Mirrors activityStart but reports the stop.
     */
    public void activityStop(Activity activity) {
        this.context = activity.getApplicationContext();
        GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(activity);
        if (AppMetaData.isPetApp()) {
            googleAnalytics.newTracker(R.xml.pet_tracker);
        } else {
            googleAnalytics.newTracker(R.xml.dog_tracker);
        }
        googleAnalytics.reportActivityStop(activity);
    }
}
