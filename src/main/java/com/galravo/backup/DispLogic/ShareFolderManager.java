/*
 * Decides where downloaded snapshot items are written and whether they are already on disk, shows
 * download progress in a dialog and trims the share cache folder. resolveDownloadFiles and
 * isFileDownloaded use the same probing: try the server's directory, fall back to the caller's
 * directory or to getStoragePath, then walk numbered name variants through fileInDir.
 * DownloadProgressListener updates the host's dialog and, in share mode, collects stored files for
 * buildShareIntent. The space helpers feed calculateRequiredSpace, and cleanupShareFolders
 * schedules its next run through AlarmManager before it prunes the cached share folder.
 */
package com.galravo.backup.DispLogic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.AppData.DBconstans;
import com.galravo.backup.AppData.SnapShot.SnapShotGroups.GroupKey;
import com.galravo.backup.AppData.SnapShot.SnapShotItem2;
import com.galravo.backup.DispLogic.listeners.AbstractPreviewActivity;
import com.galravo.backup.Protocol.request.Downloader;
import com.galravo.backup.devices.AppSettings;
import com.galravo.backup.utils.FileStats;
import com.galravo.backup.utils.FileUtils;
import com.galravo.backup.utils.ShareIntentBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;

/**
 * Helpers for choosing download paths, checking for downloaded copies, measuring free space and
 * managing the share cache folder.
 */
public class ShareFolderManager {
	/**
	 * Appended to the internal and external base paths when an item has no media-specific
	 * directory list.
	 */
	private static final String folderName = AppSettings.cloudStorageFolderName;
	/**
	 * Set lazily by getShareFolder and kept from then on.
	 */
	private static File shareFolder = null;

