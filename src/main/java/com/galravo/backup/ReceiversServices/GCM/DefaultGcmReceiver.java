/*
 * Handles push broadcasts whose extras carry a JSON command list under the key AppSettings.gcmKey,
 * parsed into a GCM_Message of typed GCM_Command objects. onReceive checks permissions and
 * initializes AppSettings. It calls handleMessage only when no sync is running and the connection
 * service is not connected. handleMessage opens a launcher screen for each OPEN_FORM command and
 * starts the service intent built from a SYNC command. canHandleMessage parses the same way but
 * has no side effects, and accepsPayload is the hook subclasses override to filter payloads.
 */
package com.galravo.backup.ReceiversServices.GCM;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.AppData.DBconstans;
import com.galravo.backup.DispLogic.LauncherActivity;
import com.galravo.backup.DispLogic.MainActionBarActivity;
import com.galravo.backup.Protocol.GoogleCloudMessage.GcmMessageParser;
import com.galravo.backup.Protocol.GoogleCloudMessage.GcmProvider;
import com.galravo.backup.Protocol.SyncProfile.SyncProfile;
import com.galravo.backup.ReceiversServices.AutoSyncService;
import com.galravo.backup.ReceiversServices.ConnectionService;
import com.galravo.backup.ReceiversServices.SyncService;
import com.galravo.backup.devices.AppSettings;
import com.galravo.backup.permissions.PermissionDeniedException;
import com.galravo.backup.permissions.PermissionProvider;

import java.util.logging.Level;

public class DefaultGcmReceiver extends BroadcastReceiver  {

    /**
     * Recreated from GcmProvider on each handleMessage or canHandleMessage call; here it only
     * supplies the message type that gets logged.
     */
    private GcmMessageParser messageParser = null;
    /**
     * Overwritten with the freshly parsed list by every handleMessage and canHandleMessage call.
     */
    private GCM_Message message = null;

    /**
     * Returns null rather than throwing when the attributes, their profile or their action type
     * are missing, and both callers treat null as a SYNC that cannot run. A ProfileException from
     * getProfile still propagates to the caller's catch block.
     */
    private Intent createSyncIntent(Context context, SyncAttributes syncAttributes) throws Exception{
        Intent intent = null;
        if (syncAttributes != null){
            SyncProfile profile = syncAttributes.getProfile();
            DBconstans.BackupActionType actionType = syncAttributes.getActionType();
            if (profile != null && actionType != null){
                intent = AutoSyncService.buildPushSyncIntent(context, profile, actionType);
            }
        }
        return intent;
    }

