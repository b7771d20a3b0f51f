/*
 * Plain mutable holder for a name, a last-modified time, and used and total sizes, filled through
 * setters. The numeric fields read -1 and the name reads null until they are set.
 */
package com.galravo.backup.AppData.SnapShot;

public class SnapShotUsage {
	private long mLastModified = -1;
	private String mName = null;
	private long mTotalSize = -1;
	private long mUsedSize = -1;
	
	
	
	public long getLastModified() {
		return mLastModified;
	}
	public String getName() {
		return mName;
	}
	public long getUsedSize() {
		return mUsedSize;
	}
	public long getTotalSize() {
		return mTotalSize;
	}
	
	
	public void setLastModified(long mLastModified) {
		this.mLastModified = mLastModified;
	}
	public void setUsedSize(long mUsedSize) {
		this.mUsedSize = mUsedSize;
	}
	public void setTotalSize(long mTotalSize) {
		this.mTotalSize = mTotalSize;
	}
	public void setName(String mName) {
		this.mName = mName;
	}
	
	
}
