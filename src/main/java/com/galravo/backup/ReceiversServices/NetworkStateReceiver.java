/*
 * Tracks the active network for connectivity broadcasts and notifies one static
 * ConnectivityListener when the network differs from the remembered one or the SIM's IMSI no
 * longer matches DeviceInfo.imsi. Instances built with a Context, as ConnectionService creates,
 * only take a snapshot of the active network so callers can test it for roaming.
 */
package com.galravo.backup.ReceiversServices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.config.DeviceInfo;
import com.galravo.backup.devices.AppSettings;

import java.util.logging.Level;

public class NetworkStateReceiver extends BroadcastReceiver {
    private NetworkInfo currentNetworkInfo = null;
    /**
     * Only ever set to null in this class. While it is null, isSameNetwork returns false, so each
     * broadcast with a listener reports a change.
     */
    public static NetworkInfo lastNetworkInfo = null;
    /**
     * Single shared listener; without one, broadcasts are logged and ignored.
     */
    public static ConnectivityListener listener = null;

    private void updateNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        currentNetworkInfo = connectivityManager.getActiveNetworkInfo();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        updateNetworkInfo(context);
        if (listener == null) {
            AppLog.logMessage(Level.WARNING, "No connectivity listener available - terminating");
            return;
        }
        // A change is also reported when an IMSI was stored and differs from the current one, even
        // on the same network.
        if (!isSameNetwork(currentNetworkInfo, lastNetworkInfo)
                || (DeviceInfo.imsi != null && !DeviceInfo.imsi.equals(AppSettings.getImsi(context)))) {
            AppLog.logMessage(Level.INFO, "network state changed need to call connectionStateChanged");
            listener.onNetworkStateChanged(this);
            lastNetworkInfo = null;
        } else
            AppLog.logMessage(Level.INFO, "connectionStateChanged Nothing changed.");
    }

    /**
     * Null on either side counts as different. Otherwise equals decides, falling back to equal
     * type plus equal extra info, with null extra info treated as the empty string. Example: same
     * type, extras null and "", gives the same network.
     */
    public static boolean isSameNetwork(NetworkInfo net0, NetworkInfo net1) {
        if (net0 == null || net1 == null)
            return false;
        boolean isEqual = net0.equals(net1);
        if (!isEqual) {
            String name1 = net0.getExtraInfo();
            String name2 = net1.getExtraInfo();
            if (name1 == null) {
                name1 = "";
            }
            if (name2 == null) {
                name2 = "";
            }
            isEqual = net0.getType() == net1.getType() && name1.equals(name2);
        }
        return isEqual;
    }

    /**
     * Lets the system create the receiver; network info stays null until onReceive.
     */
    public NetworkStateReceiver() {
    }

    public NetworkInfo getCurrentNetworkInfo() {
        return currentNetworkInfo;
    }

    public static interface ConnectivityListener {
        public abstract void onNetworkStateChanged(NetworkStateReceiver source);
    }

    /**
     * Takes a snapshot of the active network at construction.
     */
    public NetworkStateReceiver(Context context) {
        updateNetworkInfo(context);
    }
}
