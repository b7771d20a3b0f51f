/*
 * Checked exception built from either a message string or a wrapped cause.
 */
package com.galravo.backup.config;

public class ConnectionException extends Exception
{
	public ConnectionException(String string) {
		super(string);
	}

	public ConnectionException(Throwable exception) {
		super(exception);
	}
}
