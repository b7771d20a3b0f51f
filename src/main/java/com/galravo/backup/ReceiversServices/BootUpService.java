/*
 * On each start command, runs a BootUpRunnable on a new thread with this service as context and
 * asks to be recreated if killed; binding is refused.
 */
package com.galravo.backup.ReceiversServices;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BootUpService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Thread eventFlow = new Thread(new BootUpRunnable(BootUpService.this));
        eventFlow.start();
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
