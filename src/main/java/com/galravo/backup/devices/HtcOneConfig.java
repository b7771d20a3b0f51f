/*
 * HTC_One profile on the PC-sync HTC base, marked ready.
 */
package com.galravo.backup.devices;

@SuppressWarnings({"UnusedDeclaration"})
public class HtcOneConfig extends HtcPcSyncConfig {

	public HtcOneConfig() {
		deviceModel = "HTC_One";
		ready = true;
	}

}
