/*
 * Marks objects whose running work can be stopped by calling abort().
 */
package com.galravo.backup.Protocol;

public interface Abortable {
	void abort();
}
