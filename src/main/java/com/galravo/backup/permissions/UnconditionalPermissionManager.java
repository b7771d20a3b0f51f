/*
 * PermissionManager that treats every group as restricted, so any missing group makes enforcement
 * throw.
 */
package com.galravo.backup.permissions;

import android.content.Context;

public class UnconditionalPermissionManager extends PermissionManager {

	public UnconditionalPermissionManager(Context context) {
		super(context);
	}

	@Override
	public boolean isGroupRestricted(PermissionEntry group){
		return true;
	}

}
