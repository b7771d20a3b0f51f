/*
 * Being an IOException, it reaches callers through the same catch blocks as other stream errors
 * and carries only a message.
 */
package com.galravo.backup.utils;

import java.io.IOException;

/**
 * Thrown when a stream read or write does not finish within the StreamWriter's time limit.
 */
public class TransferException extends IOException {
    public TransferException(String message) {
        super(message);
    }
}
