/*
 * A checked exception that carries only a message, so callers must catch or declare it.
 */
package com.galravo.backup.Protocol.SyncProfile;

/**
 * Thrown when a sync profile or one of its items cannot be read or built from raw bit masks.
 */
public class ProfileException extends Exception {

    public ProfileException(String message) {
        super(message);
    }
}
