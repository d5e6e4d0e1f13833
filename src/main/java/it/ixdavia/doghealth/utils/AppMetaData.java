/*
 * Holds a process-wide app id set by callers and reports the pet variant when that id contains the
 * pet package name.
 */
package it.ixdavia.doghealth.utils;

public class AppMetaData {

    private static String appId;

    public static String getAppId() {
        return appId;
    }

    public static void setAppId(String appId) {
        AppMetaData.appId = appId;
    }

    public static  boolean isPetApp() {
        return appId != null && appId.contains("it.ixdavia.pethealth");
    }
}
