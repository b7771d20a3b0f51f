/*
 * Entry activity that picks the first screen and then closes itself. onCreate finishes at once if
 * the app was started externally. Otherwise it dispatches a tracking event, initializes settings,
 * and either requests permissions under code 1002 or goes straight to the Play services check.
 * That check runs GooglePlayServicesStatusActivity under code 1001 only when a GCM sender id is
 * configured. Every path that is not canceled ends in startNextActivity, which opens the welcome
 * or login screen and finishes this one.
 */
package com.galravo.backup.DispLogic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.galravo.backup.Protocol.tracking.Analytics;
import com.galravo.backup.Protocol.tracking.appsflyer.AppsFlyerTrackingEvent;
import com.galravo.backup.ReceiversServices.ConnectionService;
import com.galravo.backup.devices.AppSettings;
import com.galravo.backup.utils.BackupUtils;

public class LauncherActivity extends Activity
{
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode)
        {
            case 1001:
                if (resultCode == RESULT_CANCELED) finish();
                else
                    startNextActivity();
                break;
            case 1002:
                if (resultCode == RESULT_CANCELED)
                {
                    // A canceled permissions request can ask, through the SHOW_SETTINGS extra, to
                    // open the app's system settings before the launcher closes.
                    if (intent != null && intent.getBooleanExtra("SHOW_SETTINGS", false))
                    {
                        BackupUtils.openAppSettings(this);
                    }
                    finish();
                }
                else
                {
                    checkPlayServicesAndStart();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
                break;
        }
    }

    private void checkPlayServicesAndStart() {
        AppSettings.initialize(this);
        if (AppSettings.hasGcmSenderId())
        {
            try
            {
                Intent i = new Intent();
                i.setClassName(this, "com.galravo.backup.DispLogic.GooglePlayServicesStatusActivity");
                startActivityForResult(i, 1001);
            }
            catch(Exception ex)
            {
                Log.e("[VL BKP]", "Unable to start GooglePlayServicesStatusActivity", ex);
                startNextActivity();
            }
        }
        else
        {
            startNextActivity();
        }
    }

    private void startNextActivity()
    {
        // The new features welcome shows until its Continue clears the flag. The launch extras are
        // passed on unchanged.
        Intent i = new Intent(this, AppSettings.defaultProps.isToShowAppNewFeaturesWelcome ?
                AppNewFeaturesWelcomeActivity.class : LoginActivity.class);
        // No animation here, together with overridePendingTransition(0, 0), keeps the hand-off
        // from the launcher invisible.
        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        if(getIntent().getExtras() != null)
            i.putExtras(getIntent().getExtras());
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(BackupUtils.isStartedExternally(this))
        {
            finish();
            return;
        }
        // A browsable launch passes the activity itself as the context, while other launches pass
        // the application context.
        Analytics.getDispatcher(this).dispatch(
                new AppsFlyerTrackingEvent(BackupUtils.isBrowsableIntent(getIntent()) ? this : getApplicationContext()));

        AppSettings.setPaused(true);
        AppSettings.initApplication(this);
        if(AppSettings.platformConfig.isPermissionModelEnabled() && !ConnectionService.isRunning())
        {
            startActivityForResult(new Intent(this, PermissionsRequestActivity.class),
                    1002);
            overridePendingTransition(0, 0);
        }
        else
        {
            checkPlayServicesAndStart();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
