/*
 * Empty marker interface shared by AppInfo and SnapShot.
 */
package com.galravo.backup.AppData.SnapShot;

public interface SnapShotEntry {
}
