/*
 * Checks whether Google Play services is usable and reports the outcome to the starting activity
 * through the activity result. onCreate builds a ConnectionResult: null means success, and the
 * activity finishes with RESULT_OK at once. Otherwise it passes dialog id 101 to isSelected when a
 * resolution exists, or 102 when none does. Dialog 101 shows a recovery message chosen by error
 * code, and a result that later arrives under request code 1001 finishes the activity as canceled
 * or OK. createDialog reads the connectionResult field that onCreate fills in, so it must be set
 * before dialog 101 is built.
 */
package com.galravo.backup.DispLogic;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.pelephone.cloud.R;
import com.galravo.backup.AppData.AppLog;

import java.util.logging.Level;

public class GooglePlayServicesStatusActivity extends AbstractActionBarActivity
{
    ConnectionResult connectionResult;

    /**
     * Returns null when Play services reports SUCCESS. Otherwise the result carries a pending
     * intent only if the error is user-recoverable and the Play Store package is installed. For
     * example, SERVICE_VERSION_UPDATE_REQUIRED with the store present gives a result whose
     * hasResolution() is true, while the same code without the store gives one with no resolution.
     */
    private ConnectionResult getPlayServicesConnectionResult()
    {
        final int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if(statusCode == ConnectionResult.SUCCESS)
        {
            return null;
        }
        boolean isPlayStorePackageFound = false;
        // A missing package makes getPackageInfo throw, which leaves the flag false.
        try
        {
            isPlayStorePackageFound = getPackageManager().getPackageInfo("com.android.vending", 0) != null;
        }
        catch(Exception ex)
        {
        }
        return GooglePlayServicesUtil.isUserRecoverableError(statusCode) && isPlayStorePackageFound ?
                new ConnectionResult(statusCode, GooglePlayServicesUtil.getErrorPendingIntent(statusCode, this, 0)) :
                new ConnectionResult(statusCode, null);
    }

    final void setResultCanceledAndFinish()
    {
        setResult(RESULT_CANCELED);
        finish();
    }

    final void setResultOkAndFinish()
    {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Maps a Play services error code to a localized recovery message, and any code not listed
     * falls back to the default message.
     */
    private String getRecoverMessage(int errorCode)
    {
        int resourceId;
        switch(errorCode)
        {
        case ConnectionResult.SERVICE_INVALID:
            resourceId = R.string.gcm_play_services_recover_invalid_msg;
            break;
        case 12: // ConnectionResult.DATE_INVALID, which the library no longer declares
            resourceId = R.string.gcm_play_services_recover_invalid_date_msg;
            break;
        case ConnectionResult.SERVICE_DISABLED:
            resourceId = R.string.gcm_play_services_recover_disabled_msg;
            break;
        case ConnectionResult.SERVICE_MISSING:
            resourceId = R.string.gcm_play_services_recover_missing_msg;
            break;
        case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
            resourceId = R.string.gcm_play_services_recover_update_msg;
            break;
        default:
            resourceId = R.string.gcm_play_services_recover_default_msg;
            break;
        }
        return getString(resourceId);
    }

    @Override
    protected VayoDialogFragment createDialog(int itemId)
    {
        switch(itemId)
        {
            case 101:
            case 102:
            {
                final VayoDialogFragment dialogFragment = new VayoDialogFragment();
                final CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(itemId);
                dialogBuilder.setType(CustomDialog.DialogType.CRITICAL);
                // Dialog 101 offers the resolution and needs a non-null connectionResult. Dialog
                // 102 covers errors with no resolution, including the case where the check itself
                // threw.
                switch(itemId)
                {
                    case 101:
                        dialogBuilder.setMessage(getRecoverMessage(connectionResult.getErrorCode()));
                        dialogBuilder.setButtonClickListener(new ResolutionClickListener(this));
                        dialogBuilder.setCancelListener(new GooglePlayServicesCancelListener(this));
                        break;

                    case 102:
                        dialogBuilder.setMessageResId(R.string.gcm_play_services_unrecoverable_msg);
                        dialogBuilder.setButtonClickListener(new PlayServicesClickListener(this));
                        dialogBuilder.setCancelListener(new PlayServicesCancelListener(this));
                        break;
                }
                dialogFragment.setDialogBuilder(dialogBuilder);

                return dialogFragment;
            }

            default:
                return super.createDialog(itemId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 1001 ends the activity: a cancel gives RESULT_CANCELED, and any other
        // result code gives RESULT_OK.
        switch(requestCode)
        {
            case 1001:
                if(resultCode == RESULT_CANCELED)
                {
                    setResultCanceledAndFinish();
                    return;
                }
                setResultOkAndFinish();
                return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Exception ex = null;

        try
        {
            // Set ContentView
            setContentView(R.layout.layout_login_activity);

            // An exception while checking still shows the unrecoverable dialog instead of
            // finishing silently.
            try
            {
                connectionResult = getPlayServicesConnectionResult();
                if(connectionResult == null)
                {
                    setResultOkAndFinish();
                }
                else
                {
                    final int dialogId = connectionResult.hasResolution() ? 101 : 102;
                    isSelected(dialogId);
                }
            }
            catch(Exception ex2)
            {
                isSelected(102);
            }

        }
        catch (Exception ex2)
        {
            ex = ex2;
        }

        // Only failures outside the inner check, such as setting the layout, reach this point,
        // where they are logged and the activity closes.
        if (ex != null)
        {
            AppLog.logWithThrowable(Level.SEVERE, "Exception upon creation", ex);
            finish();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        return super.onCreateDialog(id);
    }

    @Override
    public boolean needsService()
    {
        return false;
    }
}
