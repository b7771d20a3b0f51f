/*
 * Passes its command ID and listener unchanged to MobileCommandRequest.
 */
package com.galravo.backup.Protocol;

public class CallbackRequest extends MobileCommandRequest {
	
	public CallbackRequest(String cmdID, AsyncRequest.RequestListener listener) {
		super(cmdID, listener);
	}
}
