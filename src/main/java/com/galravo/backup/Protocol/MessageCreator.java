/*
 * Parcelable creator that rebuilds SyncHandler.MyMessageObject from a Parcel through its Parcel
 * constructor and allocates typed arrays of it.
 */
package com.galravo.backup.Protocol;

import android.os.Parcel;
import android.os.Parcelable;

final class MessageCreator implements Parcelable.Creator<SyncHandler.MyMessageObject> {

  @Override
  public SyncHandler.MyMessageObject createFromParcel(Parcel source) {
    return new SyncHandler.MyMessageObject(source);
  }

  @Override
  public SyncHandler.MyMessageObject[] newArray(int size) {
    return new SyncHandler.MyMessageObject[size];
  }

}
