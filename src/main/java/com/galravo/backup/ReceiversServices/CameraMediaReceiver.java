/*
 * Reacts to legacy and hardware new-picture or new-video broadcasts by re-arming AutoSyncService's
 * camera upload alarm ten minutes ahead, and ignores every other action. Each capture pushes that
 * alarm back, so a burst of shots leads to one check.
 */
package com.galravo.backup.ReceiversServices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver of the device's camera actions
 */
public class CameraMediaReceiver extends BroadcastReceiver {

    private final String legacyPictureAction = "com.android.camera.NEW_PICTURE";
    private final String newPictureAction = "android.hardware.action.NEW_PICTURE";
    private final String newVideoAction = "android.hardware.action.NEW_VIDEO";

    public CameraMediaReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean needToHandleFile = false;
        String action = intent.getAction();

        // Calling equals on the constants keeps a null action from throwing.
        if (legacyPictureAction.equals(action) || newPictureAction.equals(action) || newVideoAction.equals(action)) {
            needToHandleFile = true;
        }

        if (needToHandleFile) {
            // Use a scheduler to upload the new file
            AutoSyncService.scheduleCameraUploadCheck(context);
        }
    }

}
