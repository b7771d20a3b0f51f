/*
 * Profile for a phone with a named local calendar account and no external card, whose dates may
 * lack a year. Because the constructor sets the account, isCalendarRestricted returns true.
 */
package com.galravo.backup.devices;

import android.text.TextUtils;

import java.text.ParseException;
import java.util.Date;

public class CalendarProfile extends GtConfig {

	public CalendarProfile() {
		deviceModel = "SM_G920";
		accountName = "My calendar";
		accountType = "LOCAL";
	}
	
	@Override
	protected void initDirs() {
		super.initDirs();
		
		audioDirs = appendPaths(audioDirs, new String[]{getBasePath()});
		recordingDirs = appendPaths(recordingDirs, new String[]{getBasePath() + "Voice Recorder/"});
	}
	
	@Override
	protected void initExtSdPath() {
		extSdPath = null;
	}

	@Override
	public Date parseDate(String s) throws ParseException {
		// A year-less date such as "--04-15" becomes "2000-04-15". Since 2000 is a leap year,
		// "--02-29" also gets a year that has that day.
		if (!TextUtils.isEmpty(s) && s.startsWith("--")) {
			s = s.replaceFirst("--", "2000-");
		}
		return super.parseDate(s);
	}
}
