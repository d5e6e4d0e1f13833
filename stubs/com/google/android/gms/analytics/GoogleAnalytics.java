// Stand-in for Google Analytics (not served; a tracking service): sends nothing. It makes
// trackers and writes activity starts and stops to the log through its Logger.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Logger logger = new Logger();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Logger getLogger() {
        return logger;
    }

    /**
     * configResId names the tracker's XML configuration; it is only kept.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker(configResId, logger);
    }

    public void reportActivityStart(Activity activity) {
        logger.info("activity start: " + activity.getClass().getName());
    }

    public void reportActivityStop(Activity activity) {
        logger.info("activity stop: " + activity.getClass().getName());
    }
}
