/*
 * Base fragment for screens that show snapshot items and let the user preview, save or share them.
 * Share, preview and download paths call showDialogById with numeric ids, and buildDialogHolder
 * turns each id into a dialog with its listeners. Opening an item sends images to the image viewer
 * and small non-media files through a static on-disk preview cache; anything else gets a link
 * request. Saving runs a Downloader under a partial wake lock after stopping a running sync timer.
 * Sharing, opening images and size checks all read the same selection adapter.
 */
package com.galravo.backup.DispLogic.listeners;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.AppData.Albums.Album;
import com.galravo.backup.AppData.DBconstans.ContentType;
import com.galravo.backup.AppData.SnapShot.AttributeSet2;
import com.galravo.backup.AppData.SnapShot.SnapShotGroups;
import com.galravo.backup.AppData.SnapShot.SnapShotItem2;
import com.galravo.backup.DispLogic.BaseAbstractActionBarActivity;
import com.galravo.backup.DispLogic.CloudCustomGridView;
import com.galravo.backup.DispLogic.CloudImagesViewerActivity;
import com.galravo.backup.DispLogic.CustomDialog;
import com.galravo.backup.DispLogic.VayoDialogFragment;
import com.galravo.backup.DispLogic.MediaPlayerActivity;
import com.galravo.backup.DispLogic.ShareFolderManager;
import com.galravo.backup.DispLogic.SnapShotListAdapter;
import com.galravo.backup.DispLogic.ThumbnailLoadTask;
import com.galravo.backup.DispLogic.fragments.AbstractFragment;
import com.galravo.backup.Protocol.request.Downloader;
import com.galravo.backup.Protocol.request.ItemRequest;
import com.galravo.backup.Protocol.request.ShareCreateRequest;
import com.galravo.backup.ReceiversServices.SyncService;
import com.galravo.backup.devices.AppSettings;
import com.galravo.backup.utils.FileStats;
import com.galravo.backup.utils.FileUtils;
import com.galravo.backup.utils.ui.NPicker.CustomNumberPicker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;

/**
 * Base class for screens that preview snapshot items.
 * 
 * Adds a common API for opening items.
 */
public abstract class AbstractPreviewActivity extends AbstractFragment {
	// Switch for video preview ability
	protected static boolean previewAllowed = true;

	enum LoadReason {
		FIRST, REFRESH, AFTER_DELETE, ADD_MORE
	}

	/**
	 * Download link request
	 */
	ShareCreateRequest shareTask = null;

	/**
	 * Target of showMessage; showMessage does nothing while this is null, but showView uses it
	 * without a check.
	 */
	protected TextView messageView = null;
	/**
	 * Holds the header subtitle TextView. setHeaderSubtitleWithEllipsis uses it without a null
	 * check, so it must be set before any subtitle or selection summary is shown.
	 */
	protected View headerView = null;
	protected View contentView = null;

	public enum ViewState {
		Message, Files
	}

	protected ViewState viewState = null;

	protected View filesView;
    protected CloudCustomGridView gridView;
    /**
     * Its getData() grouped map feeds sharing, space checks and the image viewer. It must be set
     * before startShareTask, shareSelected or opening an image.
     */
    protected SnapShotListAdapter selection = null;
    protected SnapShotGroups snapShotMap = new SnapShotGroups(SnapShotGroups.DateGroup.class);
	protected AttributeSet2 snapShotInfo = null;

	/**
	 * Current view mode
	 */
	protected CloudCustomGridView.DisplayMode viewMode =
        CloudCustomGridView.DisplayMode.Grid;


	/**
	 * Stopping the screen cancels pending thumbnail loads through ThumbnailLoadTask's static
	 * cancelAll.
	 */
	@Override
	public void onStop() {
		super.onStop();
        ThumbnailLoadTask.cancelAll();
	}

	/**
	 * Subclass flag. It picks the file or media wording of dialog 100121 and is passed twice into
	 * the image viewer intent. shareSelected passes its negation to isFileDownloaded.
	 */
	protected abstract boolean getExitGuard();


