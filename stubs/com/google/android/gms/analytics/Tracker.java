// Stand-in for Google Analytics (not served; a tracking service): a tracker that keeps the last
// screen name and, instead of sending a hit, writes it to the log with that screen name.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    private final int configResId;
    private final Logger logger;
    private String screenName;

    Tracker(int configResId, Logger logger) {
        this.configResId = configResId;
        this.logger = logger;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        logger.info("hit not sent (tracker " + configResId + ", screen " + screenName + "): " + hit);
    }
}
