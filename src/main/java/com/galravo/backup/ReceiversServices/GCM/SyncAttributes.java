/*
 * Holds the attributes of a SYNC command: the "prof" hex string, which BackupUtils.parseHex turns
 * into a number. The action type and profile states are both derived from that number.
 */
package com.galravo.backup.ReceiversServices.GCM;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.galravo.backup.AppData.DBconstans;
import com.galravo.backup.Protocol.SyncProfile.ProfileException;
import com.galravo.backup.Protocol.SyncProfile.SyncProfile;
import com.galravo.backup.ReceiversServices.ConnectionListener;
import com.galravo.backup.utils.BackupUtils;

public class SyncAttributes implements ConnectionListener, Parcelable{
	
	@SerializedName("prof")
	private String profile;

	public DBconstans.BackupActionType getActionType(){
		return SyncProfile.getActionType(BackupUtils.parseHex(profile));
	}
	
	/**
	 * Starts from the full profile and applies the parsed states together with the derived action
	 * type.
	 */
	public SyncProfile getProfile() throws ProfileException {
		SyncProfile result = SyncProfile.composeFullProfile();
		result.setProfileStates(BackupUtils.parseHex(profile), getActionType());
		return result;
	}
	
	public long getRawProfile(){
		return BackupUtils.parseHex(profile);
	}

	public static final Creator<SyncAttributes> CREATOR = new SyncAttributesCreator();

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null profile is written as an empty string, so after a round trip it comes back as ""
		// rather than null.
		if (dest != null){
			dest.writeString(profile == null?"":profile);
		}
	}
	
	SyncAttributes(Parcel in) {
		if (in != null){
			profile = in.readString();
		}
	}
}
