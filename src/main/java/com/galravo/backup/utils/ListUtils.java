package com.galravo.backup.utils;

/**
 * Types shared by the app's lists.
 */
public class ListUtils {

    /**
     * Marks an entry that the cloud lists show (albums among them).
     */
    public interface ListItem {
    }
}
