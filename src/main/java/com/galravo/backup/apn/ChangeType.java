/*
 * Change kinds, each with its own bit value for combining as flags.
 */
package com.galravo.backup.apn;

public enum  ChangeType {
    INSERT(1),
    UPDATE(2),
    DELETE(4);

    public final int bitwise;

    ChangeType(int bitwise){
        this.bitwise = bitwise;
    }
}
