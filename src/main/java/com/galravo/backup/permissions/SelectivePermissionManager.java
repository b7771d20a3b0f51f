/*
 * PermissionManager in which only the groups flagged in a per-group boolean table count as
 * restricted; storage and phone start flagged.
 */
package com.galravo.backup.permissions;

import android.content.Context;

public class SelectivePermissionManager extends PermissionManager {

    /**
     * Indexed by the ordinal of each PermissionEntry constant. It is public, so callers can change
     * which groups are enforced after construction.
     */
    public boolean[] groupEnabled = new boolean[PermissionEntry.values().length];

	public SelectivePermissionManager(Context context) {
		super(context);
		
        // enable storage and phone permissions by default
        groupEnabled[PermissionEntry.STORAGE_GROUP.ordinal()] = true;
        groupEnabled[PermissionEntry.PHONE_GROUP.ordinal()] = true;
	}

	@Override
	public boolean isGroupRestricted(PermissionEntry group) {
        // A group that is not flagged may be missing without enforceGroups(true, ...) throwing.
        return groupEnabled[group.ordinal()];
	}
}
