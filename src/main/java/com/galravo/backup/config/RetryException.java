/*
 * Thrown by HttpRequest with iQFlag set, handing a timeout or transfer failure to the caller.
 */
package com.galravo.backup.config;

@SuppressWarnings("serial")
public class RetryException extends Exception {

    public RetryException(String detailMessage) {
        super(detailMessage);
    }

}
