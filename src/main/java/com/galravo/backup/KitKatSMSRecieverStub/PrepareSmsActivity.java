/*
 * Drives the default SMS app switch in both directions from one launch intent. onCreate records
 * the current default and the stored previous one, and reads whether the caller wants this app
 * cleared from defaults. It then finishes at once when nothing needs changing, shows a
 * confirmation dialog, or goes straight to requestDefaultSms. requestDefaultSms settles
 * selectedPackage, possibly through a chooser whose listener calls it again, and launches the
 * system prompt; onActivityResult checks the outcome and sets the result. Static helpers, also
 * called by the receivers, show or cancel the ongoing notification with id 2 that offers to give
 * the default back.
 */
package com.galravo.backup.KitKatSMSRecieverStub;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.text.TextUtils;
import android.widget.ArrayAdapter;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.DispLogic.CustomDialog;
import com.galravo.backup.devices.AppSettings;

import java.util.HashSet;
import java.util.Vector;
import java.util.logging.Level;

/**
 * Switches the default SMS app to this app, or back to the previously used one.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class PrepareSmsActivity extends Activity {
    
    /**
     * Package to become the default; set by requestDefaultSms, or by the chooser's listener before
     * that method runs again.
     */
    String selectedPackage = null;
    /**
     * Default to return to when clearing; null when the stored one is this app or none could be
     * found.
     */
    private String previousDefault = null;
    /**
     * Default SMS package when the activity started; stored as last_default after a successful
     * change, so a later clearing run can return to it.
     */
    private String currentDefault = null;
    /**
     * True when the launch intent asks to hand the default away from this app, false when taking
     * it.
     */
    boolean clearFromDefaults = false;
    
    // Opened directly instead of the default-SMS prompt when this package is the chosen app.
    private final ComponentName signInComponent = new ComponentName("com.google.android.talk", "com.google.android.talk.SigningInActivity");
    
    /**
     * Lists other installed packages that hold any of these permissions and have SMS or WAP push
     * receivers; this app is left out so it is never offered as the one to return to.
     */
    private PackageInfo[] findSmsAppPackages() {
        PackageManager manager = getPackageManager();
        String[] perms = {
                "android.permission.RECEIVE_SMS",
                "android.permission.READ_SMS",
                "android.permission.WRITE_SMS",
                "android.permission.RECEIVE_MMS",
                "android.permission.RECEIVE_WAP_PUSH"};
        
        HashSet<PackageInfo> packages = new HashSet<PackageInfo>();
        for (PackageInfo pkg : manager.getPackagesHoldingPermissions(perms, PackageManager.GET_RECEIVERS)) {
            if (pkg != null && !TextUtils.equals(getPackageName(), pkg.packageName) && pkg.receivers != null) {
				
				// A package with two SMS/WAP broadcast receivers counts as an SMS app.
				int smsReceiverCounter = 0;
                for(ActivityInfo receiver : pkg.receivers){
                    if(receiver != null){
                        if(TextUtils.equals(receiver.permission, "android.permission.BROADCAST_SMS") || TextUtils.equals(receiver.permission, "android.permission.BROADCAST_WAP_PUSH"))
							smsReceiverCounter++;
						// Checked after each receiver, so a package with three matching receivers
						// is added twice, which the set absorbs; one matching receiver never
						// qualifies.
						if(smsReceiverCounter == 2){
							packages.add(pkg);
						}
					}
				}
            }
        }
        
        PackageInfo[] result = new PackageInfo[packages.size()];
        return packages.toArray(result);
    }
    
    /**
     * True when the current default differs from the wanted state: this app is default while
     * clearing, or another app is default while taking. Example: clearing while this app is
     * default gives true, so the switch goes ahead.
     */
    private boolean isDefaultMismatch() {
        return clearFromDefaults && currentDefault.equals(getPackageName())
        		|| !clearFromDefaults && !currentDefault.equals(getPackageName());
    }
    
    /**
     * Resolves the target package and asks the system to make it the default. When taking, the
     * target is this app. When clearing, an already chosen package wins, then the stored previous
     * default, then the only installed SMS app. With any other count a chooser is shown and this
     * method returns, to be called again by AppChoiceListener.
     */
    final void requestDefaultSms() {
    	if (clearFromDefaults) {
    		if (selectedPackage == null) {
    			if (previousDefault != null) { // Last default SMS app loaded from preferences.
    				selectedPackage = previousDefault;
    			} else { // No stored default; look among installed SMS apps.
        			Vector<String> displayItems = new Vector<String>();
        			PackageInfo[] packages = findSmsAppPackages();
        			switch(packages.length) {
        			case 1:
        				selectedPackage = packages[0].packageName;
        				break;
        			default:
        				for (int i = 0; i < packages.length; ++i) {
        	    			try {
        						ApplicationInfo info = getPackageManager().getApplicationInfo(packages[i].packageName, 0);
    							displayItems.add((String) getPackageManager().getApplicationLabel(info));
    						} catch (Exception e) {
    							displayItems.add(packages[i].packageName);
    						}
        	    		}
        	        	// Rows follow the packages array order, so the tapped index maps back to
        	        	// the same package.
        	        	ArrayAdapter<String> adapter = new ArrayAdapter<String>(PrepareSmsActivity.this,
        	                android.R.layout.select_dialog_singlechoice, displayItems);
        	        	new AlertDialog.Builder(PrepareSmsActivity.this)
        	        		.setTitle(R.string.KitKatSMS_SELECT_DEFAULT_APP_TITLE)
        	                .setAdapter(adapter, new AppChoiceListener(this, packages))
        	                .setOnCancelListener(new FinishOnCancelListener(this))
        	                .create().show();
        	        	return;
        			}
    			}
    		}
    	} else {
    		selectedPackage = getPackageName();
    	}
    	
    	// For this one package its signing-in activity is opened directly, the ongoing
    	// notification is cancelled and the activity closes.
    	if(TextUtils.equals(selectedPackage, signInComponent.getPackageName())) {
    		Intent openSigningIn = new Intent();
    		openSigningIn.setComponent(signInComponent);
        	openSigningIn.setAction(Intent.ACTION_MAIN);
        	openSigningIn.addCategory(Intent.CATEGORY_DEFAULT);
        	openSigningIn.addCategory(Intent.CATEGORY_LAUNCHER);

        	PrepareSmsActivity.this.startActivity(openSigningIn);
        	cancelDefaultNotification(PrepareSmsActivity.this);
			finish();
    	} else {
    		// The system prompt's answer comes back in onActivityResult under request code 1.
    		Intent requestDefault = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
    		requestDefault.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, selectedPackage);
    		startActivityForResult(requestDefault, 1);
    	}
    }
    
    /**
     * The outcome is judged by reading the actual default rather than resultCode. If this app is
     * no longer default, the notification is cancelled. If the selected package is now default,
     * the earlier default is stored and RESULT_OK is set; otherwise RESULT_CANCELED.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (!TextUtils.equals(getPackageName(), Telephony.Sms.getDefaultSmsPackage(this))) {
                cancelDefaultNotification(PrepareSmsActivity.this);
            }
            if (TextUtils.equals(Telephony.Sms.getDefaultSmsPackage(this), selectedPackage)) {
            	PrepareSmsActivity.this.getSharedPreferences("KIT_KAT_SMS_DATA_FILENAME", 0).edit().putString(
                        "last_default", currentDefault).commit();
            	getIntent().putExtra("EXTRA_CURRENTLY_SET_TO_PACKAGE", selectedPackage);
                setResult(RESULT_OK);
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        try {
            // Runs only on API 19 and above and only for the set-default action; any other launch
            // just finishes.
            if (Integer.parseInt(Build.VERSION.SDK) > 18 && "com.galravo.backup.action.SET_DEFAULT_SMS_RECEIVER".equals(getIntent().getAction())) {

            	AppSettings.initialize(this);
            	previousDefault = loadLastDefaultPackage();
                currentDefault = Telephony.Sms.getDefaultSmsPackage(this);
                clearFromDefaults = getIntent().getBooleanExtra("EXTRA_CLEAR_ME_FROM_DEFAULTS", false);
                
                String defaultSMSPackage = Telephony.Sms.getDefaultSmsPackage(this);

                // Both extras start as the current default on the activity's own intent;
                // onActivityResult updates the current one after a successful change.
                getIntent().putExtra("EXTRA_WAS_SET_TO_PACKAGE", defaultSMSPackage);
                getIntent().putExtra("EXTRA_CURRENTLY_SET_TO_PACKAGE", defaultSMSPackage);
                
                if (!isDefaultMismatch()) {
                    setResult(RESULT_OK);
                    PrepareSmsActivity.this.finish();
                } else {
                    // The confirmation dialog appears unless the user hid it for this direction.
                    if ((!clearFromDefaults && AppSettings.defaultProps.isToShowKitKatDefaultSMSNotification)
                            || (clearFromDefaults && AppSettings.defaultProps.isToShowKitKatDefaultResetSMSNotification)) {
                    	buildConfirmDialog().show();
                    } else {
                    	requestDefaultSms();
                    }
                }

            } else {
                finish();
            }
        } catch (Exception ex) {
            AppLog.logWithThrowable(Level.SEVERE, "Unexpected error: ", ex);
            finish();
        }
    }

	/**
	 * Reads last_default from preferences; when it is absent, stores the current default first so
	 * later runs find it.
	 */
	private String loadLastDefaultPackage() {
    	String lastDefaultPackage =  getSharedPreferences("KIT_KAT_SMS_DATA_FILENAME", 0).getString(
        		"last_default", null);
    	if (lastDefaultPackage == null) {
    		lastDefaultPackage = Telephony.Sms.getDefaultSmsPackage(PrepareSmsActivity.this);
    		getSharedPreferences("KIT_KAT_SMS_DATA_FILENAME", 0).edit()
    			.putString("last_default", lastDefaultPackage).commit();
    	}
    	return getPackageName().equals(lastDefaultPackage)? 
        		null : lastDefaultPackage; // null when the stored default is this app
	}
    
    /**
     * Picks title and message by direction: clearing shows the return texts, taking shows the
     * clear texts. The checkbox starts checked when the notice for this direction is already
     * hidden, and HideMessageListener writes changes back.
     */
    private CustomDialog buildConfirmDialog() {
    	CustomDialog.Builder builder = new CustomDialog.Builder();
        builder.setCancelListener(new CancelAndFinishListener(this));
        builder.setButtonClickListener(new ConfirmClickListener(this));
        builder.setTitleResId(
                clearFromDefaults ? R.string.KitKatSMS_RETURN_DEFAULT_DIALOG_TITLE
                                   : R.string.KitKatSMS_CLEAR_DEFAULT_DIALOG_TITLE);
        builder.setMessageResId(
                clearFromDefaults ? R.string.KitKatSMS_RETURN_DEFAULT_DIALOG_MESSAGE
                                   : R.string.KitKatSMS_CLEAR_DEFAULT_DIALOG_MESSAGE);
        builder.setCheckBoxChecked(Boolean.valueOf(
                clearFromDefaults ? !AppSettings.defaultProps.isToShowKitKatDefaultResetSMSNotification
                                   : !AppSettings.defaultProps.isToShowKitKatDefaultSMSNotification));
        builder.setCheckBoxTextResId(R.string.HIDE_THIS_MESSAGE);
        builder.setCheckBoxListener(new HideMessageListener(this));
        builder.setPositiveResId(R.string.Continue);
        return builder.create(PrepareSmsActivity.this);
    }

    /**
     * Shows the ongoing notification while this app is the default SMS app and cancels it
     * otherwise; below API 19 it does nothing.
     */
    public static void checkDefaultSmsNotification(Context context) {
    	if (Integer.parseInt(Build.VERSION.SDK) < 19) {
    		return;
    	}
        if (context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(context))) {
            showClearDefaultNotification(context);
        } else {
        	cancelDefaultNotification(context);
        }
    }
    
    /**
     * Tapping the notification launches this activity with the clearing extra set, so the user can
     * give the default back. Because it is ongoing and not auto-cancelled, it stays until
     * cancelDefaultNotification removes it.
     */
    public static void showClearDefaultNotification(Context context) {
        Intent clearDefaultIntent = new Intent("com.galravo.backup.action.SET_DEFAULT_SMS_RECEIVER");
        clearDefaultIntent.putExtra("EXTRA_CLEAR_ME_FROM_DEFAULTS", true);
        
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(2, new Notification.Builder(context)
                .setSmallIcon(R.drawable.app_ico)
                .setContentTitle(context.getText(R.string.KitKatSMS_CLEAR_DEFAULT_NOTIFICATION_TITLE))
                .setContentText(context.getText(R.string.KitKatSMS_CLEAR_DEFAULT_NOTIFICATION_MESSAGE))
                .setAutoCancel(false)
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, clearDefaultIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                .build());
    }

    public static void cancelDefaultNotification(Context context){
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(2);
    }
}
