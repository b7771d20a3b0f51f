/*
 * Runs a Downloader's batch on a worker thread, walking items group by group, skipping files
 * already on disk and starting a raw download for the rest. It reads the owner's item map and
 * counters and marks the static running flag while it works. It reports stored items and failures
 * through the owner's notify methods. A failure counter and the owner's abort flag end the walk
 * early, and at the end one of range, done or progress is reported.
 */
package com.galravo.backup.Protocol.request;

import android.text.TextUtils;

import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.AppData.DBconstans;
import com.galravo.backup.AppData.SnapShot.SnapShotGroups;
import com.galravo.backup.AppData.SnapShot.SnapShotItem2;
import com.galravo.backup.AppData.SnapShot.SnapShotResponse;
import com.galravo.backup.DispLogic.ShareFolderManager;
import com.galravo.backup.Protocol.FailureCounter;
import com.galravo.backup.ReceiversServices.ConnectionService;
import com.galravo.backup.utils.BackupUtils;
import com.galravo.backup.utils.FileUtils;

import java.io.File;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;

class DownloadRunnable implements Runnable {
    final boolean shared;
    final File targetDir;
    final Downloader owner;

    DownloadRunnable(Downloader owner, File targetDir, boolean shared){
        this.owner = owner;
        this.targetDir = targetDir;
        this.shared = shared;
    }

    @Override
    public void run() {
        try {
            // running is static, so it reflects any Downloader's batch in the process; the finally
            // block resets it even when the loop throws.
            Downloader.running.set(true);
            owner.notifyStarted();
            // Iterate by type to select items which are present in snapshot,
            // intiates download and invoke item callback
            File[] storedFiles;
            boolean downloadToMemory = true;

            // Created with a limit of 5; once isLimitReached returns true, both loops stop before
            // starting another item.
            FailureCounter failures = new FailureCounter(FailureCounter.Outcome.Fails, 5);
            for (Map.Entry<SnapShotGroups.GroupKey, Vector<SnapShotItem2>> typeItems : owner.itemsByType.entrySet()) {
                if (owner.aborted.get() == true || failures.isLimitReached()) {
                    break;
                }

                for (SnapShotItem2 snapItem : typeItems.getValue()) {
                    // With no target directory, only selected items are downloaded; downloadTo
                    // passes a directory, so then every item in the map is taken regardless of
                    // selection.
                    if (targetDir == null && !snapItem.isSelected()) {
                        continue;
                    }

                    // If the connection service has stopped, the batch is cancelled; the abort
                    // check just below then breaks out of this group, and the outer loop stops on
                    // the same flag.
                    if (ConnectionService.isRunning() == false) {
                        owner.cancel();
                    }

                    if (owner.aborted.get() == true || failures.isLimitReached()) {
                        // Aborted or too many failures
                        break;
                    }

                    try {
                        // A transcoded video is first refreshed with an item-info request started
                        // by startAsync(false); if its status is not SUCCESS, the item fails
                        // through the catch below.
                        if (snapItem.getContentType() == DBconstans.ContentType.Video_File &&
                                !TextUtils.isEmpty(snapItem.getTranscodeName()) &&
                                (snapItem.hasOriginal() || snapItem.getTranscodeSize() == 0)) {
                            // Refresh item info of a transcoded video before downloading it
                            ItemInfoRequest infoReq = new ItemInfoRequest(null, snapItem);
                            infoReq.startAsync(false);
                            if (infoReq.getInfo().getStatus() != SnapShotResponse.Status2.SUCCESS) {
                                throw new Exception("Failed to retrieve item info.");
                            }
                        }

                        //Check file existence first
                        storedFiles = ShareFolderManager.resolveDownloadFiles(snapItem, shared, targetDir);

                        // A single-element array means the file is already stored, so it is
                        // reported and counted as a success without a network call.
                        if (storedFiles.length == 1) {
                            // Completed
                            AppLog.logMessage(Level.INFO, "File already stored: "
                                    + storedFiles[0].getAbsolutePath());
                            owner.notifyItemStored(snapItem, storedFiles[0]);
                            owner.processedCount++;
                            failures.countSuccess();
                            continue;
                        }

                        // This branch reads the owner's shared flag, fixed at construction, while
                        // resolveDownloadFiles above got the flag passed to download. When it
                        // runs, it replaces storedFiles with the pair in the order saveStream
                        // uses: the final file first and the temporary file second.
                        if (owner.shared) {
                            // Share directory has a sub-folder for each snapshot
                            File snapSdCard = ShareFolderManager.getShareFolder(null);
                            File folderSD = new File(snapSdCard, snapItem.getSnapshotId() + "/");
                            if (!folderSD.exists() && !FileUtils.ensureDirectory(folderSD)) {
                                throw new Exception("Can't create share directory.");
                            }

                            String filenameSd = snapItem.getId();
                            String extension = BackupUtils.getFileExtension(snapItem.getDisplayName());
                            File storedSD = new File(folderSD, filenameSd + extension);
                            if (storedSD.exists()) {
                                // Completed
                                owner.notifyItemStored(snapItem, storedSD);
                                owner.processedCount++;
                                failures.countSuccess();
                                continue;
                            }

                            // Temporary file used while downloading
                            filenameSd = "." + "~" + filenameSd + extension;
                            File downloadingSD = new File(folderSD, filenameSd);
                            storedFiles = new File[]{storedSD, downloadingSD};
                        }

                        String localId = snapItem.getId();
                        ItemRequest req = new ItemRequest(snapItem.getSnapshotId(), localId);
                        req.downloadRaw(false, new DownloadStreamCallback(this, snapItem, storedFiles, failures));
                    } catch (Exception e) {
                        String message = "Downloading file for snapItem: " + snapItem + " has failed";
                        AppLog.logWithThrowable(Level.WARNING, message, e);
                        owner.failedCount++;
                        failures.countFailure();
                        owner.notifyItemStored(snapItem, null);
                    }
                }
            } //iteration by types

            // Example: with 10 items and 7 processed and no abort, onProgress gets 7 and 3; with
            // all 10 processed, onDone gets 10.
            if (owner.aborted.get() == true) {
                // Aborted by user
                owner.notifyRange(owner.processedCount, owner.totalCount);
            } else if (owner.processedCount == owner.totalCount) {
                // All items processed
                owner.notifyDone(owner.processedCount);
            } else {
                // Not all items were downloaded
                owner.notifyProgress(owner.processedCount, owner.totalCount - owner.processedCount);
            }
        } finally{
            Downloader.running.set(false);
        }
    }
}
