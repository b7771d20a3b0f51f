/*
 * Integer token used as an attribute: getAttribute and setAttribute read and write the inherited
 * token, and cloneDummy returns a fresh instance left at the unset value -1.
 */
package com.galravo.backup.AppData;

import com.galravo.backup.AppData.Vitems.IToken;

public class IntegerAttribute extends IntegerToken implements IToken.IAttribute{
	public IntegerAttribute() {
	}

	public int getAttribute() {
		return token;
	}

	public void setAttribute(int attribute) {
		token = attribute;
	}

    public IntegerAttribute(int token) {
		super(token);
	}

	@Override
	public IToken.IAttribute cloneDummy() {
		return new IntegerAttribute();
	}
}
