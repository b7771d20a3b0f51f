/*
 * Represents one record as a field, attribute and value token, written as field, ":", attribute,
 * "=", value. parse splits a string range at the first ":" and the next "=" and hands each piece
 * to that token's own parse; the setters and setTokens swap tokens and refresh the cached size.
 * getHash is 0 for fields 202 and 201, for empty values and for fields that are not IntegerField,
 * otherwise the hash of the written form.
 */
package com.galravo.backup.AppData.Vitems;

import com.galravo.backup.AppData.IntegerField;

/**
 * One "field:attribute=value" entry. mByteSize caches its serialized length, which is computed on
 * construction, after a successful parse and whenever a part is replaced.
 */
public class VRecord implements IToken {
	public static final String FA_DELIMITER = ":";
	public static final String ASSIGNMENT_OPERATOR = "=";

	private IField field;
	private IAttribute attribute;
	private IToken.IValue value;
	/**
	 * Set only by parse, which resets it to false at its start.
	 */
	private boolean isParsedValid = false;
	private long mByteSize = 0;

	public VRecord(IField _field, IAttribute _attribute, IToken.IValue _value) {
		super();
		field = _field;
		attribute = _attribute;
		value = _value;
		setByteCount();
	}

	public VRecord() {
		super();
		field = new BaseField();
		attribute = new BaseAttribute();
		value = new BaseValue();
		setByteCount();
	}

	private void setByteCount() {
		long _b = (field == null ? 0 : field.getVItemByteCount())
				+ (value == null ? 0 : value.getVItemByteCount());
		_b += (attribute == null ? 0 : attribute.getVItemByteCount());
		// Adds 2 for ":" and "="; parts reporting 1, 1 and 3 bytes give 1+1+3+2 = 7.
		_b += FA_DELIMITER.length() + ASSIGNMENT_OPERATOR.length();
		mByteSize = _b;
	}

	public boolean IsParsedValid() {
		return isParsedValid;
	}

	/**
	 * @return converts the field - Attribute - Value to the following format:
	 *         [field].[delimiter].[Attribute].[assgnmentOperator].
	 *         [valueENcoded]
	 * 
	 */
	@Override
	public StringBuilder appendToStringBuilder(StringBuilder aStringBuilder) {
		field.appendToStringBuilder(aStringBuilder);
		aStringBuilder.append(FA_DELIMITER);
		attribute.appendToStringBuilder(aStringBuilder);
		aStringBuilder.append(ASSIGNMENT_OPERATOR);
		value.appendToStringBuilder(aStringBuilder);
		return aStringBuilder;
	}

	@Override
	public IToken cloneDummy() {
		return new VRecord();
	}

	public boolean compareField(IToken.IField otherField) {
		// The field's static type selects the equals(IField) overload, which BaseField implements
		// with an exact class check.
		return field.equals(otherField);
	}

	public IAttribute getAttribute() {
		return attribute;
	}

	public IField getField() {
		return field;
	}

	@Override
	public long getHash() {
		try {
			// A field that is not an IntegerField fails the cast and hashes to 0.
			IntegerField f = (IntegerField) getField();
			// fields 202 and 201 are not part of the hash
			if ((f.getField() == 202) //
					|| (f.getField() == 201)) {
				return 0;
			}
		} catch (Exception e) {
			return 0;
		}
		// Empty values also hash to 0; otherwise the whole written form is hashed.
		if (value.toString().equals("")) {
			return 0;
		}
		return toString().hashCode();
	}

	@Override
	public Object[] getTokens() {
		return new Object[] { field, attribute, value };
	}

	@Override
	public long getVItemByteCount() {
		return mByteSize;
	}

	public IToken.IValue getValue() {
		return value;
	}

	@Override
	public boolean isValid() {
		return field.isValid() && attribute.isValid() && value.isValid();
	}

	@Override
	public boolean parse(String token32Blocks, int aStartIndex, int aEndIndex)
			throws VItemException {
		isParsedValid = false;
		// An empty or reversed range fails at once.
		if (aStartIndex >= aEndIndex) {
			return false;
		}

		try {
			boolean _parseField;
			boolean _parseAttribute;
			boolean _parseValue;
			int _assignmentPos;
			{
				// Delimiters are searched without regard to aEndIndex, so the bound checks after
				// each part reject a delimiter found past the range.
				int _separatorPos = token32Blocks.indexOf(FA_DELIMITER,
						aStartIndex);
				// With no ":" indexOf gives -1 and substring throws IndexOutOfBoundsException,
				// caught below as a failed parse.
				_parseField = field.parse(token32Blocks, aStartIndex,
						_separatorPos)
						&& _separatorPos <= aEndIndex;

				aStartIndex = _separatorPos + 1;
			}

			{
				// For "5:2=abc" over 0 to 7, ":" at 1 gives field "5", "=" at 3 gives attribute
				// "2" from 2 to 3, and the value spans 4 to 7.
				_assignmentPos = token32Blocks.indexOf(ASSIGNMENT_OPERATOR,
						aStartIndex);
				// && short-circuits, so a failed field skips the attribute parse, and a failed
				// attribute skips the value.
				_parseAttribute = _parseField
						&& attribute.parse(token32Blocks, aStartIndex,
								_assignmentPos) && _assignmentPos <= aEndIndex;
				aStartIndex = _assignmentPos + 1;
			}

			_parseValue = _parseAttribute
					&& value.parse(token32Blocks, aStartIndex, aEndIndex)
					&& _assignmentPos <= aEndIndex;

			// Only a full success recomputes mByteSize; on failure the parts may already hold new
			// text while the old size stays.
			if (_parseValue && (aStartIndex <= aEndIndex)
					&& (_assignmentPos <= aEndIndex)) {
				isParsedValid = true;
				setByteCount();
			}
			return isParsedValid;
		} catch (IndexOutOfBoundsException e) {
			isParsedValid = false;
			return false;
		}
	}

	public void setAttribute(
			com.galravo.backup.AppData.Vitems.IToken.IAttribute aAttribute) {
		attribute = aAttribute;
		setByteCount();
	}

	public void setField(
			com.galravo.backup.AppData.Vitems.IToken.IField aField) {
		field = aField;
		setByteCount();
	}

	@Override
	public boolean setTokens(Object[] aTokens) {
		// An array shorter than three throws ArrayIndexOutOfBoundsException, which this catch does
		// not handle.
		try {
			// All three are cast before any is assigned, so a cast failure replaces none.
			IToken.IField _field = (IToken.IField) aTokens[0];
			IToken.IAttribute _attribute = (IToken.IAttribute) aTokens[1];
			value = (IToken.IValue) aTokens[2];
			field = _field;
			attribute = _attribute;
			setByteCount();
			return true;
		} catch (ClassCastException e) {
			return false;
		}
	}

	public void setValue(
			com.galravo.backup.AppData.Vitems.IToken.IValue aValue) {
		value = aValue;
		setByteCount();
	}

	@Override
	public String toString() {
		// Rebuilds the written form on each call; getHash hashes this string.
		StringBuilder sb = new StringBuilder();
        appendToStringBuilder(sb);
		return sb.toString();
	}
}
