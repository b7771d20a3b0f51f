/*
 * Field-role token whose equals(IField) holds only when the other object's class is exactly
 * BaseField and both decoded tokens compare equal.
 */
package com.galravo.backup.AppData.Vitems;

public class BaseField extends BaseToken implements IToken.IField {

	public BaseField(String _token) {
		super(_token);
	}

	public BaseField() {
		super();
	}

	@Override
	public IToken.IField cloneDummy() {
		return new BaseField();
	}

	@Override
	public boolean equals(IToken.IField obj) {
		if (!obj.getClass().equals(BaseField.class))
			return false;

		BaseField _obj = (BaseField) obj;

		return getToken().compareTo(_obj.getToken()) == 0;
	}
}
