/*
 * Empty interface with no methods, so implementing it adds no behavior.
 */
package com.galravo.backup.ReceiversServices;

public interface ConnectionListener {
}
