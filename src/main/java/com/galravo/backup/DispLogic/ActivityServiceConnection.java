package com.galravo.backup.DispLogic;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.galravo.backup.ReceiversServices.ConnectionService;
import com.galravo.backup.ReceiversServices.SyncService;

/**
 * Connects the bound service to the activity and sends the user to login when there is no session.
 */
class ActivityServiceConnection implements ServiceConnection {
    final AbstractActionBarActivity activity;
    final Intent intent;

    ActivityServiceConnection(final AbstractActionBarActivity activity, final Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    public void onServiceConnected(final ComponentName className, final IBinder service) {
        activity.serviceBinder = (ConnectionService.ServiceBinder) service;
        // Registered before the state checks, so it happens on every connection, including the
        // login redirect.
        activity.serviceBinder.addBlockedClass(activity.getClass());
        activity.serviceBinder.setListener(activity);

        // A running sync, or a logged-in service that is not idle, counts as ready.
        if (SyncService.isSyncRunning() || (activity.serviceBinder.isLoggedIn() && !activity.serviceBinder.isIdle())) {
            activity.onServiceBound();
        } else if (!activity.serviceBinder.isWaitingForOtp() && !SyncService.isSyncRunning() && !activity.serviceBinder.isLoggedIn()) {
            if (activity instanceof LoginActivity) {
                intent.putExtra("isSilentMode", false);
                intent.putExtra("isBackground", false);
                activity.startService(intent);
            } else {
                final Intent nextIntent = new Intent(activity, LoginActivity.class);
                if (activity.getIntent().getExtras() != null) {
                    nextIntent.putExtras(activity.getIntent().getExtras());
                }
                activity.startActivity(nextIntent);
                activity.finish();
            }
            return;
        }
        // Checking with peek first means onActionEnd never gets called for an empty queue.
        if (activity.serviceBinder.peekAction() != null) {
            activity.onActionEnd(activity.serviceBinder.pollAction());
        }
    }

    /**
     * Both references are cleared, so a later bind must set serviceConnection again.
     */
    public void onServiceDisconnected(final ComponentName className) {
        activity.serviceBinder = null;
        activity.serviceConnection = null;
    }
}
