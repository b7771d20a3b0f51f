/*
 * Logs ex at SEVERE through AppLog under the source's runtime class, with the exception both in
 * the message and attached.
 */
package com.galravo.backup.Protocol;

import com.galravo.backup.AppData.AppLog;

import java.util.logging.Level;

/**
 * Records an error raised while a request handled its reply, under the class that hit it.
 */
class ErrorReporter {

    static void report(Object source, Exception ex) {
        AppLog.logFromClassWithThrowable(Level.SEVERE, source.getClass(), "report", "Reported error: " + ex, ex);
    }
}
