/*
 * Handles the logout confirmation dialog. Any button dismisses it, but only the positive button
 * logs out: it calls sendCode, cancels scheduled sync events, empties the keys, credentials and
 * active device fields, saves the properties and refreshes the activity.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

import com.galravo.backup.DispLogic.login.contract.LoginServiceCommunicate;
import com.galravo.backup.ReceiversServices.AutoSyncService;
import com.galravo.backup.ReceiversServices.ConnectionView;
import com.galravo.backup.devices.AppProperties;
import com.galravo.backup.devices.AppSettings;

class ConfirmLogoutListener implements DialogInterface.OnClickListener
{
	final MyAccountLogoutListener owner;

	ConfirmLogoutListener(MyAccountLogoutListener owner) {this.owner = owner;}

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    	// Dismissed before the button is checked, so a negative or neutral choice only closes the
    	// dialog.
    	owner.owner.dismissDialog(110111);
        if (which == DialogInterface.BUTTON_POSITIVE)
        {
            ((LoginServiceCommunicate) owner.owner.getActivity()).sendCode();
            AutoSyncService.cancelScheduledEvents(owner.owner.getActivity());

            // Clear the stored credentials and session state
            AppProperties defaultProps = AppSettings.defaultProps;
            defaultProps.uKey = "";
            defaultProps.smsKey = "";
            
            defaultProps.saveCredentials = false;
            defaultProps.setUsername("");
            defaultProps.setPassword("");
            
            defaultProps.isLoggedIn = false;
            defaultProps.activeDeviceName = "";
            defaultProps.activeDeviceIMEI = "";
            
            // Called once, after every field is cleared, so the logged-out fields are saved
            // together before the activity refreshes.
            AppSettings.saveProperties();
            ((ConnectionView) owner.owner.getActivity()).refresh();
        }
    }
}
