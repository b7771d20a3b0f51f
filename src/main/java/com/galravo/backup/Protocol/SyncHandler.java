/*
 * Runs one sync session on a worker thread as a fixed chain of server requests: start a
 * transaction, fetch server-side deletions, upload changed records in packets, upload files in
 * chunks, check for and download pending items and files, then close the transaction. run() wraps
 * startSync() with a wake lock and cleanup. Every step polls the volatile stopped flag, which
 * stopSync() and abortSync() set so that later steps are skipped. Progress and errors go to an
 * Android Handler as Messages, counts go to AppSettings.statistics, and item bookkeeping goes to
 * AppSettings.scanTracker. Inner command classes share the enclosing profile, actionType and
 * transactionId, so StartTransactionCommand has to run before the others.
 */
package com.galravo.backup.Protocol;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.AppData.IntegerAttribute;
import com.galravo.backup.AppData.ChangeMonitor;
import com.galravo.backup.AppData.DBconstans;
import com.galravo.backup.AppData.DBconstans.ActionType;
import com.galravo.backup.AppData.DBconstans.BackupActionType;
import com.galravo.backup.AppData.DBconstans.ContentType;
import com.galravo.backup.AppData.DBconstans.OpType;
import com.galravo.backup.AppData.IntegerField;
import com.galravo.backup.AppData.SnapShot.SnapShotResponse;
import com.galravo.backup.AppData.Statistics.BaseStat;
import com.galravo.backup.AppData.Statistics.DownloadStat;
import com.galravo.backup.AppData.Statistics.StatsByType;
import com.galravo.backup.AppData.Statistics.StatsCollector;
import com.galravo.backup.AppData.Statistics.TransferStat;
import com.galravo.backup.AppData.Statistics.UploadStat;
import com.galravo.backup.AppData.SyncItem;
import com.galravo.backup.AppData.Vitems.BaseValue;
import com.galravo.backup.AppData.Vitems.VItem;
import com.galravo.backup.AppData.Vitems.VItemColSort;
import com.galravo.backup.AppData.Vitems.VItemCollection;
import com.galravo.backup.Protocol.SyncProfile.ProfileException;
import com.galravo.backup.Protocol.SyncProfile.ProfileItem;
import com.galravo.backup.Protocol.SyncProfile.SyncProfile;
import com.galravo.backup.Protocol.request.ProtocolRequest;
import com.galravo.backup.ReceiversServices.AutoSyncService;
import com.galravo.backup.ReceiversServices.DataSmsReceiver;
import com.galravo.backup.ReceiversServices.SyncService;
import com.galravo.backup.config.DeviceInfo;
import com.galravo.backup.config.ErrorCode;
import com.galravo.backup.config.HttpException;
import com.galravo.backup.config.HttpRequest;
import com.galravo.backup.config.ResultCode;
import com.galravo.backup.config.RetryException;
import com.galravo.backup.devices.ActionLock;
import com.galravo.backup.devices.AppProperties;
import com.galravo.backup.devices.AppSettings;
import com.galravo.backup.permissions.PermissionDeniedException;
import com.galravo.backup.permissions.PermissionProvider;
import com.galravo.backup.utils.BackupUtils;
import com.galravo.backup.utils.BadgerNotifier;
import com.galravo.backup.utils.Base64Codec;
import com.galravo.backup.utils.Crc32Jni;
import com.galravo.backup.utils.FileStats;
import com.galravo.backup.utils.FileUtils;
import com.galravo.backup.utils.StreamWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collections;
import java.util.TimeZone;
import java.util.UUID;
import java.util.Vector;
import java.util.logging.Level;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SyncHandler implements Runnable {
    private ContentResolver contentResolver;
    private String restoreAccounts = null;
    public SyncService.SyncStateListener listener = null;
    /**
     * Starts true and is cleared only in run(). It is volatile so that a stopSync() from another
     * thread is seen by loops that poll isStopped() between chunks, items and packets.
     */
    private volatile boolean stopped = true;
    /**
     * The no-argument Handler constructor binds to the constructing thread's Looper and throws on
     * a thread without one. All three constructors replace this value with the supplied handler.
     */
    private Handler handler = new Handler();
    /**
     * Holds the last status passed to setServerResponse. It stays UNAVAILABLE until a command has
     * parsed a response.
     */
    public AsyncRequest.ResponseStatus serverResponse = AsyncRequest.ResponseStatus.UNAVAILABLE;
    /**
     * Set by StartTransactionCommand.parseProfile from the start response. It is then sent as
     * "tid" by the deletions, download, upload and close requests, and stays null if the start
     * response was never parsed.
     */
    private String transactionId = null;
    private boolean ignoredFlag = false;
    /**
     * Holds comma-separated "remoteId:errorOrdinal" pairs appended by recordItemError.
     * drainLocalIds hands the text to the next download or close request once and resets the field
     * to null.
     */
    protected StringBuilder localIds = null;
    DBconstans.BackupActionType actionType;
    private boolean autoSync = false;
    private boolean silentSync = false;
    private boolean advanced = false;
    private boolean fastBackup = false;

    /**
     * run() holds this monitor for the whole session, so overlapping run() calls on one instance
     * execute one after another. startSync stamps the finish time and action into it.
     */
    private final ActionLock lastSyncInfo = new ActionLock();
    SyncProfile profile = null;
    /**
     * Parsed from the first line of the start-transaction response. The value -1 means nothing was
     * parsed, and then lastBackupDate falls back to the device clock.
     */
    private long serverTime = -1L;
    /**
     * Bit mask of the content types in this session. Tests against ContentType.File.bitWise decide
     * whether the file upload phase and the unsynced-files check run.
     */
    private int syncFlags = AppSettings.defaultProps.selectedItemsBitMaskBackup;
    private int collectionType = 0;
    private StreamWriter fileStreamer = new StreamWriter(DeviceInfo.streamBufferSize);
    /**
     * The request that abortSync() asks to abort. Each phase replaces it, and the file transfer
     * classes register their own command here too.
     */
    private Abortable currentCommand = null;
    /**
     * Per-collection read cursors for nextSmallestItem, indexed like
     * scanTracker.changedCollections. Because the field is static, every SyncHandler instance
     * shares it. startSync resets it to null, and so does the first exhausted pass.
     */
    private static int[] fileOffsets;
    private PowerManager.WakeLock wakeLock = null;

    /**
     * Receives errors from every AsyncRequest built here. run() also passes it any exception
     * thrown out of startSync, with a null request.
     */
    private AsyncRequest.RequestListener commandListener = new ConnectionListener(this);
    /**
     * Set by abortSync and by the cellular abort in FileUploader. run()'s finally block sends the
     * cancel request only when this is true.
     */
    private boolean aborted = false;
    /**
     * Set when file uploads stopped because cellular use is not allowed, or when a silent session
     * found unsynced file items it did not upload. notifyCellularState reports only the true
     * state.
     */
    private boolean cellularProhibited = false;

    /**
     * The last phase value passed to a progress method. abortSync reuses it so that the cancel
     * message carries the phase that was running.
     */
    int progressValue = -1;

    /**
     * The supplied handler replaces the default one created by the field initializer. Progress
     * messages go to this handler, and setHandler can swap it later.
     */
    public SyncHandler(SyncService.SyncStateListener listener, ContentResolver resolver, Handler iHandler) {
        this.contentResolver = resolver;
        this.handler = iHandler;
        setListener(listener);
    }

    public SyncHandler(SyncService.SyncStateListener listener, ContentResolver resolver, Handler iHandler, BackupActionType actSelected) {
        this(listener, resolver, iHandler);

        actionType = actSelected;
    }

    /**
     * autoSync affects the operation type chosen in run(). silentSync selects the scan-first path
     * in startSync and the four-hour rescheduling in run()'s finally block.
     */
    public SyncHandler(SyncService.SyncStateListener listener, ContentResolver resolver, Handler iHandler, BackupActionType actSelected, boolean autoFlag, boolean silentFlag) {
        this(listener, resolver, iHandler, actSelected);
        this.autoSync = autoFlag;
        this.silentSync = silentFlag;
    }

    /**
     * Entry point for the worker thread. It holds lastSyncInfo, takes a partial wake lock,
     * prepares the profile, and runs startSync only when an action type was set through a
     * constructor. Cleanup runs in the finally block even when startSync throws.
     */
    @Override
    public void run() {
        synchronized(lastSyncInfo) {
            try {
                try {
                    try {
                        // A failure to get or acquire the lock is only logged and the sync goes
                        // on. The release call in finally sits inside its own try, so a failure
                        // there is logged and the rest of the cleanup still runs.
                        wakeLock = ((PowerManager)AppSettings.appContext.getSystemService(Context.POWER_SERVICE)).
                            newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SyncHandler_wakeLock");
                        wakeLock.acquire();
                    } catch (Exception e) {
                        AppLog.logWithThrowable(Level.SEVERE, "acquire PARTIAL_WAKE_LOCK failed.", e);
                    }

                    this.stopped = false;
                    // The session works on a clone of the global profile unless setProfile
                    // supplied one, so parseProfile rewrites the session copy rather than the
                    // object it was cloned from.
                    if (profile == null) {
                        profile = AppSettings.currentProfile.clone();
                    }

                    // The operation type matters in StartTransactionCommand.onPrepare, which adds
                    // the backupaction and restoreaction parameters only when the type is not
                    // AUTO.
                    if(autoSync && !AppSettings.platformConfig.allowsAutoSync()){
                        profile.setOperationType(OpType.AUTO);
                    }
                    else {
                        profile.setOperationType(OpType.MANUAL);
                    }

                    // Cleared at the start so that an abort left over from an earlier session does
                    // not cause a cancel request at the end of this one.
                    aborted = false;

                    if (actionType != null) {
                        startSync(actionType);
                    }

                } catch (Exception e) {
                    // Exceptions escaping startSync reach the listener's onError with no request
                    // attached. aborted is cleared first so the finally block does not also send a
                    // cancel request.
                    this.aborted = false;
                    this.commandListener.onError(null, e);
                }
            }
            finally
            {
                // Silent automatic backups schedule the next run whatever the outcome of this one,
                // because the scheduling sits in finally.
                if(AppSettings.defaultProps.isAutoBackupEnabled && silentSync)
                {
                    AutoSyncService.scheduleFourHourSync(AppSettings.appContext);
                }
                try {
                    // The cancel request is sent only when abortSync or a cellular abort in
                    // FileUploader marked the session as aborted.
                    if(aborted) sendCancelAck();


                    postProgress(4, 22);

                    wakeLock.release();
                } catch (Exception ex) {
                    AppLog.logWithThrowable(Level.SEVERE, "release PARTIAL_WAKE_LOCK failed.", ex);
                }

                // These resets run on every exit path: the listener is told, the stopped flag is
                // raised, the global profile goes back to MANUAL and the busy flag is cleared.
                listener.onReset();
                stopped = true;
                AppSettings.currentProfile.setOperationType(OpType.MANUAL);
                AppSettings.busy = false;
            }
        }
    }

    /**
     * Keeps only the changed collections whose preferred type carries the File bit and sorts each
     * of them in place; other collections are removed from the shared global vector. Example:
     * [Contact, Image, Audio] drops Contact at index 0, and i-- brings i back to 0 so Image, which
     * shifted into that slot, is examined next. It must run before nextSmallestItem sizes
     * fileOffsets, because the cursors index the pruned list.
     */
    private void sortAndPruneCollections() {
        for (int i = 0; i < AppSettings.scanTracker.changedCollections.size(); i++) {
            if (AppSettings.scanTracker.changedCollections.get(i).getCollectionPreferredType() != null &&
                    (AppSettings.scanTracker.changedCollections.get(i).getCollectionPreferredType().getBitWise()
                            & DBconstans.ContentType.File.getBitWise()) != 0) {
                // Image collections get comparator code 10 and all other file collections get code
                // 4.
                boolean isImageSort =
                        AppSettings.scanTracker.changedCollections.get(i).getCollectionPreferredType()
                                == DBconstans.ContentType.Image_File;

                Collections.sort(AppSettings.scanTracker.changedCollections.get(i),
                        VItemColSort.getComparator(isImageSort ? 10 : 4));
            } else {
                AppSettings.scanTracker.changedCollections.remove(i);
                i--;
            }
        }
    }

    // Returns the next pending file with the smallest size across all collections.
    private VItem nextSmallestItem() {
        // Picks the next item by looking at the head of each collection (the item at its cursor),
        // skipping Delete entries, and taking the head with the fewest file bytes. With strict <,
        // a tie goes to the earlier collection. Example: image head 300 bytes and audio head 120
        // bytes returns the audio item and advances only the audio cursor. The next call compares
        // 300 with the next audio item. With no collections it returns null at once.
        if (AppSettings.scanTracker.changedCollections == null || AppSettings.scanTracker.changedCollections.size() < 1) {
            return null;
        }
        // The cursor array is sized to the collection count when a pass begins and every cursor
        // starts at 0.
        if (fileOffsets == null) {
            fileOffsets = new int[AppSettings.scanTracker.changedCollections.size()];
            Arrays.fill(fileOffsets, 0);
        }
        long smallestRemaining = Long.MAX_VALUE;
        int nextCollection = -1;
        for (int i = 0; i < AppSettings.scanTracker.changedCollections.size(); i++) {
            VItemCollection col = AppSettings.scanTracker.changedCollections.get(i);
            if (col == null || col.size() < 1 || fileOffsets[i] >= col.size()) {
                continue;
            }
            VItem item = null;
            // Deletions are never uploaded as files, so the cursor walks past them. Afterwards
            // item holds the first non-Delete entry, or the loop has run off the end.
            while(fileOffsets[i] < col.size() && (item = col.get(fileOffsets[i])).getActionType() == DBconstans.ActionType.Delete) {
                fileOffsets[i]++;
            }
            if (fileOffsets[i] >= col.size()) {
                continue;
            }
            if (item.getVFileByteCount() < smallestRemaining) {
                smallestRemaining = item.getVFileByteCount();
                nextCollection = i;
            }
        }
        // Every collection is exhausted. Clearing the cursors makes the next call start a fresh
        // pass from index 0, so callers must stop at the first null.
        if (nextCollection < 0) {
            fileOffsets = null;
            return null;
        }
        // The post-increment moves this collection's cursor past the returned item.
        return AppSettings.scanTracker.changedCollections.get(nextCollection).get(fileOffsets[nextCollection]++);
    }

    /**
     * Only a prohibited state is pushed to the listener. When the flag is false nothing is sent.
     */
    private void notifyCellularState() {
        if(cellularProhibited) {
            listener.onStateChanged(cellularProhibited);
        }
    }

    /**
     * The network counts as blocked when cellular use is off and Wi-Fi is not connected. The
     * cellular setting is chosen by whether automatic backup is enabled in the properties, not by
     * whether this session is automatic. Null properties count as cellular off, so only Wi-Fi
     * passes.
     */
    private boolean isNetworkBlocked() {
        final AppProperties properties = AppSettings.defaultProps;
        final boolean isCellularEnabled = properties != null && (properties.isAutoBackupEnabled ?
                properties.isAutoBackupOverCellular() : properties.isManualBackupOverCellular());
        return !isCellularEnabled && !BackupUtils.isWifiConnected(AppSettings.appContext);
    }

    /**
     * Returns "" when no errors were recorded, so the luids parameter is always present. Resetting
     * to null means each error is sent only once.
     */
    private String drainLocalIds() {
        if(localIds == null){
            return "";
        }
        final String ret = localIds.toString();
        localIds = null;
        return ret;
    }

    /**
     * Sends the cancel request synchronously from run()'s finally block. A failure is only logged,
     * so cleanup goes on.
     */
    private void sendCancelAck() {
        try {
            CancelRequest cr = new CancelRequest(this, "mobile/cancel.aspx", null);
            cr.startAsync(false);
        }catch (Exception ex){
            AppLog.logMessage(Level.WARNING, "failed to send cancel ack.");
        }
    }

    /**
     * Does nothing once stopped. When the permission model is on and a default permission is
     * denied, it stops the session instead of throwing, so callers check the stopped flag right
     * after calling it.
     */
    final void checkPermission() {
        if(! stopped) {
            try{
                if(AppSettings.platformConfig.isPermissionModelEnabled()) {
                    PermissionProvider.getInstance(AppSettings.appContext).createPermissionManager().checkDefaultPermissions();
                }
            } catch (PermissionDeniedException e) {
                stopSync("verifyPermission()");
            }
        }
    }

    /**
     * validateItem returns one of these; INVALID_KEEP_DB_ITEM is not among its returns. Callers
     * commit on VALID_PROCEED and count a failure on INVALID. VALID_EXCLUDE_FROM_TOTALS removes
     * the item from progress totals, and VALID_DO_NOT_PROCEED skips it with no count.
     * FileDownloadCommand treats INVALID_KEEP_DB_ITEM like VALID_PROCEED, and its error path does
     * not delete the stored db item in that case.
     */
    public static enum ValidationResult {
        VALID_PROCEED,
        VALID_DO_NOT_PROCEED,
        VALID_EXCLUDE_FROM_TOTALS,
        INVALID,
        INVALID_KEEP_DB_ITEM
    }

    /**
     * recordItemError sends the ordinal, not the name, so reordering these constants changes the
     * codes the server receives.
     */
    public static enum ItemErrorState{
        Unknown,
        UnCommited,
        Unsupported,
        Busy
    }

    // Public methods
    public boolean isRunning() {
        return !stopped;
    }

    public boolean isStopped() {
        return stopped;
    }

    private void setCurrentProgress(int prog) {
        progressValue = prog;
    }

    public int getSyncFlags() {
        return syncFlags;
    }

    public void setSyncFlags(int syncFlags) {
        this.syncFlags = syncFlags;
    }

    /**
     * Decides how an incoming server item is applied locally. The steps are: skip meetings and
     * tasks outside the day range, reject types the profile did not select, find the local db item
     * by remote id, rewrite the action to match what exists locally, and refuse non-file edits
     * that have no local id. Any exception becomes INVALID with no error recorded.
     */
    protected ValidationResult validateItem(VItem vitem) {
        try {
            SyncItem item = null;

            // Tasks and meetings both cast their body to VItem.Meeting. Deletions skip the range
            // check. A start before range[0] or an end after range[1] makes the item be ignored
            // without any error report.
            if((vitem.getContentType() == ContentType.Task) || (vitem.getContentType() == ContentType.Meeting)){
                long[] MDayRange = ChangeMonitor.getDayRange();
                final VItem.Meeting meeting = (VItem.Meeting) vitem.getBodyToken();

                if(vitem.getActionType() != DBconstans.ActionType.Delete) {
                    if ((meeting.startDate.getTime() < MDayRange[0]) || (meeting.endDate.getTime() > MDayRange[1])) {
                        AppLog.logMessage(Level.WARNING, "Server sent out of interval meeting will be ignored");
                        return ValidationResult.VALID_DO_NOT_PROCEED;
                    }
                }
            }

            // Types the profile does not select for this action are recorded as UnCommited so the
            // server learns they were dropped.
            ProfileItem item1 = profile.getProfileItem(vitem.getContentType(), actionType);
            if (!item1.isSelected()) {
                //Send to server msg not supported item and data, that must be ignored
                recordItemError(vitem, ItemErrorState.UnCommited);
                return ValidationResult.INVALID;
            }
            // Non-file items are looked up in their own type's cache. Generic file items go
            // through findDbItemForFile, which may change the item's content type to the cache
            // where it was found.
            if (vitem.getContentType() != ContentType.File) {
                item = AppSettings.scanTracker.getCache(vitem.getContentType()).getByRemoteId(vitem.getRemoteID());
            } else {
                item = findDbItemForFile(vitem);
            }
            AppLog.logMessage(Level.INFO, "Found DBItem:\n" + ((item == null) ? "none" : item));
            // No local match. An Update becomes an Insert. A Delete is harmless during Restore and
            // is only excluded from totals; otherwise it is recorded as Unknown and rejected.
            if (item == null) {
                switch (vitem.getActionType()) {
                    case Update:
                        vitem.setActionType(DBconstans.ActionType.Insert);
                        return ValidationResult.VALID_PROCEED;
                    case Insert:
                        return ValidationResult.VALID_PROCEED;
                    case Delete:
                        if (actionType == BackupActionType.Restore) {
                            return ValidationResult.VALID_EXCLUDE_FROM_TOTALS;
                        }
                        recordItemError(vitem,ItemErrorState.Unknown);
                        return ValidationResult.INVALID;
                    default:
                        break;
                }
            } else {
                // Copies the local id onto the incoming item so that later commits address the
                // existing record.
                vitem.setLocalID(item.getLocalId());
                // A reference-only removal drops the local db record and is left out of the
                // totals.
                if (vitem.getReferenceRemovalFlag() == VItem.ReferenceRemovalFlag.only_Reference) {
                    AppLog.logMessage(Level.SEVERE, "Removing dbItem:  " + item);
                    AppSettings.scanTracker.removeDbItem(vitem.getContentType(), item);
                    return ValidationResult.VALID_EXCLUDE_FROM_TOTALS;
                }
                // An Insert that meets a live local record becomes an Update for records. For file
                // types the old db record is removed and the item stays an Insert. If the local
                // record is marked Delete, the Insert is left as it is.
                switch (vitem.getActionType()) {
                    case Insert:
                        if (item.getActionType() == DBconstans.ActionType.Delete) {
                            break;
                        }
                        if ((vitem.getContentType().getBitWise() & DBconstans.ContentType.File.getBitWise()) != 0) {
                            AppSettings.scanTracker.removeDbItem(vitem.getContentType(), item);
                            break;
                        }
                        vitem.setActionType(DBconstans.ActionType.Update);
                        break;
                    default:
                        break;
                }
            }
            // Final guard for non-file types. Example: a contact arriving as Update with local id
            // 0 has nothing to update, so it is recorded as Unknown and rejected.
            if ((vitem.getContentType().getBitWise() & DBconstans.ContentType.File.getBitWise()) == 0
                    && vitem.getLocalID() < 1L && vitem.getActionType() != DBconstans.ActionType.Insert) {
                AppLog.logMessage(Level.SEVERE, "Validation failure Item not marked for Insert and local id not found:\n" + vitem);
                recordItemError(vitem,ItemErrorState.Unknown);
                return ValidationResult.INVALID;
            }
            AppLog.logMessage(Level.INFO, "Validated vItemID:\n" + vitem.getLocalID());
            return ValidationResult.VALID_PROCEED;
        } catch (Exception ex) {
            AppLog.logMessage(Level.SEVERE, "Unknown validation exception:\n" + ex);
            return ValidationResult.INVALID;
        }
    }

    /**
     * Sent as restore_accs in the start request only during Restore and only when non-empty.
     */
    public void setRestoreAccounts(String restoreAccounts) {
        this.restoreAccounts = restoreAccounts;
    }

    public void setListener(SyncService.SyncStateListener listenInt) {
        this.listener = listenInt;
    }

    /**
     * Must be called before run(); otherwise run() clones the global current profile.
     */
    public void setProfile(SyncProfile prof) {
        this.profile = prof;
    }

    public void setCollectionType(final int type){
        this.collectionType = type;
    }

    /**
     * Synchronized on the same monitor as the progress methods, so a handler swap never happens
     * halfway through a message send.
     */
    public synchronized void setHandler(Handler iHandler) {
        this.handler = iHandler;
    }

    public void setFastBackup(boolean fast) {
        fastBackup = fast;
    }

    /**
     * Searches the image, audio and video caches in that order by remote id. The first hit
     * rewrites the item's content type to that cache's type. On a miss it returns null and leaves
     * the type alone. validateItem and the download error path rely on the rewritten type when
     * they remove db records.
     */
    protected SyncItem findDbItemForFile(VItem vitem) {
        SyncItem item = null;

        item = AppSettings.scanTracker.getCache(ContentType.Image_File).getByRemoteId(vitem.getRemoteID());

        if (item != null) {
            vitem.setContentType(ContentType.Image_File);
        } else {

            item = AppSettings.scanTracker.getCache(ContentType.Audio_File).getByRemoteId(vitem.getRemoteID());
            if (item != null) {
                vitem.setContentType(ContentType.Audio_File);
            } else {
                item = AppSettings.scanTracker.getCache(ContentType.Video_File).getByRemoteId(vitem.getRemoteID());
                if (item != null) {
                    vitem.setContentType(ContentType.Video_File);
                }
            }
        }
        return item;
    }

    /**
     * Counts items that are neither deletions nor synced. Example: one collection with
     * Insert(unsynced), Delete and Update(synced) gives 1. An exception partway through is logged
     * and the partial count is kept. The count is also pushed to the launcher badge, which
     * FileUploader then lowers by one per file it handles.
     */
    private int countUnsyncedItems(final Vector<VItemCollection> changedCollections){
        int total = 0;
        try {
            for (int i = 0; i < changedCollections.size(); i++) {
                final VItemCollection col = changedCollections.get(i);
                if (col == null || col.size() < 1) {
                    continue;
                }
                for (int j = 0; j < col.size(); j++) {
                    if((col.get(j).getActionType() != DBconstans.ActionType.Delete) && !col.get(j).isSynced()) {
                        total++;
                    }
                }
            }
        } catch (final Exception ex) {
            AppLog.logMessage(Level.SEVERE, "can't update files totals.");
        }
        if(AppSettings.badgerNotifier != null){
            AppSettings.badgerNotifier.updateBadge(AppSettings.appContext, total, true);
        }
        return total;
    }

    /**
     * Records the status, then throws for anything other than VALID_RESPONCE. BUSY throws a plain
     * Exception, which the commands' onResponse methods log before stopping the sync. Any other
     * status throws HttpException, which those methods rethrow to the request layer.
     */
    public void setServerResponse(AsyncRequest.ResponseStatus response) throws Exception {
        serverResponse = response;

        if (response != AsyncRequest.ResponseStatus.VALID_RESPONCE) {
            if (response != AsyncRequest.ResponseStatus.BUSY) {
                throw new HttpException("Server respond with restart response [" + response + "]");
            }
            throw new Exception("Server did not respond with valid responce [" + response + "]");
        }
    }

    /**
     * Aborts the active request's connection first, then marks the session aborted so run() sends
     * the cancel request. It posts the current phase with code 23 and stops the session. Running
     * loops see the stop at their next isStopped check.
     */
    public void abortSync() {
        if(currentCommand != null){
            currentCommand.abort();
        }
        aborted =true;
        postProgress(progressValue, 23);
        stopSync("abortSync()");

    }
    
    /**
     * Drives the whole session on the calling thread and checks stopped between steps.
     * CloudDownload only resets statistics and posts the first progress message, because every
     * request below is inside the non-CloudDownload branch.
     */
    public void startSync(DBconstans.BackupActionType actionSelected) {

        AppLog.logMessage(Level.INFO, "SyncHandler Handler object is: "+handler);
        actionType = actionSelected;

        // CloudDownload counts only file types. MediaBackup keeps whatever statistics object
        // already exists and clears the tracker's collections instead, so it needs
        // AppSettings.statistics to be non-null before the next line reads it.
        if (actionSelected == BackupActionType.CloudDownload) {
            AppSettings.statistics = new StatsCollector(ContentType.File.bitWise);
        } else {
            if(actionSelected != BackupActionType.MediaBackup) {
                AppSettings.statistics = new StatsCollector(syncFlags);
            }
            else {
                AppSettings.scanTracker.flushCollections();
            }
        }
        AppLog.logMessage(Level.INFO, "Profile:\n" + profile);
        // These locals keep the statistics object as it is now. The silent path's later
        // replacement of AppSettings.statistics does not reach them, so start and end times go to
        // this object.
        final StatsByType<UploadStat> uploadStats = AppSettings.statistics.getStats(UploadStat.class);
        final StatsByType<DownloadStat> downloadStats = AppSettings.statistics.getStats(DownloadStat.class);

        // Forces the next nextSmallestItem pass to rebuild its cursors for this session's
        // collections.
        fileOffsets = null;
        
        postProgress(0, 20);
        if (actionSelected != BackupActionType.CloudDownload) {
            checkPermission();

            // Silent path: the tracker scans with a trimmed profile first. Only if the scan finds
            // work and the session is still running does it send InitAutoTransaction. Otherwise it
            // notes whether unsynced file items exist and stops, which makes every later step
            // below a no-op.
            if (silentSync) {
                SyncProfile prof = prepareScanProfile(actionSelected);
                setSyncFlags(prof.getRawSelectedItems(actionSelected));
                sendProgressWithValue(1, 24, getSyncFlags(), 0);
                if (AppSettings.scanTracker.monitor(new ScanListener(this), actionSelected, prof, fastBackup, true)
                        && !stopped) {
                    AppSettings.statistics = new StatsCollector(this.syncFlags);
                    new InitAutoTransactionCommand(commandListener).startAsync(false);
                } else {
                    if(!stopped) {
                        if ((this.syncFlags & ContentType.File.bitWise) == 0 && silentSync) {
                            Vector<VItemCollection> tempList = AppSettings.scanTracker.monitorFileTypes(collectionType);
                            if (tempList != null) {
                                setCellularProhibited(countUnsyncedItems(tempList) != 0);
                            }
                        }
                    }
                    stopped = true;
                }
            }

            checkPermission();

            // Registered as currentCommand before sending so that an abort during the start
            // request can cut its connection.
            AsyncRequest startTransCom = new StartTransactionCommand(commandListener);
            currentCommand = startTransCom;

            // Read before the start request, whose response rewrites the profile states through
            // parseProfile. The later unsynced-files check compares against the selection as it
            // was locally.
            final int profItemsSel = profile.getRawSelectedItems(actionSelected); // To check changes in File opts

            if(!stopped) {
                startTransCom.startAsync(false);
                // Read after the start request so the flags reflect the states the server's
                // response applied to the profile.
                setSyncFlags(profile.getRawSelectedItems(actionSelected));
                sendProgressWithValue(1, 24, getSyncFlags(), 0);
            }
            final AsyncRequest deletionsCommand = new DeletionsCommand(commandListener);
            // Deletions are not fetched during Restore, nor when the start request is already
            // done.
            if (actionSelected != BackupActionType.Restore && !stopped && !startTransCom.isDone()) {
                deletionsCommand.startAsync(false);
            }


            if (!stopped && !deletionsCommand.isDone()) {
                // MediaBackup uploads no records. For other actions the tracker scan fills
                // changedCollections and returns whether anything needs uploading.
                boolean filesToUpload = actionSelected != BackupActionType.MediaBackup && AppSettings.scanTracker.monitor(
                        new MonitorListener(this), actionSelected, profile,fastBackup, false);

                if(actionSelected != BackupActionType.MediaBackup) {
                    AppSettings.statistics.updateFromProfile(profile, actionSelected);
                }else
                {
                    AppSettings.statistics.updateFromCollections(AppSettings.scanTracker.changedCollections);
                }

                // SystemClock.currentThreadTimeMillis counts this thread's running time, not
                // wall-clock time, so the start and end times measure CPU time spent in the upload
                // phase.
                uploadStats.startTime = SystemClock.currentThreadTimeMillis();

                boolean uploadFailed;
                if (!stopped && filesToUpload) {
                    UploadCommand uploadCommand = new UploadCommand(commandListener);
                    currentCommand = uploadCommand;
                    uploadCommand.startAsync(false);
                    // Evaluates to true when the record upload command is done and finished, or
                    // when any of its packets ended in the finished state (isUploadComplete). A
                    // true value skips the download phase and stops the session below.
                    uploadFailed = (uploadCommand.isDone() && uploadCommand.isFinished()) || uploadCommand.isUploadComplete();
                } else {
                    uploadFailed = false;
                }

                if(!stopped) {
                    // Silent sessions that did not include files still count unsynced file items.
                    // Any found set the cellular flag that is reported when the session ends.
                    if ((this.syncFlags & ContentType.File.bitWise) == 0 && silentSync) {
                        if ((profItemsSel & ContentType.File.bitWise) == 0) {
                            Vector<VItemCollection> tempList = AppSettings.scanTracker.monitorFileTypes(collectionType);
                            if (tempList != null) {
                                setCellularProhibited(this.countUnsyncedItems(tempList) != 0);
                            }
                        }
                    }
                }

                // File upload runs only when the session's flags include files and the action is
                // not Restore.
                if (!stopped && actionSelected != BackupActionType.Restore && (this.syncFlags & ContentType.File.bitWise) != 0) {
                    FileUploader uploader = new FileUploader();
                    uploader.uploadFiles();
                }

                uploadStats.endTime = SystemClock.currentThreadTimeMillis();

                if (!stopped && actionSelected != BackupActionType.Restore) {
                    // Prefers the server's clock from the start response. Each non-restore session
                    // also decrements the transcoding warning counter and saves the properties.
                    AppSettings.defaultProps.lastBackupDate = serverTime == -1 ? System.currentTimeMillis() : serverTime;

                    if(AppSettings.defaultProps.transcodingWarnViewsCount > 0){
                        AppSettings.defaultProps.transcodingWarnViewsCount--;
                    }

                    AppSettings.saveProperties();
                }
                checkPermission();

                if (!stopped) {
                    // Download chain: a check request, then the paged download, which downloads
                    // each page's files itself, then any files still listed, then the close
                    // request. The close request is sent only on this path, after a download that
                    // is not done.
                    if (!uploadFailed) {
                        CheckDownloadCommand checkCommand = new CheckDownloadCommand(commandListener);
                        currentCommand = checkCommand;
                        checkCommand.startAsync(false);

                        downloadStats.startTime = SystemClock.currentThreadTimeMillis();
                        if (!isStopped() && !checkCommand.isDone() && checkCommand.downloadNeeded) {
                            DownloadCommand downloadCommand = new DownloadCommand(commandListener);
                            currentCommand = downloadCommand;
                            downloadCommand.startAsync(false);
                            if (!isStopped() && !downloadCommand.isDone()) {
                                // Each page's FileDownloader clears the list when it finishes, so
                                // files are left here only if a page ended early.
                                if (downloadCommand.filesToDownload.size() > 0) {
                                    FileDownloader downloader = new FileDownloader(downloadCommand.filesToDownload);
                                    downloader.download();
                                }
                                if (!isStopped()) {
                                    CloseTransactionCommand closeCommand = new CloseTransactionCommand(commandListener);
                                    currentCommand = closeCommand;
                                    closeCommand.startAsync(false);
                                }
                            }
                        }
                        downloadStats.endTime = SystemClock.currentThreadTimeMillis();
                    } else {
                        stopSync("runSync.uploadDataFailed");
                    }
                }
            }
        }

        // Recorded whenever startSync returns normally, including after a stop, because it sits
        // outside the branches.
        lastSyncInfo.timestamp = System.currentTimeMillis();
        lastSyncInfo.actionType = actionSelected;

        DataSmsReceiver.enableSms();
        notifyCellularState();
    }

    /**
     * Clears the contact thumbnail cache, raises the stopped flag and stops the scan tracker. It
     * does not cut an open connection; abortSync does that first. Calling it more than once is
     * harmless in the shown code.
     */
    public void stopSync(String stopMethodName) {
        AppLog.logMessage(Level.INFO, "Stopping sync handler from "+stopMethodName);

        VItem.Contact.clearThumbnailCache();

        stopped = true;
        AppSettings.scanTracker.stop();
    }

    /**
     * Returns a clone of the profile for the silent scan. For each selected item it turns off the
     * first of Delete, Update, Insert (checked in that order) that the local scan profile has off,
     * so at most one state changes per item. Example: local Delete on, Update off, Insert off
     * clears only Update. Errors leave a partly trimmed clone.
     */
    private SyncProfile prepareScanProfile(BackupActionType action) {
        SyncProfile remoteProfile = profile.clone();
        if (AppSettings.scanProfile != null) {
            try {
                for (ProfileItem item : remoteProfile.getSelectedItems(action)) {
                    ProfileItem localItem = AppSettings.scanProfile.getProfileItem(item.getContentType(), action);
                    if (!localItem.isItemStateOn(ActionType.Delete)) {
                        item.setItemState(ActionType.Delete, false);
                    } else if (!localItem.isItemStateOn(ActionType.Update)) {
                        item.setItemState(ActionType.Update, false);
                    } else if (!localItem.isItemStateOn(ActionType.Insert)) {
                        item.setItemState(ActionType.Insert, false);
                    }
                }
            } catch (Exception e) {
                AppLog.logWithThrowable(Level.SEVERE, "Failed to prepare scan profile", e);
            }
        }
        return remoteProfile;
    }

    private void setCellularProhibited(boolean cellularProhibited) {
        this.cellularProhibited = cellularProhibited;
    }

    /**
     * Records the phase value, then sends a message with the code as what and the phase as arg1.
     * Without a handler it only records the value.
     */
    private synchronized void sendProgress(int progValues, int what) {
        setCurrentProgress(progValues);
        if(handler != null) {
            handler.obtainMessage(what, progValues, 0).sendToTarget();
        }
    }

    /**
     * Queues the remote id and error state of a problematic item to be sent in passing to the server.
     */
    private void recordItemError(final VItem item ,ItemErrorState errorCode){
        // The text is built lazily. Example: remote 12 recorded as UnCommited, then remote 15 as
        // Unknown, gives "12:1,15:0", which drainLocalIds sends as luids.
        if(localIds == null){
            localIds = new StringBuilder();
        }
        if( localIds.length() > 0){
            localIds.append(',');
        }
        localIds.append(item.getRemoteID());
        localIds.append(':');
        localIds.append(errorCode.ordinal());
    }

    public static String composeFilePaths(String[] paths, String[] roots) {
        if (paths != null && roots != null) {
            StringBuilder tokenBuf = new StringBuilder();
            for (String root : roots) {
                // A root is listed when storage is mounted, or when the root lies outside the
                // platform base path.
                if (AppSettings.platformConfig.getStorageState().equals("mounted") || !root.startsWith(AppSettings.platformConfig.getBasePath())) {
                    try {
                        FileStats fs = new FileStats(root);
                        if (tokenBuf.length() != 0) {
                            tokenBuf.append('|');
                        }
                        tokenBuf.append(fs.getAvailableBytes());
                        tokenBuf.append(',');
                        tokenBuf.append("*" + root);
                    } catch (IllegalArgumentException ex) {
                        AppLog.logFromClassWithThrowable(Level.WARNING, SyncHandler.class, "composeFilePaths", "unable to compose root path:"+root, ex);
                    }
                }
            }

            for (String path : paths) {
                // A path is listed when it is under the base path with storage mounted, or on the
                // external SD card unless kitKatDisabledExtSdCard is set. A missing path is listed
                // only if isUsernameValid accepts it and its directory can be created.
                if ((AppSettings.platformConfig.getStorageState().equals("mounted") && path.startsWith(AppSettings.platformConfig.getBasePath()))
                        || (AppSettings.platformConfig.isOnExtSd(path) && !AppSettings.kitKatDisabledExtSdCard)) {

                    File tempFile = new File(path);
                    if (tempFile.exists() || (AppSettings.defaultProps.isUsernameValid(path) && FileUtils.ensureDirectory(tempFile))) {

                        try {
                            FileStats fs = new FileStats(path);
                            if (tokenBuf.length() != 0) {
                                tokenBuf.append('|');
                            }
                            tokenBuf.append(fs.getAvailableBytes());
                            tokenBuf.append(',');
                            tokenBuf.append(path);
                        } catch (IllegalArgumentException ex) {
                            AppLog.logFromClassWithThrowable(Level.WARNING, SyncHandler.class, "composeFilePaths", "unable to compose root path:"+path, ex);
                        }
                    }
                }
            }
            AppLog.logFromClass(Level.INFO, SyncHandler.class, "composeFilePaths", "File paths and roots token:\n"+tokenBuf.toString());
            return tokenBuf.length() == 0? "0,*/none" : tokenBuf.toString();
        }
        return "0,*/none";
    }

    private synchronized void postProgress(int progValues, int what) {
        sendProgress(progValues, what);
    }

    /**
     * Carries the text in the bundle under "error_message", with arg1 as a flag chosen by the
     * caller. Nothing is sent without a handler.
     */
    private synchronized void sendErrorMessage(int what, String text, int arg1) {
        Message message = new Message();
        message.what = what;
        message.arg1 = arg1;
        Bundle data = new Bundle();
        data.putString("error_message", text);
        message.setData(data);
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    /**
     * Same as sendProgressWithValue with a second value of 0; the value travels in a
     * MyMessageObject as the message's obj.
     */
    private synchronized void postProgressWithValue(int progValues, int what, int value) {
        setCurrentProgress(progValues);
        if (handler != null) {
            handler.obtainMessage(what, progValues, 0, new MyMessageObject(value, 0, null)).sendToTarget();
        }
    }

    final synchronized void sendProgressWithValue(int progValues, int what, int value, int secondValue) {
        setCurrentProgress(progValues);
        if (handler != null) {
            handler.obtainMessage(what, progValues, 0, new MyMessageObject(value, secondValue, null)).sendToTarget();
        }
    }

    /**
     * Parcelable holder for two ints and an optional payload. The parcel layout is first, second,
     * a 1 or 0 presence flag, then the payload. A payload that is not Parcelable throws when
     * written.
     */
    public static class MyMessageObject implements Parcelable {
        int firstValue = -1;
        int secondValue = -1;
        Object payload = null;

        public MyMessageObject(int first, int second, Object payload){
            this.firstValue = first;
            this.secondValue = second;
            this.payload = payload;
        }

        public int getFirstValue() {
            return firstValue;
        }
        
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(firstValue);
            out.writeInt(secondValue);
            // The presence flag lets readFromParcel know whether a parcelable follows. A null
            // payload writes just the 0 flag.
            if (payload != null) {
                try {
                    Parcelable p = (Parcelable) payload;
                    out.writeInt(1);
                    out.writeParcelable(p, flags);
                } catch (ClassCastException e) {
                    throw new RuntimeException("Can't marshal non-Parcelable objects across "
                            + "processes.");
                }
            } else {
                out.writeInt(0);
            }
        }

        private void readFromParcel(Parcel in) {
            // Note that the order of reading data MUST always match the
            // order of writing data.
            firstValue = in.readInt();
            secondValue = in.readInt();
            if (in.readInt() != 0) {
                payload = in.readParcelable(MyMessageObject.class.getClassLoader());
            }
        }

        /**
         * Android finds a Parcelable's factory through a public static field that must be named
         * exactly CREATOR.
         */
        public static final Parcelable.Creator<MyMessageObject> CREATOR = new MessageCreator();

        protected MyMessageObject(Parcel in) {
            readFromParcel(in);
        }
    }

    /**
     * Downloads the given file items one by one through a single FileDownloadCommand. It reads its
     * statistics object when it is constructed, so AppSettings.statistics must already be set up
     * for the session.
     */
    public class FileDownloader {
        private final StatsByType<DownloadStat> downloadStats = AppSettings.statistics.getStats(DownloadStat.class);
        private VItemCollection items;
        private VItem currentItem;
        private DownloadStat itemStat = null;
        private DownloadStat collectionStat = null;
        private boolean hasWarned = false;
        private FileDownloadCommand downloader = null;

        public FileDownloader(VItemCollection itemsIn) {
            this.items = itemsIn;

            // The port string is parsed here, so a non-numeric server port makes construction
            // throw. Registering the command as currentCommand lets abortSync abort the transfer
            // in progress.
            downloader = new FileDownloadCommand(DeviceInfo.serverHost,
                    Integer.parseInt(DeviceInfo.serverPort), "mobile/ChunkFileCommand.ashx");

            currentCommand = downloader;
        }

        public void download() {
            this.collectionStat = downloadStats.getStat(ContentType.File);
            this.hasWarned = false;
			// Per item: check permissions, make sure the target path exists, compare free space
			// with the declared size, then transfer. Each item's exception is logged and the loop
			// goes on. Progress counts rise only after a transfer returns normally.
			for (VItem v : items){
                checkPermission();
                if(stopped) return;

                File payload = new File(((VItem.File)v.getBodyToken()).getPath());
                // A target that neither exists nor can be created is skipped without counting a
                // failure.
                if(!payload.exists() && !FileUtils.ensureDirectory(payload)) {
                    final String path = payload.getAbsolutePath();
                    AppLog.logMessage(Level.WARNING, "Directory is illegal [" + path + "]");
                    continue;
                }

                FileStats fs = new FileStats(payload.getAbsolutePath());
				// Not enough space records an UnCommited error for the item. The storage warning
				// is posted only once per download() call; later short items are recorded
				// silently.
				if(fs.getAvailableBytes() < ((VItem.File)v.getBodyToken()).getSize()) {
                    recordItemError(v,ItemErrorState.UnCommited);
				    if (!this.hasWarned) {
				        postProgress(3, 14);
				    }
				    this.hasWarned = true;
				}else {
                    if(stopped) return;
                    this.itemStat = downloadStats.getStat(v.getContentType());
                    this.currentItem = v;
                    try {
                        downloader.beginTransfer(this.currentItem, this.itemStat, this.collectionStat, fs.getAvailableBytes());
                        this.itemStat.addProgressItemCount(1);
                        this.collectionStat.addProgressItemCount(1);
                    } catch (Exception ex) {
                        AppLog.logWithThrowable(Level.SEVERE, "Unable to download file [" + v.getFileID() + "]", ex);
                    }
                }
            }
			// Empties the shared list so that startSync's leftover check finds nothing. An early
			// return on stop skips the clearing.
			this.items.clear();
		}
	}

    /**
     * Downloads one file through repeated FileDownloadData requests to the chunk endpoint,
     * appending each body to a temporary file. After local validation, one FileDownloadFinished
     * request reports the outcome. lastResult switches the headers and response handling between
     * these two stages.
     */
    public class FileDownloadCommand extends FileTransfer {
        private FileOutputStream outputStream;
        private long bytesWritten;
        private ValidationResult lastResult = null;

        public FileDownloadCommand(String host, int port, String path) {
            super(host, port, path);
        }

        /**
         * Extends the base reset with the download's own per-file state. It runs again in
         * beginTransfer's finally, so every file starts clean.
         */
        @Override
        protected void getStatusMessage() {
            super.getStatusMessage();
            outputStream = null;
            this.bytesWritten = 0;
            this.lastResult = null;
        }

        /**
         * Base headers carry offset, size and total. Once lastResult is set the command becomes
         * FileDownloadFinished with an X-Status. For INVALID it also adds the error type (-1 when
         * none) and a Base64-encoded error message when one exists.
         */
        @Override
        public void onPrepare(HttpRequest connection) {
            super.onPrepare(connection);

            connection.setHeader("X-RemoteID", Long.toString(this.currentItem.getRemoteID()));
            connection.setHeader("X-Command", "FileDownloadData");
            if (lastResult != null) {
                connection.setHeader("X-Command", "FileDownloadFinished");
                if (lastResult == ValidationResult.INVALID) {
                    connection.setHeader("X-Status", Integer.toString(ResultCode.FAILURE.ordinal()));

                    connection.setHeader("X-ErrorType", errorType != null ? Integer.toString(errorType.ordinal()) : "-1");

                    if (errorMessage != null && !errorMessage.equals("")) {
                        try {
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            Base64Codec.encode(errorMessage.getBytes(), out);
                            connection.setHeader("X-ErrorMessage", out.toString());
                        } catch (Exception ex) {
                            AppLog.logWithThrowable(Level.SEVERE, "Unable to set error property", ex);
                        }
                    }
                } else {
                    connection.setHeader("X-Status", Integer.toString(ResultCode.SUCCESS.ordinal()));
                }
            }
        }

        /**
         * Flow: reset byte counts, create the parent directory, reuse a matching local copy or
         * download into a temp file, check the final size, validate, move the file into place and
         * commit it, then send the finished request. On any failure the db record and the temp
         * file are removed and the exception is rethrown.
         */
        @Override
        public void beginTransfer(VItem vitem, TransferStat itemStat,
                TransferStat collectionStat, long total) throws Exception {
            super.beginTransfer(vitem, itemStat, collectionStat, total);
            AppLog.logMessage(Level.INFO, "Starting file download " + vitem.getFileID());
            VItem.File file = null;
            File local = null;
            boolean useOther = false;
            SyncItem item = null;
            try {

                this.itemStats.resetByteCounts();
                this.progressStats.resetByteCounts();

                file = (VItem.File) currentItem.getBodyToken();
                this.itemStats.setItemByteCount(file.getSize());
                this.progressStats.setItemByteCount(file.getSize());
                sendProgressWithValue(3, 12, currentItem.getContentType().ordinal(), 0);
                local = new File(vitem.getFileID());
                
                if (!local.getParentFile().exists()) {
                	if (!FileUtils.ensureDirectory(local.getParentFile())) {
                    	throw new Exception("Unable to create file dir path");
                	}
                }
                
                // A local copy counts as current when the db record's start time equals the remote
                // id and the file id (ignoring case) and hash match. Such a file is not downloaded
                // again but is still validated and committed.
                SyncItem dbItem = findDbItemForFile(vitem);
                if (dbItem != null && local.exists() && dbItem.getStartTime() == vitem.getRemoteID()
                        && dbItem.getFileId().equalsIgnoreCase(vitem.getFileID())
                        && (dbItem.getHash() == vitem.getHash())) {
                    // File does not need to be downloaded a local copy exists.
                    useOther = true;
                }
                if(!useOther){
                    // The temp file sits next to the target, with a name made from the path and
                    // the file name, until validation succeeds.
                    outputStream = new FileOutputStream(this.tempFile = new File(file.getPath() + ".~" + file.getName()));
		            // totalSize is -1 until the first response sets it from X-TotalSize, so at
		            // least one chunk is always requested. Each execute runs onPrepare and
		            // onResponse for one chunk.
		            while(!isStopped() && (bytesWritten < this.totalSize || this.totalSize == -1)){
		            	request.execute(this);
		            }
 		            // A partial or oversized file is rejected, and the catch block deletes the
 		            // temp file.
 		            if(this.bytesWritten != ((VItem.File) vitem.getBodyToken()).getSize()){
		                //this file would become invalid delete it
		                throw new Exception("File final size is inaccurate this file will be deleted: written data["+this.bytesWritten+"]out of declared [" + ((VItem.File) vitem.getBodyToken()).getSize() +"]");
		            }
             	} 
              	
            	if (vitem.getRemoteID() < 0) {
            		throw new Exception("Invalid remote id [" + remoteId + "]");
            	}
                // Validation happens only after the bytes are on disk. On proceed the old file is
                // deleted, the temp file is renamed into place, the dates and size are refreshed
                // from disk, and the item is committed and marked synced. Clearing tempFile keeps
                // the error path from deleting the stored file.
                switch (this.lastResult = validateItem(this.currentItem)) {
                    case VALID_PROCEED:
                    case INVALID_KEEP_DB_ITEM:
                        if (!useOther && local.exists() && !local.delete()) {
                            throw new Exception("Unable to delete previously stored file related to this vFile ["+vitem.toString()+"]");
                        }
                        if (!useOther && !this.tempFile.renameTo(local)) {
                            this.itemStats.failedItemCount++;
                            this.progressStats.failedItemCount++;
                            throw new Exception("Unable to rename the file [" + this.tempFile + "] to [" + local + "]");
                        }
                        this.currentItem.setLastDateModified(local.lastModified());
                        file.setModifiedDate(local.lastModified());
                        file.setSize(local.length());

                        if (!AppSettings.scanTracker.dataStore.commitItem(SyncHandler.this.contentResolver, this.currentItem)) {
                            throw new Exception("Unable to process " + vitem + " on synced");
                        }
                        AppSettings.scanTracker.monitorItem(this.currentItem, actionType, true);
                        this.itemStats.successfulItemCount++;
                        this.progressStats.successfulItemCount++;
                        this.tempFile = null;
                        break;
                    case INVALID:
                        this.itemStats.failedItemCount++;
                        this.progressStats.failedItemCount++;
                        this.itemStats.addProgressByteCount(this.bytesWritten * 1L);
                        this.progressStats.addProgressByteCount( this.bytesWritten * -1L);
                        throw new Exception("VItem validation failed with state: ["+ this.lastResult + "] " + this.currentItem.toString());
                    // The item was not needed after all: one item is taken off both progress and
                    // total counts for the item and collection stats.
                    case VALID_EXCLUDE_FROM_TOTALS:
                        itemStats.addProgressItemCount(-1);
                        progressStats.addProgressItemCount(-1);
                        itemStats.addTotalProgressCount(-1);
                        progressStats.addTotalProgressCount(-1);
                        itemStats.addProgressByteCount(this.bytesWritten * 1L);
                        progressStats.addProgressByteCount( this.bytesWritten * -1L);
                        break;
                    default:
                        break;
                }
                // lastResult is set by now, so this request goes out as FileDownloadFinished and
                // onResponse returns early for its reply.
                request.execute(this);
            } catch (Exception e) {
            	// The db record is looked up only while running, so a stop keeps existing records.
            	// It is removed along with the calendar entry unless the result was
            	// INVALID_KEEP_DB_ITEM. The temp file is deleted only when a stream was opened,
            	// that is, when a download was attempted.
            	if(!isStopped()){
            		item = AppSettings.scanTracker.getDbItemById(vitem.getContentType(), vitem.getRemoteID());
            	}
				try{
                	if (item != null && this.lastResult != ValidationResult.INVALID_KEEP_DB_ITEM) {
                        AppLog.logWithThrowable(Level.SEVERE, "Removing dbItem: " + item + " cause of exception ", e);
                		AppSettings.scanTracker.removeDbItem(vitem.getContentType(), item);
                        AppSettings.calendarHelper.removeItem(vitem);
                	}
				}catch(Exception ex){
				    AppLog.logMessage(Level.SEVERE, "Unable to remove DbItem data that had not been " +
                            "sent to server");
				}
                request.disconnectAndReset();
				if (outputStream != null) {
					outputStream.close();
					if(!this.tempFile.delete()){
					    throw new Exception("Unable to delete damaged file");
					}
				}
				throw e;
            } finally {
                // The stream is captured before the reset nulls the field, so it can still be
                // closed. Closing a FileOutputStream that the catch block already closed has no
                // effect.
                final FileOutputStream stream = outputStream;
                getStatusMessage();
				if(request != null){
					request.disconnectAndReset();
				}
				if (stream != null) {
					stream.close();
				}
                AppLog.logMessage(Level.INFO, "Finished file download");
            }
        }

        /**
         * Ignores the body of the finished reply. For data chunks it checks the server's echoed
         * offset and size against the request, moves the offset on, and shrinks the next chunk to
         * what remains. Example: total 10000 with size 4096 goes 0 to 4096 to 8192, then requests
         * min(4096, 1808) = 1808 bytes.
         */
        @Override
        public void onResponse(HttpRequest connection) throws Exception {
            super.onResponse(connection);
            // indicate that a chunk has been downloaded
            postProgress(3, 21);
            if (lastResult != null) {
                return;
            }

            checkResponseStatus();

            final long checkChunkOffset = Long.parseLong(connection.getHeader("X-ChunkOffset"));
            final int checkTmpChunkSize = Integer.parseInt(connection.getHeader("X-ChunkSize"));
            if (chunkOffsetField != checkChunkOffset || request.getContentLength() != checkTmpChunkSize) {
                throw new HttpException("Http content length is unequal to tmpChunkSize");
            }
            chunkOffsetField = checkChunkOffset + checkTmpChunkSize;
            totalSize = Long.parseLong(connection.getHeader("X-TotalSize"));
            if (totalSize > chunkOffsetField) {
                chunkSizeField = Math.min(checkTmpChunkSize, (int) (totalSize - chunkOffsetField));
            }
			// The server reports free space with every chunk; it is stored on the command.
			freeSpace = Long.parseLong(connection.getHeader("X-FreeSpace"));

            fileStreamer.write(outputStream, request.getResponseBody());
            this.bytesWritten += request.getResponseBody().length;

            this.itemStats.addProgressByteCount(request.getResponseBody().length);
            this.progressStats.addProgressByteCount(request.getResponseBody().length);
            sendProgressWithValue(3, 12, currentItem.getContentType().ordinal(), 0);
        }

        /**
         * With the base onResponse, a FAILURE header either throws there or is turned into
         * SUCCESS_NOTIFICATION. An INVALID_ITEM notification makes the download fail here.
         */
        private boolean checkResponseStatus() throws Exception {
            switch (status) {
                case FAILURE:
                    throw new Exception("Unhandled failure status");
                case SUCCESS_NOTIFICATION:
                    switch (errorType) {
                        case INVALID_ITEM:
                            throw new Exception("Server sent invalid item state [" + currentItem.getFileID() + "] " + errorMessage);
                    }
                case SUCCESS:
                    return false;
            }
            return false;
        }
    }

    /**
     * Asks whether the server has data waiting. The reply starts with a number before the first
     * '='. Example: "0=..." sets downloadNeeded and "1=..." leaves it false.
     */
    public class CheckDownloadCommand extends AsyncRequest {
        private boolean downloadNeeded = false;

        public CheckDownloadCommand(AsyncRequest.RequestListener transporter) {
            super("mobile/check.aspx", transporter, 2, false);
        }

        @Override
        public void onPrepare(HttpRequest connection) {
            // do nothing
        }

        @Override
        public void onResponse(HttpRequest connection) throws Exception {
            AppLog.logMessage(Level.INFO, "CheckDownload server responce " + this.readResponse());
            int start = this.readResponse().indexOf("=", 0);
            if (Integer.parseInt(this.readResponse().substring(0, start)) == 0) {
                this.downloadNeeded = true;
            }
        }
    }

    /**
     * Uploads every pending file in the changed collections, smallest head item first. A file over
     * the size limit is skipped. Five consecutive failures stop the loop, and a cellular block
     * stops the whole session. Statistics and the badge are updated per file.
     */
    public class FileUploader {
        private VItem currentItem = null;
        private VItem.File currentFile = null;
        private final StatsByType<UploadStat> uploadStats = AppSettings.statistics.getStats(UploadStat.class);
        private UploadStat itemStat = null;
        private UploadStat collectionStat = null;
        /**
         * Built when the uploader is created, so the port string is parsed here and one command
         * object, with its chunk-size state, serves every file.
         */
        private FileUploadCommand uploadCommand = new FileUploadCommand(DeviceInfo.serverHost, Integer.parseInt(DeviceInfo.serverPort), "mobile/ChunkFileCommand.ashx");

        public FileUploader() {
        }

        public void uploadFiles() {
            currentCommand = this.uploadCommand;
            sendProgressWithValue(2, 1, DBconstans.ContentType.File.ordinal(), 0);
            boolean badgeUpdated = true;
            
            try {
                collectionStat = uploadStats.getStat(ContentType.File);
                // Must come before nextSmallestItem, which indexes its cursors by the pruned
                // collection list.
                sortAndPruneCollections();

                FailureCounter counter = new FailureCounter(FailureCounter.Outcome.Fails, 5);

                // Sets the badge to the unsynced total; each file handled below lowers it by one.
                countUnsyncedItems(AppSettings.scanTracker.changedCollections);
                boolean showedSpaceWarning = false;

                while (true) {
                    VItem item = nextSmallestItem();
                    if (item == null) {
                        // All files have been handled; statistics are completed and the file
                        // phase's end is posted.
                        uploadStats.completeAll(true, true);
                        sendProgressWithValue(2, 2, DBconstans.ContentType.File.ordinal(), 0);
                        return;
                    }
                    checkPermission();
                    if (stopped) {
                        return;
                    }

                    boolean limitExceeded = false;
                    boolean cellularAbort = false;
                    boolean uploaded = false;
                    try {
                        this.currentItem = item;
                        this.currentFile = (VItem.File) item.getBodyToken();
                        currentFile.setLastUploadStatus(-1);
                        itemStat = uploadStats.getStat(item.getContentType());
                        // The space warning is posted once per call, and the file is still
                        // attempted. The exception below rejects only files strictly larger than
                        // the free space. Example: free 1000 and size 1000 warns but uploads; size
                        // 1001 warns and fails.
                        if (!showedSpaceWarning && currentFile.getSize() >= AppSettings.defaultProps.getServerFreeSpace()) {
                            // the server does not have enough space to accept the file
                            postProgress(2, 5);
                            showedSpaceWarning = true;
                        }
                        itemStat.setProgressByteCount(0L);
                        collectionStat.setProgressByteCount(0L);
                        itemStat.setItemByteCount(this.currentFile.getSize());
                        collectionStat.setItemByteCount(this.currentFile.getSize());
                        // AppSettings.timestamp is used as a byte limit when it is nonzero. Files
                        // at or above it are counted as limit-exceeded and never sent, but still
                        // take one off the badge.
                        if (AppSettings.timestamp != 0L && currentFile.getSize() >= AppSettings.timestamp) {
                            // FileItem too big. Skip it
                            limitExceeded = true;
                            if (AppSettings.badgerNotifier != null) {
                                badgeUpdated = AppSettings.badgerNotifier.updateBadge(AppSettings.appContext,
                                        AppSettings.badgerNotifier.getCount() - 1, false);
                            }
                        } else {
                            Exception uploadError = null;
                            try {
                                AppLog.logMessage(Level.INFO, "Uploading file: " + item.getFileID());
                                if (currentFile.getSize() > AppSettings.defaultProps.getServerFreeSpace()) {
                                    throw new Exception("File size " + currentFile.getSize() + " is more that free space ["
                                            + AppSettings.defaultProps.getServerFreeSpace() + "]");
                                }
                                this.uploadCommand.beginTransfer(item, itemStat, collectionStat,
                                        AppSettings.defaultProps.getServerFreeSpace());
                                AppSettings.scanTracker.monitorItem(currentItem, actionType, false);
                                uploaded = true;
                                counter.countSuccess();
                                if (AppSettings.badgerNotifier != null) {
                                    badgeUpdated = AppSettings.badgerNotifier.updateBadge(AppSettings.appContext,
                                            AppSettings.badgerNotifier.getCount() - 1, false);
                                }
                            } catch (Exception ex) {
                                uploadError = ex;
                            }
                            if (uploadError != null) {
                                counter.countFailure();
                                AppLog.logWithThrowable(Level.SEVERE, "File upload connection error", uploadError);
                                itemStat.setItemByteCount(0L);
                                // A cellular block shows up as this exception type. It ends the
                                // whole upload below rather than counting as one more failure.
                                cellularAbort = uploadError instanceof CellularAbortException;
                            }
                        }
                    } catch (ClassCastException ex) {
                        cellularAbort = false;
                        AppLog.logWithThrowable(Level.SEVERE, "Unable to collect file type VItem", ex);
                    } catch (Exception ex) {
                        cellularAbort = false;
                        AppLog.logWithThrowable(Level.SEVERE, "Unknown Error", ex);
                    }

                    if (!uploaded) {
                        itemStat.failedItemCount++;
                        collectionStat.failedItemCount++;
                        // On a cellular block the pending file list is emptied, the changed
                        // collections are saved unless the session is silent, the cellular flag is
                        // raised, and the session is stopped and marked aborted so that run()
                        // sends a cancel request.
                        if (cellularAbort) {
                            if (AppSettings.scanTracker.pendingFiles == null) {
                                AppSettings.scanTracker.pendingFiles = new Vector<>();
                            }
                            AppSettings.scanTracker.pendingFiles.clear();
                            if (!silentSync) {
                                AppSettings.scanTracker.persistCollections(AppSettings.scanTracker.changedCollections);
                            }
                            AppLog.logMessage(Level.SEVERE, "Uploading files stopped because of cellular usage prohibited.");
                            setCellularProhibited(true);
                            stopSync("UploadFiles.notAllowed()");
                            SyncHandler.this.aborted = true;
                            return;
                        }
                        if (limitExceeded) {
                            itemStat.limitExceededItemCount++;
                            collectionStat.limitExceededItemCount++;
                            currentFile.setLastUploadStatus(2);
                            currentFile.setLastUploadStatus(1);
                        } else if (!counter.isLimitReached()) {
                            currentFile.setLastUploadStatus(1);
                        } else {
                            AppLog.logMessage(Level.SEVERE, "Uploading files stopped because of " + counter.getCount()
                                    + " consecutive fails.");
                            return;
                        }
                    } else {
                        // Image uploads keep a thumbnail, and any success sets the global canScan
                        // flag.
                        if (currentItem.getContentType() == DBconstans.ContentType.Image_File) {
                            ThumbnailCache.getInstance().saveThumbnail(AppSettings.appContext, item.getFileID());
                        }
                        AppSettings.canScan.set(true);
                        itemStat.successfulItemCount++;
                        collectionStat.successfulItemCount++;
                        currentFile.setLastUploadStatus(0);
                    }
                    itemStat.addProgressItemCount(1);
                    collectionStat.addProgressItemCount(1);
                    sendProgressWithValue(2, 3, currentItem.getContentType().ordinal(), 0);
                }
            } catch (Exception e) {
                AppLog.logWithThrowable(Level.SEVERE, "Critical error no file could be uploaded", e);
                stopSync("UploadFiles.doConnection()");
                postProgressWithValue(2, 50, 0);
            } finally {
            	// If any badge update reported false, the badge is set again to the notifier's own
            	// count with the forcing flag.
            	if(!badgeUpdated){
                    BadgerNotifier badger = AppSettings.badgerNotifier;
                    if (badger != null) {
                        badger.updateBadge(AppSettings.appContext, AppSettings.badgerNotifier.getCount(), true);
                    }
            	}
            	ThumbnailCache.getInstance().clearCache(AppSettings.appContext);
            }
        }
    }

    /**
     * Uploads one file in two stages. A FileUploadInfo request (offset -1, form-encoded, carrying
     * the item text) gets a file id. Then FileUploadData requests send chunks with a chunk index
     * and CRC. The server can cut the upload short as already existing or invalid, and the last
     * reply carries the remote id.
     */
    public class FileUploadCommand extends FileTransfer {
        boolean useFileId = true;
        String fileId = "";
        /**
         * Incremented before each chunk is sent, so the first data chunk goes out as X-CHUNKID 1.
         * A retried chunk reuses its index.
         */
        int chunkIndex = 0;

        /**
         * Chunk sizes come from the protocol settings and grow by 1024 * 1024 bytes per chunk
         * while allowed.
         */
        ChunkBuffer chunkBuffer = new ChunkBuffer(AppSettings.protocol.getNetworkClass(),
                AppSettings.protocol.getMinChunkSize(), AppSettings.protocol.getMaxChunkSize(), 1024 * 1024);

        public FileUploadCommand(String host, int port, String path) {
            super(host, port, path);
        }

        /**
         * Returns true when the server says the item already exists or is invalid, which ends the
         * chunk loop. FAILURE throws and plain SUCCESS returns false.
         */
        private boolean checkResponseStatus() throws Exception {
            switch (status) {
                case SUCCESS:
                    return false;
                case FAILURE:
                    throw new Exception("Unhandled failure status");
                case SUCCESS_NOTIFICATION:
                    switch (errorType) {
                        case ITEM_ALREADY_EXIST:
                            AppLog.logMessage(Level.INFO, "Item already exist [" + currentItem.getFileID() + "] " + errorMessage);
                            return true;
                        case INVALID_ITEM:
                            AppLog.logMessage(Level.WARNING, "Item is invalid [" + currentItem.getFileID() + "] " + errorMessage);
                            return true;
                        default:
                            return false;
                    }
                default:
                    break;
            }
            return false;
        }

        /**
         * The base constructor calls this before the subclass field initializers run, so
         * chunkBuffer is still null then, hence the check. Setting the offset to -1 marks the info
         * stage for onPrepare, onBeforeSend and onResponse.
         */
        @Override
        protected void getStatusMessage() {
            super.getStatusMessage();
            if (this.chunkBuffer != null) {
                this.chunkBuffer.close();
            }
            chunkOffsetField = -1L;
            fileId = "";
            chunkIndex = 0;
        }

        /**
         * Flow: thumbnail handling and progress, a cellular check, a CRC for videos, opening the
         * chunk buffer, then the info request. Unless that reply already rejects the file, a chunk
         * loop with retries and rollback follows. Finally the remote id from the last reply is
         * stored. The finally block closes the buffer and resets state for the next file.
         */
        @Override
        public void beginTransfer(VItem vitem, TransferStat itemStat, TransferStat collectionStat, long total) throws Exception {
            super.beginTransfer(vitem, itemStat, collectionStat, total);
            AppLog.logMessage(Level.INFO, "Starting file upload "+vitem.getFileID());
            String outcome = "failed";
            try {
                try {
                    // Other types clear the thumbnail cache. Images and videos save a micro
                    // thumbnail and pause for 70 ms before going on.
                    if(vitem.getContentType() != ContentType.Image_File && vitem.getContentType() != ContentType.Video_File){
                        ThumbnailCache.getInstance().clearCache(AppSettings.appContext);
                        sendProgressWithValue(2, 9, vitem.getContentType().ordinal(), 0);
                    } else{
                        ThumbnailCache.getInstance().saveMicroThumbnail(AppSettings.appContext, vitem.getFileID(), vitem.getContentType() == ContentType.Video_File);
                        sendProgressWithValue(2, 9, vitem.getContentType().ordinal(), 0);
                        SystemClock.sleep(70);
                    }
                    // Reuses tempFile to hold the source file being read; the reset in finally
                    // clears it again.
                    this.tempFile = new File(vitem.getFileID());
                    itemStat.setProgressByteCount(0L);
                    collectionStat.setProgressByteCount(0L);
                    if (isNetworkBlocked()) {
                        throw new CellularAbortException("File upload had been aborted, user prohibited cellular usage.");
                    }
                    if (vitem.getContentType() == ContentType.Video_File) {
                        VItem.File bodyToken = (VItem.File) vitem.getBodyToken();
                        // Videos carry a CRC of the file computed by crc32FileLimit with the byte
                        // limit given here.
                        bodyToken.setFileCRC(Crc32Jni.crc32FileLimit(tempFile.getAbsolutePath(), 5242880L));
                    }
                    this.chunkBuffer.open(this.tempFile);
                    this.totalSize = this.tempFile.length();
                    request.addParam("file", vitem.toString());
                    request.execute(this);
                    boolean rejected = false;
                    // When the info reply already reports the item as existing, no chunks are sent
                    // and the remote id from that reply is used. An invalid reply leaves the
                    // remote id at -1, so the check below fails the file.
                    if (!checkResponseStatus()) {
                        this.chunkSizeField = this.chunkBuffer.getChunkLimit();
                        sendProgressWithValue(2, 3, vitem.getContentType().ordinal(), 0);

                        int retries = 0;
                        // Each pass fills the buffer, checks stop and cellular state, sends the
                        // chunk with retries, and moves past it. A RetryException puts the chunk
                        // back as pending with a smaller size and tries again until
                        // request.maxRetries.
                        while (this.chunkBuffer.fillBuffer()) {

                            if(isStopped()) {
                                throw new IOException("File upload had been canceled" + (!aborted ? "." : " by user."));
                            }

                            if (isNetworkBlocked()) {
                                throw new CellularAbortException("File upload had been aborted, user prohibited cellular usage.");
                            }

                            chunkSizeField = chunkBuffer.getBytesInBuffer();
                            ++chunkIndex;

                            try {
                                retries = request.executeWithRetries(this, retries, true);

                                if(isStopped()) {
                                    throw new IOException("File upload had been canceled" + (!aborted ? "." : " by user."));
                                }

                                chunkBuffer.consumeBuffer();

                            } catch (RetryException e) {
                                // The retried chunk keeps its index. rollbackChunk puts the unsent
                                // bytes back as pending so the next fill resends them, possibly
                                // split into smaller chunks.
                                --chunkIndex;
                                chunkBuffer.rollbackChunk();
                                if (retries >= request.maxRetries) {
                                    throw e;
                                }
                                retries++;
                                continue;
                            } catch (Exception e) {
                                // A failure that happens while the network is blocked is reported
                                // as a cellular abort, so FileUploader stops the session instead
                                // of moving to the next file.
                                if (isNetworkBlocked()) {
                                    throw new CellularAbortException(e.getMessage());
                                }
                                throw e;
                            }

                            // A mid-stream rejection ends the loop without throwing, and the
                            // item's remote id is left unchanged.
                            if (checkResponseStatus()) {
                                rejected = true;
                                break;
                            }
                            
                            itemStat.addProgressByteCount(chunkBuffer.getBytesInBuffer());
                            collectionStat.addProgressByteCount(chunkBuffer.getBytesInBuffer());
                            sendProgressWithValue(2, 3, vitem.getContentType().ordinal(), 0);
                            // A delivered chunk resets the retry count, so maxRetries applies per
                            // chunk.
                            retries = 0;
                        }
                    }
                    if (!rejected) {
                        vitem.setRemoteID(remoteId);
                        if (vitem.getRemoteID() < 0) {
                            throw new Exception("Invalid remote id [" + remoteId + "]");
                        }
                        outcome = "finished";
                    }
                } catch (Exception e) {
                    if (request != null) {
                        request.disconnectAndReset();
                    }
                    throw e;
                }
            } finally {
                sendProgressWithValue(2, 7, DBconstans.ContentType.File.ordinal(), 0);
                if(this.chunkBuffer != null){
                    this.chunkBuffer.close();
                }
                getStatusMessage();
                AppLog.logMessage(Level.INFO, "File [" + (vitem != null ? vitem.getFileID() : "") + "]  upload " + outcome);
            }
        }

        /**
         * After the base status parsing it moves the offset on, stores the file id and free space,
         * stops with a warning when the rest of the file no longer fits, adjusts the chunk size
         * while the file is unfinished, and reads the remote id on the last reply.
         */
        @Override
        public void onResponse(HttpRequest connection) throws Exception {
            super.onResponse(connection);
            // indicate that a chunk has been uploaded
            postProgress(2, 21);

            try {
                if (status == ResultCode.FAILURE) {
                    throw new HttpException("Received an error status: " + status + " with status type: " + errorType + " with message: " + errorMessage);
                } else if (status == ResultCode.SUCCESS_NOTIFICATION && errorType == ErrorCode.TEMPORARY_ERROR) {
                    return;
                }
                // The info stage moves the offset from -1 to 0. Data stages add the chunk just
                // sent. Example: 4096-byte chunks go -1 to 0 to 4096 to 8192.
                chunkOffsetField += chunkOffsetField == -1 ? 1 : this.chunkSizeField;
                if (useFileId && !BackupUtils.isEmpty(connection.getHeader("X-FILEID"))) {
                    fileId = connection.getHeader("X-FILEID");
                }

                // Remaining bytes are the declared size minus the bytes read so far. Example: size
                // 10000, 4096 read and 5000 free gives 5904 remaining, so the insufficient-space
                // warning is posted and the upload fails.
                if (connection.getHeader("X-FreeSpace") != null && connection.getHeader("X-FreeSpace").trim().length() > 0) {
                    freeSpace = Long.parseLong(connection.getHeader("X-FreeSpace"));
                    if (status == ResultCode.SUCCESS) {
                        if (freeSpace < ((VItem.File) currentItem.getBodyToken()).getSize() - chunkBuffer.getBytesRead()) {
                            // the server does not have enough space to accept the file
                            postProgress(2, 5);
                            throw new Exception("Insufficient space on server: space left ["
                                    + freeSpace + "] space required ["
                                    + (((VItem.File) currentItem.getBodyToken()).getSize() - chunkBuffer.getBytesRead()) + "]");
                        }
                    }
                }

                // Until the offset reaches the total, a SUCCESS reply may shrink the chunk size to
                // X-ChunkSize, but never below 128. Example: current 65536 with header 32768 gives
                // 32768, and header 64 gives 128.
                if (chunkOffsetField != totalSize && !(status == ResultCode.SUCCESS_NOTIFICATION && errorType == ErrorCode.ITEM_ALREADY_EXIST)) {
                    if (status == ResultCode.SUCCESS) {
                        try{
                            chunkSizeField = Math.max(128, Math.min(chunkSizeField, Integer.parseInt(connection.getHeader("X-ChunkSize"))));
                        }catch(Exception ex){
                            AppLog.logWithThrowable(Level.WARNING, "Unable to parse header field X_CHUNK_SIZE", ex);
                        }
                    }
                } else {
                    // this is the last post of for this file
                    if (connection.getHeader("X-RemoteID") != null && connection.getHeader("X-RemoteID").trim().length() > 0) {
                        remoteId = Long.parseLong(connection.getHeader("X-RemoteID"));
                    } else {
                        remoteId = -1L;
                    }
                    // The last reply also updates the saved server free space that FileUploader
                    // checks before each file.
                    AppSettings.defaultProps.setServerFreeSpace(freeSpace);
                }
            } catch (Exception ex) {
                AppLog.logWithThrowable(Level.SEVERE, "Unable to process responce on file chunk upload offset ["
                        + this.chunkBuffer.getBytesRead() + "] of file id [" + currentItem.getFileID() + "]", ex);
                throw ex;
            }
        }

        /**
         * The info stage is form-encoded. Data stages send raw bytes and are refused when the
         * network is blocked, so no chunk goes out over a prohibited cellular link.
         */
        @Override
        public void onBeforeSend(HttpRequest connection) throws Exception {
            super.onBeforeSend(connection);

            boolean cellularBlocked = false;
            if (chunkOffsetField != -1) {
                connection.contentType = "application/octet-stream";
                cellularBlocked = isNetworkBlocked();

            } else {
                connection.contentType = "application/x-www-form-urlencoded;charset=UTF-8";
            }

            if (cellularBlocked) {
                throw new Exception("Upload files not permited while on cellular data");
            }
        }

        /**
         * The info request asks the server to issue a file id. Data requests send it back with the
         * chunk index and the chunk's CRC as eight uppercase hex digits (example: 0x1A2B gives
         * "00001A2B"). The body is the filled part of the buffer.
         */
        @Override
        public void onPrepare(HttpRequest connection) {
            super.onPrepare(connection);
            connection.setHeader("X-Command", chunkOffsetField == -1 ? "FileUploadInfo" : "FileUploadData");
            if (useFileId) {
                if (chunkOffsetField == -1) {
                    connection.setHeader("X-USEFILEID", "1");
                } else if (!BackupUtils.isEmpty(fileId)) {
                    connection.setHeader("X-FILEID", fileId);
                    connection.setHeader("X-CHUNKID", Integer.toString(chunkIndex));
                    connection.setHeader("X-CHUNK-CRC", String.format("%08X", chunkBuffer.computeCrc()));
                }
            }
            connection.setBodyRange(chunkBuffer.getBuffer(), 0, chunkBuffer.getBytesInBuffer());
        }

        /**
         * Reads the source file into one reusable buffer. The chunk size starts at the minimum and
         * grows by one step after each delivered chunk, up to the maximum. After any rollback the
         * size stops growing, because finished is only ever set to true. A rolled-back chunk is
         * kept as pending bytes and resent first.
         */
        private class ChunkBuffer {
            private File file;
            private FileInputStream input;
            private byte [] buffer;
            private int bufferLength;
            private long bytesRead = 0;
            private final int networkClass;
            private final int minChunkSize;
            private final int maxChunkSize;
            private final int chunkStep;
            private int currentChunkSize;
            private byte [] pendingBuffer = null;
            private int pendingOffset = 0;
            private int chunkLimit = 0;
            private boolean finished = false;

            public ChunkBuffer(final int networkClass, final int minSize, final int maxSize, final int step){
                this.networkClass = networkClass;
                this.minChunkSize = minSize;
                this.maxChunkSize = maxSize;
                this.chunkStep = step;
                this.currentChunkSize = this.minChunkSize;
            }

            /**
             * The limit is the smaller of the maximum and the cache size chosen for the network
             * class. The current chunk size carries over from earlier files, capped at the new
             * limit.
             */
            public void open(File file) throws FileNotFoundException {
                this.file = file;
                this.input = new FileInputStream(this.file);
                this.chunkLimit = Math.min(this.maxChunkSize,
                        BackupUtils.chooseCacheSize(this.networkClass, this.maxChunkSize));
                this.currentChunkSize = Math.min(this.currentChunkSize, this.chunkLimit);
                this.buffer = null;
                this.bytesRead = 0;
                this.bufferLength = 0;
                this.pendingBuffer = null;
                this.pendingOffset = 0;
            }

            public void close(){
                this.bytesRead = 0;
                this.buffer = null;
                this.pendingBuffer = null;
                this.bufferLength =0;
                this.pendingOffset = 0;

                if(this.input != null){
                    try{ this.input.close(); } catch(Exception ex) {}
                }
                this.input = null;
                this.file = null;
                this.chunkLimit = 0;
            }

            /**
             * Example: current 2097152 with a 1048576 step gives 1048576. Another decrease gives
             * 0, which is clamped to the minimum.
             */
            public void decreaseChunkSize() {
                this.currentChunkSize -= this.chunkStep;
                if(this.currentChunkSize < this.minChunkSize){
                    this.currentChunkSize = this.minChunkSize;
                }
                this.finished = true;
            }

            /**
             * The pending buffer refers to the same array as buffer. When nothing is pending yet,
             * the whole failed chunk becomes pending. bytesRead is rolled back so the free-space
             * check stays accurate.
             */
            public void rollbackChunk(){
                this.pendingBuffer = this.buffer;
                if(this.pendingOffset <= 0){
                    this.pendingOffset = this.bufferLength;
                }
                this.decreaseChunkSize();
                this.bytesRead -= this.getBytesInBuffer();
            }

            public int getBufferCapacity() {
                if(this.buffer != null){
                    return this.buffer.length;
                }
                return 0;
            }

            public  byte [] getBuffer() {
                return this.buffer;
            }

            public int getBytesInBuffer(){
                return this.bufferLength;
            }

            public long getBytesRead(){
                return this.bytesRead;
            }

            public int getChunkLimit(){
                return this.chunkLimit;
            }
            /**
             * Grows the size by one step only while the file is longer than the current size, and
             * never past the maximum.
             */
            public void adjustChunkSize() {
                if(!this.finished) {
                    if (this.file != null && this.file.length() > this.currentChunkSize) {
                        this.currentChunkSize += this.chunkStep;
                    }
                    if(this.currentChunkSize > this.maxChunkSize) {
                        this.currentChunkSize = this.maxChunkSize;
                    }
                }
            }

            /**
             * Allocates the buffer on first use; after an OutOfMemoryError it retries once with
             * the limit recomputed. Pending bytes are served first. If they cover the chunk size
             * they alone form the chunk; otherwise the file read fills the rest after them.
             * Example: 3000 pending with size 2048 serves 2048; 1000 pending reads up to 1048 more
             * at offset 1000.
             */
            public boolean fillBuffer() throws IOException {
                if(this.buffer == null){
                    try {
                        this.buffer = new byte[this.getChunkLimit()];
                    }catch(OutOfMemoryError ex){
                        this.setChunkLimit(
                                Math.min(this.maxChunkSize,
                                        BackupUtils.chooseCacheSize(this.networkClass, this.maxChunkSize)));

                        this.buffer = new byte[this.getChunkLimit()];
                    }
                }

                int bytesRead = 0;
                int tmpChunkSize = Math.min(this.currentChunkSize, Math.min(this.getBufferCapacity(),
                        BackupUtils.chooseCacheSize(this.networkClass, this.maxChunkSize)));

                if(this.pendingBuffer != null && this.pendingOffset > 0){
                    this.bufferLength = Math.min(this.pendingOffset, tmpChunkSize);
                    if( this.pendingOffset >= tmpChunkSize){
                        this.bytesRead += this.bufferLength;
                        return true;
                    }
                    bytesRead = this.bufferLength;
                    tmpChunkSize -= this.bufferLength;
                }else{
                    this.pendingBuffer = null;
                }

                this.bufferLength = fileStreamer.read(this.input, this.buffer, bytesRead, tmpChunkSize);
                if(bytesRead > 0){
                    if(this.bufferLength == -1){
                        this.bufferLength = 0;
                    }
                    this.bufferLength = this.bufferLength + bytesRead;
                }

                // Returns false only when the read hit end of file with no pending bytes, which
                // ends the upload loop.
                if (this.bufferLength != -1) {
                    this.bytesRead += this.bufferLength;

                    return true;
                }

                return false;
            }

            /**
             * Moves the unsent tail of the pending bytes to the front. Both references point to
             * the same array, and System.arraycopy copies overlapping ranges as if through a
             * temporary copy. The pending count is then reduced, and the size may grow for the
             * next chunk.
             */
            public void consumeBuffer() {
                if(this.pendingOffset > 0 && this.pendingBuffer != null){
                    try {
                        System.arraycopy(
                                this.pendingBuffer, this.bufferLength, this.buffer,
                                0, this.pendingBuffer.length - this.bufferLength);
                    }catch(Exception ex){
                        AppLog.logWithThrowable(Level.WARNING, "array copy exception ", ex);
                    }
                }
                this.pendingOffset -= this.bufferLength;
                if(this.pendingOffset <= 0 ){
                    this.pendingBuffer = null;
                    this.pendingOffset = 0;
                }
                this.adjustChunkSize();
            }
            public void setChunkLimit(int chunkLimit) {
                this.chunkLimit = chunkLimit;
            }

            /**
             * The CRC covers only the filled part of the buffer. Without a buffer it reports 0.
             */
            public int computeCrc() {
                if (this.buffer != null) {
                    return Crc32Jni.crc32Range(buffer, 0, bufferLength);
                }
                return 0;
            }
        }
    }


    /**
     * First request of a session. It sends thumbnail limits, the profile states as hex (a fixed
     * string for MediaBackup), directions, action codes, the path-and-free-space tokens for each
     * media kind, and the packet settings. The response is read in this order: status, chunk
     * limits header, server time line, "profile=transactionId" line, first-sync line.
     */
    public class StartTransactionCommand extends AsyncRequest {

        public StartTransactionCommand(AsyncRequest.RequestListener transporter) {
            super("mobile/startTrans1.aspx", transporter, 2, false);
        }

        @Override
        public void onPrepare(HttpRequest connection) {
            AppLog.logMessage(Level.INFO, "Preparing data for StartTrans");
            connection.setHeader("X-ThumbnailFormatType", AppSettings.platformConfig.getImageFormat());
            connection.setHeader("X-ThumbnailMaxHeight", AppSettings.platformConfig.getImageHeight());
            connection.setHeader("X-ThumbnailMaxWidth", AppSettings.platformConfig.getImageWidth());
            try {
                AppLog.logMessage(Level.INFO, "Staring transaction for action: "+SyncHandler.this.actionType.name()
                        +" with profile: "+Long.toHexString(profile.getRawItemStates(SyncHandler.this.actionType)));
                connection.addParam("profile", actionType != BackupActionType.MediaBackup ?
                        Long.toHexString(profile.getRawItemStates(SyncHandler.this.actionType)) : "9000000FFF000000");

            } catch (ProfileException e) {
                AppLog.logWithThrowable(Level.SEVERE, "", e);
                connection.addParam("profile", "0");
            }

            connection.addParam("directions", actionType != BackupActionType.MediaBackup ?
                    "0999990999000000"
                    : "0000000AAA000000");

            // These action codes are sent only for manual sessions; run() sets the operation type.
            if (profile.getOperationType() != DBconstans.OpType.AUTO) {
                connection.addParam("backupaction", actionType == BackupActionType.Restore ? "6" : "1");
                connection.addParam("restoreaction", actionType == BackupActionType.Restore ? "1" : "2");
            }

            connection.addParam("advanced", actionType != BackupActionType.MediaBackup ?  (advanced ? "1" : "0") : "2");
            connection.addParam("image", composeFilePaths(AppSettings.platformConfig.getPictureDirs(), AppSettings.platformConfig.getBaseDirs()));
            connection.addParam("audio", composeFilePaths(AppSettings.platformConfig.getRecordingDirs(), AppSettings.platformConfig.getAudioDirs()));
            connection.addParam("video", composeFilePaths(AppSettings.platformConfig.getVideoDirs(), AppSettings.platformConfig.getDataDirs()));
            connection.addParam("custom", composeFilePaths(AppSettings.defaultProps.customBackupFolders.getPaths(),
                    AppSettings.defaultProps.customBackupFolders.getRoots()));
            if(fastBackup){
                connection.addParam("fastbackup", "1");
            }
            connection.addParam("DnPktItmCnt", String.valueOf(DeviceInfo.packetItemCount));
            connection.addParam("DnPktSize", String.valueOf(DeviceInfo.packetSize));

            if (actionType == BackupActionType.Restore && !TextUtils.isEmpty(restoreAccounts)) {
                connection.addParam("restore_accs", restoreAccounts);
            }
        }

        /**
         * Parses the text from start to the next CRLF as the server time and returns the index
         * just past the CRLF. Without a CRLF it returns start unchanged. A parse error keeps
         * serverTime at -1 but still moves past the line.
         */
        private int parseServerTime(int start) {
            int end = responseString.indexOf("\r\n", start );
            if(end == -1) {
                return start;
            }
            try{
                serverTime = VItem.VItemDateFormat.parse(responseString.substring(start, end)).getTime();
            } catch (ParseException e) {
                AppLog.logWithThrowable(Level.WARNING, "unable to parse date", e);
            }
            return end + 2;
        }

        /**
         * HttpException goes back to the request layer. Any other failure, including a BUSY status
         * or a malformed body, is logged, posts code 50 and stops the session.
         */
        @Override
        public void onResponse(HttpRequest connection) throws Exception {
            try {
                setServerResponse(getResponseStatus());
                responseString = this.readResponse();
                String limitsResponse = connection.getHeader("X-CHUNK-LIMITS");
                parseChunkLimits(limitsResponse);
                int pos = parseProfile(parseServerTime(0));
                parseFirstTry(AsyncRequest.skipLine(responseString, pos));
                AppLog.logMessage(Level.INFO, "Parsed data for StartTrans");
            } catch (HttpException e) {
                throw e;
            } catch (Exception ex) {
                AppLog.logWithThrowable(Level.SEVERE, "Unable to get transaction response", ex);
                postProgressWithValue(0, 50, 1);
                stopSync("StartTrans.postProcessingConnection()");
            }
        }

        /**
         * The profile text runs from start to the first '=' in the whole response, and the
         * transaction id runs from there to the next CRLF. Example: "1F=T42\r\n" read from 0 sets
         * the profile states from hex 1F and transactionId to "T42", and returns 8.
         */
        protected int parseProfile(int start) {
            String serverProfile;
            int commaPos;

            int idPos = responseString.indexOf("=");
            serverProfile = responseString.substring(start, idPos);

            AppLog.logMessage(Level.INFO, "retrieved profile from server: ["+serverProfile+"]");

            profile.setProfileStates(BackupUtils.parseHex(serverProfile), actionType);
            AppLog.logMessage(Level.INFO,"processed servers profile: ["+profile+"]");
            commaPos = idPos;

            transactionId = responseString.substring(commaPos + 1, commaPos = responseString.indexOf("\r\n", commaPos + 1));
            return commaPos + 2;
        }

        /**
         * A value of "1" before the '=' resets application data, with an argument that depends on
         * whether the carrier is PELE. Errors are only logged. The returned index is just past the
         * next CRLF, or 1 when none is found.
         */
        protected int parseFirstTry(int start) {
            int end = responseString.indexOf("=", start);
            try {
                if (responseString.substring(start, end).equals("1")) {
                    // commit application data because this is a first-time device sync
                    AppSettings.resetApplicationData(DeviceInfo.carrier != DeviceInfo.Carrier.PELE);
                }
            } catch (Exception ex) {
                AppLog.logWithThrowable(Level.SEVERE, "Unable to parse or commit First Try", ex);
            }

            return responseString.indexOf("\r\n", start) + 2;
        }

        /**
         * Parses and validates file CHUNK minimum and maximum values
         * from server response.
         */
        private void parseChunkLimits(String response){
            // Example: header "4096,65536" with chunkMinimum 8192 sets chunkCurrent 4096 and
            // chunkMaximum 65536, and lowers chunkMinimum to 4096. Values of zero or less are
            // ignored, a current value above the maximum raises the maximum, and a header with
            // fewer than two fields changes nothing.
            if (TextUtils.isEmpty(response)){
                return;
            }
            String [] limits = response.split(",");
            if (limits != null && limits.length > 1) {
                try {
                    int min = Integer.parseInt(limits[0].trim());
                    int max = Integer.parseInt(limits[1].trim());
                    if(min > 0){
                        DeviceInfo.chunkCurrent = min;
                    }
                    if(max > 0){
                        DeviceInfo.chunkMaximum = max;
                    }
                    if(DeviceInfo.chunkCurrent < DeviceInfo.chunkMinimum){
                        DeviceInfo.chunkMinimum = DeviceInfo.chunkCurrent;
                    }
                    if(DeviceInfo.chunkCurrent > DeviceInfo.chunkMaximum){
                        DeviceInfo.chunkMaximum = DeviceInfo.chunkCurrent;
                    }
                } catch (Exception ex) {
                    AppLog.logWithThrowable(Level.WARNING, "parse file chuck limits failed.", ex);
                }
            }
        }

    }

    /**
     * Sent only on the silent path after the scan finds work. It carries command id 2 and the
     * profile states as hex, and checks only the response status.
     */
    public class InitAutoTransactionCommand extends AsyncRequest {

        public InitAutoTransactionCommand(AsyncRequest.RequestListener transporter) {
            super("mobile/command.ashx", transporter);
        }

        @Override
        public void onPrepare(HttpRequest connection) {
            connection.addParam("cmdID", "2");
            try {
                connection.addParam("autobackup", Long.toHexString(profile.getRawItemStates(SyncHandler.this.actionType)));
            } catch (ProfileException e) {
                AppLog.logWithThrowable(Level.SEVERE, "failed to prepare InitAutoTransaction request", e);
                connection.addParam("autobackup", "0");
            }

        }

        @Override
        public void onResponse(HttpRequest connection) throws Exception {
            try {
                setServerResponse(getResponseStatus());
            } catch (HttpException e) {
                throw e;
            } catch (Exception ex) {
                AppLog.logWithThrowable(Level.SEVERE, "Unable to get autobackup settings response", ex);
                postProgressWithValue(0, 50, 1);
                stopSync("InitAutoTransaction.postProcessingConnection()");
            }
        }
    }

    /**
     * Downloads the server's changes page by page. Each response opens with a "part=total" line
     * followed by items. File items are collected for FileDownloader, and other items are
     * validated and committed right away. startAsync repeats the request until partIndex reaches
     * totalParts.
     */
    public class DownloadCommand extends AsyncRequest {
        private volatile int partIndex = 0;
        private volatile int totalParts = 1;
        private int itemsPerPart = DeviceInfo.packetItemCount;

        private final StatsByType<DownloadStat> statsRecorder = AppSettings.statistics.getStats(DownloadStat.class);
        private DownloadStat itemStat;
        private DownloadStat collectionStat;
        private final Vector<ProfileItem> selectedItems = profile.getSelectedItems(actionType);
        public VItemCollection filesToDownload = new VItemCollection();
        boolean hasItemCounts = false;
        private final String itemsCountHeader = "X-ITEMSCOUNT";

        public DownloadCommand(AsyncRequest.RequestListener transporter) {
            super("mobile/sync.aspx", transporter, 2, false);
        }

        @Override
        public void onPrepare(HttpRequest connection) {
            connection.addParam("heap", "2048");
            connection.addParam("efs", "500000");
            connection.addParam("part", Integer.toString(partIndex + 1));
            connection.addParam("tid", transactionId);
            connection.addParam("structtype", "0");
            connection.addParam("tz", VItem.VItemTimeZoneFormat.format(TimeZone.getDefault().getRawOffset()));
            // Pending item errors go out with each page request and are cleared once sent.
            connection.addParam("luids", drainLocalIds());
        }

        /**
         * Example: a second response starting "2=5\r\n" matches partIndex 2, and totalParts must
         * still be 5; the return value is 5, where the items begin. The first page sets
         * totalParts. The index is incremented before the check, so a mismatch still advances it.
         */
        protected int parsePartHeader(int start) throws Exception {
            int value_pos = responseString.indexOf("=", start);
            ++partIndex;

            if (partIndex != Integer.parseInt(responseString.substring(start, value_pos))) {
                throw new Exception("Current part value is not synchronized");
            }

            value_pos++;
            int end = responseString.indexOf("\r\n", value_pos);
            if (partIndex == 1) {
                this.totalParts = Integer.parseInt(end != -1 ? responseString.substring(value_pos, end)
                        : responseString.substring(value_pos));
            } else {
                if (this.totalParts != Integer.parseInt(end != -1 ? responseString.substring(value_pos, end)
                        : responseString.substring(value_pos))) {
                    throw new Exception("Total parts value is not synchronized");
                }
            }
            return end + 2;
        }

        /**
         * A body that parses to no collection returns without aligning progress. An HttpException
         * is rethrown, and any other failure stops the session and posts code 50.
         */
        @Override
        public void onResponse(HttpRequest connection) throws Exception {
            try {
                setServerResponse(getResponseStatus());

                responseString = this.readResponse();
                AppLog.logMessage(Level.INFO, "Received from server: " + responseString);
                // Parse header and responce data
                int pos = parsePartHeader( 0);
                hasItemCounts = parseItemCounts( connection.getHeader(itemsCountHeader));

                if((this.receivedItems = VItemCollection.parse(IntegerField.class, IntegerAttribute.class, BaseValue.class, responseString, pos,AppSettings.platformConfig.getExtraMap())) == null){
                    return;
                }

                if (isStopped() || this.isDone()) {
                    return;
                }
                // identify the collection type
                this.receivedItems.setCollectionPreferredType(
                        this.receivedItems.size() > 0 ? this.receivedItems.get(0).getContentType() : ContentType.Contact);

                sendProgressWithValue(3, 12, receivedItems.getCollectionPreferredType().ordinal(), 0);
                collectionStat = this.statsRecorder.getStat(ContentType.File);
                for (VItem vitem : this.receivedItems) {
                    if (isStopped() || this.isDone()) {
                        return;
                    }
                    itemStat = this.statsRecorder.getStat(vitem.getContentType());
                    // Without the items-count header, totals are estimated. Each file item adds
                    // one to its own total and the file total. Other types assume full pages until
                    // the last one. Example: 50 per page and 3 parts give 150 on pages 1 and 2,
                    // and 120 on page 3 with 20 items.
                    if (!hasItemCounts) {
                        if ( (vitem.getContentType().getBitWise() & DBconstans.ContentType.File.getBitWise()) != 0 && vitem.getActionType() != DBconstans.ActionType.Delete ) {
                            this.filesToDownload.add(vitem);
                            itemStat.addTotalProgressCount(1);
                            collectionStat.addTotalProgressCount(1);
                            continue;
                        } else {
                            // get a theoretical count for all non file items
                            itemStat.setTotalItemsCount(
                                    partIndex < totalParts ?
                                            itemsPerPart * totalParts :
                                            itemsPerPart * (totalParts - 1) + receivedItems.size());
                        }
                    }else {
                        if ((vitem.getContentType().getBitWise() & DBconstans.ContentType.File.getBitWise()) != 0 && vitem.getActionType() != DBconstans.ActionType.Delete ) {
                            this.filesToDownload.add(vitem);
                            continue;
                        }
                    }
                    // Every processed item then adds one to progress. An excluded item first takes
                    // one away when no counts header arrived, so its net change is zero.
                    switch ( validateItem(vitem) ) {
                        case VALID_PROCEED:
                        	
                            // A failed commit is counted and also recorded as UnCommited so the
                            // server hears about it.
                            final boolean fileProcessResult = AppSettings.scanTracker.dataStore.commitItem(SyncHandler.this.contentResolver, vitem);
                            if(fileProcessResult) {
                                AppSettings.scanTracker.monitorItem(vitem, actionType, true);
                                itemStat.successfulItemCount++;
                            } else {
                                itemStat.failedItemCount++;
                                recordItemError(vitem, ItemErrorState.UnCommited);
                            }
                            break;
                        case INVALID:
                            //Send to server msg not supported item and data, that must be ignored
                            itemStat.failedItemCount++;
                            break;
                        case VALID_EXCLUDE_FROM_TOTALS:
                            if(!hasItemCounts) {
                                itemStat.addProgressItemCount(-1);
                            }
                            break;
                        case INVALID_KEEP_DB_ITEM:
                        case VALID_DO_NOT_PROCEED:
                            break;
                    }
                    itemStat.addProgressItemCount(1);
                    sendProgressWithValue(3, 12, vitem.getContentType().ordinal(), 0);
                }
                if(isStopped()) {
                    return;
                }
            } catch (HttpException e) {
                throw e;
            } catch (Exception ex) {
                AppLog.logWithThrowable(Level.SEVERE, "Download failed", ex);
                stopSync("Download.postProcessingConnection()");
                postProgressWithValue(3, 50, 0);
                return;
            }

            try {
                // align progress counts
                if(this.partIndex == this.totalParts && itemStat != null){
                    itemStat.alignProgress(false);
                }
            } catch (Exception ex) {
                AppLog.logWithThrowable(Level.WARNING, "Alignment error", ex);
            }
        }

        /**
         * Parses a header like "3=10:7=4", where each code goes through ContentType.getContentType
         * and its stat total is set to the count. File-type counts are also added to the overall
         * file total. Malformed pairs are skipped. Once it returns true, later pages keep the
         * first header's totals.
         */
        private boolean parseItemCounts(final String response) {
            if (hasItemCounts || TextUtils.isEmpty(response)) {
                return hasItemCounts;
            }
            try {
                final String [] typePairs = response.split(":");
                if(typePairs != null && typePairs.length > 0){
                    for (String type : typePairs) {
                        try {
                            int pos = type.indexOf('=');
                            ContentType itemType = pos < 1 ? null : ContentType.getContentType(Integer.parseInt(type.substring(0, pos)));
                            if (itemType != null) {
                                final BaseStat stat = this.statsRecorder.getStat(itemType);
                                stat.setTotalItemsCount(Integer.parseInt(type.substring(pos + 1)));
                                if ((itemType.bitWise & DBconstans.ContentType.File.bitWise) != 0) {
                                    statsRecorder.getStat(ContentType.File).addTotalProgressCount(statsRecorder.getStat(itemType).getTotalItemsCount());
                                }
                            }
                        }catch(Exception ex){
                        }
                    }
                    return true;
                }
            } catch (Exception ex) {
            }
            return false;
        }

        private VItemCollection receivedItems;

        /**
         * Each pass requests one page, then downloads that page's collected files, until the
         * command is done, the session stops, or all parts have arrived. An exception stops the
         * session. The end message is posted only when not stopped.
         */
        @Override
        public void startAsync(boolean overflow) {
            postProgress(3, 10);
            AppLog.logMessage(Level.INFO, "Prepare for Download");
            try {
                do {
                    super.startAsync(overflow);
                    checkPermission();

                    if (isStopped()) {
                        break;
                    }

                    FileDownloader downloader = new FileDownloader(this.filesToDownload);

                    downloader.download();

                } while (!isDone()
                        && !isStopped()
                        && this.partIndex < this.totalParts);

            } catch (Exception ex) {
                AppLog.logWithThrowable(Level.SEVERE, "Download failed", ex);
                stopSync("Download.connect()");
            }
            if(isStopped()) {
                return;
            }
            AppLog.logMessage(Level.INFO, "Finished packet Download");
            postProgress(3, 11);
        }
    }

    /**
     * Sends the changed record collections in text packets bounded by an item count and a byte
     * limit, then applies the remote ids in each response. Three failed packets stop the upload,
     * and a failed packet during Restore aborts it.
     */
    public class UploadCommand extends AsyncRequest {
        private UploadStat itemStat;
        private VItemCollection currentCollection = null;
        private String payload = null;
        private final StatsByType<UploadStat> statsRecorder = AppSettings.statistics.getStats(UploadStat.class);
        private boolean started = false;
        private boolean uploadedAll = false;
        
        public UploadCommand(AsyncRequest.RequestListener transporter) {
            super("mobile/uploadmV2.aspx", transporter, 2, false);

        }

        /**
         * After the "-IDS-" line, each line reads "type:localId=remoteId". Example: "5:17=9001"
         * finds local item 17 of the first type for code 5, sets remote id 9001 and marks it
         * monitored. "$0" removes the local item and "$1" is logged. File items that are not
         * deletions are left to FileUploader outside Restore.
         */
        private void parseRemoteIds(int start) throws Exception {
            int idpos = responseString.indexOf("-IDS-", start);

            int pos2 = responseString.indexOf("\r\n", idpos);
            if(pos2 == -1){
                return;
            }

            AppLog.logMessage(Level.INFO, "Remote ID Info:\n" + responseString.substring(pos2));
            VItem vi = null;
            start = pos2 + 2;
            while (start < responseString.length()) {
                pos2 = responseString.indexOf(":", start);
                final ContentType type = DBconstans.ContentType.getItemContents(
                        Integer.parseInt(responseString.substring(start, pos2)), false).get(0);
                itemStat = statsRecorder.getStat(type);

                final int localIdStart = pos2 + 1;
                int localIdEnd = responseString.indexOf("=", localIdStart);
                String localID = responseString.substring(localIdStart, localIdEnd);
                int remoteIdStart = localIdEnd + 1;
                pos2 = responseString.indexOf("\r\n", remoteIdStart);
                if (pos2 == -1) {
                    pos2 = responseString.length();
                }
                final String strId = responseString.substring(remoteIdStart, pos2);
                if (strId.equals("$0")) {
                    //ensure item could not be delivered
                    AppLog.logMessage(Level.WARNING, "Could not ensure item delivery, will be deleted from Vitems");
                    currentCollection.removeItem(type, localID);
                } else if (strId.equals("$1")) {
                    //unrecoverable exception happened with item that can cause server drop connection
                    AppLog.logMessage(Level.SEVERE, "Upload failed, could not ensure item delivery");
                }
                start = pos2 + 2;
                try {
                    vi = currentCollection.findItem(type, localID);
                    if (vi != null) {
                        if ((vi.getContentType().getBitWise() & DBconstans.ContentType.File.getBitWise()) != 0 && actionType != BackupActionType.Restore
                                && vi.getActionType() != DBconstans.ActionType.Delete) {
                            continue;
                        }
                        if ((strId != null) && !strId.equals("")) {
                            long tempRemoteID = Long.parseLong(strId);
                            vi.setRemoteID(tempRemoteID);

                            AppSettings.scanTracker.monitorItem(vi, actionType, false);
                        }
                        itemStat.successfulItemCount++;
                    } else {
                        AppLog.logMessage(Level.WARNING, "received record does is not exist locally " + type + ":" + localID);
                        itemStat.failedItemCount++;
                    }

                } catch (NumberFormatException e) {
                    AppLog.logWithThrowable(Level.WARNING, "could not retrieve remoteID from server for " + vi.toString() + " item", e);
                    itemStat.failedItemCount++;
                } finally {
                    // Progress counts here only for non-file items, items not found and deletions,
                    // because FileUploader counts the other file items itself.
                    if (vi!= null && (vi.getContentType().getBitWise() & DBconstans.ContentType.File.getBitWise()) == 0
                            || vi== null || vi.getActionType() == DBconstans.ActionType.Delete) {
                        itemStat.addProgressItemCount(1);
                        sendProgressWithValue(2, 3, type.ordinal(), 0);
                    }
                }
            }
        }

        /**
         * Sends the profile and sync states as hex, the transaction id, a new random part id for
         * every packet, the payload, and the time zone as whole hours. Integer division truncates,
         * so +5:30 gives "+5", -3:30 gives "-3" and zero gives "+0".
         */
        @Override
        public void onPrepare(HttpRequest connection) {
            AppLog.logMessage(Level.INFO, "Preparing data for Upload");
            postProgress(2, 1);

            String finalOutput = payload;

            try {
                connection.addParam("profile", Long.toHexString(profile.getRawItemStates(SyncHandler.this.actionType)));
            } catch(ProfileException ex) {
                AppLog.logWithThrowable(Level.SEVERE, "getRawItemStates error", ex);
            }

            try {
                connection.addParam("syncDirections", Long.toHexString(profile.getRawSyncStates(SyncHandler.this.actionType)));
            } catch(ProfileException ex) {
                AppLog.logWithThrowable(Level.SEVERE, "getRawSyncStates error", ex);
            }

            connection.addParam("structtype", "0");
            connection.addParam("tid", transactionId);
            connection.addParam("partid", UUID.randomUUID().toString());
            int tzHours = TimeZone.getDefault().getRawOffset() / (3600 * 1000);
            connection.addParam("tz", (tzHours < 0 ? "" : "+") + tzHours);
            connection.addParam("file", finalOutput);
            AppLog.logMessage(Level.INFO, "Sending output: {\n" + finalOutput + "\n}");
        }

        @Override
        public void onResponse(HttpRequest connection) throws Exception {
            // The first response of the phase posts code 21 once.
            if (!started) {
                postProgress(2, 21);
                started = true;
            }

            try {
                setServerResponse(getResponseStatus());
                responseString = this.readResponse();
                parseRemoteIds(0);
            } catch (HttpException e) {
                throw e;
            } catch (Exception ex) {
                AppLog.logWithThrowable(Level.SEVERE, "Upload Failure", ex);
                sendErrorMessage(4, "Upload Failure", 0);
                stopSync("Upload.postProcessingConnection()");
                postProgressWithValue(2, 50, 0);
            }
        }

        protected boolean isUploadComplete(){
            return uploadedAll;
        }
        
        /**
         * Walks every changed collection. smartAppendToStringBuilder fills a packet starting at
         * the offset and returns the next offset, or -1 to end that collection. Restore passes
         * zero masks; other actions pass the File bit and the Insert|Update action mask. Each
         * non-empty packet is sent before the next one is built.
         */
        @Override
        public void startAsync(boolean direct) {
            try {
                FailureCounter counter = new FailureCounter(FailureCounter.Outcome.Fails, 3);
                if (isDone() || isStopped()) {
                    return;
                }
                VItem.Contact.mIsFastBackup = fastBackup;
                for (VItemCollection collection : AppSettings.scanTracker.changedCollections) {
                    int ordinal;
                    if (collection != null && collection.size() > 0) {
                        ordinal = collection.getCollectionPreferredType().ordinal();
                        sendProgressWithValue(2, 3, ordinal, 0);
                    } else {
                        ordinal = -1;
                    }
                    int offset = 0;
                    while (collection != null && offset < collection.size()) {
                        checkPermission();
                        if (isAborted() || isStopped()) {
                            return;
                        }
                        StringBuilder builder = new StringBuilder();
                        // The packet byte limit is the cache size chosen for the current network
                        // type, capped by DeviceInfo.maxPacketBytes.
                        long sizeLimit = BackupUtils.chooseCacheSize(DeviceInfo.networkType, DeviceInfo.maxPacketBytes);
                        if (actionType == BackupActionType.Restore) {
                            offset = collection.smartAppendToStringBuilder(builder, offset,
                                    DeviceInfo.maxPacketItems, sizeLimit, 0, 0L);
                        } else {
                            offset = collection.smartAppendToStringBuilder(builder, offset,
                                    DeviceInfo.maxPacketItems, sizeLimit,
                                    DBconstans.ContentType.File.bitWise,
                                    DBconstans.ActionType.Insert.bitWise | DBconstans.ActionType.Update.bitWise);
                        }
                        if (offset == -1) {
                            break;
                        }
                        currentCollection = collection;
                        payload = builder.toString();
                        if (payload != null && payload.length() > 0) {
                            super.startAsync(direct);
                            // A packet that ends finished marks uploadedAll, which startSync reads
                            // through isUploadComplete, and counts a failure.
                            if (isFinished()) {
                                uploadedAll = true;
                                counter.countFailure();
                                if (actionType == BackupActionType.Restore) {
                                    throw new Exception("Upload packet for restore failed.");
                                }
                                if (counter.isLimitReached()) {
                                    AppLog.logMessage(Level.SEVERE, "Upload packets stopped because of "
                                            + counter.getCount() + " consecutive fails.");
                                    return;
                                }
                                AppLog.logMessage(Level.SEVERE, "Upload packet failed at offset " + offset);
                            } else {
                                counter.countSuccess();
                            }
                        }
                    }
                    if (ordinal > -1) {
                        sendProgressWithValue(2, 7, ordinal, 0);
                    }
                }
                // When no response arrived during the phase, progress is posted once for the last
                // collection sent.
                if (!started) {
                    sendProgressWithValue(2, 3, currentCollection.getCollectionPreferredType().ordinal(), 0);
                    started = true;
                }
                postProgress(2, 2);
            } catch (Exception ex) {
                AppLog.logWithThrowable(Level.SEVERE, "Upload connection error ", ex);
                sendErrorMessage(4, "Upload connection error", actionType != BackupActionType.Restore ? 0 : 1);
                stopSync("Upload.connect()");
            }
            VItem.Contact.mIsFastBackup = false;
            AppLog.logMessage(Level.INFO, "Finished Upload");
        }
    }

    /**
     * Closes the transaction with the transaction id and any item errors still queued. Failures
     * are logged and stop the session.
     */
    public class CloseTransactionCommand extends AsyncRequest {
        private String note = "";

        public CloseTransactionCommand(AsyncRequest.RequestListener transporter) {
            super("mobile/closeTrans.aspx", transporter, 2, false);
        }

        @Override
        public void onPrepare(HttpRequest connection) {
            AppLog.logMessage(Level.INFO, "Prepare for Closing transaction");
            connection.addParam("tid", transactionId);

            // send over the item errors that have been recorded during the sync.
            connection.addParam("luids", drainLocalIds());
        }

        @Override
        public void onResponse(HttpRequest connection) throws Exception {
            try {
                setServerResponse(getResponseStatus());
                responseString = this.readResponse();
            } catch (Exception ex) {
                AppLog.logWithThrowable(Level.SEVERE, "Close Transaction failed", ex);
                stopSync("CloseTrans.postProcessingConnection()");
                postProgressWithValue(4, 50, 0);
            }
        }

        @Override
        public void startAsync(boolean direct) {
            try {
                super.startAsync(direct);
            } catch (Exception ex) {
                AppLog.logWithThrowable(Level.SEVERE, "Close Transaction failed", ex);
                stopSync("SyncHandler.connect()");
            }

            AppLog.logMessage(Level.INFO,"Closed transaction");
        }
    }

    /**
     * Shared base for the chunked file requests. It owns an HttpRequest aimed at the chunk
     * endpoint, holds the per-file state reset by getStatusMessage, parses the X-Status and error
     * headers of each reply, and aborts the connection in any callback once abort() has been
     * called.
     */
    public abstract class FileTransfer implements HttpRequest.RequestListener, Abortable {
        protected long remoteId;
        protected long chunkOffsetField;
        protected int chunkSizeField;
        protected long totalSize;
        protected long freeSpace;
        protected File tempFile;
        protected ResultCode status;
        protected ErrorCode errorType;
        protected String errorMessage;
        protected final HttpRequest request = new HttpRequest(2, false);
        protected VItem currentItem = null;
        protected Handler handler = null;
        protected TransferStat itemStats = null;
        protected TransferStat progressStats = null;
        /**
         * Subclasses see this field, not SyncHandler.aborted, when they use the name aborted.
         * abort() sets only this one.
         */
        protected boolean aborted = false;

        /**
         * Calls getStatusMessage before any subclass field initializers have run, so overrides
         * must cope with uninitialised subclass fields.
         */
        protected FileTransfer(String host, int port, String path) {
            request.host = host;
            request.port = port;
            request.path = path;
            this.getStatusMessage();
        }

        /**
         * Subclasses call this first; it attaches the item and both statistics objects for the
         * transfer.
         */
        public void beginTransfer(VItem vitem, TransferStat itemStatistics,TransferStat countStatistics,long total) throws Exception{
            this.itemStats = itemStatistics;
            this.currentItem = vitem;
            this.progressStats = countStatistics;
            // Overriding methods should call this method
        }

        @Override
        public void abort(){
            aborted = true;
        }

        /**
         * Per-file defaults: offset 0, the protocol's minimum chunk size, a total of -1 (unknown
         * until the server sends one), no free space, SUCCESS and no error.
         */
        protected void getStatusMessage() {
            this.remoteId = -1L;
            this.chunkOffsetField = 0L;
            this.chunkSizeField = AppSettings.protocol.getMinChunkSize();
            this.totalSize = -1L;
            this.freeSpace = 0;
            this.tempFile = null;
            this.status = ResultCode.SUCCESS;
            this.errorMessage = null;
            this.errorType = null;
            this.currentItem = null;
            this.itemStats = null;
            this.progressStats = null;
        }

        @Override
        public boolean getStatus() {
            return false;
        }

        /**
         * X-Status is an index into ResultCode. On FAILURE, X-ErrorType indexes ErrorCode and
         * X-ErrorMessage is Base64 decoded as UTF-8. Temporary, critical and session-timeout
         * errors throw HttpException. Other errors become SUCCESS_NOTIFICATION so subclasses can
         * handle them. Missing or out-of-range headers are also wrapped into HttpException.
         */
        @Override
        public void onResponse(HttpRequest connection) throws Exception {
            try {
                this.status = ResultCode.values()[Integer.parseInt(connection.getHeader("X-Status"))];
                if (this.status == ResultCode.FAILURE) {
                    this.errorType = ErrorCode.values()[Integer.parseInt(connection.getHeader("X-ErrorType"))];
                    this.errorMessage = connection.getHeader("X-ErrorMessage");
                    if (this.errorMessage != null) {
                        this.errorMessage = new String(Base64Codec.decode(this.errorMessage.toCharArray()), "UTF-8");
                    }
                    if (this.errorType == ErrorCode.TEMPORARY_ERROR) {
                        throw new HttpException("Server respond with: " + this.errorType + " starting retransmit");
                    } else if (this.errorType == ErrorCode.CRITICAL_ERROR || this.errorType == ErrorCode.SESSION_TIMEOUT) {
                        throw new HttpException("Critical error occurred [Server responce: id " + this.errorType + ", msg " + this.errorMessage + "]");
                    }
                    this.status = ResultCode.SUCCESS_NOTIFICATION;
                }
            } catch (Exception e) {
                throw new HttpException(e);
            }
            if(aborted){
                connection.abort();
            }
        }

        /**
         * Keep-alive is turned off, so every chunk uses its own connection.
         */
        @Override
        public void onBeforeSend(HttpRequest connection) throws Exception {
            connection.contentType = "application/octet-stream";
            connection.keepAlive = false;
            if(aborted){
                connection.abort();
            }
        }

        @Override
        public void onStream(HttpRequest connection, InputStream inputStream) throws Exception {
        }

        @Override
        public void onPrepare(HttpRequest connection) {
            connection.setHeader("X-ChunkOffset", Long.toString(chunkOffsetField));
            connection.setHeader("X-ChunkSize", Integer.toString(chunkSizeField));
            connection.setHeader("X-TotalSize", Long.toString(totalSize));
            if(aborted){
                connection.abort();
            }
        }
    }

    /**
     * Fetches the items deleted on the server for this transaction and removes the matching local
     * db records while the XML is parsed. A status other than SUCCESS, or a parse failure, posts
     * code 50 and stops the session.
     */
    public class DeletionsCommand extends ProtocolRequest<DeletionsCommand> {

        DeletedItemsParser parser;

        protected DeletionsCommand(AsyncRequest.RequestListener listener) {
            super("mobile/getdelfromls.aspx", new ListenerForwarder(SyncHandler.this, listener));
        }

        @Override
        public void onPrepare(HttpRequest connection) {
            connection.addParam("tid", transactionId);
        }

        @Override
        public void onResponse(HttpRequest connection) throws Exception {
            try {
                parser = new DeletedItemsParser(this.readResponse());
                if (parser.getStatus() != SnapShotResponse.Status2.SUCCESS) {
                    throw new Exception("Invalid response received from the server.");
                }
            } catch (Exception e) {
                AppLog.logWithThrowable(Level.SEVERE, "Unable to update deleted items response", e);
                postProgressWithValue(0, 50, 1);
                stopSync("UpdateLastSyncDeletion.postProcessingConnection()");
            }
        }

        /**
         * Null until a response has been parsed.
         */
        @Override
        protected SnapShotResponse getResult() {
            return parser;
        }

        /**
         * Removes records only for <item> elements inside <items>. id defaults to 0 and subtype is
         * parsed with a default of 0. A subtype that maps to no content type, or a record that is
         * not found, removes nothing. One item's failure is logged and parsing continues.
         */
        class DeletedItemsParser extends SnapShotResponse {
            private final String itemsTag = "items";
            boolean insideItems = false;

            public DeletedItemsParser(String response) {
                super();
                parseResponse(response);
            }

            @Override
            protected void parseElement(XmlPullParser xpp) throws XmlPullParserException, IOException {
                int evt = xpp.getEventType();
                switch (evt) {
                    case XmlPullParser.START_TAG:
                        if (itemsTag.equals(xpp.getName())) {
                            insideItems = true;
                        } else if (insideItems && "item".equals(xpp.getName())) {
                            ContentType subtype = null;
                            long id = 0;
                            try {
                                for (int i = 0; i < xpp.getAttributeCount(); ++i) {
                                    String name = xpp.getAttributeName(i);
                                    String value = xpp.getAttributeValue(i);
                                    if ("id".equals(name)) {
                                        id = BackupUtils.parseLong(value);
                                    } else if ("subtype".equals(name)) {
                                        subtype = ContentType.getContentType(BackupUtils.parseIntOrDefault(value, 0));
                                    }
                                }
                                if (subtype != null) {
                                    SyncItem item = AppSettings.scanTracker.getDbItemById(subtype, id);
                                    if (item != null) {
                                        AppSettings.scanTracker.removeDbItem(subtype, item);
                                    }
                                }
                            } catch (Exception ex) {
                                AppLog.logWithThrowable(Level.WARNING, "failed to delete item", ex);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (itemsTag.equals(xpp.getName())) {
                            insideItems = false;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Marks a file upload stopped by a blocked network. FileUploader checks for this type to stop
     * the whole session instead of moving to the next file.
     */
    class CellularAbortException extends Exception{
        public CellularAbortException(String detailMessage) {
            super(detailMessage);
        }
    }
}
