/*
 * Single-method contract that reads a message type from an incoming Intent.
 */
package com.galravo.backup.Protocol.GoogleCloudMessage;

import android.content.Intent;

public interface GcmMessageParser {
    String getMessageType(Intent intent);
}
