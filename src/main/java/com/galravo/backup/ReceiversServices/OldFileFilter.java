/*
 * Accepts a log file only if its name, minus the text after the last dot, parses with
 * AppLog.dateFormat to a time more than one day before now. A name that does not parse is rejected
 * rather than deleted by mistake.
 */
package com.galravo.backup.ReceiversServices;

import android.text.format.DateUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Date;

import com.galravo.backup.AppData.AppLog;

class OldFileFilter implements FilenameFilter {

    final ConnectionService service;

    OldFileFilter(ConnectionService service) {
        this.service = service;
    }

    @Override
    public boolean accept(File dir, String name) {
        try {
            // Only the last extension is cut, so a name with several dots keeps every part but the
            // final one when it is parsed.
            int index = name.lastIndexOf('.');
            if (index != -1)
                name = name.substring(0, index);

            Date date = AppLog.dateFormat.parse(name);
            return (System.currentTimeMillis() - date.getTime() > DateUtils.DAY_IN_MILLIS);
        } catch (Exception ignored) {
            return false;
        }
    }
}
