/*
 * Keeps one int token, with -1 meaning unset, and implements the IToken hooks on it: text output,
 * a hash of its decimal string, a one-element Object array for getTokens and setTokens, a byte
 * count, and parsing from a substring. Subclasses only rename access to this token.
 */
package com.galravo.backup.AppData;

import com.galravo.backup.AppData.Vitems.IToken;

public abstract class IntegerToken implements IToken {

	protected int token = -1;


    public IntegerToken() {
	}

    public IntegerToken(int token) {
		this.token = token;
	}
    /**
     * append the token value to existing StringBuilder
     * @param stringBuilder StringBuilder to append the token value
     * @return return current String builder (for chaining)
     */
	@Override
	public StringBuilder appendToStringBuilder(
			StringBuilder stringBuilder) {
		stringBuilder.append(token);
		return stringBuilder;
	}

	@Override
	public long getHash() {
		return Integer.toString(token).hashCode();
	}

	@Override
	public Object[] getTokens() {		
		return new Object[]{token};
	}

	@Override
	public long getVItemByteCount() {
		// Counts decimal characters, so 123 gives 3 and -5 gives 2 because of its sign; only the
		// unset -1 counts as 0.
		return (token == -1 ? 0 : Integer.toString(token).length());
	}
	
	@Override
	public boolean isValid() {
		return (token > -1);
	}

	@Override
	public boolean parse(String token, int beginIndex, int endIndex)
			throws IndexOutOfBoundsException, NumberFormatException {
		this.token = Integer.parseInt(token.substring(beginIndex, endIndex));
		return true;
	}
	
	@Override
	public boolean setTokens(Object[] tokens) {
		try {
			token = (Integer)tokens[0];
		} catch (ClassCastException e) {
			return false;
		}
		return true;
	}
}
