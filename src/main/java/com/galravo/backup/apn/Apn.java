/*
 * Models one access point read from an 'apn' XML element. parse copies the attributes of the
 * parser's current tag into fields, storing the 'apn' attribute as the host and turning text
 * values into AuthType and ApnType through their lookups. In strict mode it rejects entries
 * without a name, host, MCC or MNC. equals compares the connection fields, treating null and empty
 * strings as equal, and toString gives the name.
 */
package com.galravo.backup.apn;

import android.provider.BaseColumns;

import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Apn implements BaseColumns, ApnEntry, Serializable {

    public enum AuthType {
        NDF,
        PAP, CHAP,
        PAP_OR_CHAP;

        /**
         * Falls back to NDF whenever valueOf throws. That covers null and any text that isn't an
         * exact, case-sensitive constant name: "PAP" yields PAP, but "pap" yields NDF.
         */
        public static AuthType parse(String authTypeStr){
            AuthType retVal;
            try {
                retVal = AuthType.valueOf(AuthType.class, authTypeStr);
            }
            catch (Exception e){
                retVal = NDF;
            }
            return retVal;
        }
    }

    public enum ApnType {

        Internet_MMS("internet + mms"),
        Internet("internet"),
        MMS("mms"),
        Internet_DUN("internet + dun"),
        DUN("dun"),
        DEFAULT("default"),
        DEFAULT_SUPL("default,supl"),
        DEFAULT_HIPRI("default,hipri")
        ;

        public final String txt;

        ApnType(String txt){
            this.txt = txt;
        }

        /**
         * Matches the display text ignoring case, so "Internet + MMS" yields Internet_MMS; null or
         * unknown text yields null rather than a default.
         */
        public static ApnType fromText(String txt){
            if(txt == null)return null;
            for(ApnType type: ApnType.values()){
                if(type.txt.equalsIgnoreCase(txt))return type;
            }
            return null;
        }
    }

    /**
     * Of these four flags only filter_logic_AND is read from an attribute, and none of them takes
     * part in equals.
     */
    private ChangeType action = ChangeType.INSERT;
    boolean enabled = false;
    private boolean filterLogicAnd = false;
    boolean active = true;

    private String name = null;
    private String mcc = null;
    private String mnc = null;
    private String host = null;
    private String user = null;
    private String password = null;
    private String server = null;
    private String proxy = null;
    private String port = null;
    private String mmsc = null;
    private String mmsProxy = null;
    private String mmsPort = null;
    private AuthType authType = null;
    private ApnType type = null;

    /**
     * Expects the parser to sit on an 'apn' start tag and reads only its attributes without
     * advancing, so the caller must move on to the next tag. Unknown attribute names are skipped,
     * and missing ones leave their field null.
     */
    public static Apn parse(XmlPullParser parser, boolean strict) throws Exception {
        if(!parser.getName().equals("apn")) {
            throw new XmlPullParserException("Tag name is invalid, must be 'apn' and not '" + parser.getName()+"'");
        }

        Apn apn = new Apn();
        for (int i=0; i < parser.getAttributeCount(); ++i){

            String attrName = parser.getAttributeName(i);
            // Boolean.parseBoolean gives true only for "true" in any letter case; any other text
            // gives false.
            if(parser.getAttributeName(i).equals("filter_logic_AND")){
                apn.filterLogicAnd = Boolean.parseBoolean(parser.getAttributeValue(i));
            }else if(attrName.equals("name")){
                apn.name = parser.getAttributeValue(i);
            }else if(attrName.equals("mcc")){
                apn.mcc = parser.getAttributeValue(i);
            }else if(attrName.equals("mnc")){
                apn.mnc = parser.getAttributeValue(i);
            }else if(attrName.equals("apn")){
                apn.host = parser.getAttributeValue(i);
            }else if(attrName.equals("user")){
                apn.user = parser.getAttributeValue(i);
            }else if(attrName.equals("password")){
                apn.password = parser.getAttributeValue(i);
            }else if(attrName.equals("server")){
                apn.server = parser.getAttributeValue(i);
            }else if(attrName.equals("proxy")){
                apn.proxy = parser.getAttributeValue(i);
            }else if(attrName.equals("port")){
                apn.port = parser.getAttributeValue(i);
            }else if(attrName.equals("mmsc")){
                apn.mmsc = parser.getAttributeValue(i);
            }else if(attrName.equals("mmsproxy")){
                apn.mmsProxy = parser.getAttributeValue(i);
            }else if(attrName.equals("mmsport")){
                apn.mmsPort = parser.getAttributeValue(i);
            }else if(attrName.equals("authtype")){
                apn.authType = AuthType.parse(parser.getAttributeValue(i));
            }else if(attrName.equals("type")){
                apn.type = ApnType.fromText(parser.getAttributeValue(i));
            }
        }
        // Empty strings count as missing. The checks run in the order name, host, MCC, MNC, so
        // only the first missing field is reported.
        if(strict){
            if(apn.name == null || apn.name.equals(""))throw new Exception("APN name must be set");
            if(apn.host == null || apn.host.equals(""))throw new Exception("APN host must be set");
            if(apn.mcc  == null || apn.mcc.equals(""))throw new Exception("MCC must be set");
            if(apn.mnc  == null || apn.mnc.equals(""))throw new Exception("MNC must be set");
        }
        return apn;
    }


    @Override
    public boolean equals(Object o) {
        boolean retval = false;
        if (o != null && o instanceof Apn) {
            Apn apn = (Apn)o;
            // Compares the twelve string fields and both enums; the enums compare by identity, so
            // two null types match.
            if (valuesMatch(apn.name, this.name) &&
                    valuesMatch(apn.mcc, this.mcc) &&
                    valuesMatch(apn.mnc, this.mnc) &&
                    valuesMatch(apn.host, this.host) &&
                    valuesMatch(apn.user, this.user) &&
                    valuesMatch(apn.password, this.password) &&
                    valuesMatch(apn.server, this.server) &&
                    valuesMatch(apn.proxy, this.proxy) &&
                    valuesMatch(apn.port, this.port) &&
                    valuesMatch(apn.mmsc, this.mmsc) &&
                    valuesMatch(apn.mmsProxy, this.mmsProxy) &&
                    valuesMatch(apn.mmsPort, this.mmsPort) &&
                    apn.authType == this.authType &&
                    apn.type == this.type)
                retval = true;
        }
        return retval;
    }

    @Override
    public String toString() {
        // May be null when no name attribute was read.
        return this.name;
    }

    /**
     * Treats null and "" as the same value: (null, "") matches, but ("a", null) and ("a", "") do
     * not, and non-empty strings compare case-sensitively.
     */
    private boolean valuesMatch(String value1, String value2) {
        if ((value1 == null || value1.equals("")) && (value2 == null || value2.equals("")))
            return true;
        if (value1 != null && value2 != null)
            return value1.equals(value2);
        else
            return false;
    }

}
