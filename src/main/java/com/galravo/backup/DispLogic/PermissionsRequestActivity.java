/*
 * Asks for missing runtime permissions and reports the outcome to its caller through the activity
 * result. onCreate reads the groups that are still missing from PermissionManager and sends one
 * system request, but only on a fresh start. onRequestPermissionsResult narrows that list using
 * the grant results and then either finishes or raises dialog 63, whose text and buttons
 * createDialogInfo builds from the same list. finishGranted and finishWithSettings are the two
 * exits: each sets the result and closes the activity.
 */
package com.galravo.backup.DispLogic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;

import com.pelephone.cloud.R;
import com.galravo.backup.devices.AppSettings;
import com.galravo.backup.permissions.PermissionEntry;
import com.galravo.backup.permissions.PermissionManager;
import com.galravo.backup.permissions.PermissionProvider;

import java.util.ArrayList;

/**
 * First-start permission screen, started by LauncherActivity for result 1002. It asks for the
 * default permission groups that are not granted yet. All granted: RESULT_OK. Any refused: dialog
 * 63 names the missing groups; "change permissions" ends with RESULT_CANCELED and SHOW_SETTINGS
 * true, "continue without permissions" ends with RESULT_OK, and a cancel ends with RESULT_CANCELED.
 */
public class PermissionsRequestActivity extends BaseAbstractActionBarActivity {

    PermissionManager permissionManager;
    ArrayList<PermissionEntry> missingGroups;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isBlocked()) return;
        permissionManager = PermissionProvider.getInstance(this).createPermissionManager();
        missingGroups = permissionManager.getDefaultGroups();
        if (missingGroups.isEmpty()) {
            finishGranted();
        } else if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, permissionManager.getPermissionStrings(missingGroups), 1002);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The emptiness check below reads missingGroups after this call, so the choice between
        // finishing and showing the dialog rests on what this call leaves in the list.
        permissionManager.updateGrantedGroups(missingGroups, permissions, grantResults);
        if (missingGroups.isEmpty()) {
            finishGranted();
        } else {
            isSelected(63);
        }
    }

    @Override
    protected CustomDialog.Builder createDialogInfo(int id) {
        // The id argument is not read: every call builds dialog 63, the only dialog id this
        // activity uses.
        CustomDialog.Builder builder = new CustomDialog.Builder(63);
        builder.setType(CustomDialog.DialogType.INFO);
        // The labels of the groups still missing fill the format placeholder, so the message names
        // exactly the groups that were refused.
        builder.setMessage(String.format(getString(R.string.DIALOG_MESSAGE_PERMISSION_BLOCKED),
                permissionManager.getGroupLabels(missingGroups)));
        // Text aligns right for right-to-left languages and left otherwise.
        builder.setGravity(AppSettings.defaultProps.isRightToLeftLanguage(this) ? Gravity.RIGHT : Gravity.LEFT);
        builder.setButtonClickListener(new PermissionsClickListener(this));
        builder.setCancelListener(new PermissionsCancelListener(this));
        builder.setPositiveText(getString(R.string.change_permissions));
        builder.setNegativeText(getString(R.string.continue_without_permissions));
        builder.setButtonStyle(CustomDialog.ButtonStyle.VERTICAL_STYLE);
        return builder;
    }

    void finishGranted() {
        setResult(RESULT_OK);
        finish();
    }

    void finishWithSettings(boolean showSettings) {
        // The extra travels with RESULT_CANCELED so the caller can tell a request to open settings
        // (true) apart from a plain cancel (false).
        setResult(RESULT_CANCELED, new Intent().putExtra("SHOW_SETTINGS", showSettings));
        finish();
    }
}
