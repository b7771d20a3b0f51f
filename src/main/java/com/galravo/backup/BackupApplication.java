/*
 * Stores the Application object in a static field when the platform calls onCreate, and returns a
 * fixed build-description string from getBuildInfo.
 */
package com.galravo.backup;

import android.app.Application;

public class BackupApplication extends Application {
    private static BackupApplication instance;

    @Override
    public void onCreate() {
    	super.onCreate();
        instance = this;
		getBuildInfo();
    }

    public static String getBuildInfo() {
        return "v4.1.250(60250) 34ebb2d examplecarrier-prod-release";
    }
}
