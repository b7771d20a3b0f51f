/*
 * Drives the fetch of an item's link for the preview activity: onStart shows dialog 100125, and
 * the success, error and abort callbacks close it. On success it copies the reported transcode
 * status into the snapshot item, refreshes the given adapter when that status changed, and opens
 * the link once the status is COMPLETE. On error it shows dialog 100126 with a close button.
 * Success, error and abort clear the activity's downloader field, but success and error skip that
 * when the activity is no longer attached.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.AppData.SnapShot.SnapShotItem2;
import com.galravo.backup.DispLogic.CustomDialog;
import com.galravo.backup.Protocol.AsyncRequest;
import com.galravo.backup.Protocol.request.ItemRequest;
import com.galravo.backup.Protocol.request.TaskStatus;

import java.util.logging.Level;

class ItemLinkFetchCallback implements AsyncRequest.RequestListener<ItemRequest>
{
    final AbstractPreviewActivity owner;
    final SnapShotItem2 snapShot;
    /**
     * Typed as Object so either a BaseAdapter or a BaseExpandableListAdapter can be passed; any
     * other type, or null, gets no refresh.
     */
    final Object adapter;
    final Context context;

    ItemLinkFetchCallback(AbstractPreviewActivity owner, SnapShotItem2 snapShot, Object adapter, Context context) {
        this.owner = owner;
        this.snapShot = snapShot;
        this.adapter = adapter;
        this.context = context;
    }

    @Override
    public void onSuccess(ItemRequest protocolRequest) {
        owner.closeDialog(100125);
        // The progress dialog is closed before this check so it never stays up. When the activity
        // is detached nothing else runs, and downloader is left set.
        if (!owner.isAttached()) {
            return;
        }
        
        try {
        	// If the reply's current status equals the stored one, the adapter is not refreshed,
        	// but a COMPLETE status still opens the link below.
        	boolean isStatusChanged = snapShot.getTranscodeStatus() != protocolRequest.getStatus4().current;
			if (isStatusChanged) {
				snapShot.setTranscodeStatus(protocolRequest.getStatus4().current);

				if(adapter != null) {
					try {
						if(adapter instanceof BaseAdapter) {
							((BaseAdapter)adapter).notifyDataSetChanged();
						}
						if(adapter instanceof BaseExpandableListAdapter) {
							((BaseExpandableListAdapter) adapter).notifyDataSetChanged();
						}
					} catch (Exception e) {
						AppLog.logWithThrowable(Level.WARNING, "Unable to cast to specific adapter type ", e);
					}
				}
			}
			if (protocolRequest.getStatus4().current == TaskStatus.COMPLETE) {
				AbstractPreviewActivity.openUri(context, protocolRequest.getLink(), snapShot);
			}
		} catch (Exception e) {
            AppLog.logWithThrowable(Level.WARNING,  "Unable to open file for snapItem [" + snapShot + "]", e);
		} finally {
			// Runs on every path through the try, including a failed open or a failed status read,
			// so the activity drops the finished request.
			owner.downloader = null;
		}
    }

    @Override
    public void onError(ItemRequest protocolRequest, Exception e) {
        owner.closeDialog(100125);
        AppLog.logMessage(Level.WARNING, "Unable to fetch item link");
        if(!owner.isAttached()) {
            return;
        }
        // The error dialog is built only while the activity is attached; its cancel and button
        // listeners receive this callback.
        CustomDialog.Builder builder = new CustomDialog.Builder(100126);
        builder.setMessageResId(R.string.My_Cloud_DIALOG_MESSAGE_ERROR_UNABLE_TO_FETCH_ITEM_LINK);
        builder.setPositiveResId(R.string.Close);
        builder.setCancelListener(new DownloadCancelListener(this));
        builder.setButtonClickListener(new ConfirmClickListener2(this));
        owner.showCustomDialog(builder, 100126);
        owner.downloader = null;
    }

    @Override
    public void onAbort(ItemRequest protocolRequest) {
        owner.closeDialog(100125);
        owner.downloader = null;
    }

    @Override
    public void onStart(ItemRequest protocolRequest) {
        owner.showDialog(100125);
    }
}
