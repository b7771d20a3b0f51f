/*
 * Parcelable.Creator for AlbumPhoto: createFromParcel leaves all field reading to
 * AlbumPhoto(Parcel), and newArray gives an AlbumPhoto array of the given size whose slots all
 * start null.
 */
package com.galravo.backup.AppData.Albums;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds AlbumPhoto objects from a Parcel through the AlbumPhoto(Parcel) constructor.
 */
final class AlbumPhotoCreator implements Parcelable.Creator<AlbumPhoto> {
    @Override
    public AlbumPhoto createFromParcel(Parcel in) {
        return new AlbumPhoto(in);
    }

    @Override
    public AlbumPhoto[] newArray(int size) {
        return new AlbumPhoto[size];
    }
}
