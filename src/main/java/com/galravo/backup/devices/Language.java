/*
 * Lists the app's selectable UI languages, each with a locale code, a string resource id for its
 * display name and a mutable enabled flag. resolveValue turns the System entry into the device's
 * current language when that language is listed and enabled, and falls back to English otherwise.
 * matchesValue compares a locale code against that result and also accepts the legacy Hebrew code.
 * deserializeEnabled sets the flags from the attributes of one XML element, and
 * getEnabledLanguages reads them back.
 */
package com.galravo.backup.devices;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.AppLog;

import java.util.Locale;
import java.util.Vector;
import java.util.logging.Level;

import org.xmlpull.v1.XmlPullParser;

public enum Language {
    System("sys_def",R.string.System_Language,true), // default
    English("en",R.string.English,true),
    Hebrew("he",R.string.Hebrew,true),
    Arabic("ar",R.string.Arabic,true),
    Russian("ru",R.string.Russian,true),
    French("fr",R.string.Fran,true),
    Flemish("nl",R.string.Flemish,true),
    Spanish("es",R.string.Spanish,true),
    Deutsch("de",R.string.Deutsch,true);
    private final String sVal;

    public final int resourceId;
    public static String XmlTAG = "languageEnabledSet";
    /**
     * Enum constants are single instances, so this flag is shared app-wide, and deserializeEnabled
     * overwrites it at runtime.
     */
    public boolean isEnabled;
    Language(String sVal, int resourceId,boolean isEnabled) {
        this.sVal = sVal;
        this.isEnabled = isEnabled;
        this.resourceId = resourceId;
    }
    /**
     * For Hebrew, both "he" and "iw" match. For System on a Hebrew device the resolved value is
     * "he", so "iw" matches as well. A null locStr throws.
     */
    public boolean matchesValue(String locStr){
        String tstStr = resolveValue();
        boolean matches = locStr.equals(tstStr);
        if (!matches && tstStr.equals("he")){
            matches = locStr.equals("iw");
        }
        return matches;

    }
    public String resolveValue(){
        if(this == Language.System){
            String curLoc = Locale.getDefault().getLanguage();
            // Locale can report Hebrew as "iw", so it is mapped to "he" before comparing with the
            // listed codes.
            curLoc = curLoc.equals("iw") ? "he" : curLoc;
            boolean isSet = false;
            // Returns the device language only when it is listed and enabled. For example, a
            // Russian device gives "ru", but with Russian disabled, or on an Italian device, the
            // result is "en".
            for (Language ld: Language.values()){
                if (ld.sVal.equals(curLoc) && ld.isEnabled){
                    curLoc = ld.sVal;
                    isSet = true;
                    break;
                }
            }
            return isSet ? curLoc : Language.English.sVal;
        } else return sVal;
    }

    /**
     * Keeps declaration order, so System comes first when it is enabled.
     */
    public static Vector<Language> getEnabledLanguages(){
        Language[] values = Language.values();
        Vector<Language> enabledVals = new Vector<Language>(values.length);
        for (Language l: values){
            if (l.isEnabled){
                enabledVals.add(l);
            }
        }
        return enabledVals;
    }

    /**
     * The parser must be on the languageEnabledSet tag. Each attribute name is a constant name
     * such as English, and its value is a boolean string. Unknown names are logged and skipped.
     * Values other than "true" (ignoring case) disable the language, and languages without an
     * attribute keep their current flag.
     */
    public static void deserializeEnabled(XmlPullParser parser) throws Exception{
        String currBool;
        if (!parser.getName().equals(Language.XmlTAG)){
            throw new Exception("Unable to resolve XML tag ["+parser.getName()+"] should be [" + Language.XmlTAG+"]");
        }
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            currBool = parser.getAttributeValue(i);
            try {
                Language item = (Language) Enum.valueOf(Language.class, parser.getAttributeName(i));
                item.isEnabled = Boolean.parseBoolean(currBool);
            } catch (IllegalArgumentException iae) {
                 AppLog.logFromClassWithThrowable(Level.WARNING,
                        Language.class,
                        "XDeSerialize",
                        "Unable to associate " + parser.getAttributeName(i) + " with this class",
                        iae);
            }

        }
    }
}
