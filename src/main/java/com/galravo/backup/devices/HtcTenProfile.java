/*
 * Profile for model "HTC 10", with all other behavior taken from HtcPcSyncConfig.
 */
package com.galravo.backup.devices;

public class HtcTenProfile extends HtcPcSyncConfig {

	public HtcTenProfile() {
		deviceModel = "HTC 10";
	}
}
