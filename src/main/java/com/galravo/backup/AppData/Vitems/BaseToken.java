/*
 * Holds one string token kept in encoded form through VItem.encodeValue and returned decoded by
 * getToken, while toString and appendToStringBuilder emit the stored form. parse stores its
 * substring directly, without encoding.
 */
package com.galravo.backup.AppData.Vitems;

public class BaseToken implements IToken {
	
	/**
	 * Stored form; null until a value constructor, setToken, setTokens or parse assigns it, which
	 * isValid reports.
	 */
	private String token;

	public BaseToken(String _token) {
		super();
		if (_token == null) {
			throw new NullPointerException(
					"the \"token\" received null pointer reference");
		}
		setToken(_token);
	}

	public BaseToken() {
		super();
	}

	public IToken cloneDummy() {
		return new BaseToken();
	}

	@Override
	public StringBuilder appendToStringBuilder(StringBuilder aStringBuilder) {
		aStringBuilder.append(toString());
		return aStringBuilder;
	}

	@Override
	public long getHash() {
		return token.hashCode();
    }

	public String getToken() {
		return VItem.decodeValue(token);
	}

	public void setToken(String aToken) {
		token = VItem.encodeValue(aToken);
	}

	@Override
	public long getVItemByteCount() {
		long result = 0;
        for (Object aToken : getTokens()) {
            result += aToken == null ? 0 : aToken.toString().length();
		}
		return result;
	}

	@Override
	public Object[] getTokens() {
        return new String[] { getToken() };
	}

	@Override
	public boolean isValid() {
		return token != null;
	}

	@Override
	public boolean parse(String token32Blocks, int aStartIndex, int aEndIndex)
			throws IndexOutOfBoundsException, NumberFormatException {
        this.token = token32Blocks.substring(aStartIndex, aEndIndex);
        // A substring that is empty or only whitespace counts as a failed parse, though it is
        // still stored.
        return !token.trim().equals("");
	}

	@Override
	public boolean setTokens(Object[] aTokens) {
		try {
			// Only the first element is used; a non-String element fails the cast and returns
			// false with the token unchanged.
			token = VItem.encodeValue((String) aTokens[0]);
			return true;
		} catch (ClassCastException e) {
			return false;
		}
	}

	@Override
	public String toString() {
		return token;
	}
}
