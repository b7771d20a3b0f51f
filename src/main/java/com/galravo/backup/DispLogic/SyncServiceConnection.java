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
        // The binder is stored first because every later step goes through syncConnectionHolder.
        activity.syncConnectionHolder = (SyncService.SyncBinder) service;
        activity.syncConnectionHolder.setListener(activity.syncListener);
        activity.syncMessageCallback.setSyncBinder(activity.syncConnectionHolder);
        // The callback gets the binder before the handler wraps it, and onServiceBound runs last,
        // after handler, listener and notification are set.
        Handler handler = new Handler(activity.syncMessageCallback);
        activity.syncConnectionHolder.getMessageHolder().clear();
        activity.syncConnectionHolder.setHandler(handler);
        activity.syncConnectionHolder.hideForegroundNotification();
        activity.syncMessageCallback.onServiceBound();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // Nothing is reset here; syncConnectionHolder keeps the old binder.
        AppLog.logMessage(Level.WARNING, "onServiceDisconnected called");
    }
}