	/**
	 * If a complete copy already exists (its size matches), returns just that file. Otherwise
	 * returns the file to write plus a ".~"-prefixed companion in the same directory. Throws
	 * IOException if no free name is found or free space is below the item's display size.
	 */
	public static File[] resolveDownloadFiles(SnapShotItem2 item, boolean updatePath, final File uDir) throws IOException {
		// Stays null unless the server's path qualifies; null makes the fallback below choose the
		// directory.
		File updatedDir = null;
		
		try {
			File origFile = item.getLocalPath()==null?null:new File(item.getLocalPath());
			// May be null; the check below tests for that before using it.
			File transcModePath = item.getTranscodeFile();
			// A null local path throws here and lands in the catch, so the directory is chosen
			// further down. The server's directory is kept when either the original or the
			// transcoded copy in it is complete.
			if ((origFile.exists() && origFile.isFile() && origFile.length()==item.getSize()) ||
					(transcModePath!=null && transcModePath.exists() && transcModePath.isFile() && transcModePath.length()==item.getTranscodeSize())){
				updatedDir = origFile.getParentFile();;
			}
			else if (uDir==null && origFile.canWrite()){
				// Reached when no complete copy exists. With no caller directory and a writable
				// server path, the server's directory is reused and created if missing; a failed
				// creation leaves null so the fallback applies.
				updatedDir = origFile.getParentFile();;
				if (!updatedDir.exists())
					if (!FileUtils.ensureDirectory(updatedDir))
						updatedDir = null;
					else 
						AppLog.logMessage(Level.INFO, "File path retrieved from server: " + updatedDir.getAbsolutePath());
				else 
					AppLog.logMessage(Level.INFO, "File path retrieved from server: " + updatedDir.getAbsolutePath());
			}
		} catch (Exception e1) {
			// Any failure here is only logged, and the fallback below picks the directory.
			AppLog.logMessage(Level.WARNING, "Unable to process a path sent from server " + item);
		} 

		// Falls back to the given directory, or to the largest storage path for the item's media
		// type. When updatePath is false the general folder is used.
		if (updatedDir == null)
			updatedDir = (uDir == null) ? new File(ShareFolderManager.getStoragePath(updatePath ? item : null,true)) : uDir;
		
		// fileInDir throws IOException for names that escape the directory, and that exception
		// propagates to the caller.
		File file = fileInDir(updatedDir, item.getName());
		File tcFile = item.getContentType() == DBconstans.ContentType.Video_File &&
				item.getTranscodeName() !=null ? fileInDir(updatedDir, item.getTranscodeName()) : null;

		// Transcoded names are probed only for video items that have a transcode name.
		boolean orignalRequt = tcFile != null;
		// Despite its name, origFreeName is true while the current original name is taken. It
		// starts true so that the first pass probes the plain name; orignalRequt does the same job
		// for the transcoded name.
		boolean origFreeName = true;

		// Try numbered name variants until a free name or a complete copy is found
		for (int i = 0; i < 31; ++i) {
			// The 31st pass only decides the outcome. It breaks only when the transcoded name is
			// free and the item has no original, because that name is used instead. Otherwise it
			// throws.
			if(i>=30) {
				if (tcFile==null || orignalRequt || item.hasOriginal()) 
					throw new IOException("Too many trays to update a filename for download");
				break;
			}
			// Each pass re-tests the current transcoded candidate. Once a free name turns up,
			// orignalRequt becomes false and that candidate is kept for the rest of the loop.
			if (orignalRequt) {
				orignalRequt = tcFile.exists();
				if (orignalRequt) {
					if (tcFile.length() == item.getTranscodeSize()) {
						// A complete transcoded copy is returned alone even when the original name
						// is also taken, so no companion file is produced.
						return new File[]{tcFile};
					} else {
						// The name is taken by an incomplete copy, so the next try is a prefixed
						// name: "0_" + name on the first pass, then "1_", and so on.
						tcFile  =  fileInDir(updatedDir, i + "_" + item.getTranscodeName());
					}
				}
			}

			// The same probing is applied to the original name, independently of the transcoded
			// one.
			if (origFreeName) {
				origFreeName = file.exists();
				if (origFreeName) {
					if ((file.length() == item.getSize())) {
						// A one-element array tells the caller that the item is already complete
						// on disk.
						return new File[]{file};
					} else {
						file  =  fileInDir(updatedDir, i + "_" + item.getName());
					}
				}
			}

			// Stops once every probed name is free.
			if(!origFreeName && !orignalRequt) {
				// Example: the plain name is held by a 10-byte partial file and the size is 20.
				// Pass 0 moves to "0_" + name; if that name is free, pass 1 sets origFreeName
				// false and the loop breaks with that file.
				break;
			}
		}
		// Items without an original are downloaded under the transcoded name.
		if (tcFile!=null && !item.hasOriginal()) {
			file = tcFile;
		}
		// Free space is measured on the chosen directory, which is not always the one where a
		// complete copy was looked for.
		FileStats fileStats = new FileStats(updatedDir.getAbsolutePath());
		// The space check uses the display size.
		if (fileStats.getFreeSpace() < item.getDisplaySize()) {
			throw new IOException("Insufficient size for path [" + updatedDir +
					"] for snapItem [" + item + "]");
		}
		AppLog.logMessage(Level.INFO,
				String.format("Resolved file path [%s] for download of snapItem [%s] ",
						file, item.toString()));
		// Two elements mean a download is needed: the target plus a ".~" + display name file in
		// the same directory, which also goes through fileInDir.
		return new File[] { file , fileInDir(updatedDir, ".~" + item.getDisplayName()) };
	}

	/**
	 * Rejects names whose canonical path leaves dir, such as "../x". The appended separator stops
	 * "/a/bc" from matching the base "/a/b".
	 */
	private static File fileInDir(File dir, String name) throws IOException {
		File f = new File(dir + "/" + name);
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		// Both sides are canonical, so ".." segments and symbolic links are resolved. Example: dir
		// /a/b with name "../c" gives /a/c, which fails the prefix /a/b/.
		if (!f.getCanonicalPath().startsWith(base)) {
			throw new IOException("File name [" + name + "] points outside of [" + dir + "]");
		}
		return f;
	}
	
	/**
	 * Returns null if anything fails. Files under the share cache get a fresh modification time so
	 * the age-based cleanup does not remove them soon.
	 */
	public static Intent buildShareIntent(ArrayList<PathEntry> sharedFiles) {
		try {
			ShareIntentBuilder builder = new ShareIntentBuilder();
			// A null context makes getShareFolder fall back to the application context on its
			// first use.
			final String cachePath = getShareFolder(null).getAbsolutePath();
			for (PathEntry pathEntry : sharedFiles) {
				builder.addFile(pathEntry.file, pathEntry.fileName);
				// A plain prefix test on absolute paths decides which files count as living in the
				// cache.
				if(pathEntry.file.getAbsolutePath().startsWith(cachePath))
					pathEntry.file.setLastModified(System.currentTimeMillis());
			}
			return builder.build();
		}
		catch (Exception e) {
			// Any exception, from the cache lookup, from adding a file or from building the
			// intent, gives null, so callers must handle null.
			return null;
		}
	}
	
