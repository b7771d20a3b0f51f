/*
 * Sends the provisioning command (cmdID 1) to mobile/command.ashx with app, device, language and
 * credential parameters. It parses the XML reply into ResponseStatus bit flags and side effects on
 * AppSettings and on the LoginProtocol handler. onResponse calls parseProvision first and then
 * adjusts stored login state from the collected flags. start3 is start2 returning this for
 * chaining.
 */
package com.galravo.backup.Protocol;

import android.text.TextUtils;
import android.util.Xml;

import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.AppData.LastSyncInfo;
import com.galravo.backup.AppData.ProviderData;
import com.galravo.backup.AppData.StorageProfile;
import com.galravo.backup.ReceiversServices.SyncService;
import com.galravo.backup.config.HttpException;
import com.galravo.backup.config.HttpRequest;
import com.galravo.backup.devices.AppSettings;
import com.galravo.backup.utils.BackupUtils;

import java.io.ByteArrayInputStream;
import java.util.HashSet;
import java.util.logging.Level;

import org.xmlpull.v1.XmlPullParser;

public class ProvisionCommand extends AsyncRequest {
	/**
	 * Public, static and non-final, so changing it alters the element name for every instance;
	 * value elements are acted on only while inside it.
	 */
	public static String provisionTagName = "provision";

	/**
	 * Bitwise OR of ResponseStatus values from the last parse; reset to UNDEFNED (0) at the start
	 * of each parse.
	 */
	public int statusFlags = 0;
	public String customMessage = null;
	public final LoginProtocol responseHandler;

	public boolean subscribe = false;
    /**
     * Filled from the enc_phone element; parseProvision doesn't clear it, so the last received
     * value persists across parses.
     */
    public String encPhone = null;

	public ProvisionCommand(LoginProtocol responseHandler){
		super("mobile/command.ashx", responseHandler);
		this.responseHandler = responseHandler;
	}

	@Override
	public void onPrepare(HttpRequest request) {
        String smsKey = AppSettings.defaultProps.smsKey;

        request.setHeader("X-SMSKEY", smsKey == null ? "" : smsKey);

        request.addParam("cmdID", "1");
        request.addParam("ver", AppSettings.appVersion);
        request.addParam("firstTry", AppSettings.defaultProps.firstTry ? "1" : "0");
        request.addParam("smskey", AppSettings.defaultProps.smsKey);
        request.addParam("firmware", AppSettings.deviceFingerprint);
        request.addParam("lang", AppSettings.defaultProps.currentLanguage.resolveValue());
        request.addParam("get_agr_text", "1");
        request.addParam("subscribe", subscribe ? "1" : "0");
        request.addParam("loginver", "2");

        // With no current LoginSession, no password or mobile parameter is sent at all.
        LoginSession currentSession = responseHandler.service.binder.getListenerState();
        if(currentSession != null) {
        	String currentPhone = currentSession.getPhone();
        	// Credential source: when the session has no phone, the stored username and password
        	// are used; otherwise the session's code and phone. Empty values are left out in both
        	// cases.
        	boolean bEncPhone = TextUtils.isEmpty(currentPhone);
        	
            if(bEncPhone) {
                if(!TextUtils.isEmpty(AppSettings.defaultProps.getPassword()))
                    request.addParam("password", AppSettings.defaultProps.getPassword());
                if(!TextUtils.isEmpty(AppSettings.defaultProps.getUsername()))
                    request.addParam("mobile", AppSettings.defaultProps.getUsername());
            	
            } else {
            	if(!TextUtils.isEmpty(currentSession.getCode()))
            		request.addParam("password", currentSession.getCode());
            	if(!TextUtils.isEmpty(currentSession.getPhone()))
            		request.addParam("mobile", currentSession.getPhone());
            }
        }

        if(!TextUtils.isEmpty(AppSettings.defaultProps.activeDeviceName))
            request.addParam("device_name", AppSettings.defaultProps.activeDeviceName);
	}

