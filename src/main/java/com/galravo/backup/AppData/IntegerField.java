/*
 * Wraps an int token as an IToken.IField. equals compares only the stored ints and returns false
 * when the other field is a different IField class. cloneDummy returns a fresh instance holding
 * -1.
 */
package com.galravo.backup.AppData;

import com.galravo.backup.AppData.Vitems.IToken;

public class IntegerField extends IntegerToken implements IToken.IField{

	public IntegerField() {
	}

	@Override
	public boolean equals(IToken.IField obj) {
		boolean res = false;
		try {
			res = (token == ((IntegerField)obj).token);
		} catch (ClassCastException e) {
		}
		return res;
	}

	public int getField() {
		return token;
	}

	public void setField(int field) {
		token = field;
	}

    public IntegerField(int token) {
		super(token);
	}

	@Override
	public IToken.IField cloneDummy() {
		return new IntegerField();
	}
}