	/**
	 * Same probing as resolveDownloadFiles, but read-only: no directory is created and any error
	 * yields false.
	 */
	public static boolean isFileDownloaded(SnapShotItem2 item, boolean updatePath, final File uDir) {
		File updatedDir = null;
		
		try {
			File path = item.getLocalPath()==null?null:new File(item.getLocalPath());
			// The server file's size is not checked here. Its directory is used only if it already
			// exists, because this method never creates directories.
			if (uDir==null && path.canWrite()){
				updatedDir = path.getParentFile();
				if (!updatedDir.exists())	updatedDir = null;
			}
		} catch (Exception e1) {
			updatedDir = null;
		}
		
		try {
			if (updatedDir == null) {
				if (uDir == null) {
					// Passing create false makes getStoragePath skip missing paths instead of
					// creating them.
					String storagePath = ShareFolderManager.getStoragePath(updatePath ? item : null,false);
					// With no existing storage path, nothing can be on disk.
					if (storagePath == null) return false;
					updatedDir = new File(storagePath);
				} else {
					updatedDir = uDir;
				}
			}
			
			File file = fileInDir(updatedDir, item.getName());
			File tcFile = item.getContentType() == DBconstans.ContentType.Video_File && 
											item.getTranscodeName() != null ? 
									fileInDir(updatedDir, item.getTranscodeName()) : null;
			
			boolean orignalRequt = tcFile != null;
			boolean origFreeName = true;
			
			// There is no final deciding pass here, so 30 taken names give false.
			for (int i = 0; i < 30; ++i) {
				if (orignalRequt) {
					orignalRequt = tcFile.exists();
					if (orignalRequt) {
						if (tcFile.length() == item.getTranscodeSize())
							return true;
						else
							tcFile  =  fileInDir(updatedDir, i + "_" + item.getTranscodeName());
					}
				}

				if (origFreeName) {
					origFreeName = file.exists();
					if (origFreeName) {
						if ((file.length() == item.getSize()))
							return true;
						else
							file  =  fileInDir(updatedDir, i + "_" + item.getName());
					}
				}

				// Every candidate name being free means no complete copy exists, so the search
				// ends early.
				if(!origFreeName && !orignalRequt) return false;
			}
		} catch (Exception e) {
			// An IOException from fileInDir or any other error is logged, and the method falls
			// through to false.
			AppLog.logWithThrowable(Level.WARNING, "Unable to check file existence.", e);
		}
		return false;
	}
	
	/**
	 * Updates the progress dialog that the host returns for requestId. In share mode it also
	 * collects the stored files.
	 */
	public static class DownloadProgressListener implements Downloader.DownloadListener {
		/**
		 * Fetched from the host through getItem2 when needed and dropped when a session ends.
		 */
		private VayoDialogFragment dialog;
		boolean shareMode = false;
		boolean previewMode = false;
		int requestId = -1;
		ItemSelectionCallbacks host = null;
		/**
		 * Filled only in share mode, by onItemStored, and read through getSharedFiles; it holds
		 * the same element type that buildShareIntent takes.
		 */
		ArrayList<ShareFolderManager.PathEntry> sharedFiles = new ArrayList<ShareFolderManager.PathEntry>();
		final Context context;

		public DownloadProgressListener(Context context,int requestId, boolean shareMode) {
			this.shareMode = shareMode;
			this.requestId =  requestId;
			this.context = context;

			// The context must implement ItemSelectionCallbacks, because it supplies and removes
			// the dialog.
			if (context instanceof ItemSelectionCallbacks) {
				host = (ItemSelectionCallbacks) context;
			} else {
				throw new RuntimeException("Caller must implements dialog methods contract");
			}
		}

		/**
		 * Same as the three-argument constructor, with previewMode added to switch to the preview
		 * message.
		 */
		public DownloadProgressListener(Context context,int requestId, boolean shareMode, boolean previewMode) {
			this.shareMode = shareMode;
			this.previewMode = previewMode;
			this.requestId =  requestId;
			this.context = context;

			if (context instanceof ItemSelectionCallbacks) {
				host = (ItemSelectionCallbacks) context;
			} else {
				throw new RuntimeException("Caller must implements dialog methods contract");
			}
		}
		
