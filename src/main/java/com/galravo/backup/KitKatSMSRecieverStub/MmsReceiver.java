/*
 * On each broadcast it receives, shows or cancels the ongoing notification that depends on whether
 * this app is the default SMS app.
 */
package com.galravo.backup.KitKatSMSRecieverStub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MmsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		PrepareSmsActivity.checkDefaultSmsNotification(context);
	}
}
