/*
 * Caches a rendered size for tokens that write themselves: countByteSize renders through
 * appendToStringBuilder and stores the length in UTF-16 chars, which getVItemByteCount returns;
 * before the first call it reads 0.
 */
package com.galravo.backup.AppData.Vitems;

/**
 * Base of the body tokens that write their own rows (Task, Meeting, SMS, File). Subclasses call
 * countByteSize after each change, and the byte count is then the length of the rows they write.
 */
public abstract class ExtendedToken implements IToken {

	private long byteCount = 0;

	protected void countByteSize() {
		StringBuilder builder = new StringBuilder();
		appendToStringBuilder(builder);
		byteCount = builder.length();
	}

	@Override
	public long getVItemByteCount() {
		return byteCount;
	}
}
