/*
 * Rebuilds a SnapShot from a Parcel through its Parcel constructor and allocates typed SnapShot
 * arrays for Android parceling.
 */
package com.galravo.backup.AppData.SnapShot;

import android.os.Parcel;
import android.os.Parcelable;

final class SnapShotCreator implements Parcelable.Creator<SnapShot> {
    @Override
    public SnapShot createFromParcel(Parcel in) {
        return new SnapShot(in);
    }

    @Override
    public SnapShot[] newArray(int size) {
        return new SnapShot[size];
    }
}