	@Override
	public void onResponse(HttpRequest request) throws Exception {
		AppLog.logMessage(Level.INFO, "Received provisioning response");
		// A null or zero-length body throws HttpException without touching the flags or settings.
		if((request.getResponseBody() != null)&&(request.getResponseBody().length > 0)){
			parseProvision(new ByteArrayInputStream(request.getResponseBody()));

            //final error
            if((com.galravo.backup.Protocol.ResponseStatus.FINAL_ERROR.bitWise & statusFlags) != 0){
                AppSettings.defaultProps.isLoggedIn = false;
                AppSettings.saveProperties();

            }
            //user is not registered or credentials are wrong
            else if((statusFlags & (com.galravo.backup.Protocol.ResponseStatus.UNREGISTRED.bitWise | com.galravo.backup.Protocol.ResponseStatus.INVALID_LOGIN.bitWise | com.galravo.backup.Protocol.ResponseStatus.INTRUDER_LOCKOUT.bitWise)) != 0) {
                AppSettings.defaultProps.setPassword("");
                AppSettings.saveProperties();

            }else if(!TextUtils.isEmpty(AppSettings.statusText)&&!TextUtils.isEmpty(AppSettings.defaultProps.lastActiveUser)&&
                    !AppSettings.statusText.equals(AppSettings.defaultProps.lastActiveUser)){
                if((com.galravo.backup.Protocol.ResponseStatus.CHANGED_MSISDN.bitWise & statusFlags) == 0)
                    statusFlags |= com.galravo.backup.Protocol.ResponseStatus.USER_DEFINED_CHANGED_MSISDN.bitWise;
            }

		} else
			throw new HttpException("provisioning response is empty.");
	}

	public ProvisionCommand start3(){
		super.start2();
		return this;
	}

