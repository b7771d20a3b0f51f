/*
 * Empties the share folder when it receives its cleanup action, ignoring all other actions and
 * discarding any cleanup error.
 */
package com.galravo.backup.ReceiversServices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galravo.backup.DispLogic.ShareFolderManager;

public class ShareFolderCleanupReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Comparing from the constant means a broadcast with no action is ignored instead of
        // throwing.
        if ("com.galravo.intent.action.cleanup.CLEANUP_SHARE_FOLDER".equals(intent.getAction())) {
            try {
                ShareFolderManager.cleanupShareFolder(context);
            } catch (Exception e) {
            }
        }
    }
}
