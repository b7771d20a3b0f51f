/*
 * Lists task states, each tied to a drawable resource id. Only COMPLETE and FAILED get distinct
 * icons; the other six share one.
 */
package com.galravo.backup.Protocol.request;

import com.pelephone.cloud.R;

public enum TaskStatus {
	NOT_STARTED(R.drawable.ico_wait),
	BUSY(R.drawable.ico_wait),
	COMPLETE(R.drawable.ico_play),
	RESERVED_0(R.drawable.ico_wait),
	RESERVED_1(R.drawable.ico_wait),
	FAILED(R.drawable.ico_x),
	CANCELED(R.drawable.ico_wait),
	RETRY(R.drawable.ico_wait);
	
	public final int videoMarkerResourceId;
	
	TaskStatus(int videoMarkerResourceId) {
		this.videoMarkerResourceId = videoMarkerResourceId;
	}
	
}
