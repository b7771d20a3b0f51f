/*
 * Attribute token that wraps a token string; cloneDummy returns a fresh empty BaseAttribute, not a
 * copy of this one.
 */
package com.galravo.backup.AppData.Vitems;

public class BaseAttribute extends BaseToken implements IToken.IAttribute {

	public BaseAttribute(String _token) {
		super(_token);
	}

	public BaseAttribute() {
		super();
	}

	@Override
	public IToken.IAttribute cloneDummy() {
		return new BaseAttribute();
	}
}
