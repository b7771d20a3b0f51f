/*
 * Parses a provider_data element into a map from parameter name to text, and looks values up by
 * ParameterKey. parse requires the parser to be on a provider_data tag, reads each parameter
 * child's name attribute and text, and stops at the closing provider_data tag or at the end of the
 * document.
 */
package com.galravo.backup.AppData;

import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;

public class ProviderData
{
    Hashtable<String, String> parameters = new Hashtable();

    public static ProviderData parse(XmlPullParser paramXmlPullParser)
            throws Exception
    {
        if (!paramXmlPullParser.getName().equals("provider_data")) {
            throw new Exception("Unable to process Xml tag [" + paramXmlPullParser.getName() + "] should be provider_data");
        }
        ProviderData localProviderData = new ProviderData();
        int i = 1;
        int j = paramXmlPullParser.next();
        // i is the keep-going flag, cleared on the closing provider_data tag; event 1
        // (END_DOCUMENT) also ends the loop, so an unterminated element returns whatever was read
        // so far.
        while ((j != 1) && (i != 0))
        {
            switch (j)
            {
                case 3:
                    if (paramXmlPullParser.getName().equals("provider_data")) {
                        i = 0;
                    }
                    break;
                case 2:
                    if (paramXmlPullParser.getName().equals("parameter")) {
                        try
                        {
                            // A missing name attribute gives null, Hashtable.put then throws
                            // NullPointerException, and the catch below drops just that parameter
                            // while parsing goes on; a repeated name keeps the last value.
                            String str = paramXmlPullParser.getAttributeValue(null, "name");
                            String value = paramXmlPullParser.nextText();
                            // Hashtable rejects null values, so null text is stored as an empty
                            // string.
                            if (value == null) {
                                value = "";
                            }
                            localProviderData.parameters.put(str, value);
                        }
                        catch (Exception localException) {}

                    }
                    break;
            }
            // stop at the closing provider_data tag without reading further
            if (i == 0) {
                break;
            }
            j = paramXmlPullParser.next();
        }
        return localProviderData;
    }

    public String getParameter(ParameterKey paramParameterKey)
    {
        if (paramParameterKey == null) {
            return ""; }
        // A null key returns an empty string, but a key never parsed returns null from the
        // Hashtable, so callers must handle both results.
        return this.parameters.get(paramParameterKey.key);
    }

    /**
     * Each constant's key is the name attribute a parameter tag must carry; for example Link
     * matches a parameter with name="link".
     */
    public static enum ParameterKey
    {
        Link("link"),
        AllCalendars("all_calendars"),
        LegacyCloud("legacy_cloud"),
        BannerDisabled("banner_disabled");

        private final String key;

        private ParameterKey(String paramString)
        {
            this.key = paramString;
        }
    }
}
