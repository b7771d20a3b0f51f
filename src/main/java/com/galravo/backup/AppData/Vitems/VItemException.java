package com.galravo.backup.AppData.Vitems;

/**
 * Checked exception declared by the record parse method, with a message, a cause or both.
 */
public class VItemException extends Exception {

    public VItemException(String aMessage) {
        super(aMessage);
    }

    public VItemException(Throwable aCause) {
        super(aCause);
    }

    public VItemException(String aMessage, Throwable aCause) {
        super(aMessage, aCause);
    }
}
