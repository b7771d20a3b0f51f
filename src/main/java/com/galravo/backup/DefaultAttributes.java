/*
 * Exposes the code of the BASIC storage account type as a shared default attribute value.
 */
package com.galravo.backup;

import com.galravo.backup.AppData.StorageProfile;

public final class DefaultAttributes {
    public static final int defaultAttribute = StorageProfile.AccountType.BASIC.getCode();
}
