/*
 * HTC_Legened profile, not ready, with account name and type cleared to null.
 */
package com.galravo.backup.devices;

@SuppressWarnings({"UnusedDeclaration"})
public class HtcLegendConfig extends HtcPcSyncConfig {

	public HtcLegendConfig() {
		deviceModel = "HTC_Legened";
		ready = false;

		accountName = null;
		accountType = null;
	}

}
