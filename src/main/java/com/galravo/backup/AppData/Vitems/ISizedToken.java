/*
 * Anything that can append its written form and report its size.
 */
package com.galravo.backup.AppData.Vitems;

public interface ISizedToken {
	StringBuilder appendToStringBuilder(StringBuilder aStringBuilder);

	long getVItemByteCount();
}
