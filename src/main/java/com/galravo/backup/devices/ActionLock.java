/*
 * Holds the type of the last action and when it started; both stay at their empty defaults (0 and
 * null) until a caller sets the public fields.
 */
package com.galravo.backup.devices;

import com.galravo.backup.AppData.DBconstans;

/**
 * Lock object that also records the last action run under it and when it started.
 */
public class ActionLock {
    public long timestamp = 0;
    public DBconstans.BackupActionType actionType = null;
}
