/*
 * HTC_ISR profile on the PC-sync HTC base, marked not ready.
 */
package com.galravo.backup.devices;

@SuppressWarnings({"UnusedDeclaration"})
public class HtcIsrConfig extends HtcPcSyncConfig {

	public HtcIsrConfig() {
		deviceModel = "HTC_ISR";
		ready = false;
	}

}
