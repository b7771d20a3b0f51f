/*
 * Drives the sync bar area of an activity, turning sync-service messages into title, progress,
 * count and report updates on an in-progress view, or into idle banners that say why nothing is
 * running. handleMessage dispatches on msg.what and reads per-content-type statistics from
 * AppSettings.statistics through updateProgress. setSyncState and applySyncState move the
 * controller between SyncState values, rebuilding the container's child views on each change. At
 * the end of a run it decides whether to show a completion report, built by buildReport from
 * transfer stats, and it schedules timer tasks that receive this controller. Most message paths
 * read the binder given to setSyncService and call the listener given to setReportListener, so
 * both should be set before messages are delivered.
 */
package com.galravo.backup.DispLogic;

import static com.galravo.backup.AppData.DBconstans.ContentType.File;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.AppData.DBconstans;
import com.galravo.backup.AppData.DBconstans.BackupActionType;
import com.galravo.backup.AppData.DBconstans.ContentType;
import com.galravo.backup.AppData.Statistics.BaseStat;
import com.galravo.backup.AppData.Statistics.DownloadStat;
import com.galravo.backup.AppData.Statistics.MonitorStat;
import com.galravo.backup.AppData.Statistics.StatsByType;
import com.galravo.backup.AppData.Statistics.TranscodeStat;
import com.galravo.backup.AppData.Statistics.TransferStat;
import com.galravo.backup.AppData.Statistics.UploadStat;
import com.galravo.backup.DispLogic.login.contract.LoginServiceCommunicate;
import com.galravo.backup.Protocol.AsyncRequest;
import com.galravo.backup.Protocol.SyncHandler.MyMessageObject;
import com.galravo.backup.Protocol.ThumbnailCache;
import com.galravo.backup.ReceiversServices.SyncService;
import com.galravo.backup.devices.AppSettings;
import com.galravo.backup.utils.BackupUtils;

import java.text.DecimalFormat;
import java.util.Stack;
import java.util.Timer;
import java.util.Vector;
import java.util.logging.Level;

/**
 * Acts as a Handler.Callback so a Handler can pass service messages straight to handleMessage on
 * the thread that owns that Handler.
 */
public class SyncBarController implements Handler.Callback {

	/**
	 * Reset to zero by resetSync at the start of each run.
	 */
	int retryCount = 0;
	/**
	 * Reset to zero by resetSync together with the other per-run fields.
	 */
	long lastUpdateTime = 0;


	/**
	 * Unknown is turned into Normal the first time the idle bar is drawn; ManualBackup makes the
	 * idle bar show the waiting-for-manual-backup text while auto backup is disabled.
	 */
	public enum SyncBarMode {
		Unknown,
		Normal,
		ManualBackup;
	}
	/**
	 * Enumerators representing the current sync process state
	 */
	public enum SyncState {
		/**
		 * Default selects the idle bar, AutoBackup, BackupRestore and CloudDownload select the
		 * progress bar, and the pausing and resuming states show a single text banner.
		 */
		Default,
		AutoBackup,
		BackupRestore,
		CloudDownload,
		PausingAutoSync,
		ResumingAutoSync;
	}
	
	/**
	 * Set when a cancel request arrives (what 23) and cleared in the finally block of the run-end
	 * message (what 22); while it is set, the run end skips the report and every handled message
	 * rewrites the title to the canceling text.
	 */
	boolean cancelling = false;
	
	
	
	/**
	 * Timer for the delayed SyncTimerTask started by beginProgress; stopProgressTimer cancels it
	 * and sets it to null so the next schedule uses a new Timer.
	 */
	Timer reportTimer;
	/**
	 * Timer for the ResumeSyncTimerTask started on an interrupted auto sync; cancelResumeTimer
	 * cancels it and sets it to null.
	 */
	Timer resumeTimer;
	/**
	 * Supplies the action type, the content bitmask, the enabled flag, the auto-sync flags and the
	 * queued messages that the handlers read.
	 */
	SyncService.SyncBinder syncService;
	final Activity activity;

	/**
	 * Micro thumbnail loaded on message 9; many messages clear it so an image from one file is not
	 * shown for the next, and updateProgress shows it only for file content.
	 */
	Bitmap thumbnailBitmap;
	LoginServiceCommunicate reportListener;

	/**
	 * Set to true by resetSync at run start; at run end it decides between showing the report
	 * (true) and returning to Default (false), and beginProgress sets it back to false.
	 */
	boolean autoSyncPending = false;
	/**
	 * Mirrors whether the report layout is on screen; when it is true at run end, the state is
	 * left unchanged and a log line records that the report is still open.
	 */
	boolean reportOpen = false;
	/**
	 * Wraps the in-progress layout; every setter checks its view for null, so calls made before
	 * inflate or after clearView have no effect.
	 */
	class InProgressView {
		private View root;
		private TextView titleView;
		private ImageView iconView;
		private ImageView videoIndicatorView;
		private ProgressBar progressBar;
		private TextView countsView;
		private Button cancelButton;
		private View reportLayout;
		
		/**
		 * Inflates only once; later calls reset the existing views instead, so the same view tree
		 * is reused across runs, and the child lookups run only when inflation returned a view.
		 */
		void inflate(Context context, int viewLayoutId)
		{
			if (root != null) {
				resetView();
			} else {
				this.root = View.inflate(context, viewLayoutId, null);
				
				if (root != null) {
					this.titleView =  (TextView)root.findViewById(R.id.inprogress_status_title);
					this.iconView =  (ImageView)root.findViewById(R.id.inprogress_status_image);
					this.videoIndicatorView = (ImageView)root.findViewById(R.id.inprogress_video_thumb_indicator);					
					this.progressBar =    (ProgressBar)root.findViewById(R.id.inprogress_progressBar);
					this.countsView =  (TextView)root.findViewById(R.id.inprogress_status_counts);
					this.cancelButton =   (Button)root.findViewById(R.id.inprogress_btn_cancel_action);
					this.reportLayout =  root.findViewById(R.id.inprogress_report_layout);
				}				
			}
		}
		
