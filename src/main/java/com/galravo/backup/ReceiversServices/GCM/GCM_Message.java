/*
 * A push payload is a JSON array of commands. getGsonBuilder registers CommandDeserializer so each
 * element gets typed attributes, and main parses a two-command sample.
 */
package com.galravo.backup.ReceiversServices.GCM;

import com.google.gson.GsonBuilder;

import java.util.Vector;

public class GCM_Message extends Vector<GCM_Command> {

    public static GsonBuilder getGsonBuilder(){
        return new GsonBuilder().registerTypeAdapter(GCM_Command.class, new GCM_Command.CommandDeserializer());
    }

    public static void main(String[] args){
        String jsonString = "[{\"cmd\":2,\"at\":{\"prof\":\"9FF0000F00000000\"}},{\"cmd\":1,\"at\":{\"form\":1}}]";
        GCM_Message commands = getGsonBuilder().create().fromJson(jsonString, GCM_Message.class);
    }
}