	/**
	 * Builds a share request over the whole selection map with a ShareCallback2 bound to this
	 * fragment, and keeps it in shareTask in place of any earlier one.
	 */
	final void startShareTask() {
		shareTask = new ShareCreateRequest(
            new ShareCallback2(this),
            selection.getData()
		);
        shareTask.start();
	}

	/**
	 * Maps a dialog id to a CustomDialog.Builder wrapped in a VayoDialogFragment. For example,
	 * 100117 gives an indeterminate progress dialog with no listeners; any id outside the switch
	 * leaves builder null and is handed to the superclass.
	 */
	@Override
	public VayoDialogFragment buildDialogHolder(int id) {
		CustomDialog.Builder builder = null;
		switch (id) {
		case 100114:
			builder = new CustomDialog.Builder(100114);
			builder.setMessageResId(R.string.My_Cloud_DIALOG_ITEMS_SHARE_PREPARE_MESSAGE);
			builder.setCancelListener(new ProgressCancelListener(this));
			break;
		case 100115:
			builder = new CustomDialog.Builder(100115);
			builder.setPositiveResId(R.string.Continue);
			builder.setMessageResId(R.string.My_Cloud_DIALOG_ITEMS_SHARE_ERROR_MESSAGE);
			builder.setButtonClickListener(new AbDismissClickListener(this));
			builder.setCancelListener(new AbCancelListener(this));
			break;
		case 100116:
			builder = new CustomDialog.Builder(100116);
			builder.setType(CustomDialog.DialogType.CONFIRM);
			builder.setMessageResId(R.string.My_Cloud_Selection_discard_message);
			builder.setPositiveResId(R.string.Yes);
			builder.setNegativeResId(R.string.No);
			builder.setButtonClickListener(new ConfirmClickListener(this));
			builder.setCancelListener(new DialogCancelListener100116(this));
			break;
		case 100117:
			builder = new CustomDialog.Builder(100117);
			builder.setType(CustomDialog.DialogType.PROGRESS_INDETERMINATE);
			builder.setMessageResId(R.string.My_Cloud_DIALOG_MESSAGE_LOADING_DATA);
			break;
		case 100121:
			builder = new CustomDialog.Builder(100121);
			// The accept text depends on whether the subclass deals with files or media.
			builder.setMessageResId(getExitGuard()
					? R.string.My_Cloud_DIALOG_FILES_DOWNLOAD_ACCEPT
                    : R.string.My_Cloud_DIALOG_MEDIA_DOWNLOAD_ACCEPT
			);
			builder.setPositiveResId(R.string.Accept);
			builder.setNegativeResId(R.string.Decline);
			builder.setButtonClickListener(new AbDialogClickListener(this));
			builder.setCancelListener(new ShowDialogCancelListener(this));
			break;
		case 100122:
			builder = new CustomDialog.Builder(100122);
			// 100122 is the progress dialog shown by downloadForPreview and saveFiles. It does not
			// close itself on a button press and gets only a Cancel label here.
			builder.setAutoDismiss(false);
			builder.setNegativeText(getText(R.string.Cancel));
			break;
		case 100123:
			builder = new CustomDialog.Builder(100123);
			builder.setPositiveResId(R.string.Continue);
			// The retry dialog can't be dismissed by back or outside touch, so the user must go
			// through its button listener. It starts with an empty message.
			builder.setCancelable2(false);
			builder.setButtonClickListener(new AbRetryClickListener(this));
			builder.setCancelListener(new AbCancelRetryListener(this));
			builder.setMessage("");
			break;
		case 100124:
			builder = new CustomDialog.Builder(100124);
			builder.setMessageResId(R.string.My_Cloud_DIALOG_PREVIEW_IS_NOT_AVAILABLE);
			builder.setPositiveResId(R.string.Close);
			builder.setButtonClickListener(new OkClickListener(this));
			builder.setCancelListener(new DialogCancelListener(this));
			break;
		case 100125:
			builder = new CustomDialog.Builder(100125);
			builder.setType(CustomDialog.DialogType.PROGRESS_INDETERMINATE);
			builder.setMessageResId(R.string.My_Cloud_DIALOG_MESSAGE_LOADING_DATA);
			builder.setCancelListener(new AbortOnCancelListener2(this));
			// Unlike 100117, this loading dialog can be cancelled, and cancelling goes to
			// AbortOnCancelListener2.
			builder.setCancelable2(true);
			break;
		case 100128:
			builder = new CustomDialog.Builder(100128);
			builder.setMessage(getString(R.string.dialog_share_to_dest));
			builder.setPositiveResId(R.string.dialog_button_share_files);
			builder.setNegativeResId(R.string.dialog_button_share_link);
			builder.setButtonClickListener(new ConfirmDialogClickListener(this));
			builder.setCancelListener(new DialogCancelCloseListener(this));
			break;
		case 100129:
			builder = new CustomDialog.Builder(100129);
			builder.setMessage(getString(R.string.dialog_share_to_dest_no_free_space));
			builder.setNegativeResId(R.string.dialog_button_share_link);
			builder.setButtonClickListener(new DialogButtonListener2(this));
			builder.setCancelListener(new ProgressDialogCancelListener(this));
			break;
		default:
			break;
		}
		VayoDialogFragment holder;
		if (builder != null) {
			holder = new VayoDialogFragment();
			holder.setBuilder(builder);
		} else {
			holder = super.buildDialogHolder(id);
		}
		return holder;
	}

