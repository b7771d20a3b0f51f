/*
 * Profile with a named local calendar account and a fixed card path. Its audio and recording lists
 * are rebuilt over both storages, and it handles dates that lack a year.
 */
package com.galravo.backup.devices;

import android.text.TextUtils;

import java.text.ParseException;
import java.util.Date;

public class SamsungSmA510Profile extends GtConfig {

    public SamsungSmA510Profile() {
        deviceModel = "SM_A510";
        accountName = "My calendar";
        accountType = "LOCAL";
    }

    @Override
    protected void initDirs() {
        super.initDirs();

        // Replaces the parent's lists outright. getExtSdPath returns the fixed card path set
        // before initDirs, so no null check is made here. Each root is listed twice, as many
        // entries as there are recording folders on it.
        audioDirs = new String[]{ getBasePath(), getBasePath(), getExtSdPath(), getExtSdPath() };

        recordingDirs = new String[] {getBasePath() + "Sounds/", getBasePath() + "Voice Recorder/", getExtSdPath() + "Sounds/", getExtSdPath() + "Voice Recorder/"};
    }

    @Override
    protected void initExtSdPath() {
        extSdPath = "/storage/extSdCard/";
    }

    @Override
    public Date parseDate(String s) throws ParseException {
        // Input in the "--MM-dd" form gets the year 2000 before parsing, so "--12-31" becomes
        // "2000-12-31".
        if (!TextUtils.isEmpty(s) && s.startsWith("--")) {
            s = s.replaceFirst("--", "2000-");
        }
        return super.parseDate(s);
    }
}
