// Stand-in for Google Analytics (not served; a tracking service): the log level of the
// stand-in's messages (0 verbose, 1 info, 2 warning, 3 error); they are info messages, written
// with android.util.Log under the tag "GAv4" while the level is 1 or lower.
package com.google.android.gms.analytics;

import android.util.Log;

public class Logger {

    private static final String TAG = "GAv4";
    private static final int INFO = 1;

    private int logLevel = INFO;

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    void info(String message) {
        if (logLevel <= INFO) {
            Log.i(TAG, message);
        }
    }
}
