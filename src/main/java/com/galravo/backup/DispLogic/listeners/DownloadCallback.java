/*
 * Adapts a ShareFolderManager download listener to an AbstractPreviewActivity. Each callback first
 * checks that the owner is still attached, then defers to the superclass and updates the owner's
 * selection and UI. When the owner is detached, the item-progress and item-stored callbacks cancel
 * the downloader, while onDone, onProgress and onRange just return. At the end the result goes
 * either to a share intent or to dialog 100123, depending on the share mode given to the
 * constructor.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.Context;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.SnapShot.SnapShotItem2;
import com.galravo.backup.DispLogic.VayoDialogFragment;
import com.galravo.backup.DispLogic.ShareFolderManager;
import com.galravo.backup.Protocol.request.Downloader;

import java.io.File;

class DownloadCallback extends ShareFolderManager.DownloadProgressListener {

	final AbstractPreviewActivity owner;

	DownloadCallback(AbstractPreviewActivity previewOwner, Context context,
			int requestId, boolean shareMode) {
		super(context, requestId, shareMode);
		owner = previewOwner;
	}

	@Override
	public void onItemProgress(Downloader downloader, SnapShotItem2 item,
			long progress) {
		// A detached owner cannot show results, so the download is cancelled and the superclass is
		// not told of this item.
		if (!owner.isAttached()) {
			downloader.cancel();
			return;
		}
		super.onItemProgress(downloader, item, progress);
	}

	@Override
	public void onItemStored(Downloader downloader, SnapShotItem2 item,
			File file) {
		if (!owner.isAttached()) {
			downloader.cancel();
			return;
		}
		// A null file leaves the item selected, so only items that were actually stored are
		// deselected.
		if (file != null && owner.selection != null) {
			owner.selection.setItemSelected(item, false);
		}
		super.onItemStored(downloader, item, file);
	}

	@Override
	public void onDone(Downloader downloader, int downloadedCount) {
		if (!owner.isAttached())
			return;
		super.onDone(downloader, downloadedCount);
		// After the superclass handles completion, the selection is cleared, selection mode is
		// left and the list is redrawn.
		if (owner.selection != null) {
			owner.selection.clearSelection();
			owner.selection.setSelectionMode(false);
			owner.selection.notifyDataSetChanged();
		}
		// Share mode passes the collected files to a share intent. Otherwise dialog 100123 reports
		// the downloaded count.
		if (isShareMode()) {
			owner.share(ShareFolderManager
					.buildShareIntent(getSharedFiles()));
		} else {
			owner.buildDialog(
					100123,
					new VayoDialogFragment.VayoDialogBuilder()
							.setMessage(String.format(
									(String) owner
											.getResources()
											.getText(R.string.My_Cloud_DIALOG_DOWNLOAD_SUCCESS_REPORT_MESSAGE),
									downloadedCount)));
		}
	}

	@Override
	public void onProgress(Downloader downloader, int succeeded,
                           int failed) {
		if (!owner.isAttached())
			return;
		super.onProgress(downloader, succeeded, failed);
		// This is the same share-or-report branch as onDone, but the report message is formatted
		// with both the succeeded and failed counts, for example 4 and 1.
		if (isShareMode()) {
			owner.share(ShareFolderManager
					.buildShareIntent(getSharedFiles()));
		} else {
			owner.buildDialog(
					100123,
					new VayoDialogFragment.VayoDialogBuilder()
							.setMessage(String
									.format((String) owner
											.getResources()
											.getText(R.string.My_Cloud_DIALOG_DOWNLOAD_UNSUCCESS_REPORT_MESSAGE),
											succeeded, failed)));
		}
		if (owner.selection != null) {
			owner.selection.notifyDataSetChanged();
		}
	}

	@Override
	public void onRange(int downloadedCount, int totalCount) {
		if (!owner.isAttached())
			return;
		super.onRange(downloadedCount, totalCount);
		if (downloadedCount > 0) {
			// Passes the count not downloaded, totalCount minus downloadedCount, e.g. 3 done of
			// 10 passes 7. Skipped entirely when nothing was downloaded.
			owner.showSelectionSummary(totalCount - downloadedCount,
					owner.selection != null ? owner.selection
							.getSelectedSize() : 0);
			if (owner.selection != null) {
				owner.selection.notifyDataSetChanged();
			}
		}
	}

}