		public  View getView() {
			return this.root;
		}
		public void setVideoIndicatorVisible(boolean visible) {
            if(videoIndicatorView != null) {
                videoIndicatorView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
		
		/**
		 * Returns an empty string before inflation so buildTitle always has a current title to
		 * fall back on.
		 */
		CharSequence getTitleText() {
			return this.titleView == null ? "" : this.titleView.getText();
		}
		
		/**
		 * Switches the lower area from the report back to the counts line; nothing changes unless
		 * both views were found.
		 */
		public  void showCounts() {
			if (this.reportLayout != null && this.countsView != null) {
				this.countsView.setVisibility(View.VISIBLE);
				this.reportLayout.setVisibility(View.GONE);
			}
		}
		
		/**
		 * Clears the title and counts to a single space, zeroes the progress, and picks the
		 * default icon from whether the platform configuration supports photos.
		 */
		void resetView() {
			setTitle(" ");
			setCounts(" ");
			setProgress(0);
			setIconResource(AppSettings.platformConfig.supportsPhotos() ? R.drawable.ico_media : R.drawable.ico_camera);
            setVideoIndicatorVisible(false);
            showCounts();
		}
		
		void setTitle(CharSequence text) {
			if (this.titleView != null) {
				this.titleView.setText(text);
			}		
		}
		
		void setTitleRes(int resId) {
			if (this.titleView != null) {
				this.titleView.setText(resId);
			}
		}

        public void setIconResource(int resId) {
            if(this.iconView != null) {
                this.iconView.setImageResource(resId);
            }
        }
		
        public void setCancelVisible(boolean visibility) {
            if (cancelButton != null) {
                // INVISIBLE keeps the button's space in the layout, so hiding it does not shift
                // the other views.
                cancelButton.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
            }
        }

        public int getProgress() {
            if (progressBar != null) {
                return progressBar.getProgress();
            }
            return 0;
        }
        
        public void setProgress(int value) {
        	if (progressBar != null) {
        		progressBar.setProgress(value);
        	}
        }
        
        /**
         * Resets the contents and then drops the root and child references, so the next inflate
         * call creates a new layout instead of reusing this one.
         */
        void clearView() {
            resetView();
            root = null;
            titleView = null;
            iconView = null;
            videoIndicatorView = null;
            progressBar = null;
            countsView = null;
            cancelButton = null;
        }
        
        public void setCancelListener(View.OnClickListener listener) {
        	if (cancelButton != null) {
        		cancelButton.setOnClickListener(listener);
        	}
        	
        }
        
        public void setCancelEnabled(boolean enabled) {
        	if (cancelButton != null) {
        		cancelButton.setEnabled(enabled);
        	}        	
        }
        
        public void setThumbnail(Bitmap bm) {
        	if (iconView != null) {
        		iconView.setImageBitmap(bm);
        	}        	        	
        }
        
        public void setMax(int value) {
        	if (progressBar != null) {
        		progressBar.setMax(value);
        	}        	
        }
        
        
        
        public void setCounts(CharSequence text) {
        	if (countsView != null) {
        		countsView.setText(text);
        	}        	
        }
        
        /**
         * Hides the counts line and shows the report; on success the report icon is shown and the
         * text gets the success color, otherwise the icon is removed and the text is opaque black.
         */
        public void showReport(CharSequence reportText, boolean success) {

        	if (this.reportLayout != null && countsView != null) {
        		countsView.setVisibility(View.GONE);
        		reportLayout.setVisibility(View.VISIBLE);

        		TextView reportTextView = (TextView)this.reportLayout.findViewById(R.id.inprogress_sync_report_textview); 
        		ImageView reportIcon = (ImageView)this.reportLayout.findViewById(R.id.inprogress_sync_report_icon);
        		
        		if (success) {
        			reportIcon.setVisibility(View.VISIBLE);        			
        			reportTextView.setTextColor(Color.argb(0xff, 0x7b, 0xaa, 0x2c));
        			reportTextView.setText(reportText);               		    

        		} else {
        			reportIcon.setVisibility(View.GONE);
        			reportTextView.setTextColor(Color.argb(0xff, 0, 0, 0));
        			reportTextView.setText(reportText);
    			}
        	}
        }
	}
	
	/**
	 * One instance is kept for the controller's whole life; its views come and go through inflate
	 * and clearView.
	 */
	InProgressView progressView = new InProgressView();
	/**
	 * Looked up lazily from the activity in applySyncState; showSyncBar and showSyncBarMessage
	 * assume that lookup has already happened.
	 */
	private FrameLayout syncBarContainer = null;
	/**
	 * Starts as BackupRestore, which is one of the states handleMessage accepts without switching,
	 * so the first message does not redraw the bar.
	 */
	SyncState syncState = SyncState.BackupRestore; 
	private SyncBarMode syncMode = SyncBarMode.Unknown;
	SyncBarController(final Activity activity){
		this.activity = activity;
	}
	/**
	 * Replaced with the contents of the current bitmask every time updateReport runs.
	 */
	private Vector<ContentType> contentTypes = AppSettings.getStaticItemSyncSet();
	/**
	 * Compared with the notifier's current notification id; whenever they differ, the progress
	 * handlers ask the report listener to resend.
	 */
	private int lastKnownId = -1;
	private DecimalFormat percentFormat = new DecimalFormat("#.##");
	/**
	 * Codes pushed during a run by messages 5 and 50; at run end only the most recent one is
	 * popped and passed to the listener, and resetSync discards the rest at the next start.
	 */
	private Stack<Integer> pendingReportCodes = new Stack<Integer>();
	/**
	 * Cancels the report timer, ignoring any failure, and then hides the report through
	 * updateReport so the counts line is visible again before the timer reference is dropped.
	 */
	private void stopProgressTimer()
	{
		if (reportTimer != null) {
			try {
                reportTimer.cancel();
            } catch (Exception e) {
                // Intentionally ignored
            }			
		}
		
		updateReport(false, false);		
		
		reportTimer = null ;
		
	}
	
	/**
	 * Runs when a sync starts (what 20); autoSyncPending is set to true so the run end shows a
	 * report unless the file-only check clears it.
	 */
	private void resetSync()
	{
		cancelling = false;
		
		stopProgressTimer();
		cancelResumeTimer();
		
		autoSyncPending = true;
		reportOpen = false;
		retryCount = 0;
		lastUpdateTime = 0;
		clearThumbnail();
		pendingReportCodes.clear();
	}
	
	 
	/**
	 * Decides whether any file-type content in the current bitmask failed, using upload stats for
	 * Backup and MediaBackup and download stats for Restore. An upload counts total minus
	 * successful as failures, so a stat with 5 total and 3 successful gives 2 and returns true; a
	 * restore uses failedItemCount directly. Other action types throw, which the caller's catch in
	 * handleMessage logs.
	 */
	private boolean hasFileFailures()
	{
		BackupActionType reportType = syncService.getActionType();				
		boolean isUpload = false;		
		StatsByType uploadStats = null;
				
		Vector<ContentType> types = ContentType.getItemContents(syncService.getItemsBitwise(), false);
		switch(reportType) {
			case Backup:
			case MediaBackup:
				uploadStats = AppSettings.statistics.getStats(UploadStat.class);				
				isUpload = true;
				break;				
			case Restore:
				uploadStats = AppSettings.statistics.getStats(DownloadStat.class);
				break;
			default:
				throw new UnsupportedOperationException("Action type " + reportType + " is not supported");
		}			
		
		for (int i = 0; i < types.size(); i++) {
			ContentType type = types.get(i);
			TransferStat stat = (TransferStat) uploadStats.getStat(type);			
			if ((type.getBitWise() & File.bitWise) != 0 && stat != null
					&& (isUpload ? stat.getTotalItemsCount() - stat.successfulItemCount : stat.failedItemCount) > 0) {
				return true;
			}			
		}
		return false;
	}
	

	private void clearThumbnail() {		
		thumbnailBitmap = null;		
	}
	
	/**
	 * Creates the timer lazily because a cancelled Timer cannot accept new tasks; the resume task
	 * runs once, 10000 ms later.
	 */
	private void scheduleAutoResume()
	{
		if (resumeTimer == null) {
			resumeTimer = new Timer();
		}
			
		resumeTimer.schedule(new ResumeSyncTimerTask(this), 10000);		
	}
	
	
	/**
	 * Handles one service message: it first makes sure the bar is in a progress state, sets the
	 * title from arg1 and the content index in msg.obj, and then acts on msg.what. Any exception
	 * from a branch is logged with the message code instead of propagating, and true is returned
	 * for every message, including null ones.
	 */
	@Override
	public boolean handleMessage(Message msg) {
        if (msg == null) {
            return true;
        }
        try {
            // Only Default and CloudDownload reach this check; the state is switched to AutoBackup
            // or BackupRestore from the service's auto-sync flag, which redraws the container as a
            // progress bar. If the binder call fails, the state is left unchanged.
            if ((syncState != SyncState.BackupRestore)
                    && (syncState != SyncState.AutoBackup)
                    && (syncState != SyncState.PausingAutoSync)
                    && (syncState != SyncState.ResumingAutoSync)) {
                try {
                    boolean autoSyncingFile = syncService.isFromAutoSync();
                    setSyncState(autoSyncingFile ? SyncState.AutoBackup : SyncState.BackupRestore);
                } catch (Exception e) {
                    // Intentionally ignored
                }
            }

            // msg.obj may be null; buildTitle then gets index -1 and keeps the current title for
            // commands that need a content type.
            MyMessageObject mmo = (MyMessageObject) msg.obj;
            progressView.setTitle(buildTitle(msg.arg1, mmo == null ? -1 : mmo.getFirstValue()));

            switch (msg.what) {

                case 1:
                    clearThumbnail();
                    break;

                // For backup runs, a content type that is not file content opens the report
                // through beginProgress, with the cancel button left visible. A bitmask equal to
                // File's bit makes fileOnly true, and that skips this step.
                case 2:
                    clearThumbnail();
                    if (syncService.getActionType() != BackupActionType.Restore) {
                        ContentType cat = contentTypeAt(mmo != null ? mmo.getFirstValue() : -1);
                        boolean isFile = (cat != null && (cat.bitWise & File.bitWise) != 0);
                        boolean fileOnly = ((syncService.getItemsBitwise() & ~File.bitWise) == 0);
                        if (!(isFile || fileOnly)) {
                            beginProgress(false, false);
                        }
                    }
                    break;

                case 3:
                    // This branch reads mmo without a null check; a null object raises an
                    // exception that the outer catch logs.
                    ContentType ct = ContentType.values()[mmo.getFirstValue()];
                    String statusMsg = (String) activity.getResources().getText(R.string.Uploaded_items);
                    updateProgress(UploadStat.class, ct, statusMsg);
                    // The listener is asked to resend only when a listener and a notifier exist
                    // and the notifier's id differs from lastKnownId.
                    if (reportListener != null
                            && AppSettings.badgerNotifier != null
                            && lastKnownId != AppSettings.badgerNotifier.getNotificationId()) {
                        reportListener.resend();
                    }
                    break;

                // Clearing the service's enabled flag makes any later report in this run render as
                // not successful, since updateReport needs enabled to be true for success.
                case 4:
                    clearThumbnail();
                    if (msg.what == 4) {
                        syncService.enabled = false;
                    }
                    break;

                case 5:
                    syncService.enabled = false;
                    // Recorded for the run-end handler, which passes the latest pushed code to the
                    // listener's setRetryCount.
                    pendingReportCodes.push(1112201615);
                    break;

                case 6:
                    break;

                case 7:
                    statusMsg = (String) activity.getResources().getText(R.string.Uploaded_items);
                    updateProgress(UploadStat.class, ContentType.values()[mmo.getFirstValue()], statusMsg);
                    clearThumbnail();
                    if (reportListener != null && AppSettings.badgerNotifier != null
                            && lastKnownId != AppSettings.badgerNotifier.getNotificationId()) {
                        reportListener.resend();
                    }
                    break;

                // The thumbnail is loaded before the progress update so updateProgress can show it
                // for file content.
                case 9:
                    // every time a new thumbnail is generated we take it ...
                    loadThumbnail();

                    statusMsg = (String) activity.getResources().getText(R.string.Uploaded_items);
                    updateProgress(UploadStat.class, ContentType.values()[mmo.getFirstValue()], statusMsg);
                    break;

                case 10:
                case 11:
                    break;

                case 12:
                    String itemCount = (String) activity.getResources().getText(R.string.Downloaded_items);
                    updateProgress(DownloadStat.class, ContentType.values()[mmo.getFirstValue()], itemCount);
                    break;

                case 13:
                    syncService.enabled = false;
                    break;

                case 14:
                    syncService.enabled = false;
                    break;

                case 15:
                    itemCount = (String) activity.getResources().getText(R.string.Downloaded_items);
                    updateProgress(DownloadStat.class, ContentType.values()[mmo.getFirstValue()], itemCount);
                    break;

                // Run start: per-run fields are reset, and an interrupted auto sync switches to
                // the resuming banner and schedules the resume task.
                case 20:
                    resetSync();
                    if (syncService.isFromAutoSync() && syncService.isInterruptedAutoSync()) {
                        setSyncState(SyncState.ResumingAutoSync);
                        scheduleAutoResume();
                    }
                    break;

                case 21:
                    break;

                // Run end: the resume timer is stopped, a resuming state falls back to the
                // progress state that matches the auto-sync flag, and then the bar either returns
                // to Default or shows the completion report.
                case 22:
                    cancelResumeTimer();
                    if (syncState == SyncState.ResumingAutoSync) {
                        try {
                            boolean fromAutoSync = syncService.isFromAutoSync();
                            setSyncState(fromAutoSync ? SyncState.AutoBackup : SyncState.BackupRestore);
                        } catch (Exception ex) {
                            // Intentionally ignored
                        }
                    }
                    clearThumbnail();

                    if (reportListener != null && AppSettings.badgerNotifier != null
                            && lastKnownId != AppSettings.badgerNotifier.getNotificationId()) {
                        reportListener.resend();
                    }

                    // Not cancelled: file failures are checked only when the bitmask includes
                    // File.
                    try {
                        if (!cancelling) {
                            boolean fileFailures;
                            if (BackupUtils.hasAnyFlag(syncService.getItemsBitwise(), File.bitWise)) {
                                fileFailures = hasFileFailures();
                            } else {
                                fileFailures = false;
                            }

                            // A run whose bitmask contains only File bits and had no file failures
                            // needs no report, so autoSyncPending is cleared. For example, a
                            // bitmask equal to File's bit with zero failures goes straight to
                            // Default.
                            if (!fileFailures && BackupUtils.onlyFlagsIn(syncService.getItemsBitwise(), File.bitWise)) {
                                autoSyncPending = false;
                            }

                            // File failures force the report even when the step above cleared the
                            // flag; mixed-content runs keep the true value set by resetSync and
                            // also show the report.
                            if (!autoSyncPending && fileFailures) {
                                autoSyncPending = true;
                            }

                            // Returning to Default is held back while the report is open;
                            // otherwise the report is shown with the cancel button hidden and the
                            // failure flag passed through.
                            if (!autoSyncPending) {
                                if (!reportOpen) {
                                    setSyncState(SyncState.Default);
                                    reportListener.resetState();
                                } else {
                                    AppLog.logMessage(Level.INFO, "waiting for report to close");
                                }
                            } else {
                                beginProgress(true, fileFailures);
                            }

                        } else {
                            setSyncState(SyncState.Default);
                            reportListener.resetState();
                        }
                        // Only the top code is delivered; older codes stay on the stack until
                        // resetSync clears it.
                        if (!pendingReportCodes.isEmpty()) {
                            Integer value = pendingReportCodes.pop();
                            reportListener.setRetryCount(value);
                        }
                    } finally {
                        // Runs even when a branch above throws, so a cancelled run does not make
                        // the next run end look cancelled.
                        cancelling = false;
                    }

                    break;

                // Cancel request: both timers stop, the title shows the canceling text, and the
                // button is disabled so it cannot be pressed twice. An auto sync with device info
                // switches to the pausing banner, and the device's action type picks the backup or
                // restore wording.
                case 23:
                    stopProgressTimer();
                    cancelResumeTimer();
                    cancelling = true;
                    progressView.setTitleRes(R.string.pb_title_canceling);
                    progressView.setCancelEnabled(false);

                    if (syncService.isFromAutoSync() && !AppSettings.deviceInfo.isEmpty()) {
                        applySyncState(SyncState.PausingAutoSync, AppSettings.deviceInfo.getActionType());
                    }
                    break;

                // Scanning progress comes from MonitorStat and is shown with the scanned-items
                // text.
                case 30:
                case 31:
                case 33:
                case 34:
                    updateProgress(MonitorStat.class, ContentType.values()[mmo.getFirstValue()], (String) activity.getResources().getText(R.string.Scanned_items));
                    break;

                case 32:
                    updateProgress(MonitorStat.class, ContentType.values()[mmo.getFirstValue()], (String) activity.getResources().getText(R.string.Scanned_items));
                    break;

                case 35:
                    progressView.setCounts(" ");
                    break;

                case 50:
                    syncService.enabled = false;

                    // Code 12 is recorded only when the service reports a BUSY status.
                    if (syncService.getSyncStatus() == AsyncRequest.ResponseStatus.BUSY) {
                        pendingReportCodes.push(12);
                    }
                    break;

                case 60:
                    progressView.setCounts(" ");
                    break;

                // Transcoding progress comes from TranscodeStat, and the listener may be asked to
                // resend just as for uploads.
                case 61:
                    statusMsg = (String) activity.getResources().getText(R.string.Uploaded_items);
                    updateProgress(TranscodeStat.class, ContentType.values()[mmo.getFirstValue()],
                            statusMsg);
                    if (reportListener != null
                            && AppSettings.badgerNotifier != null
                            && lastKnownId != AppSettings.badgerNotifier.getNotificationId()) {
                        reportListener.resend();
                    }
                    break;
                case 62:
                    statusMsg = (String) activity.getResources().getText(R.string.Uploaded_items);
                    updateProgress(TranscodeStat.class, ContentType.values()[mmo.getFirstValue()],
                            statusMsg);
                    break;
                default:
                    break;

            }
        } catch (Exception ex) {
            AppLog.logWithThrowable(Level.SEVERE, "Unable to process received message: [what = " + msg.what + "]", ex);
        }
        // Applied after every message, so the title chosen above is overridden while a cancel is
        // in progress.
        if(cancelling) {
            try {
                progressView.setTitleRes(R.string.pb_title_canceling);
            } catch (Exception ex) {
                // Intentionally ignored
            }
        }

        return true;
	}

	/**
	 * Refreshes contentTypes and then shows or hides the report. The last argument to buildReport
	 * is the negation of fileFailures, so File content is left out of the report text unless files
	 * failed. The success look needs the service enabled, every non-file type succeeded, and no
	 * file failures. Exceptions are ignored, and reportOpen is then left at its previous value.
	 */
	final void updateReport(boolean visible, boolean fileFailures) {
		
		try {

			contentTypes = ContentType.getItemContents(syncService.getItemsBitwise());
			if (visible) {
				Object[] reportInfo = buildReport(activity, syncService.getActionType(), null, syncService.getItemsBitwise(), !fileFailures);            
	
                boolean allOk = (Boolean) reportInfo[0];
				progressView.showReport((String)reportInfo[1], syncService.enabled && allOk && !fileFailures);
				
			} else {
				progressView.showCounts();
			}
			reportOpen = visible;
			
		} catch (Exception ex) {
			// Intentionally ignored
		}		
	}
	
	/**
	 * Builds the idle bar with checks in this order: no Wi-Fi connection, an account type without
	 * auto backup, auto backup enabled, and finally the mode. The enable-auto-backup button stays
	 * visible only when auto backup is off and the mode is not ManualBackup.
	 */
	private void showSyncBar() {
		
		String title = null, description = null;
		boolean hideEnableAutoBackupBtn = true;
		
		if (!SyncService.syncTimer.isWifiConnected()) {
			showSyncBarMessage(R.string.str_syncbar_waiting_for_wifi);
			return;
		}
		
		if (!AppSettings.getPlatformChecks().getProfile().getAccountType().supportsAutoBackup()) {
			showSyncBarMessage(R.string.str_syncbar_waiting_manual_backup);
			return;
		}

		if (AppSettings.defaultProps.isAutoBackupEnabled) {
			
			title = activity.getString(R.string.str_autobackup_enabled_syncbar_title);
			description = activity.getString(R.string.str_autobackup_enabled_syncbar_description);
			
		} else {
			
			hideEnableAutoBackupBtn = true;
			
			switch(syncMode) {
				case ManualBackup:
					showSyncBarMessage(R.string.str_syncbar_waiting_manual_backup);					
					return;
		
				default:
					hideEnableAutoBackupBtn = false;
					title = activity.getString(R.string.str_enable_autobackup_syncbar_title);
					description =  activity.getString(R.string.str_enable_autobackup_syncbar_description);
					break;
			}
		}
		
		// A new layout is added on each call; applySyncState empties the container first, so views
		// do not pile up.
		syncBarContainer.addView(View.inflate(activity, R.layout.sync_bar_layout, null));
	    TextView titleTextView = (TextView)syncBarContainer.findViewById(R.id.syncbar_title);
	    titleTextView.setText(title);
	    
	    TextView descTextView = (TextView)syncBarContainer.findViewById(R.id.syncbar_message_description);
	    descTextView.setText(description);

	    // The click listener receives this controller, so a tap on the enable button is handled
	    // against this instance.
	    View.OnClickListener listener = new UncheckClickListener(this);						
	    syncBarContainer.findViewById(R.id.syncbar_btn_enable_autobackup).setOnClickListener(listener);
	    

	    if (hideEnableAutoBackupBtn) {
	    //Hide the enable backup button
	    	syncBarContainer.findViewById(R.id.syncbar_btn_enable_autobackup).setVisibility(View.INVISIBLE);
	    }
		
	}
	
	
	/**
	 * Cancels the resume timer, ignoring failures, and always drops the reference so
	 * scheduleAutoResume creates a fresh timer.
	 */
	private void cancelResumeTimer()
	{
		if (resumeTimer != null) {
			try {
                resumeTimer.cancel();
            } catch (Exception e) {
                // Intentionally ignored
            }
		}
		resumeTimer = null;
	}	
	
	/**
	 * This method builds a report based on the action type and the relevant item types.
	 * The method can accommodate being passed a list of content types or a bitmask covering the
	 * content types to consider.
	 *  
	 * @param context The current Android application context
	 * @param action The type of sync operation for which a report should be built (Restore, Backup etc.)
	 * @param syncItems List of content types to be included in the report, or <code>null</code> to use the bitmask
	 * @param syncFieldBitmask Mask of content types to be included in the report
	 * @param filesInReport When <code>true</code>, File content is left out of the report
	 * @return Returns an object array with the format [Boolean, String] where the
	 * Boolean member indicates whether overall sync was successful and the String member holds the report text
	 */
	public static Object[] buildReport(Context context, BackupActionType action, 
										Vector<ContentType> syncItems, int syncFieldBitmask, boolean filesInReport) {
		
		// With a null list, the types come from the bitmask; a supplied list is still filtered by
		// the bitmask further down.
		Vector<ContentType> types = syncItems == null ? 
                ContentType.getItemContents(syncFieldBitmask, false) : syncItems;

        StringBuilder sbSuccessItems = new StringBuilder();
        StringBuilder sbFailedItems = new StringBuilder();
		StatsByType uploadStats = null;
		boolean isUpload = false;
		int totalFiles = 0;
		int failedFiles = 0;
		int items = 0;
		int failed = 0;
		boolean allOk = true;
		// Upload stats count failures as total minus successful; download stats use the failed
		// count. Any other action type throws.
		switch(action) {
			
			case Backup:
			case MediaBackup:
				uploadStats = AppSettings.statistics.getStats(UploadStat.class);				
				isUpload = true;
				break;
				
			case Restore:
				uploadStats = AppSettings.statistics.getStats(DownloadStat.class);
				break;
			
			default:
				throw new UnsupportedOperationException("Action type " + action + " is not supported");
		}
		
		
		for (int i = 0; i < types.size(); i++) {
			
			items = 0;
			failed = 0;
			
			
			ContentType type = types.get(i);
			//Get stats for the specific content type
			TransferStat stat = (TransferStat)uploadStats.getStat(type);

			// With filesInReport set, File content is skipped before its stat is read.
			if (filesInReport == true && (type.getBitWise() & DBconstans.ContentType.File.bitWise) != 0) {
				continue; //Skip File content
			}

			//Avoid null reference output
            if(stat == null) {
                continue;
            }

			// Example for an upload stat with 4 total and 3 successful: items is 4 and failed is
			// 1, so the failed list gets the type name followed by 1/4, and allOk becomes false.
			if ((type.bitWise & syncFieldBitmask) != 0) {
					if (isUpload) {
						items = stat.getTotalItemsCount();
						failed = stat.getTotalItemsCount() - stat.successfulItemCount;
					} else {
						items = stat.successfulItemCount + stat.failedItemCount;
						failed = stat.failedItemCount;
					}
					int bitWise = type.getBitWise();
					// File types are not listed one by one; their counts are summed and reported
					// together after the loop, and they never change allOk.
					if ((File.bitWise & bitWise) != 0) {
						failedFiles += failed;
						totalFiles += items;
					} else if(items > 0) {
						if (failed > 0) {
							allOk = false;
							if (sbFailedItems.length() > 0) {
								sbFailedItems.append(' ');
							}
							sbFailedItems.append(context.getText(type.strRId)).append(' ').append(failed).append("/").append(items);					
						} else {
							if (sbSuccessItems.length() > 0) {
								sbSuccessItems.append(' ');
							}
							sbSuccessItems.append(context.getText(type.strRId));
						}
					} else {
						// A type with zero items is listed as a success.
						if (sbSuccessItems.length() > 0) {
							sbSuccessItems.append(' ');
						}
						sbSuccessItems.append(context.getText(type.strRId));
					}
			}
		}
				
		StringBuilder buff = new StringBuilder();
		// Summed files are shown as successful over total; 10 files with 2 failures append the
		// File name followed by 8/10 to the failed list.
		if (failedFiles > 0) {
            if (sbFailedItems.length() > 0) {
                sbFailedItems.append(' ');
            }
            sbFailedItems.append(context.getText(File.strRId)).append(' ').append(totalFiles - failedFiles).append("/").append(totalFiles);
        }
		// Any failed text selects the failure resource for the action, with the failed list as its
		// single format argument; otherwise the success resource is formatted with the success
		// list.
		if (sbFailedItems.length() > 0) {
			buff.append(
						String.format((String) context.getText(action == BackupActionType.Restore ? R.string.pb_report_restore_failure : R.string.pb_report_backup_failure) , 
								sbFailedItems.toString()
								)
				);						
		} else {
			buff.append(
					String.format((String) context.getText(action == BackupActionType.Restore ? R.string.pb_report_restore_success : R.string.pb_report_backup_success) , 
							sbSuccessItems.toString()
							)
			);
		}
		// Callers cast index 0 to Boolean and index 1 to String.
		return new Object[] { new Boolean(allOk),  buff.toString() };
	}

	/**
	 * Auto sync hides the cancel button. applySyncState empties the container before this call, so
	 * the reused root view is detached when it is added again.
	 */
	private void showInProgressBar(boolean isAutoSync) {

		progressView.inflate(activity, R.layout.sync_bar_inprogress_layout);		
		progressView.setCancelListener(new ApplyClickListener(this));
		progressView.setCancelVisible(!isAutoSync);

		syncBarContainer.addView(progressView.getView());		
	}

    /**
	 * Method used to alter the rendered UI based on the current sync state
	 */
    public void setSyncState(SyncState state) {                
        applySyncState(state, null);        
    }

    /**
     * Returns null for a negative index, and also for an out-of-range index, whose exception is
     * swallowed.
     */
    private ContentType contentTypeAt(int index) {
        ContentType contentType = null;
        try {
            if (index > -1) {
                contentType = ContentType.values()[index];
            }
        } catch (Exception e) {
            // Intentionally ignored
        }

        return contentType;
    }

    /**
     * The cache result may be null, in which case updateProgress falls back to the content type's
     * icon.
     */
    public void loadThumbnail() {
        clearThumbnail();
        if (thumbnailBitmap == null) {
            thumbnailBitmap = ThumbnailCache.getInstance().loadMicroThumb(activity);
        }
    }

    public void setReportListener(LoginServiceCommunicate reportListener) {
        this.reportListener = reportListener;
    }

	public void setSyncBarVisible(boolean visible) {		
		if (syncBarContainer != null) {
			syncBarContainer.setVisibility(visible ? View.VISIBLE : View.GONE);						
		}
	}

	/**
	 * Redraws only when the bar is idle (Default) and the mode actually changed; returns the
	 * previous mode so the caller can restore it.
	 */
	public SyncBarMode setSyncMode(SyncBarMode mode) {		
		SyncBarMode oldMode = this.syncMode;		
		this.syncMode = mode;		
		if (this.syncState == SyncState.Default && oldMode != this.syncMode) {				
			setSyncState(this.syncState);
		}		
		return oldMode;
	}

	public void setSyncService(SyncService.SyncBinder value) {
		this.syncService = value;
	}		

	/**
	 * Title-only variant of the idle layout; the description and the enable button are removed
	 * from layout with GONE.
	 */
	private void showSyncBarMessage(int resourceId) {		
		syncBarContainer.addView(View.inflate(activity, R.layout.sync_bar_layout, null));
	    TextView titleTextView = (TextView)syncBarContainer.findViewById(R.id.syncbar_title);
	    titleTextView.setText(resourceId);
	    syncBarContainer.findViewById(R.id.syncbar_message_description).setVisibility(View.GONE);
	    syncBarContainer.findViewById(R.id.syncbar_btn_enable_autobackup).setVisibility(View.GONE);		
	}

	
	/**
	 * Looks up the container on first use, records the new state, and then rebuilds the
	 * container's views. Leaving ResumingAutoSync skips resetView, so the progress view keeps its
	 * last contents; the Default branch calls clearView so the next progress state inflates a
	 * fresh layout.
	 */
	private void applySyncState(SyncState state, BackupActionType cmd) {
		if (syncBarContainer == null) {
			syncBarContainer = (FrameLayout)activity.findViewById(R.id.syncbar_frame_container);
		}
				
		SyncState oldState = replaceSyncState(state);
		if (state == SyncState.ResumingAutoSync) {
			syncBarContainer.removeAllViews();
			showSyncBarMessage(R.string.str_autobackup_enabled_syncbar_resuming_autobackup);
		} else {					
			if (oldState != SyncState.ResumingAutoSync) {
				progressView.resetView();
			}		
			syncBarContainer.removeAllViews();

			if (state == SyncState.PausingAutoSync) {			
				showSyncBarMessage(cmd != BackupActionType.Restore ? 
						R.string.str_autobackup_enabled_syncbar_canceling_autobackup_b:  R.string.str_autobackup_enabled_syncbar_canceling_autobackup_r);
				return;
			}

			switch (state) {		
			default:
				progressView.clearView();
				if (syncMode == SyncBarMode.Unknown) {
					syncMode = SyncBarMode.Normal;
				}				
				showSyncBar();
				break;

			case AutoBackup:
			case BackupRestore:
			case CloudDownload:
				boolean autoSync = state == SyncState.AutoBackup;
				showInProgressBar(autoSync);
				break;
			}
		}
	}

	/**
	 * Swaps the state without redrawing; applySyncState uses the returned old value to decide
	 * whether to reset the progress view.
	 */
	public SyncState replaceSyncState(SyncState newState) {
		SyncState oldState = this.syncState;
		this.syncState = newState;
		return oldState;
	}
	
	/**
	 * cmd comes from msg.arg1 and index from the message object. Commands 0 and 1 give the
	 * scanning title, 2 gives an upload title, 3 a download title, 5 the transcoding title, and
	 * anything else, or a missing content type for 2 and 3, keeps the current title.
	 */
	private CharSequence buildTitle(int cmd, int index) {

         CharSequence result = progressView.getTitleText();

        ContentType ct = contentTypeAt(index);
		switch (cmd) {

        case 0:
        case 1:
            result = activity.getText(R.string.pb_title_scanning_content);
            break;

        // File content or a MediaBackup run uses the generic uploading-files title; otherwise the
        // restore or backup wording is formatted with the content type's name.
        case 2:
            if (ct != null) {
                boolean isFile = (ct.getBitWise() & File.getBitWise()) != 0;
                if (isFile || syncService.getActionType() == BackupActionType.MediaBackup) {
                    result = activity.getText(R.string.pb_title_uploading_files);
                } else {
                    result =
                            String.format(
                                    (String) activity
                                            .getText(syncService.getActionType() == BackupActionType.Restore
                                                    ? R.string.pb_title_uploading_for_restore
                                                    : R.string.pb_title_uploading_for_backup),
                                    activity.getText(ct.strRId).toString());
                }
            }

            break;

        // File content is named with the File string rather than its specific type, and
        // MediaBackup selects its own download wording.
        case 3:
            if (ct != null) {
                int fileBw = File.getBitWise();
                boolean isFile = (ct.getBitWise() & fileBw) != 0;
                result = String
                        .format((String) activity
                                        .getText(syncService.getActionType() ==
                                                BackupActionType.MediaBackup
                                                ? R.string.pb_title_downloading_for_mediabackup
                                                : R.string.pb_title_downloading_for_restore),
                                activity.getText(isFile ? File.strRId : ct.strRId).toString());
            }
			break;

		case 4:
            break;
        case 5:
            result = activity.getText(R.string.pb_title_transcoding_file);

            break;
        }

        return result;
	}

	/**
	 * Stopping the timer hides the report first; showing it again right after rebuilds the report
	 * from the current stats. The report timer task runs once after 10000 ms, and autoSyncPending
	 * is cleared so the run end does not reopen it.
	 */
	private void beginProgress(boolean hideCancel, boolean fileFailures)	{
		stopProgressTimer();
		updateReport(true, fileFailures);
		if (hideCancel) {
			try {
				progressView.setCancelVisible(false);
			} catch (Exception e) {
				// Intentionally ignored
			}
		}
		if(reportTimer == null) {
			reportTimer = new Timer();
		}
		reportTimer.schedule(new SyncTimerTask(this), 10000);
		autoSyncPending = false;
	}

	/**
	 * Replays queued service messages through handleMessage so the bar catches up, then clears the
	 * service's queue. When nothing is queued but a sync is running, the service's current message
	 * is replayed instead.
	 */
	public void flushMessages() {
		Vector<Message> pendingMessages = syncService.getPendingMessages();
		if(pendingMessages != null && pendingMessages.size() > 0) {
			for(Message message : pendingMessages) {
				try {
					this.handleMessage(message);
				} catch(Exception ex2) {
					AppLog.logMessage(Level.WARNING, "onServiceDisconnected called");
				}
			}
			syncService.getPendingMessages().clear(); //Flush the processed messages
		} else if(syncService.isSyncInProgress()){
			this.handleMessage(syncService.getMessageHolder().getMessage());
		}
	}

	/**
	 * Picks the stat for the content type, using the shared File stat for any file type, and sets
	 * the progress bar, icon and counts line from it. Any failure, including a missing stat, is
	 * logged at INFO and leaves the view as it was.
	 */
	private void updateProgress(Class<? extends BaseStat> actionType, ContentType ct, String messageFormat) {
		BaseStat stats = null;
		boolean isFile = false;
		try {

            StatsByType typeStats = AppSettings.statistics.getStats(actionType);
            isFile = (ct.getBitWise() & File.getBitWise()) != 0;
			stats = typeStats.getStat(isFile ? File : ct);

            // File content shows byte progress of the current file: 512 of 2048 bytes gives (512 /
            // 2048) × 100 = 25. A zero file size leaves the bar unchanged.
            if (stats instanceof TransferStat && isFile) {
                //Percentage of single file
                long progressBytes = ((TransferStat) stats).getProgressByteCount();
                long fileSize = ((TransferStat) stats).getItemByteCount();
                if (fileSize != 0) {
                    progressView.setProgress(
                            fileSize == 0 ? 0 : (int) (((double) progressBytes) / ((double) fileSize) * 100d));
                    progressView.setMax(100);
                }

                // The thumbnail replaces the type icon when it is available, and the video
                // indicator is shown only for Video_File.
                if (thumbnailBitmap != null) {
                    progressView.setThumbnail(thumbnailBitmap);
                    progressView.setVideoIndicatorVisible(ct == ContentType.Video_File);
                } else {
                    progressView.setVideoIndicatorVisible(false);
                    progressView.setIconResource(ct.imageRId);
                }
            } else {
                // Item progress in percent, rounded: 3 of 4 items gives 75, and zero total items
                // gives 100.
                progressView.setIconResource(ct.imageRId);
                float currentFiles = stats.getProgressItemCount();
                float total = stats.getTotalItemsCount();
                int percentFiles = total == 0 ? 100 : Math.round((currentFiles / total) * 100);
                progressView.setMax(100);
                //For zero items the progress bar will be 100%
                progressView.setProgress(percentFiles);
            }

            // messageFormat receives the progress count and the total count as its two arguments.
            String itemsString = String.format(messageFormat, stats.getProgressItemCount(), stats.getTotalItemsCount());
            progressView.setCounts(itemsString);

            String subTitle;
            // Scanning shows the scanned count and the type name, transcoding a blank, file
            // uploads the remaining count (total minus progress), other uploads progress, total
            // and type name, and downloads a rounded percentage, so 1 of 4 gives 25.
            if (stats instanceof MonitorStat) {
                subTitle =
                        String.format((String) activity.getText(R.string.pb_subtitle_scanning),
                                stats.getProgressItemCount(), (String) activity.getText((isFile ? File : ct).strRId));
            } else if (stats instanceof UploadStat || stats instanceof TranscodeStat) {
                if (stats instanceof TranscodeStat) {
                    subTitle = " ";
                } else if (isFile) {
                    subTitle = String.format((String) activity.getText(R.string.pb_subtitle_uploading_files),
                            stats.getTotalItemsCount() - stats.getProgressItemCount());
                } else {
                    subTitle = String.format((String) activity.getText(R.string.pb_subtitle_uploading),
                            stats.getProgressItemCount(), stats.getTotalItemsCount(), (String) activity.getText(ct.strRId));
                }
            } else {
                float currentFiles = stats.getProgressItemCount();
                float total = stats.getTotalItemsCount();
                total = total == 0 ? 0 : stats.getTotalItemsCount();
                currentFiles = stats.getProgressItemCount();
                int percentFiles = total == 0 ? 100 : Math.round((currentFiles / total) * 100);
                subTitle = String.format((String) activity.getText(R.string.pb_subtitle_downloading), percentFiles);
            }
            // This replaces the counts text set above, so the subtitle is what stays visible.
            progressView.setCounts(subTitle);
        } catch (Exception ex) {
			AppLog.logWithThrowable(Level.INFO, "failed to update progress.", ex);
		}
	}
}
