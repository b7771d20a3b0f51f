/*
 * Lets Android's Parcel unmarshalling turn parcelled data back into Album instances; newArray
 * returns an Album array of the requested size with every slot null.
 */
package com.galravo.backup.AppData.Albums;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds Album objects from a Parcel through the Album(Parcel) constructor.
 */
final class AlbumCreator implements Parcelable.Creator<Album> {
    @Override
    public Album createFromParcel(Parcel in) {
        return new Album(in);
    }

    @Override
    public Album[] newArray(int size) {
        return new Album[size];
    }
}