		public ArrayList<ShareFolderManager.PathEntry> getSharedFiles(){
			return sharedFiles;
		}

		public boolean isShareMode() {return shareMode;}

		/**
		 * Format arguments follow the order current item number, total, bytes so far, item size,
		 * all into one string resource.
		 */
		private String buildProgressMessage(int current, int total, String currentSize,String totalSize) {
			if (previewMode) {
				return buildPreviewMessage(current, total, currentSize,totalSize);
			} else {
				return String.format((String) context.getResources().getText((shareMode ?
											R.string.My_Cloud_DIALOG_SHARE_DOWNLOAD_PROGRESS_MESSAGE :
												R.string.My_Cloud_DIALOG_DOWNLOAD_PROGRESS_MESSAGE)),
										current,total,currentSize,totalSize);
			}
		}

		/**
		 * The preview text uses only the two sizes; current and total are passed in but not read.
		 */
		private String buildPreviewMessage(int current, int total, String currentSize,String totalSize) {
			return String.format((String) context.getResources().getText(
					R.string.My_Cloud_DIALOG_PREVIEW_PROGRESS_MESSAGE),currentSize,totalSize);
		}


		@Override
		public void onStarted(final Downloader downloader) {
			// The dialog is fetched lazily because it may not exist yet. While it is null, nothing
			// is updated.
			if (dialog == null) {
				dialog = host.getItem2(requestId);
			}
			if (dialog != null) {
				final CustomDialog dlg = (CustomDialog)dialog.getDialog();
				dlg.setOnCancelListener(new CancelCallbackListener(this, downloader));
				dlg.setButtonClickListener(new ClickCallbackListener(this, downloader));
				// Max 1 with progress 0 shows an empty bar until the first byte count arrives.
				dlg.setProgressMax(1);
				dlg.setProgress(0);
				// The first message shows item 0 of the total, with both sizes zero.
				dlg.setMessage(
						buildProgressMessage(0,downloader.getTotal(),FileUtils.formatSize(0),FileUtils.formatSize(0)));
			}
		}

		@Override
		public void onDone(Downloader downloader, int size) {
			// onDone, onRange and onProgress all end the session: the dialog is removed and the
			// cached reference dropped.
			host.removeItem(requestId);
			dialog = null;
		}

		@Override
		public void onRange(int downloadedCount, int totalCount) {
			host.removeItem(requestId);
			dialog = null;
		}

		@Override
		public void onItemProgress(Downloader downloader, SnapShotItem2 action,
				long bytesLoaded) {
			if (dialog == null) {
				dialog = host.getItem2(requestId);
			}
			if (dialog != null) {
				final CustomDialog dlg = (CustomDialog)dialog.getDialog();
				// The count shows the item now downloading, hence processed + 1.
				dlg.setMessage(buildProgressMessage(
											downloader.getProcessed() + 1,
											downloader.getTotal(),
											FileUtils.formatSize(bytesLoaded),
											FileUtils.formatSize(action.getDisplaySize()))
				);
				// The bar is scaled to the current item's display size in bytes.
				dlg.setProgressMax((int) action.getDisplaySize());
				dlg.setProgress((int) bytesLoaded);
			}
		}

		@Override
		public void onItemStored(Downloader downloader,
				SnapShotItem2 action, File storedPath) {
			if (storedPath != null) {
				// The stored item is deselected, so calculateRequiredSpace, which counts only
				// selected items, stops counting it.
				action.setSelected(false);
				// Asks the media scanner to index the stored file.
				context.sendBroadcast(
						new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(storedPath.toURI().toString())));
				// The item's MIME type fills PathEntry's fileName slot, which buildShareIntent
				// passes to addFile as its second argument.
				if (shareMode) sharedFiles.add(new ShareFolderManager.PathEntry(storedPath, action.getMimeType()));
			}
			if (dialog == null) {
				dialog = host.getItem2(requestId);
			}
			if (dialog != null) {
				final CustomDialog dlg = (CustomDialog)dialog.getDialog();
				// Unlike onItemProgress, the count here is processed without the + 1, and both
				// sizes equal the item's display size.
				dlg.setMessage(buildProgressMessage(downloader.getProcessed(),
						downloader.getTotal(),
						FileUtils.formatSize(action.getDisplaySize()),
						FileUtils.formatSize(action.getDisplaySize()))
				);
				// A stored item shows as a full bar.
				dlg.setProgressMax(1);
				dlg.setProgress(1);
			}
		}

