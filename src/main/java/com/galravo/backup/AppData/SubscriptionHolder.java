package com.galravo.backup.AppData;

/**
 * Holds one provider config and one storage profile. Both stay null until their setters are
 * called, so callers must check before use.
 */
public class SubscriptionHolder {
  private ProviderData config = null;
  private StorageProfile profile = null;

  public ProviderData getConfig() {
    return config;
  }

  public StorageProfile getProfile() {
    return profile;
  }

  public void setConfig(ProviderData config) {
    this.config = config;
  }

  public void setProfile(StorageProfile profile) {
    this.profile = profile;
  }

}
