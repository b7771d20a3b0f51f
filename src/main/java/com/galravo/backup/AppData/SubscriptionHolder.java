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

  /**
   * True when the provider data says every calendar of the phone is backed up, not only the one
   * the device profile names. False until provider data is set.
   */
  public boolean isAllCalendarsSupported() {
    return config != null && Boolean.parseBoolean(config.getParameter(ProviderData.ParameterKey.AllCalendars));
  }

  /**
   * True when the provider data asks for the older single-fragment cloud tab. False until
   * provider data is set.
   */
  public boolean isLegacyCloud() {
    return config != null && Boolean.parseBoolean(config.getParameter(ProviderData.ParameterKey.LegacyCloud));
  }

  /**
   * True when the provider data turns the main screen's banner off. False until provider data is
   * set.
   */
  public boolean isBannerDisabled() {
    return config != null && Boolean.parseBoolean(config.getParameter(ProviderData.ParameterKey.BannerDisabled));
  }

  public void setConfig(ProviderData config) {
    this.config = config;
  }

  public void setProfile(StorageProfile profile) {
    this.profile = profile;
  }

}
