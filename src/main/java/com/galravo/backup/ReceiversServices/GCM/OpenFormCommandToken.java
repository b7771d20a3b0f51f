/*
 * Captures GCM_Command<FormAttributes> so that Gson builds OPEN_FORM commands with FormAttributes.
 */
package com.galravo.backup.ReceiversServices.GCM;

import com.google.gson.reflect.TypeToken;

class OpenFormCommandToken extends TypeToken<GCM_Command<FormAttributes>> {

    final GCM_Command.CommandDeserializer deserializer;

    OpenFormCommandToken(GCM_Command.CommandDeserializer deserializer) {
        this.deserializer = deserializer;
    }
}
