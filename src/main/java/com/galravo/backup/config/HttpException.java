/*
 * Checked exception that HttpRequest passes on unwrapped from listener callbacks, so that attempt
 * is retried.
 */
package com.galravo.backup.config;

@SuppressWarnings("serial")
public class HttpException extends Exception {

	public HttpException(String detailMessage) {
		super(detailMessage);
	}

	public HttpException(Throwable throwable) {
		super(throwable);
	}

}
