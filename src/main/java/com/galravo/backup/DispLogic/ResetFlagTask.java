/*
 * Timer task that sets the dialog's cancelOnBack flag to true; it runs on the Timer's thread.
 */
package com.galravo.backup.DispLogic;

import java.util.TimerTask;

class ResetFlagTask extends TimerTask {

	final CustomDialog state;

	ResetFlagTask(CustomDialog state) {
		this.state = state;
	}

	@Override
	public void run() {
		state.cancelOnBack = true;
	}

}