	/**
	 * Looks up the resource text and shows it as HTML in the message view.
	 */
	protected void showHtmlMessageRes(int resId) {
		String text = (String) getResources().getText(resId);
		showHtmlMessage(text);
	}

	/**
	 * Despite the name, the resource text goes to the header subtitle and not to the message view.
	 */
	protected void showMessageRes(int resId) {
		CharSequence text = (String) getResources().getText(resId);
		setHeaderSubtitle(text);
	}

	/**
	 * Shares downloaded files. A null share intent shows dialog 100115 instead of the chooser;
	 * cleanup is scheduled only after the chooser opens.
	 */
	void share(Intent i) {
		if (i != null) {
			startActivity(Intent.createChooser(i, getResources().getText(R.string.My_Cloud_Share_files_chooser_title)));
			ShareFolderManager.scheduleShareCleanup(getActivity());
		} else {
			showDialogById(100115);
		}
	}

	/**
	 * Chooses a share dialog based on free space. If there is room for the whole selection, it
	 * offers 100128 (share files or link). Otherwise it counts the selected items not yet
	 * downloaded. Example: 5 selected with 2 already downloaded gives 3; 3 differs from 5, so
	 * 100128 is rebuilt with the not-enough-space message. With none downloaded the count stays 5
	 * and only the link dialog 100129 is offered.
	 */
	protected void shareSelected() {
		// Old share folders are removed first so that their space counts as free in the check
		// below.
		ShareFolderManager.cleanupShareFolders(getActivity());
		if (ShareFolderManager.getTotalFreeSpace(getActivity()) > ShareFolderManager.calculateRequiredSpace(getActivity(), selection.getData())) {
			showDialogById(100128);
			return;
		}
		// isFileDownloaded receives the inverse of the exit guard.
		boolean exitGuard = !getExitGuard();
		int total = selection.getTotalCount();
		for (Map.Entry<SnapShotGroups.GroupKey, Vector<SnapShotItem2>> groupEntry : selection.getData().entrySet()) {
			Iterator<SnapShotItem2> iter = groupEntry.getValue().iterator();
			while (iter.hasNext()) {
				SnapShotItem2 currItem = iter.next();
				if (currItem.isSelected() && ShareFolderManager.isFileDownloaded(currItem, exitGuard, null)) {
					total--;
				}
			}
		}
		// Every selected item is already on the device, so sharing the files themselves needs no
		// new space.
		if (total < 1) {
			showDialogById(100128);
			return;
		}
		// Some items are already downloaded, so the files-or-link choice is still offered, with
		// the space warning.
		if (selection.getTotalCount() != total) {
			VayoDialogFragment.VayoDialogBuilder dialogBuilder = new VayoDialogFragment.VayoDialogBuilder();
			dialogBuilder.setMessage(getString(R.string.dialog_share_to_dest_no_enough_space));
			buildDialog(100128, dialogBuilder);
		} else {
			showDialogById(100129);
		}
	}

