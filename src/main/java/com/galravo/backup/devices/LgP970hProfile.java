/*
 * A profile that is ready only when the app language is set to Hebrew or Arabic while the device
 * locale language is none of "iw", "he" or "ar". For example, Hebrew chosen on an English-locale
 * device gives true.
 */
package com.galravo.backup.devices;

import java.util.Locale;

public class LgP970hProfile extends LgPcSuiteProfile {
    public LgP970hProfile() {
        deviceModel = "LG-P970h";
    }

    public boolean isReady(){
        String l = Locale.getDefault().getLanguage();
        return (AppSettings.defaultProps.currentLanguage == Language.Hebrew ||
                AppSettings.defaultProps.currentLanguage ==  Language.Arabic)&&
                !( l.equals("iw")|| l.equals("he")  || l.equals("ar"));
    }
}
