/*
 * Parcelable creator that rebuilds each ContactAccount through its Parcel constructor and makes
 * ContactAccount arrays of the requested size.
 */
package com.galravo.backup.AppData.SnapShot;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("WeakerAccess")
final
class ContactAccountCreator implements Parcelable.Creator<ContactAccount> {
	@Override public ContactAccount createFromParcel(Parcel source) {return new ContactAccount(source);}

	@Override public ContactAccount[] newArray(int size) {return new ContactAccount[size];}
}