	/**
	 * Maps a file extension to its icon drawable. The content type argument is not kept by the
	 * constructor.
	 */
	public enum FileIconType {
		mp3(ContentType.Audio_File, "mp3", R.drawable.ico_ext_mp3),
		mqt(ContentType.File, "mqt", R.drawable.ico_file),
		doc(ContentType.File, "doc", R.drawable.ico_ext_doc),
		docx(ContentType.File, "docx", R.drawable.ico_ext_doc),
		pdf(ContentType.File, "pdf", R.drawable.ico_ext_pdf),
		ppt(ContentType.File, "ppt", R.drawable.ico_ext_ppt),
		pptx(ContentType.File, "pptx", R.drawable.ico_ext_ppt),
		txt(ContentType.File, "txt", R.drawable.ico_ext_txt),
		xls(ContentType.File, "xls", R.drawable.ico_ext_xls),
		xlsx(ContentType.File, "xlsx", R.drawable.ico_ext_xls),
		fla(ContentType.File, "fla", R.drawable.ico_ext_fla),
		swf(ContentType.File, "swf", R.drawable.ico_ext_swf),
		rar(ContentType.File, "rar", R.drawable.ico_ext_rar),
		zip(ContentType.File, "zip", R.drawable.ico_ext_zip);

		final String file_extension;
		final int icon_resource_id;

		FileIconType(ContentType content_type, String file_extension, int icon_resource_id) {
			this.file_extension = file_extension;
			this.icon_resource_id = icon_resource_id;
		}

		/**
		 * Compares the text after the last dot with each extension, ignoring case. "Report.PDF"
		 * gives "PDF" and matches pdf. "archive.tar.gz" gives "gz" and returns null. A name
		 * without a dot is compared whole, so "zip" matches zip. Null or empty input gives null.
		 */
		public static FileIconType fromFileName(String file) {
			if (TextUtils.isEmpty(file))
				return null;
			int index = file.lastIndexOf('.');
			if (index != -1) {
				file = file.substring(index + 1);
			}
			for (FileIconType value : values()) {
				if (value.file_extension.equalsIgnoreCase(file)) {
					return value;
				}
			}
			return null;

		}

		/**
		 * Returns -1 when the extension is unknown, so callers must check for it before using the
		 * value as a drawable id.
		 */
		public static int getIconResource(String file) {
			FileIconType fileIconType = fromFileName(file);
			return fileIconType != null ? fileIconType.icon_resource_id : -1;
		}
	}