    protected void handleMessage(Context context, Intent intent) {
        messageParser = GcmProvider.create(context);
        String messageType = messageParser.getMessageType(intent);
        AppLog.logMessage(Level.INFO, "GCM_MessageType: " + messageType);
        Intent resultIntent = null;
        // The payload is processed only when the subclass hook accepts it and the extras are
        // present and non-empty; otherwise the broadcast is dropped without a log entry.
        if(accepsPayload(intent.getExtras()) && intent.getExtras() != null && !intent.getExtras().isEmpty()) {
            AppLog.logMessage(Level.INFO, "GCM_MessageExtras: " + intent.getExtras());
            try{
                String messageData = intent.getExtras().getString(AppSettings.gcmKey);
                AppLog.logMessage(Level.INFO, "GCM_MessageData: " + messageData);
                // Gson returns null for a null string, so a missing gcmKey extra makes the loop
                // below throw into the catch block. Unknown command ids fail inside
                // CommandDeserializer the same way.
                message = GCM_Message.getGsonBuilder().create().fromJson(messageData, GCM_Message.class);
                // Commands run in array order, and an exception in one stops the rest, although
                // screens from earlier OPEN_FORM commands have already been sent.
                for (GCM_Command command : message){
                    switch (command.getCommand()) {
                        case OPEN_FORM:
                            // The cast holds because CommandDeserializer builds OPEN_FORM commands
                            // with FormAttributes as their attributes.
                            FormAttributes openFormAttributes = (FormAttributes)command.getAttributes();
                            FormAttributes.FormType formType = openFormAttributes.getForm();
                            Intent resultLauncherIntent = new Intent(context, LauncherActivity.class);
                            // A time-based action makes each launcher intent distinct under
                            // Intent.filterEquals, so the PendingIntent below is a new one rather
                            // than an update of an earlier one with request code 4040.
                            resultLauncherIntent.setAction(Long.toString(System.currentTimeMillis()));
                            // SYNC and BACKUP both open the Backup tab and RESTORE opens Contacts;
                            // any other form, such as UNDEF or HELP, is logged and opens nothing.
                            switch (formType) {
                                case SYNC:
                                    resultLauncherIntent.putExtra("EXTRA_OPEN_WINDOW", MainActionBarActivity.MainTab.Backup.name());
                                    break;
                                case BACKUP:
                                    resultLauncherIntent.putExtra("EXTRA_OPEN_WINDOW", MainActionBarActivity.MainTab.Backup.name());
                                    break;
                                case RESTORE:
                                    resultLauncherIntent.putExtra("EXTRA_OPEN_WINDOW", MainActionBarActivity.MainTab.Contacts.name());
                                    break;
                                case SETTINGS:
                                    resultLauncherIntent.putExtra("EXTRA_OPEN_WINDOW", MainActionBarActivity.MainTab.Settings.name());
                                    break;
                                case CLOUD:
                                    resultLauncherIntent.putExtra("EXTRA_OPEN_WINDOW", MainActionBarActivity.MainTab.MyCloud.name());
                                    break;
                                default:
                                    AppLog.logMessage(Level.SEVERE, "Form: " + openFormAttributes.getForm() + " is not supported");
                                    resultLauncherIntent = null;
                                    break;
                            }
                            if (resultLauncherIntent != null){
                                PendingIntent pendingIntent = PendingIntent.getActivity(context, 4040, resultLauncherIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                // send starts the activity at once; a cancelled PendingIntent
                                // throws CanceledException, which ends processing through the
                                // catch block.
                                pendingIntent.send();
                            }
                            break;
                        case SYNC:
                            // Each SYNC command replaces resultIntent, so only the last one is
                            // started, and a last one whose intent is null leaves nothing to
                            // start.
                            resultIntent = createSyncIntent(context, (SyncAttributes)command.getAttributes());
                            break;
                    }
                }
                if (resultIntent != null){
                    // A sync run by SyncService also brings up the launcher
                    if (SyncService.class.getName().equals((resultIntent.getComponent().getClassName()))){
                        Intent launcherIntent = new Intent(context, LauncherActivity.class);
                        launcherIntent.setAction(Long.toString(System.currentTimeMillis()));
                        launcherIntent.setAction(Intent.ACTION_MAIN);
                        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 4040, launcherIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        pendingIntent.send();
                    }
                    // Checked again here because in the subclass flow handleMessage is reached
                    // from a notification tap, not through the guard in this class's onReceive.
                    // When a sync or connection is active the intent is dropped, not queued.
                    if (!SyncService.isSyncRunning()
                            && !ConnectionService.isConnected()) {
                        context.startService(resultIntent);
                    }
                }
            } catch (Exception e) {
                // Parsing, cast, send and startService failures all end here, with the whole
                // extras bundle logged.
                AppLog.logWithThrowable(Level.WARNING, "Unable to parse GCM message: " + intent.getExtras().toString(), e);
            }
        }
    }

    /**
     * Permissions are checked first, and AppSettings.initialize runs before handleMessage, which
     * reads AppSettings.gcmKey. A push arriving while a sync runs or the connection service is
     * connected is logged and dropped, never retried.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Permissions check
        try {
            PermissionProvider.getInstance(context).createPermissionManager().checkDefaultPermissions();
        }
        catch (PermissionDeniedException e){
            AppLog.logWithThrowable(Level.WARNING, "GcmReciever ignored because of permissions denied.", e);
            return;
        }
        AppSettings.initialize(context);
        if (!SyncService.isSyncRunning()
                && !ConnectionService.isConnected()) {
            AppLog.logMessage(Level.INFO, "GCM_BROADCAST_STARTED");
            handleMessage(context, intent);
        } else {
            AppLog.logMessage(Level.INFO, "Ignoring push since sync service is running, connection service paused");
        }
    }

    /**
     * Decides whether the payload holds at least one command that could act now, without opening
     * screens or starting services. The result becomes true once any OPEN_FORM names a supported
     * form, or any SYNC yields an intent while no sync runs and the connection service is not
     * connected. Once true it stays true. For example, [SYNC with a null intent, OPEN_FORM with
     * form 5] goes false then true, giving true. Any parse failure returns false.
     */
    protected boolean canHandleMessage(Context context, Intent intent) {
        messageParser = GcmProvider.create(context);
        String messageType = messageParser.getMessageType(intent);
        AppLog.logMessage(Level.INFO, "GCM_MessageType: " + messageType);
        boolean bCheckRes = false;
        if(accepsPayload(intent.getExtras()) && intent.getExtras() != null && !intent.getExtras().isEmpty()) {
        	try{
        		AppLog.logMessage(Level.INFO, "GCM_MessageExtras: " + intent.getExtras());
                String messageData = intent.getExtras().getString(AppSettings.gcmKey);
                message = GCM_Message.getGsonBuilder().create().fromJson(messageData, GCM_Message.class);
                for (GCM_Command command : message){
                	// Starts true for each command, and only a rejected SYNC clears it.
                	boolean bOneFormExpected = true;
                    switch (command.getCommand()) {
                        case OPEN_FORM:
                            FormAttributes openFormAttributes = (FormAttributes)command.getAttributes();
                            FormAttributes.FormType formType = openFormAttributes.getForm();
                            switch (formType) {
	                            case SYNC:
	                            case BACKUP:
	                            case RESTORE:
	                            case SETTINGS:
	                            case CLOUD:
	                            	// This supported set matches the forms handleMessage can open,
	                            	// so an accepted form always yields a launcher intent there.
	                            	bCheckRes = true;
	                                break;
	                            default:
	                                AppLog.logMessage(Level.WARNING, "Form: " + openFormAttributes.getForm() + " is not supported");
	                            	break;
	                        }
                            break;
                        case SYNC:
                        	// A sync command counts only if a form was not already accepted
                        	if (!bCheckRes && (createSyncIntent(context, (SyncAttributes)command.getAttributes()) == null
                        	        || SyncService.isSyncRunning()
                        	        || ConnectionService.isConnected())){
                        		bOneFormExpected = false;
                        	}
                        	bCheckRes = bOneFormExpected;
                            break;
                    }
                }
            } catch (Exception e) {
                AppLog.logWithThrowable(Level.WARNING, "Unable to check if GCM message contain valid command: " + intent.getExtras().toString(), e);
                return false;
            }
        }
        return bCheckRes;
    }

    /**
     * Accepts every payload by default. Both callers invoke it before their own null and empty
     * checks, so an override must handle a null bundle.
     */
    public boolean accepsPayload(Bundle gcmBundle){
        return true;
    }
}
