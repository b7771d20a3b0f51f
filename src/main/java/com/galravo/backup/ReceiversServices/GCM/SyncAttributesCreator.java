/*
 * Parcelable creator for SyncAttributes; it rebuilds each instance through the package-private
 * Parcel constructor.
 */
package com.galravo.backup.ReceiversServices.GCM;

import android.os.Parcel;
import android.os.Parcelable;

final class SyncAttributesCreator implements Parcelable.Creator<SyncAttributes> {
    @Override
    public SyncAttributes createFromParcel(Parcel source) {
        return new SyncAttributes(source);
    }

    @Override
    public SyncAttributes[] newArray(int size) {
        return new SyncAttributes[size];
    }
}
