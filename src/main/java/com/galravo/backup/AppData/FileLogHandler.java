/*
 * Formats each log record as a tab-separated text block, keeps it in AppLog's capped entry list,
 * appends it and any stack trace to AppLog's log file, and notifies the UI handler. It reads and
 * replaces AppLog's static stream directly. Because publish leaves that stream null, every later
 * record goes through AppLog.openLogFile again.
 */
package com.galravo.backup.AppData;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

final class FileLogHandler extends Handler {

  @Override
  public void close() throws SecurityException {
    try {
      AppLog.logStream.close();
    } catch (IOException ex) {
    }
  }

  @Override
  public void flush() {
    try {
      AppLog.logStream.flush();
    } catch (IOException ex) {
    }
  }

  @Override
  public void publish(LogRecord record) {
    // A second filter on top of the logger level: when debuggable is off, only SEVERE records are
    // kept.
    if (!com.galravo.backup.devices.AppSettings.debuggable && record.getLevel() != Level.SEVERE)
      return;
    String s;

    // The first line holds the sequence number, time, level, class and method. Then comes the
    // throwable's summary, if there is one, and then the message.
    s = (record.getSequenceNumber() + ".\t")
            + AppLog.timeFormat.format(new Date(record.getMillis())) + "\t"
            + record.getLevel() + "\t"
            + record.getSourceClassName() + "\t"
            + record.getSourceMethodName() + "\n"
            + (record.getThrown() != null ? record.getThrown().toString() + "\n" : "")
            + record.getMessage();
    // Strips the prefix that AppLog adds to every message.
    s = s.replace(AppLog.prefix, "");

    // Keeps the list at most maxEntries long by dropping the oldest entry first.
    if (AppLog.entries.size() >= AppLog.maxEntries)
      AppLog.entries.removeElementAt(0);
    AppLog.entries.add(s);

    try {
      // Opens the file only when no stream is present. If opening fails, nothing is written, but
      // the entry stays in memory.
      if (AppLog.logStream != null || AppLog.openLogFile()) {
        AppLog.logStream.write(("\n" + s).getBytes("UTF-8"));
        if (record.getThrown() != null) {
          AppLog.logStream.write("\n".getBytes());
          PrintStream out = new PrintStream(AppLog.logStream);
          record.getThrown().printStackTrace(out);
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    } finally {
      // The stream is closed after every record, whether or not the write succeeded, and the next
      // record opens the file again.
      try {
        FileOutputStream stream = AppLog.logStream;
        AppLog.logStream = null;
        if (stream != null)
          stream.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    if (AppLog.uiHandler != null)
      AppLog.uiHandler.sendEmptyMessage(0);
  }
}
