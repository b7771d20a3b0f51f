/*
 * Checked exception raised when required permission groups are missing. It carries the list of
 * missing groups so callers can ask for them again.
 */
package com.galravo.backup.permissions;

import java.util.ArrayList;

public class PermissionDeniedException extends Exception {
    private final ArrayList<PermissionEntry> groups;

    public PermissionDeniedException(String reason, ArrayList<PermissionEntry> groups) {
        super(reason);
        this.groups = groups;
    }

    public ArrayList<PermissionEntry> getDeniedGroups(){
        return this.groups;
    }
}
