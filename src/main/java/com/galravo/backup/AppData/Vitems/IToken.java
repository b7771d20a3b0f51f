/*
 * Common contract for record parts: parse from a string range, copy to and from an Object array,
 * and hash. The nested interfaces narrow cloneDummy to return the same role.
 */
package com.galravo.backup.AppData.Vitems;

public interface IToken extends ISizedToken {
	long getHash();

	IToken cloneDummy();

	boolean isValid();

	boolean parse(String aString, int aStartIndex, int aEndIndex)
			throws VItemException;

	boolean setTokens(Object[] aTokens);

	Object[] getTokens();

	String toString();

	public static interface IField extends IToken {
		boolean equals(IToken.IField obj);

		IToken.IField cloneDummy();
	}

	static interface IAttribute extends IToken {
		IToken.IAttribute cloneDummy();
	}

	static interface IValue extends IToken {
        IValue cloneDummy();
    }
}
