/*
 * Receives the outcome of an asynchronous token request: either a token or an error.
 */
package com.galravo.backup.Protocol.PushToken;

public interface TokenListener{
	public void onSuccess(String token);
	public void onError(Exception error);
}
