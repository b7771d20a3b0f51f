/*
 * Builds a storage profile from a cos element read through an XmlPullParser. The parser must sit
 * on that start tag: its attributes fill in the id, name, content flags, capacity and limit flags,
 * and the element's text becomes the description. The account type starts from an app-wide default
 * code, and an autobackup attribute can override it. applySnapShot later overwrites the name and
 * capacity from usage data.
 */
package com.galravo.backup.AppData;

import android.text.TextUtils;

import com.galravo.backup.AppData.SnapShot.SnapShotUsage;
import com.galravo.backup.utils.BackupUtils;

import java.util.logging.Level;

import org.xmlpull.v1.XmlPullParser;

public class StorageProfile {
  
  /**
   * Account tiers, each with a numeric code; only PREMIUM supports auto backup.
   */
  public enum AccountType {
    BASIC(0, false), PREMIUM(1, true);

    private final int type;
    private final boolean hasAutoBackup;
    
    AccountType(int type, boolean hasAutoBackup) {
      this.type = type;
      this.hasAutoBackup = hasAutoBackup;
    }
    
    /**
     * Unknown codes fall back to PREMIUM. For example, code 0 gives BASIC, while code 5 matches no
     * tier and gives PREMIUM.
     */
    public static AccountType fromCode(int code) {
      for (AccountType type : values()) {
        if (type.type == code)
          return type;
      }
      return PREMIUM;
    }
    
    public boolean supportsAutoBackup() {
      return hasAutoBackup;
    }
    
    public int getCode() {
      return type;
    }
  }

  private String profileId;
  private String profileName;
  private int contentFlags = 0;
  private long capacity = 0;
  private String description = "";
  private boolean isMax = false;
  private boolean unlimited = false;
  private AccountType accountType = AccountType.PREMIUM;

  /**
   * Private, so instances come only from parse.
   */
  private StorageProfile(AccountType accountType) {
    this.accountType = accountType;
  }

  public static StorageProfile parse(XmlPullParser parser) throws Exception {
    StorageProfile profile;

    // Throws unless the current tag name is cos.
    if (!parser.getName().equals("cos")) {
      throw new Exception("Unable to process Xml tag [" + parser.getName() + "] should be cos");
    }

    // The starting tier comes from the default code; fromCode maps an unmatched code to PREMIUM.
    profile = new StorageProfile(AccountType.fromCode(com.galravo.backup.DefaultAttributes.defaultAttribute));

    for (int i = 0; i < parser.getAttributeCount(); i++) {
      if (parser.getAttributeName(i).equals("id")) {
        profile.profileId = parser.getAttributeValue(i);
      } else if (parser.getAttributeName(i).equals("name")) {
        profile.profileName = parser.getAttributeValue(i);
      }
      else if (parser.getAttributeName(i).equals("service_profile")) {
        long flags;
        // service_profile is read as hexadecimal. For each content type, the flags are shifted
        // right by that type's shift and masked with Selected's bit; a nonzero result turns on
        // that type's own bit in contentFlags.
        flags = BackupUtils.parseHex(parser.getAttributeValue(i));

        for (DBconstans.ContentType t : DBconstans.ContentType.values())
          if (((flags >>> t.shifts) & DBconstans.ActionType.Selected.bitWise) != 0)
            profile.contentFlags |= t.bitWise;
      }

      else if (parser.getAttributeName(i).equals("capacity")) {
        // An empty capacity leaves 0. A non-numeric one makes Long.valueOf throw
        // NumberFormatException out of parse.
        if (!parser.getAttributeValue(i).equals("")) {
          profile.capacity = Long.valueOf(parser.getAttributeValue(i));
        }
      } else if (parser.getAttributeName(i).equals("is_max")) {
        // Boolean.valueOf is true only for the text true, in any letter case; any other text gives
        // false.
        profile.isMax = Boolean.valueOf(parser.getAttributeValue(i));
      } else if (parser.getAttributeName(i).equals("is_unlimited")) {
        profile.unlimited = Boolean.valueOf(parser.getAttributeValue(i));
      } else if (parser.getAttributeName(i).equals("autobackup")) {
        try {
          // An autobackup value of true selects PREMIUM and anything else selects BASIC, replacing
          // the default tier.
          if (Boolean.valueOf(parser.getAttributeValue(i)))
            profile.setAccountType(AccountType.PREMIUM);
          else
            profile.setAccountType(AccountType.BASIC);
        } catch (Exception e) {
          AppLog.logWithThrowable(Level.SEVERE, "cannot parse soc type.", e);
        }
      }
    }

    // nextText reads the element's text and moves the parser to the end tag, so it has to run
    // after all attributes are read.
    profile.description = parser.nextText();
    return profile;
  }

  public long getCapacity() {
    return capacity;
  }

  public AccountType getAccountType() {
    return accountType;
  }

  public boolean isUnlimited() {
    return unlimited;
  }

  public int getContentFlags() {
    return contentFlags;
  }

  /**
   * A null snapshot changes nothing. An empty name or a negative total size leaves that field as it
   * was.
   */
  public void applySnapShot(SnapShotUsage snapshot) {
    if (snapshot == null)
      return;

    if (!TextUtils.isEmpty(snapshot.getName()))
      this.profileName = snapshot.getName();

    if (snapshot.getTotalSize() >= 0)
      this.capacity = snapshot.getTotalSize();
  }

  public void setAccountType(AccountType accountType) {
    this.accountType = accountType;
  }

}
