/*
 * Parcelable creator that rebuilds each ContactField through its Parcel constructor and makes
 * arrays of the requested size.
 */
package com.galravo.backup.AppData.SnapShot;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("WeakerAccess")
final
class ContactFieldCreator implements Parcelable.Creator<ContactField> {
	@Override public ContactField createFromParcel(Parcel source) {return new ContactField(source);}

	@Override public ContactField[] newArray(int size) {return new ContactField[size];}
}