		@Override
		public void onProgress(Downloader downloader, int processedCount, int remainingCount) {
			host.removeItem(requestId);
			dialog = null;
		}

	}
	
	/**
	 * Null stats or a negative reading count as 0 free bytes.
	 */
	private static long getFreeSpace(FileStats fileStats) {
		if (fileStats == null) {
			return 0;
		}
		long l = fileStats.getFreeSpace();
		if (l < 0) {
			l = 0;
		}
		return l;
	}
	
	public static long getPrimaryFreeSpace() {
		try {
			// Any failure, such as FileStats rejecting the path, counts as 0.
			final FileStats fileStats = new FileStats(AppSettings.platformConfig.getBasePath());
			return getFreeSpace(fileStats);
		} catch (Exception e) {
			return 0;
		}
	}
	
	public static long getExternalFreeSpace(Context context) {
		try {
			// External space counts as 0 when the external space check fails or any error occurs.
			if(!AbstractPreviewActivity.hasFreeExternalSpace(context)) return 0;
			final FileStats fileStats = new FileStats(AppSettings.platformConfig.getExtSdPath());
			return getFreeSpace(fileStats);
		} catch (Exception e) {
			return 0;
		}
	}
	
	public static long getTotalFreeSpace(Context context) {
		// Each side that fails adds 0, so the sum never drops below either store's own reading.
		return getPrimaryFreeSpace() + getExternalFreeSpace(context);
	}
	
	/**
	 * Sums the display sizes of selected items that have no local file. Each item goes to
	 * whichever store currently has more free space, and that store's free count drops only if it
	 * stays positive. Example: primary 100, external 50. An item of 30 leaves primary at 70. A
	 * next item of 80 also goes to primary, which stays 70. The returned total is the same
	 * whichever store is picked.
	 */
	public static long calculateRequiredSpace(Context context, TreeMap<GroupKey, Vector<SnapShotItem2>> snapShotData) {
		// Free space is read once; the loop only lowers these local copies, and nothing is written
		// back.
		long primaryFree = getPrimaryFreeSpace();
		long primaryRequired = 0;

		long externalFree = getExternalFreeSpace(context);
		long externalRequired = 0;
		
		Iterator<Map.Entry<GroupKey, Vector<SnapShotItem2>>> iterator = snapShotData.entrySet().iterator();
		while (iterator.hasNext() ) {
			Iterator<SnapShotItem2> iter = iterator.next().getValue().iterator();
			while (iter.hasNext()) {
				SnapShotItem2 child = iter.next();
				// Selected items not yet on the device count against the storage with more free space
				if (child.isSelected() && child.getLocalFile() == null) {
					// A tie goes to primary storage.
					if (primaryFree >= externalFree) {
						if (primaryFree - child.getDisplaySize() > 0) {
							primaryFree -= child.getDisplaySize();
						}
						primaryRequired += child.getDisplaySize();
					} else {
						if (externalFree - child.getDisplaySize() > 0) {
							externalFree -= child.getDisplaySize();
						}
						externalRequired += child.getDisplaySize();
					}
				}
			}
		}
		
		return primaryRequired + externalRequired;
	}
		
	/**
	 * file is the path to share; fileName holds whatever second value the creator supplied, which
	 * DownloadProgressListener fills with a MIME type.
	 */
	private static class PathEntry{
		private final String fileName;
		File file;
		public PathEntry(File file, String fileName) {
			this.file = file;
			this.fileName = fileName;
		}
	}

	/**
	 * Picks the candidate path with the largest total space for the item's media type. A null item
	 * uses the app folder on internal and external storage. With create false, missing paths are
	 * skipped. Returns the path with a trailing "/", or null when none qualifies or an error
	 * occurs.
	 */
	public static String getStoragePath(SnapShotItem2 item, boolean create) {
		try {
			String[] paths;
			DBconstans.MimeType mimeType = item==null? DBconstans.MimeType.NOT_SUPPORTED
					: DBconstans.MimeType.getValueOf(item.getMimeType());
			switch (mimeType.getType()) {
			case image:
				paths = AppSettings.platformConfig.getPictureDirs();
				break;
			case video:
				paths = AppSettings.platformConfig.getVideoDirs();
				break;
			case audio:
				paths = AppSettings.platformConfig.getAudioDirs();
				break;
			default:
				paths = new String[] { 
					AppSettings.platformConfig.getBasePath() + folderName,
					AppSettings.platformConfig.getExtSdPath() + folderName
				};
				break;
			}

			// mx starts at -1, so any path whose total space can be read, even 0, beats having
			// none.
			long mx = -1;
			int idx = -1;
			for (int i = 0; i < paths.length; ++i) {
				File file = new File(paths[i]);
				if (create) {
					// The result of ensureDirectory is not checked; the space reading below
					// decides whether the path counts.
					FileUtils.ensureDirectory(file);
				} else {
					if (!file.exists()) {
						continue;
					}
				}
				try {
					// Total space, not free space, chooses the path. Example: totals of 32 GB
					// internal and 64 GB on the SD card pick the SD path even if it has less free
					// room.
					long m = new FileStats(paths[i]).getTotalSpace();
					if (m > mx) {
						mx = m;
						idx = i;
					}
				} catch (IllegalArgumentException e1) {
					AppLog.logWithThrowable(Level.WARNING, "Unable to check space for " + paths[i], e1);
				}
			}
			if(idx < 0) {
				return null;
			}

			// The trailing slash lets callers append a file name directly.
			if (!paths[idx].endsWith("/")) {
				return paths[idx] + "/";
			}
			return paths[idx];
		} catch (Exception e) {
			AppLog.logMessage(Level.WARNING, "Unable to retrieve storage path for: " + item);
			return null;
		}
	}

	/**
	 * Reschedules itself before cleaning, so the cleanup recurs every 12 hours.
	 */
	public static void cleanupShareFolders(Context context) {
		scheduleShareCleanup(context);
		cleanupShareFolder(context);
	}

	/**
	 * The folder is cached after the first call, so later context arguments are ignored. A null
	 * context falls back to the application context.
	 */
	public static File getShareFolder(Context context) {
		if (shareFolder == null) {
			// The cache storage directory plus a "shareDir" subfolder; the same File is returned
			// by every later call.
			shareFolder = new File(FileUtils.getStorageDir(
									context == null ? AppSettings.appContext : context,
									FileUtils.StorageDir.CACHE),
									"shareDir/");
		}
		return shareFolder;
	}

	public static void scheduleShareCleanup(Context context) {
		// AlarmManager.set is inexact from API 19 on, so the system may run the cleanup later than
		// 12 hours.
		try {
			// FLAG_CANCEL_CURRENT with the fixed request code and action replaces any earlier
			// pending cleanup, so at most one is queued. RTC does not wake the device.
			final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// Run the cleanup again in 12 hours
			alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 43200000L,
					PendingIntent.getBroadcast(context, 5255,
					new Intent("com.galravo.intent.action.cleanup.CLEANUP_SHARE_FOLDER").setPackage(context.getPackageName()), PendingIntent.FLAG_CANCEL_CURRENT));
		} catch (Exception e) {
			// A failure is only logged, and no retry is scheduled from here.
			AppLog.logWithThrowable(Level.WARNING, "Failed to schedule share folder cleanup", e);
		}
	}

	public static void cleanupShareFolder(Context context) {
		// listFiles returns null when the folder is missing or cannot be read, and then nothing is
		// deleted.
		final File[] files = getShareFolder(context).listFiles();
		if(files!=null) {
			for (File file : files) {
				// Top-level files are deleted regardless of age.
				if (!file.isDirectory()) {
					file.delete();
				} else {
					// files_count counts every entry, directories included; del_count counts
					// deletion attempts, because delete() results are not checked.
					int files_count = 0;
					int del_count = 0;

					File[] files2 = file.listFiles();
					if (files2 != null) {
						files_count = files2.length;
						for (File file2 : files2) {
							if (!file2.isDirectory()) {
								// Delete files older than 12 hours
								if (file2.lastModified() + 43200000L
										< System.currentTimeMillis()) {
									file2.delete();
									// Example: a subdirectory holds three files, two of them older
									// than 12 hours. del_count is 2 and files_count is 3, so the
									// directory and its newest file stay.
									++del_count;
								}
							}
						}
					}
					// A subdirectory is removed only when every entry in it was deleted. Nested
					// directories count toward the total but are never deleted, so such a
					// directory stays. An empty or unlistable directory gives 0 == 0 and is
					// deleted.
					if (del_count == files_count) {
						file.delete();
					}
				}
			}
		}
	}
}
