/*
 * A static logging front end. Each log call first sets the java.util.logging level from the
 * debuggable setting, then passes a prefixed message to one shared Logger. The FileLogHandler
 * attached to that Logger keeps a capped in-memory list of recent entries and appends the text to
 * a file named by the day. The log file stream is static state shared with the handler:
 * openLogFile replaces it, and the handler writes to it and then clears it. A registered UI
 * Handler receives an empty message so the screen can refresh.
 */
package com.galravo.backup.AppData;

import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AppLog {

  static Handler uiHandler;

  /**
   * The single logger for the app; the static block attaches the file handler to it.
   */
  public static Logger logger = Logger.getLogger("runSync Logger");

  public static String prefix = "[VL BKP] ";

  /**
   * FileLogHandler keeps entries no longer than this by dropping the oldest entry once the list is
   * full.
   */
  public static int maxEntries = 100;
  public static HashMap<Integer, Long> entryTimes = new HashMap<Integer, Long>();
  public static Vector<String> entries = new Vector<String>(maxEntries);

  public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

  /**
   * The log folder is the external storage root, then a slash only when the root path lacks one,
   * then the backup folder suffix, then tmp.
   */
  public static String logDirPath = Environment.getExternalStorageDirectory()
      + (Environment.getExternalStorageDirectory().getAbsolutePath().endsWith("/") ? "" : "/")
      + com.galravo.backup.devices.AppSettings.backupFolderSuffix + "/tmp";
  /**
   * File names are yyMMdd plus .log, so all records from the same day append to the same file.
   */
  public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd");

  public static File logDir = null;
  public static FileOutputStream logStream = null;

  static {
    // Seeds the entry list, attaches the file handler and records that handler in fileHandler.
    entries.add("Log Initialized: " + new Date(System.currentTimeMillis()));
    logger.addHandler(fileHandler = new FileLogHandler());
  }

  /**
   * Creates the folder if it is absent (one level, via mkdir) and opens the current day's file in
   * append mode. The new stream is installed before the old one is closed, so logStream already
   * holds the new stream at that point. Returns false, writing only an Android log line, if any
   * step throws.
   */
  static boolean openLogFile() {
    try {
      if (logDir == null) {
        logDir = new File(logDirPath);
      }
      if (!logDir.exists()) {
        logDir.mkdir();
      }

      FileOutputStream previous = logStream;
      logStream = new FileOutputStream(logDir.getAbsolutePath() + File.separator +
          dateFormat.format(new Date(System.currentTimeMillis())) + ".log", true);
      if (previous != null) {
        try {
          previous.close();
        } catch (Exception ignored) {
        }
      }

      return true;
    } catch (Exception e) {
      Log.e("BackupLog", "Unable to create log file.");
    }
    return false;
  }

  private static int logCount = 0;

  /**
   * With debuggable on, every level passes and the file is reopened on each call; otherwise only
   * SEVERE passes the logger.
   */
  private static void applyLevel() {
    if (com.galravo.backup.devices.AppSettings.debuggable) {
      logger.setLevel(Level.ALL);
      openLogFile();
    } else {
      logger.setLevel(Level.SEVERE);
    }
  }

  // Assigned in the static block; no initializer so it is not reset afterwards.
  private static java.util.logging.Handler fileHandler;

  public static void setHandler(Handler h) {
    uiHandler = h;
    if (fileHandler == null)
      uiHandler.sendEmptyMessage(0);
  }

  /**
   * Exceptions raised while logging are swallowed, so a log call does not pass them on to its
   * caller.
   */
  public static void logMessage(Level level, String s) {
    try {
      applyLevel();
      logger.log(level, prefix + s);
    } catch (Exception e) {
    }
  }

  public static void logWithThrowable(Level level, String s, Throwable t) {
    try {
      applyLevel();
      logger.log(level, prefix + s, t);
    } catch (Exception e) {
    }

  }

  /**
   * Uses logp so the record carries the given class's canonical name and the method name, which
   * FileLogHandler writes as columns.
   */
  public static void logFromClass(Level level, Class<?> sourceClass, String sourceMethod,
      String msg) {
    try {
      applyLevel();
      logger.logp(level, sourceClass.getCanonicalName(), sourceMethod, prefix + msg);
    } catch (Exception e) {
    }

  }

  public static void logFromClassWithThrowable(Level level, Class<?> sourceClass,
      String sourceMethod,
      String msg, Throwable t) {
    try {
      applyLevel();
      logger.logp(level, sourceClass.getCanonicalName(), sourceMethod, prefix + msg, t);
    } catch (Exception e) {
    }
  }

}
