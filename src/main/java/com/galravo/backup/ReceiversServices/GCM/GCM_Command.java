/*
 * Represents one push command: Gson fills the numeric "cmd" field and the "at" object, whose type
 * T CommandDeserializer picks from the command id. Ids are CommandType ordinals: 1 is OPEN_FORM
 * with FormAttributes and 2 is SYNC with SyncAttributes.
 */
package com.galravo.backup.ReceiversServices.GCM;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.ReceiversServices.ConnectionListener;

import java.lang.reflect.Type;
import java.util.logging.Level;

public class GCM_Command<T extends ConnectionListener> {

    /**
     * Parses a sample SYNC command through the custom deserializer.
     */
    public static void main(String[] arg){
        String jsonString = "{\"cmd\":2,\"at\":{\"prof\":\"9FF0000F00000000\"}}";
        GCM_Command command = new GsonBuilder().registerTypeAdapter(GCM_Command.class, new CommandDeserializer())
                .create().fromJson(jsonString, GCM_Command.class);
    }

    public enum CommandType{

        UNDEF,
        OPEN_FORM,
        SYNC
    }

	@SerializedName("cmd")
	private int mCommand = CommandType.UNDEF.ordinal();
	@SerializedName("at") 
	private T attributes;

	public T getAttributes() {
		return attributes;
	}

	/**
	 * Returns null rather than throwing for an id outside the enum, so a switch on the result
	 * throws NullPointerException.
	 */
	public CommandType getCommand() {
        CommandType commandType = null;
        try{
            commandType = CommandType.values()[mCommand];
        }
        catch (Exception e){
            AppLog.logMessage(Level.SEVERE, "Unable to convert commandId to command, returning null");
        }
		return commandType;
	}

    /**
     * Reads "cmd" first, then passes the whole object to a plain Gson with a TypeToken that fixes
     * T, so "at" becomes the right attributes class. The plain Gson has no adapter registered, so
     * it never calls back into this deserializer. UNDEF, unknown ids and a missing "cmd" all
     * surface as JsonParseException.
     */
    static class CommandDeserializer implements JsonDeserializer<GCM_Command>{

        @Override
        public GCM_Command deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            try{
                CommandType commandType = CommandType.values()[json.getAsJsonObject().get("cmd").getAsInt()];
                switch (commandType){
                    case OPEN_FORM:
                        return new Gson().fromJson(json, new OpenFormCommandToken(this).getType());
                    case SYNC:
                        return new Gson().fromJson(json, new SyncCommandToken(this).getType());
                    default:
                        throw new JsonParseException("Command type [" + commandType + "] is not not supported");
                }
            }
            catch (Exception ex){
                throw new JsonParseException("Unable to deserialize class [" + GCM_Command.class + "] ", ex);
            }
        }
    }
}
