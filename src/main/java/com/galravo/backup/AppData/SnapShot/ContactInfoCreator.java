/*
 * Parcelable creator that rebuilds each ContactInfo through its Parcel constructor and makes
 * arrays of the requested size.
 */
package com.galravo.backup.AppData.SnapShot;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("WeakerAccess")
final
class ContactInfoCreator implements Parcelable.Creator<ContactInfo> {
	@Override public ContactInfo createFromParcel(Parcel source) {return new ContactInfo(source);}

	@Override public ContactInfo[] newArray(int size) {return new ContactInfo[size];}
}