	/**
	 * Lists the activities able to view the item. Intent.setType clears data set earlier, so the
	 * query matches on MIME type alone. An item without a MIME type gives an empty list and
	 * PackageManager is not queried.
	 */
	public static List<ResolveInfo> queryViewers(Context context, SnapShotItem2 snapItem) {
		List<ResolveInfo> list;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("file:///" + snapItem.getDisplayName()));
		String type = snapItem.getMimeType();
		if (type == null) {
			list = new ArrayList<ResolveInfo>();
		} else {
			intent.setType(type);
			PackageManager manager = context.getPackageManager();
			list = manager.queryIntentActivities(intent, 0);
		}
		return list;
	}

	/**
	 * True only for audio, video or image content. A null item or null content type gives false.
	 */
	public boolean isMediaItem(SnapShotItem2 item) {
        if (item != null) {
            ContentType type = item.getContentType();
            return type != null && (type == ContentType.Audio_File
                                    || type == ContentType.Video_File
                                    || type == ContentType.Image_File);
        }
        return  false;
    }

	/**
	 * Returns false on KitKat and later without checking anything. On older releases it needs
	 * mounted external storage and write permission, and it returns true when the external SD path
	 * reports a non-zero total size. Any exception gives false.
	 */
	public static boolean hasFreeExternalSpace(final Context context) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) return false;
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
					&& context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				FileStats fileStats = new FileStats(AppSettings.platformConfig.getExtSdPath());
				return fileStats.getTotalSpace() != 0;
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	protected void showHtmlMessage(String message) {
		showMessage(message, true);
	}

	/**
	 * Turns the file into a file: URI string and opens it the same way as a remote URI.
	 */
	protected static void openFile(Context context, File file, SnapShotItem2 snapItem) {
		openUri(context, file.toURI().toString(), snapItem);
	}

	/**
	 * Audio, video and image items play in the in-app MediaPlayerActivity with a loading caption.
	 * Any other item goes to a system chooser with ACTION_VIEW.
	 */
	protected static void openUri(Context context, String uri, SnapShotItem2 snapItem) {
		String type = snapItem.getMimeType();
		if (snapItem.getContentType() == ContentType.Audio_File
				|| snapItem.getContentType() == ContentType.Video_File
				|| snapItem.getContentType() == ContentType.Image_File
				) {
			Intent intent = MediaPlayerActivity.createIntent(context, Uri.parse(uri), type, null, context.getText(R.string.My_Cloud_DIALOG_MESSAGE_LOADING_DATA).toString());
			context.startActivity(intent);
		} else {
			try {
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
				// setDataAndType keeps both parts. Calling setData and setType separately would
				// clear each other.
				if (type!=null)
					intent.setDataAndType(Uri.parse(uri), type);
				else
					intent.setData(Uri.parse(uri));
				// If starting the chooser throws, the failure is logged and not passed to the
				// caller.
				context.startActivity(Intent.createChooser(intent, ""));
			} catch (Exception e) {
				AppLog.logMessage(Level.WARNING, "Unable to preview snapItem by system resources " + snapItem);
			}
		}
	}

	/**
	 * Returns msg unchanged. Truncating at the start keeps the end of long text, such as a file
	 * name's tail, visible.
	 */
	protected String setSingleLineEllipsis(TextView text, String msg) {
		if (text == null) {
			return msg;
		}
		text.setSingleLine();
		text.setEllipsize(TextUtils.TruncateAt.START);
		return msg;
	}

	/**
	 * Shows exactly one of the file area and the message view. Both views must already be set.
	 */
	protected void showView(ViewState state) {
		if (state == ViewState.Files) {
			filesView.setVisibility(View.VISIBLE);
			messageView.setVisibility(View.GONE);
		} else {
			filesView.setVisibility(View.GONE);
			messageView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * In HTML mode the markup is parsed, web URLs become link spans, and LinkMovementMethod makes
	 * them tappable. Without it the links would show but could not be clicked.
	 */
	protected void showMessage(String message, boolean html) {
		if (messageView == null) {
			return;
		}
		showView(ViewState.Message);
		if (html) {
			BaseAbstractActionBarActivity.setText3(messageView, Html.fromHtml(message));
			Linkify.addLinks(messageView, Linkify.WEB_URLS);
			messageView.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			messageView.setText(message);
		}
	}

	protected void setHeaderSubtitle(CharSequence text) {
		setHeaderSubtitleWithEllipsis(text, false);
	}

	/**
	 * When singleLineWithEllipsis is true, text must be a String because of the cast on the
	 * ellipsis path.
	 */
	protected void setHeaderSubtitleWithEllipsis(CharSequence text, boolean singleLineWithEllipsis) {
		TextView textView = (TextView) headerView.findViewById(R.id.header_subtitle_textView);
		if (textView != null) {
			textView.setText(text);
			if (singleLineWithEllipsis) {
				setSingleLineEllipsis(textView, (String) text);
			}
		}
	}

	/**
	 * A total size of 0 picks the format without a size. For example, 3 items of 2048 bytes are
	 * formatted with FileUtils.formatSize(2048).
	 */
	protected void showSelectionSummary(int itemCount, long totalSize) {
		String text;
		if (totalSize == 0) {
			text = String.format((String) getText(R.string.My_Cloud_Media_Items_selected_no_size), itemCount);
		} else {
			text = String.format((String) getText(R.string.My_Cloud_Media_Items_selected), itemCount, FileUtils.formatSize(totalSize)
			);
		}
		setHeaderSubtitle(text);
	}

	/**
	 * A null picker is ignored. Only month pickers get the two-digit formatter, and the
	 * accessibility descriptions switch between month and year strings.
	 */
	protected void setupNumberPicker(CustomNumberPicker picker, int from, int to, int current, boolean isMonth) {
		if (picker != null) {
			picker.setMinValue(from);
			picker.setMaxValue(to);
			picker.setValue(current);
			if (isMonth) {
				picker.setFormatter(CustomNumberPicker.getTwoDigitFormatter());
			}
			// Content descriptions of the increment and decrement buttons for accessibility.
			picker.setIncrementButtonContentDescription(
                getString(isMonth ? R.string.acc_cd_customnumberpicker_month_inc : R.string.acc_cd_customnumberpicker_year_inc)
			);
			picker.setDecrementButtonContentDescription(
                getString(isMonth ? R.string.acc_cd_customnumberpicker_month_dec : R.string.acc_customnumberpicker_year_dec)
			);
		}
	}


	/**
	 * Opens the item and allows the viewer to start an activity, without asking for a result.
	 */
	protected void openItem(Object source, Context context, SnapShotItem2 snapItem, String snapShot, Album album) {
	    openItemWithFlag(source, context, snapItem, snapShot, album, true);
    }

	/**
	 * Request code for the image viewer; result handling in the host activity must use 10900.
	 */
	final int imageViewerRequestCode = 10900;

	/**
	 * When previewAllowed is off, videos are refused with dialog 100124. Images start
	 * CloudImagesViewerActivity through the host activity, with the whole selection and the item
	 * id. Other items create the shared cache on first use. Non-media files under 100 MB with
	 * enough room are downloaded for local preview. Everything else, including all audio and
	 * video, goes through a link request. Exceptions such as the IOException from
	 * downloadForPreview are logged and not rethrown.
	 */
	protected void openItemInternal(Object source, Context context, SnapShotItem2 snapItem, String snapShot, Album album, boolean startActivity, boolean startActivityForResult) {
		if (!previewAllowed && snapItem.getContentType() == ContentType.Video_File) {
			showDialogById(100124);
			return;
		}
		try {
			if (snapItem.getContentType() == ContentType.Image_File) {
				this.getActivity().startActivityForResult(
                    CloudImagesViewerActivity.createIntent(
                        getActivity(), snapShot, getExitGuard(), selection.getData(),
                        snapItem.getId(), album, startActivity, getExitGuard(), startActivityForResult
                    ),
                    imageViewerRequestCode
                );
			} else {
				if (previewCache == null) previewCache = new PreviewCache(context);
				if (previewCache.hasRoomFor(snapItem) && snapItem.getContentType() != ContentType.Audio_File && snapItem.getContentType() != ContentType.Video_File && snapItem.getContentType() != ContentType.Image_File) {
					downloadForPreview(context, snapItem);
				} else {
					// Each call replaces the downloader field with a new request for this item.
					downloader = new ItemRequest(snapItem.getSnapshotId(), snapItem.getId());
					downloader.requestLink(true,
					new ItemLinkFetchCallback(this, snapItem, source, context));
				}
			}
		} catch (Exception e) {
			AppLog.logMessage(Level.WARNING, "Unable to open file for snapItem [" + snapItem + "]");
		}
	}

	protected void openItemWithFlag(Object source, Context context, SnapShotItem2 snapItem, String snapShot, Album album, boolean startActivity){
		openItemInternal(source, context, snapItem, snapShot, album, startActivity, false);
	}

	ItemRequest downloader = null;


	/**
	 * Checks for room, gets or creates the item's cache folder, and checks the target path. A file
	 * already present whose length equals the display size is opened at once. Otherwise the
	 * progress dialog is shown and the item downloads into its folder, with a transfer listener
	 * that holds the target file and item.
	 */
	protected void downloadForPreview(final Context context, final SnapShotItem2 snapItem) throws IOException {
		if (previewCache == null) {
			previewCache = new PreviewCache(context);
		}
		if (!previewCache.hasRoomFor(snapItem)) {
			throw new IOException("Media storage mount problem try later");
		}
		// This call may also clean up expired cache entries before it returns the folder.
		final File itemFolder = previewCache.getPreviewFile(snapItem.getSnapshotId(), snapItem);
		if (!itemFolder.exists()) {
			throw new IOException("Unable to create storage path "+itemFolder+" for item preview");
		}
		final File file = new File(itemFolder, snapItem.getDisplayName());
		// A display name with "../" parts can resolve outside the item folder. Such names are
		// refused here, before anything is written.
		if (!isWithinFolder(itemFolder, file)) {
			throw new IOException("File name " + snapItem.getDisplayName() + " points outside of " + itemFolder);
		}
		if (file.exists() && file.length() == snapItem.getDisplaySize()) {
			AppLog.logMessage(Level.INFO, "File "+file+" already exists");
			openFile(context, file, snapItem);
		} else {
			showDialogById(100122);
			new Downloader[]{
				new Downloader(
					new SnapShotTransferListener(this, getActivity(), 100122, false, true, context, file, snapItem),
					snapItem
				)
			}[0].downloadTo(itemFolder);

		}
	}

	/**
	 * Compares canonical paths and adds a trailing separator to the folder path, so that a sibling
	 * folder is not taken for a match. Example: folder /c/p/s/1 becomes the prefix "/c/p/s/1/",
	 * which does not match /c/p/s/10/x.
	 */
	private static boolean isWithinFolder(File folder, File file) throws IOException {
		String folderPath = folder.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.startsWith(folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator);
	}

	/**
	 * Shows the progress dialog and cancels a running sync timer. It then holds a partial wake
	 * lock across the download() call, and the finally block releases the lock even if that call
	 * throws.
	 */
	protected void saveFiles(
        TreeMap<SnapShotGroups.GroupKey, Vector<SnapShotItem2>> map,
        boolean downloadThumbnailOnFail,
        boolean shareMode) {
		showDialogById(100122);

		Downloader downloader[] = new Downloader[1];

		PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SaveFilePowerLock");
		try {
			if (SyncService.syncTimer.isRunning()){
				SyncService.syncTimer.cancel();
			}
			wl.acquire();
			downloader[0] = new Downloader(
                new DownloadCallback(this, getActivity(), 100122, shareMode),
                map,
                shareMode
            );
			downloader[0].download(downloadThumbnailOnFail);
		} finally {
			if (wl.isHeld()) {
				wl.release();
			}
		}
	}

	/**
	 * Same chooser and cleanup behaviour as share.
	 */
	private void shareIntent(Intent shareIntent) {
		if (shareIntent != null) {
			startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.My_Cloud_Share_files_chooser_title)));
			ShareFolderManager.scheduleShareCleanup(getActivity());
		} else {
			showDialogById(100115);
		}
	}

	/**
	 * Static, so all instances share one cache. It is built with the context of its first user,
	 * and the cleanup timestamp lives inside it.
	 */
	static PreviewCache previewCache;

	/**
	 * Stores previews under the app cache folder at preview/<snapshotId>/<itemId>. Entries older
	 * than 86,400,000 ms (one day) expire. Cleanup runs at most every 600,000 ms. While the total
	 * cache size is at least 10,485,760 bytes, the oldest entries are evicted. lastCleanupTime
	 * starts at 0, so the first getPreviewFile call runs a cleanup.
	 */
	private static class PreviewCache {
		private final File rootDir;
		private final long maxAgeMillis = 1 * 24 * 60 * 60 * 1000l;
		private final long minFreeSpace = 10 * 1024 * 1024l;
		private final long cleanupIntervalMillis = 10 * 60 * 1000l;
		private long lastCleanupTime = 0l;

		public PreviewCache(final Context context) {
			rootDir = new File(FileUtils.getStorageDir(context, FileUtils.StorageDir.CACHE), "preview/");
		}

		/**
		 * Reads free space on external storage and keeps a 104,857,600-byte reserve. Example: with
		 * 150 MB free, a 40 MB item passes (50 ≥ 40 and 40 < 100 MB), but a 60 MB item does not.
		 * Any exception gives false.
		 */
		public boolean hasRoomFor(final SnapShotItem2 snapItem) {
			try {
				final FileStats stats = new FileStats(Environment.getExternalStorageDirectory().getAbsolutePath());
				return (stats.getFreeSpace() - 100 * 1024 * 1024l) >= snapItem.getSize() && snapItem.getSize() < 100 * 1024 * 1024l;
			} catch (Exception e) {
			}
			return false;
		}

		/**
		 * Runs a cleanup when at least ten minutes have passed since the last one, then creates
		 * the item folder if needed. Callers still check that the folder exists.
		 */
		public File getPreviewFile(final String snapId, final SnapShotItem2 snapItem) {
			if (System.currentTimeMillis() - lastCleanupTime > cleanupIntervalMillis) {
				lastCleanupTime = System.currentTimeMillis();
				int deleted = deleteExpiredItems();
				AppLog.logMessage(Level.INFO, "Deleted " + deleted +" preview cached items");
			}
			File itemDir = new File(rootDir, snapId+"/"+snapItem.getId());
			if (!itemDir.exists()) {
				FileUtils.ensureDirectory(itemDir);
			}
			return itemDir;
		}

		/**
		 * Computes the total size once, collects item folders from every snapshot folder and sorts
		 * them oldest first. It deletes while the running total is at least 10 MB or the entry is
		 * a day old, and stops at the first entry that is young with the total under 10 MB.
		 * Example: total 12 MB and the oldest entry is 3 MB, 2 hours old, so it is deleted and the
		 * total becomes 9 MB. The next entry is 5 hours old, so the loop stops.
		 */
		private int deleteExpiredItems() {
			if (!rootDir.exists() || !rootDir.canWrite()) {
				return 0;
			}
			long size = FileUtils.getDirectorySize(rootDir);
			Vector<File> itemFolders = new Vector<File>();
			File[] snapFolders = rootDir.listFiles();
			for (final File snapFolder: snapFolders) {
				Collections.addAll(itemFolders, snapFolder.listFiles());
			}
			Collections.sort(itemFolders, new FileModifiedComparator(this));
			int deletedItems = 0;
			for (final File itemFolder: itemFolders) {
				long itemSize = FileUtils.getDirectorySize(itemFolder);
				long itemAgeMillis = Math.abs(System.currentTimeMillis() - itemFolder.lastModified());
				if (size >= minFreeSpace || itemAgeMillis >= maxAgeMillis) {
					// A plain file that fails to delete is skipped, and its size stays in the
					// total.
					if (itemFolder.isFile()) {
						if (!itemFolder.delete()) {
							continue;
						}
					} else {
						FileUtils.deleteRecursively(itemFolder);
					}
					size -= itemSize;
					deletedItems++;
				} else {
					break;
				}
			}
			// File.delete removes only empty directories, so only snapshot folders emptied above
			// disappear.
			for (final File folder: snapFolders) {
				if (folder.exists() && folder.isDirectory()) {
					// delete empty folder if exists
					folder.delete();
				}
			}
			return deletedItems;
		}
	}

	/**
	 * Orders files by last-modified time ascending, so cleanup sees the oldest entries first.
	 */
	private static class FileModifiedComparator implements Comparator<File> {
		final PreviewCache cache;

		FileModifiedComparator(PreviewCache cache) {
			this.cache = cache;
		}

		@Override
		public int compare(File lhs, File rhs) {
			if (lhs.lastModified() < rhs.lastModified()) {
				return -1;
			}
			if (lhs.lastModified() >rhs.lastModified()) {
				return 1;
			}
			return 0;
		}
	}
}
