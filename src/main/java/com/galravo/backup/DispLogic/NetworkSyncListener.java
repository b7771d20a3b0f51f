/*
 * Filter handed to SyncService that answers yes when the reported network is connected, or
 * whatever the network state when the auto-backup-over-cellular setting is on.
 */
package com.galravo.backup.DispLogic;

import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;

import com.galravo.backup.ReceiversServices.SyncService;
import com.galravo.backup.devices.AppSettings;

/**
 * Tells SyncService's Wi-Fi receiver whether to keep listening: while Wi-Fi is connected, or
 * while backup may also use mobile data.
 */
class NetworkSyncListener implements SyncService.NetworkStateFilter {
    final MainActionBarActivity activity;

    NetworkSyncListener(MainActionBarActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isAllowed(NetworkInfo networkInfo, String bssid, WifiInfo wifiInfo) {
        // A null networkInfo counts as disconnected, so the answer then rests on the setting
        // alone; bssid and wifiInfo are not read.
        return (networkInfo != null && networkInfo.isConnected()) || AppSettings.defaultProps.isAutoBackupOverCellular();
    }
}
