/*
 * Captures GCM_Command<SyncAttributes> so that Gson builds SYNC commands with SyncAttributes.
 */
package com.galravo.backup.ReceiversServices.GCM;

import com.google.gson.reflect.TypeToken;

class SyncCommandToken extends TypeToken<GCM_Command<SyncAttributes>> {

    final GCM_Command.CommandDeserializer deserializer;

    SyncCommandToken(GCM_Command.CommandDeserializer deserializer) {
        this.deserializer = deserializer;
    }
}
