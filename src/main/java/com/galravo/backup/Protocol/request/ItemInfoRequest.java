/*
 * Refreshes one item's media details from the server and copies them onto the caller's item,
 * saving them to the snapshot cache when something changed. The constructor builds an empty
 * SnapShotItem keyed by snapshot and item id. onResponse fills it from the reply and, on SUCCESS,
 * compares it with the caller's item. getInfo returns the filled item, and the two flags report
 * whether the transcode or thumbnail status differed.
 */
package com.galravo.backup.Protocol.request;

import android.text.TextUtils;

import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.AppData.SnapShot.SnapShotItem;
import com.galravo.backup.AppData.SnapShot.SnapShotItem2;
import com.galravo.backup.AppData.SnapShot.SnapShotResponse;
import com.galravo.backup.AppData.SnapShot.SnapshotCache;
import com.galravo.backup.config.HttpRequest;
import com.galravo.backup.devices.AppSettings;

import java.util.logging.Level;

public class ItemInfoRequest extends ProtocolRequest<ItemInfoRequest> {
    private final SnapShotItem info;
    private final SnapShotItem2 diffItem;
    private boolean sizeChanged = false;
    private boolean hashChanged = false;

    public ItemInfoRequest(String snapshotId, SnapShotItem2 snapshotItem) {
        super("mobile/getiteminfo.aspx", null);

        this.diffItem = snapshotItem;
        // A null snapshotId falls back to the item's own snapshot id.
        this.info = new SnapShotItem(snapshotId == null ? snapshotItem.getSnapshotId() : snapshotId
                   , snapshotItem.getId());
    }

    @Override
    public void onPrepare(HttpRequest d1){
        d1.addParam("Localid", this.info.getItemName());
        d1.addParam("snapshotid", this.info.getItemId());
    }

    @Override
    public void onResponse(HttpRequest d1) throws Exception{
        this.info.applyValue(this.readResponse());
        if (this.info != null && this.info.getStatus() == SnapShotResponse.Status2.SUCCESS) {
            // hashChanged tracks the transcode status and sizeChanged the thumbnail status; both
            // stay false unless the response status is SUCCESS.
            this.hashChanged = this.diffItem.getTranscodeStatus() != this.info.getTranscodeType();
            this.sizeChanged = this.diffItem.getThumbnailStatus() != this.info.getThumbnailType();

            // Detects changes in media files or related sync-status and persist them
            boolean persistFlag = this.hashChanged || this.sizeChanged
                    || this.diffItem.hasOriginal() != this.info.hasOriginal()
                    || !TextUtils.equals(this.diffItem.getTranscodeName(), this.info.getTranscodeName())
                    || this.diffItem.getTranscodeSize() != this.info.getTranscodeSize();

            // Persist info changes
            this.diffItem.setHasOriginal(this.info.hasOriginal());
            this.diffItem.setTranscodeName(this.info.getTranscodeName());
            this.diffItem.setTranscodeSize(this.info.getTranscodeSize());
            this.diffItem.setTranscodeStatus(this.info.getTranscodeType());
            this.diffItem.setThumbnailStatus(this.info.getThumbnailType());

            // The fields above are copied onto the item on every successful response; only the
            // cache write depends on persistFlag, and a failed write is logged without failing the
            // request.
            if (persistFlag) {
                try {
                    SnapshotCache.getInstance(AppSettings.appContext).updateItemMedia(
                        this.info.getItemId(), this.info.getItemName(),
                        this.info.hasOriginal(), this.info.getTranscodeName(),
                        this.info.getTranscodeSize(), this.info.getTranscodeType(),
                        this.info.getThumbnailType());
                } catch (Exception error) {
                    AppLog.logWithThrowable(Level.WARNING, "Failed to update sync status", error);
                }
            }
        }
    }

    @Override
    protected SnapShotResponse getResult() {
        return this.info;
    }

    /**
     * Returns the same object as getResult; its status tells callers such as DownloadRunnable
     * whether the refresh succeeded.
     */
    public SnapShotItem getInfo() {
        return this.info;
    }

    public boolean isSizeChanged() {
        return this.sizeChanged;
    }

    public boolean isHashChanged() {
        return this.hashChanged;
    }
}