	public void parseProvision(ByteArrayInputStream bais) throws Exception{
		statusFlags = com.galravo.backup.Protocol.ResponseStatus.UNDEFNED.bitWise;

		customMessage = null;

		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(bais, "UTF-8");
		int eventType = parser.getEventType();
		// Section flags only track being inside a named element, with no depth count. Tag names
		// match exactly and case-sensitively.
		boolean bProv = false;
		boolean bAdv = false;
		boolean bStatus = false;
		boolean bStat = false;
        boolean bAccountType = false;

        while(eventType != XmlPullParser.END_DOCUMENT) {
	        if(eventType == XmlPullParser.START_TAG) {
	        	if(parser.getName().equals(provisionTagName))
	        		bProv = true;
	        	else if(parser.getName().equals("statuses"))
	        		bStatus = true;
	        	else if(parser.getName().equals("stat"))
	        		bStat = true;
	        	else if(parser.getName().equals("advertisement"))
	        		bAdv = true;
                else if(parser.getName().equals("ignored_account_types")) {
                    // Opening ignored_account_types empties the set, so each reply replaces the
                    // names rather than adding to them.
                    if(AppSettings.permittedNames == null)
                        AppSettings.permittedNames = new HashSet<>();
                    AppSettings.permittedNames.clear();
                    bAccountType = true;
                }

	        } else if(eventType == XmlPullParser.END_TAG) {
	        	if(parser.getName().equals(provisionTagName))
	        		bProv = false;
	        	else if(parser.getName().equals("statuses"))
	        		bStatus = false;
	        	else if(parser.getName().equals("stat"))
	        		bStat = false;
	        	else if(parser.getName().equals("advertisement"))
	        		bAdv = false;
                else if(parser.getName().equals("ignored_account_types"))
                    bAccountType = false;

	        }

	        // Every value element is handled only inside the provision element. The first four
	        // branches also need their section flag, while the rest match anywhere inside
	        // provision.
	        if(eventType == XmlPullParser.START_TAG && bProv) {
	        	if((bStatus)&&(parser.getName().equals("status"))){
	        		// parseStatus consumes up to the status end tag. Several statuses accumulate,
	        		// for example ids 2 and 128 give flags 0x0082.
	        		com.galravo.backup.Protocol.ResponseStatus status = com.galravo.backup.Protocol.ResponseStatus.parseStatus(parser);
	                AppLog.logMessage(Level.INFO, "Received state ["+status+"] from server");
	        		statusFlags |= status.bitWise;

	        	} else if((bStat)&&(parser.getName().equals("lastsync"))) {
	        		responseHandler.setLoginData(LastSyncInfo.parse(parser));

	        	} else if((bAdv)&&(parser.getName().equals("message"))) {
	        		responseHandler.setLastToken(parser.nextText());

	        	} else if(bAccountType && parser.getName().equals("account_type")) {
                    // The account_type name attribute is added only when non-empty.
                    String typeName = parser.getAttributeValue(null, "name");
                    if(!TextUtils.isEmpty(typeName))
                        AppSettings.permittedNames.add(typeName);

	        	} else if(parser.getName().equals("custom_message")) {
                    customMessage = parser.nextText();

                } else if(parser.getName().equals("enc_phone")){
                	encPhone = parser.nextText();

                } else if(parser.getName().equals("step")) {
                    String action = parser.nextText();

                    // A step of "otpsms", in any case, sets the client-side USER_DEFINED_OTP_SMS
                    // bit (0x800000).
                    if(!TextUtils.isEmpty(action)&&"otpsms".equalsIgnoreCase(action))
                        statusFlags |= com.galravo.backup.Protocol.ResponseStatus.USER_DEFINED_OTP_SMS.bitWise;

                } else if(parser.getName().equals("ukey")) {
	                String unicKey = parser.nextText();
	                // Null or empty values leave the stored uKey unchanged; the smskey branch
	                // below follows the same rule.
	                if(unicKey != null)
	                    if(!unicKey.equals(""))
	                        AppSettings.defaultProps.uKey = unicKey;

	            } else if(parser.getName().equals("smskey")) {
	                String secureKey = parser.nextText();
	                if(secureKey != null)
	                    if(!secureKey.equals(""))
	                        AppSettings.defaultProps.smsKey = secureKey;

	            } else if(parser.getName().equals("freespace")) {
                    // Long.parseLong throws on a non-numeric or empty value, and the exception
                    // leaves both parseProvision and onResponse.
                    AppSettings.defaultProps.setServerFreeSpace(Long.parseLong(parser.nextText()));

                } else if(parser.getName().equals("cos")) {
                    responseHandler.saveAvailableItems(StorageProfile.parse(parser));

                } else if(parser.getName().equals("msisdn")) {
	            	String mobile = parser.nextText();
                    if(mobile != null)
                        mobile = mobile.trim();
                    // The trimmed number, or "" when null, feeds the comparison with
                    // lastActiveUser in onResponse.
                    AppSettings.statusText = mobile != null ? mobile : "";

                } else if(parser.getName().equals("max_file_size")) {
                    AppSettings.timestamp = BackupUtils.parseLong(parser.nextText());

	            } else if(parser.getName().equals("enable_fastbackup")) {
	            	// The element's presence alone enables fast backup; nothing in this parse
	            	// turns it off again.
	            	AppSettings.fastBackupEnabled = true;
                    
	            } else if(parser.getName().equals("provider_data")) {
	            	//Obtain provider data settings
	            	responseHandler.saveSettings(ProviderData.parse(parser));
                    
	            } else if(parser.getName().equals("wifi_wait_delay")) {
                    // The value is in hours and is converted to milliseconds, so "1.5" becomes 1.5
                    // × 3600000 = 5400000 ms. A non-numeric value throws from Float.parseFloat.
                    String delay = parser.nextText();

	            	// delay is given in hours
	            	if(!TextUtils.isEmpty(delay))
	                    SyncService.syncTimer.setWifiWaitDelay((long)(Float.parseFloat(delay) *3600000f));
	            }
		    }
	        eventType = parser.next();
        }
	}
}
