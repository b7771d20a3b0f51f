/*
 * Marker type shared by single APN entries and APN lists.
 */
package com.galravo.backup.apn;

public interface ApnEntry {
}
