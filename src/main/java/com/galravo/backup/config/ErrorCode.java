/*
 * Plain list of error categories; the shown code never reads them.
 */
package com.galravo.backup.config;

public enum ErrorCode
{
	CRITICAL_ERROR,
	TEMPORARY_ERROR,
	ITEM_ALREADY_EXIST,
	SESSION_TIMEOUT,
	INVALID_ITEM
}
