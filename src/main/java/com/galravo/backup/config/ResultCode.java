/*
 * Three outcome states: FAILURE, SUCCESS and SUCCESS_NOTIFICATION.
 */
package com.galravo.backup.config;

public enum ResultCode {
    FAILURE,
    SUCCESS,
    SUCCESS_NOTIFICATION
}
