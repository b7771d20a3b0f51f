/*
 * Stores one date pattern and builds a new formatter from it on every request. The shared instance
 * uses year-month-day.
 */
package com.galravo.backup.devices;

import java.text.SimpleDateFormat;

/**
 * Date format that device profiles use for contact dates, such as "2000-05-17".
 */
public class AppFormats {

    /**
     * The field is not final, so code can swap the shared instance for another pattern.
     */
    public static AppFormats current = new AppFormats("yyyy-MM-dd");

    private final String datePattern;

    public AppFormats(String datePattern) {
        this.datePattern = datePattern;
    }

    /**
     * A new instance on every call, since SimpleDateFormat is not thread safe.
     */
    public SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat(datePattern);
    }
}
