package com.galravo.backup.DispLogic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.ReceiversServices.SyncService;

import java.util.logging.Level;

class SyncServiceConnection implements ServiceConnection {
    final MainActionBarActivity activity;

    SyncServiceConnection(MainActionBarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // The binder is stored first because every later step goes through syncBinder.
        activity.syncBinder = (SyncService.SyncBinder) service;
        activity.syncBinder.setNetworkFilter(activity.syncListener);
        activity.syncBarController.setSyncService(activity.syncBinder);
        // The callback gets the binder before the handler wraps it, and flushMessages runs last,
        // after handler, listener and notification are set.
        Handler handler = new Handler(activity.syncBarController);
        activity.syncBinder.getMessageHolder().clear();
        activity.syncBinder.setHandler(handler);
        activity.syncBinder.hideForegroundNotification();
        activity.syncBarController.flushMessages();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // Nothing is reset here; syncConnectionHolder keeps the old binder.
        AppLog.logMessage(Level.WARNING, "onServiceDisconnected called");
    }
}
