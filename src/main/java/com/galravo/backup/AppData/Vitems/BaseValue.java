/*
 * Value-role token whose byte count is the length of its decoded token, or 0 when getToken returns
 * null.
 */
package com.galravo.backup.AppData.Vitems;

public class BaseValue extends BaseToken implements IToken.IValue {

	public BaseValue(String _token) {
		super(_token);
	}

	public BaseValue() {
		super();
	}

	@Override
	public IToken.IValue cloneDummy() {
		return new BaseValue();
	}

	@Override
	public long getVItemByteCount() {
		return (getToken() == null ? 0 : getToken().length());
	}
}
