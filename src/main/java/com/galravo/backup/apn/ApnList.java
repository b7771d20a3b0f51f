/*
 * Collects the APNs parsed from an 'apn_list' element. The constructor caches the SIM operator
 * code in static fields shared by every instance, re-reading it until all three are set. The first
 * three characters become the MCC and the rest the MNC, so "310260" gives "310" and "260".
 */
package com.galravo.backup.apn;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ApnList extends Vector<Apn> implements ApnEntry{

    private static Context context;
    private static String simOperator;
    private static String mcc;
    private static String mnc;

    private boolean filterMode = false;
    private boolean filterTypeInclude = true;

    public ApnList(Context _context) {
        context = _context;
        if (simOperator == null || mcc == null || mnc == null) {
            simOperator = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
            if (simOperator != null && !simOperator.equals("")) {
                mcc = simOperator.substring(0,3);
                mnc = simOperator.substring(3);
            }
        }
    }

    /**
     * Reads the list's flags, then steps with nextTag until the closing 'apn_list' tag or the
     * document end, parsing each nested 'apn'. With filter_mode true the entries are parsed
     * non-strictly and may lack a name, host, MCC or MNC.
     */
    public static ApnList parse(Context context,XmlPullParser parser) throws Exception{
        if(!parser.getName().equals("apn_list")) {
            throw new XmlPullParserException("Tag name is invalid, must be 'apn_list' and not '" + parser.getName()+"'");
        }

        ApnList apn_list = new ApnList(context);
        for (int i=0; i < parser.getAttributeCount(); ++i){
            if(parser.getAttributeName(i).equals("filter_mode")){
                apn_list.filterMode = Boolean.parseBoolean(parser.getAttributeValue(i));
            }else if(parser.getAttributeName(i).equals("filter_type_include")){
                apn_list.filterTypeInclude = Boolean.parseBoolean(parser.getAttributeValue(i));
            }
        }
        int eventType;
        while( (eventType = parser.nextTag()) != XmlPullParser.END_DOCUMENT) {
            if(eventType == XmlPullParser.END_TAG && parser.getName().equals("apn_list"))
                break;
            if(eventType == XmlPullParser.START_TAG && parser.getName().equals("apn")){

                Apn apn = Apn.parse(parser,!apn_list.filterMode);
                apn_list.addElement(apn);
            }
        }
        return apn_list;
    }
}
