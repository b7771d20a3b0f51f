/*
 * Shows the contents of one backup snapshot (MOBILE, PC, WEB_UPLOAD or another type) as a plain
 * message or as a paged, grouped grid or list of files, with date and type filters and an
 * album-adding selection mode. The static factories pack arguments into a Bundle. onCreateView
 * reads them, sets the inherited snapShotInfo filter and viewState, and then either reattaches a
 * surviving adapter or sends a SnapshotItemsRequest. Each request carries an ItemLoadCallback,
 * which clears or appends to snapShotMap according to its LoadReason and then calls showItems or
 * updateAdapter. HistoryStack keeps the folder path; canPop and empty reloads walk back along it.
 */
package com.galravo.backup.DispLogic.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.AppData.DBconstans;
import com.galravo.backup.AppData.Albums.Album;
import com.galravo.backup.AppData.SnapShot.AttributeSet2;
import com.galravo.backup.AppData.SnapShot.SnapShot;
import com.galravo.backup.AppData.SnapShot.SnapShotGroups;
import com.galravo.backup.AppData.SnapShot.SnapShotItem2;
import com.galravo.backup.DispLogic.CloudCustomGridView;
import com.galravo.backup.DispLogic.CustomDialog;
import com.galravo.backup.DispLogic.SnapShotListAdapter;
import com.galravo.backup.DispLogic.ThumbnailLoadTask;
import com.galravo.backup.DispLogic.VayoDialogFragment;
import com.galravo.backup.DispLogic.login.contract.LoginServiceCommunicate;
import com.galravo.backup.Protocol.ThumbnailCache;
import com.galravo.backup.Protocol.request.ProtocolRequest;
import com.galravo.backup.Protocol.request.SnapshotItemsRequest;
import com.galravo.backup.devices.AppSettings;
import com.galravo.backup.utils.ui.NPicker.CustomNumberPicker;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.logging.Level;

/**
 * selection, gridView, snapShotMap, snapShotInfo, viewState, previewAllowed and the view fields
 * are not declared here, so they are inherited; this class fills them in onCreateView and the load
 * callbacks.
 */
public class OptionsFragment extends AbstractPreviewActivity {

	/**
	 * A non-null album turns on album mode (see isAlbumMode). It is set from EXTRA_ALBUM in
	 * onCreateView and cleared in onFinish and in canPop.
	 */
	Album album = null;
	/**
	 * Only started here for album mode, in onCreateView. It is ended in onActionModeChanged,
	 * onFinish and canPop, and updateActionMenu reads its menu.
	 */
	ActionMode actionMode = null;
	SnapShot snapShot = null;

	ActionMode.Callback actionModeCallback = new CloudFilesActionModeCallback(this);
	
	/**
	 * Created once per instance in onCreateView, so the folder path survives when the view is
	 * recreated.
	 */
	HistoryStack history = null;
	
	String subtitleText = null;

	/**
	 * Folder id for the first load; loadFolder passes it on, and null asks for the same level as
	 * the null history entry.
	 */
	private String destinationId = null;

	/**
	 * Last count passed to updateItemCount, stored even when the subtitle update fails.
	 */
	int itemCount = 0;
	
	/**
	 * Receives the current content-type mask from snapShotInfo each time dialog 100120 is built,
	 * and backs that dialog's FilterTypeAdapter.
	 */
	AttributeSet2 typeFilterState = new AttributeSet2();
	
	/**
	 * When true, leaving album mode in canPop shows AlbumItemsFragment instead of finishing this
	 * fragment.
	 */
	boolean openAlbum=false;

	/**
	 * Stays true until loadMore or requestItems runs. onCreateView uses it to choose between
	 * loading destinationId and reloading the top of history.
	 */
	private boolean freshLoad = true;

	/**
	 * Album mode in Files state; extra_open_album is absent, so onCreateView reads openAlbum as
	 * false.
	 */
	public static OptionsFragment newAlbumFragment(SnapShot snapShot, Album album) {
		Bundle bundle = new Bundle();

		bundle.putParcelable("EXTRA_ALBUM", album);
		bundle.putParcelable("EXTRA_SNAP_SHOT_ITEM", snapShot);
		bundle.putSerializable("EXTRA_STATE", ViewState.Files);

		final OptionsFragment instance = new OptionsFragment();
		instance.setArguments(bundle);
		return instance;
	}
	
	/**
	 * Same as newAlbumFragment, plus the flag that onCreateView reads back with getBoolean.
	 */
	public static OptionsFragment newOpenAlbumFragment(SnapShot snapShot, Album album,boolean openAlbum) {
		Bundle bundle = new Bundle();

		bundle.putParcelable("EXTRA_ALBUM", album);
		bundle.putParcelable("EXTRA_SNAP_SHOT_ITEM", snapShot);
		bundle.putSerializable("EXTRA_STATE", ViewState.Files);
		bundle.putSerializable("extra_open_album", openAlbum);

		final OptionsFragment instance = new OptionsFragment();
		instance.setArguments(bundle);
		return instance;
	}

	/**
	 * Root snapshots open in Message state with a "0 Items" subtitle; non-root ones open in Files
	 * state and load items.
	 */
	public static OptionsFragment newMessageFragment(Context context, SnapShot snapShot) {
		Bundle bundle = new Bundle();

		String extra = snapShot.getExtra();
		// A null or zero-length extra falls back to the snapshot type's resourceIsEmpty text, so
		// EXTRA_MESSAGE_DATA is never null from this factory.
		bundle.putString("EXTRA_MESSAGE_DATA", (null == extra) ||
			(extra.length() <= 0) ? (context.getString(snapShot.getType().resourceIsEmpty)) : (extra));
		bundle.putParcelable("EXTRA_SNAP_SHOT_ITEM", snapShot);

		if (snapShot.isRoot()) {
			bundle.putSerializable("EXTRA_STATE", ViewState.Message);
			bundle.putString("EXTRA_SUB_TITLE_DATA", new StringBuilder("0 ").append(context.getResources().getText(R.string.Items)).toString());
		} else {
			bundle.putSerializable("EXTRA_STATE", ViewState.Files);
		}

		final OptionsFragment instance = new OptionsFragment();
		instance.setArguments(bundle);
		return instance;
	}

	/**
	 * Same bundle as newMessageFragment plus extra_only_videos. When that is true, onCreateView
	 * replaces snapShotInfo with a mask that holds only Video_File.
	 */
	public static OptionsFragment newVideoFragment(Context context, SnapShot snapShot, boolean onlyVideos) {
		Bundle bundle = new Bundle();

		String extra = snapShot.getExtra();
		bundle.putString("EXTRA_MESSAGE_DATA", (null == extra) ||
			(extra.length() <= 0) ? (context.getString(snapShot.getType().resourceIsEmpty)) : (extra));
		bundle.putParcelable("EXTRA_SNAP_SHOT_ITEM", snapShot);

		if (snapShot.isRoot()) {
			bundle.putSerializable("EXTRA_STATE", ViewState.Message);
			bundle.putString("EXTRA_SUB_TITLE_DATA", new StringBuilder("0 ").append(context.getResources().getText(R.string.Items)).toString());
		} else {
			bundle.putSerializable("EXTRA_STATE", ViewState.Files);
		}

		bundle.putBoolean("extra_only_videos", onlyVideos);
		final OptionsFragment instance = new OptionsFragment();
		instance.setArguments(bundle);
		return instance;
	}

	/*******************************************************************************************************
	 * CloudFiles
	 *******************************************************************************************************/

	private void setTitleForShot(SnapShot shot) {
		// A null shot, or a type other than the three cases, keeps the generic cloud title.
		int titleRId = R.string.my_cloud_title;
		if (null != shot) {
			switch (shot.getType()) {
			case MOBILE:
				titleRId = R.string.My_Phone_Cloud;
				break;
			case PC:
				titleRId = R.string.My_PC_Cloud;
				break;
			case WEB_UPLOAD:
				titleRId = R.string.My_Internet_Cloud;
				break;
			}
		}
		getActivity().setTitle(titleRId);
	}
	
	/**
	 * The null entry at the bottom of history becomes a null folder id. removeExisting becomes
	 * requestItems' canSelect, which picks AFTER_DELETE when true and REFRESH when false.
	 */
	void loadHistoryItem(final SnapShot shot, SnapShotItem2 history, boolean removeExisting, final boolean fromCache) {
		String folderId = null == history ? null : history.getId();

		requestItems(shot, folderId, removeExisting, fromCache);
	}
	
	/**
	 * Reached for FIRST, REFRESH and AFTER_DELETE results; ADD_MORE goes to updateAdapter instead.
	 * canSelect is true only for AFTER_DELETE.
	 */
	private void showItems(SnapShot snapShot, SnapShotGroups items, boolean canSelect) {
		// An empty FIRST load never gets here, because onSuccess handles it with a dialog or
		// StatusMessageFragment.
		if (items.getCount() < 1) {
			if (gridView != null) {
				selection = null;
				gridView.setAdapter((ExpandableListAdapter) null);
			}

			// An AFTER_DELETE that empties a folder steps back one level and reloads that level
			// again as AFTER_DELETE. At the top level the fragment finishes instead.
			if (canSelect) {
				if (history.hasPrevious()) {
					// Example: history is [B, A, null] with B first. peekPrevious gives A, pop
					// leaves [A, null], and A is loaded, so an empty parent keeps unwinding the
					// same way.
					SnapShotItem2 fails = history.peekPrevious();
					history.pop();
					loadHistoryItem(this.snapShot, fails, true, canSelect);
				} else {
					if (snapShot.getType() == SnapShot.SnapShotType.MOBILE) {
						ThumbnailCache.getInstance().deleteStaleFiles(getActivity());
					}
					finishFragment();
				}
			} else {
				// An empty REFRESH keeps the fragment open and shows an empty message with a zero
				// count.
				showHtmlMessage("");
				updateItemCount(0);
			}
		} else {
			showView(ViewState.Files);
			updateItemCount(null == items ? 0 : items.getCount());
			// MOBILE keeps the count subtitle that updateItemCount set and WEB_UPLOAD shows a
			// fixed message. Every other type (PC, for example) shows the current folder id, or
			// "Top" at the null history entry.
			switch (snapShot.getType()) {
			case MOBILE:
				break;
			default:
				setHeaderSubtitleWithEllipsis(null == history.peek() ? "Top" : history.peek().getId(), true);
				break;
			case WEB_UPLOAD:
				showMessageRes(R.string.My_Internet_Cloud);
				break;
			}

			setHasOptionsMenu(true); // Allow the fragment handle menu items.

			// Non-paging loads always build a fresh adapter over snapShotMap's groups, detaching
			// the old one first.
			selection = null;
			gridView.setAdapter((ExpandableListAdapter) null);
			selection = new SnapShotListAdapter(getActivity(), items.getGroups(), new SnapShotNavigator(this));
			gridView.setAdapter(selection);
			// Paging is wired only while the result is incomplete; see setScrollListener.
			setScrollListener(items);
			getActivity().supportInvalidateOptionsMenu();
		}
	}

	/**
	 * Used for ADD_MORE. snapShotMap already holds every page loaded so far, so the whole set
	 * replaces the adapter data while the adapter and the scroll position stay. Groups are
	 * expanded again after the data changes.
	 */
	private void updateAdapter(SnapShotGroups items ) {
		selection.setData(items.getGroups());
		gridView.expandAllGroups();
		setScrollListener(items);
		getActivity().supportInvalidateOptionsMenu();
	}
	
	/**
	 * One instance per request. loadType decides whether snapShotMap is cleared or added to, and
	 * whether the result is shown fresh or merged.
	 */
	class ItemLoadCallback implements ProtocolRequest.Callback<SnapshotItemsRequest> {
		
		/**
		 * FIRST is the reason used by loadFolder. An empty FIRST result leads to the empty-content
		 * handling in onSuccess.
		 */
		public ItemLoadCallback(SnapShot snapShot) {
			this(snapShot, LoadReason.FIRST);
		}
		
		public ItemLoadCallback(SnapShot snapShot, LoadReason loadType) {
			this.snapShot = snapShot;
			this.loadType = loadType;
		}

		private final SnapShot snapShot;
		LoadReason loadType;
		final OptionsFragment outer = OptionsFragment.this;

		@Override
		public void onSuccess(SnapshotItemsRequest request) {
			// Any reason other than ADD_MORE starts over. Pending thumbnail loads are cancelled
			// and the old pages are dropped before the new content is added.
			if (loadType != LoadReason.ADD_MORE) {
				ThumbnailLoadTask.cancelAll();
				snapShotMap.clear(); // first page or after delete
			}
	        // Clearing happens even when detached; adding and showing happen only while attached.
	        if (!isAttached()) return;
	        snapShotMap.addList(request.getContent());
	        // Dialog 100117 is shown in onCancelled and dismissed on success, error and finish.
	        dismissDialogById(100117);
			// Only a FIRST load that comes back empty takes this path. Album mode shows an OK
			// dialog; otherwise a StatusMessageFragment is shown with 0 for MOBILE and 1 for any
			// other type, and MOBILE also clears stale thumbnail files.
			if ((loadType == LoadReason.FIRST) && snapShotMap.getCount() < 1) {
				if (isAlbumMode()) {
					CustomDialog.Builder emptyDialogBuilder = new CustomDialog.Builder(21112016);
					emptyDialogBuilder.setMessageResId(R.string.dialog_empty_content_error);
					emptyDialogBuilder.setNeutralResId(R.string.OK);
					emptyDialogBuilder.setButtonClickListener(new EmptyAlbumButtonListener(this));
					emptyDialogBuilder.setCancelListener(new GalleryDismissListener(this));
					showBuilderDialog(emptyDialogBuilder, 21112016);
				} else {
					showFragment(StatusMessageFragment.newInstance(snapShot.getType() == SnapShot.SnapShotType.MOBILE ? 0 : 1), true, true, false);
					if (snapShot.getType() == SnapShot.SnapShotType.MOBILE) {
						ThumbnailCache.getInstance().deleteStaleFiles(getActivity());
					}
				}
			} else {
				// Recomputed on every non-empty result, from snapShotMap.isStreaming.
				previewAllowed = snapShotMap.isStreaming();
				if (loadType == LoadReason.ADD_MORE) {
					updateAdapter(snapShotMap);
				} else {
					showItems(snapShot, snapShotMap, (LoadReason.AFTER_DELETE == loadType));
				}

				if (selection != null) {
					// showItems builds a new adapter, so album mode must switch selection mode on
					// again after each load.
					if (isAlbumMode()) {
						selection.setSelectionMode(true);
					}
				}
			}
		}

		@Override
		public void onCancelled(SnapshotItemsRequest request) {
			try {
				// A cancelled request re-shows dialog 100117; any exception from showing it is
				// ignored.
				showDialogById(100117);
			} catch (Exception e) {
			}
		}

		@Override
		public void onError(SnapshotItemsRequest request, Exception e) {
			// A detached fragment ignores the error. Otherwise dialog 100117 is dismissed and
			// dialog 8 is built with the FirstRun listeners.
			if (!isAttached()) return;
			try {
				dismissDialogById(100117);
				VayoDialogFragment.VayoDialogBuilder errorDialogBuilder = new VayoDialogFragment.VayoDialogBuilder();
				errorDialogBuilder.setClickListener(new FirstRunOkListener(this));
				errorDialogBuilder.setCancelListener(new FirstRunCancelListener(this));
				buildDialog(8, errorDialogBuilder);
			} catch (Exception e2) {
			}
		}

		@Override
		public void onFinished(SnapshotItemsRequest request) {
			try {
				dismissDialogById(100117);
			} catch (Exception e) {
			}
		}
	};
	
	/**
	 * The list head is the current folder and index 1 is its parent. Entries may be null, and
	 * onCreateView seeds one null as the top level. Because hasPrevious needs at least two
	 * entries, canPop and showItems never pop that bottom entry.
	 */
	class HistoryStack {
		private LinkedList<SnapShotItem2> fSnapShotItem2s = new LinkedList<>();

		void push(SnapShotItem2 data) {
			fSnapShotItem2s.addFirst(data);
		}

		SnapShotItem2 peekPrevious() {
			// With only [null], hasPrevious is false and this returns null. That is the same value
			// as a real null entry, so callers check hasPrevious first.
			return hasPrevious() ? (fSnapShotItem2s.get(1)) : null;
		}

		boolean hasPrevious() {
			return (fSnapShotItem2s.size() > 1);
		}

		SnapShotItem2 pop() {
			return fSnapShotItem2s.isEmpty() ? (null) : (fSnapShotItem2s.removeFirst());
		}

		SnapShotItem2 peek() {
			return fSnapShotItem2s.isEmpty() ? (null) : (fSnapShotItem2s.getFirst());
		}
	}

	/*******************************************************************************************************
	 * Dialog Integrations
	 *******************************************************************************************************/

	@Override
	public VayoDialogFragment buildDialogHolder(int dialogId) {
		// Only ids 100111, 100112, 100113, 100119 and 100120 build a CustomDialog here. Any other
		// id, including 100116, 100117 and 8 used elsewhere in this class, falls through to the
		// superclass.
		CustomDialog.Builder custDialogBuilder = null;

		switch (dialogId) {
		case 100111: { // delete confirmation.
			custDialogBuilder = new CustomDialog.Builder(dialogId);
			// getExitGuard is true for PC and WEB_UPLOAD, which get the file-items wording; all
			// other types get the media-items wording.
			custDialogBuilder.setMessageResId(getExitGuard() ? R.string.My_Cloud_Selection_file_items_delete_message
					: R.string.My_Cloud_Selection_media_items_delete_message);
			custDialogBuilder.setPositiveResId(R.string.Accept);
			custDialogBuilder.setNegativeResId(R.string.Decline);
			custDialogBuilder.setButtonClickListener(new SyncClickListener(this));
			custDialogBuilder.setCancelListener(new CancelDialogListener3(this));
			break;
		}

		case 100112: { // in progress delete
			custDialogBuilder = new CustomDialog.Builder(dialogId);
			// The delete-in-progress dialog cannot be dismissed by the user.
			custDialogBuilder.setCancelable2(false);
			custDialogBuilder.setMessageResId(R.string.My_Cloud_DIALOG_DELETE_INPROGRESS);
			custDialogBuilder.setCancelListener(new NoOpCancelListener(this));
			break;

		}

		case 100113: { // Failure after delete
			custDialogBuilder = new CustomDialog.Builder(dialogId);
			custDialogBuilder.setType(CustomDialog.DialogType.CRITICAL);
			custDialogBuilder.setPositiveResId(R.string.Close);
			custDialogBuilder.setButtonClickListener(new NegativeClickListener(this));
			custDialogBuilder.setCancelListener(new OptionsCancelListener(this));
			custDialogBuilder.setMessage(getText(R.string.Procedure_failure));
			break;
		}

		case 100119: { // date filter dialog.
			custDialogBuilder = new CustomDialog.Builder(dialogId);
			custDialogBuilder.setTitleResId(R.string.dialog_title_filter_by_date);
			custDialogBuilder.setPositiveResId(R.string.OK);
			custDialogBuilder.setNegativeResId(R.string.Cancel);
			custDialogBuilder.setButtonClickListener(new PickerSaveClickListener(this));
			custDialogBuilder.setCancelListener(new PickerDialogCancelListener(this));
			custDialogBuilder.setCheckBoxChecked(Boolean.FALSE);
			custDialogBuilder.setCheckBoxTextResId(R.string.dialog_filter_by_date_show_all);
			custDialogBuilder.setCheckBoxListener(new PickerEnableListener(this));

			View selectionView = View.inflate(getActivity(), R.layout.dialog_view_filter_by_date, null);
			// Setup current values.
			Calendar calendar = Calendar.getInstance();
			// Calendar.MONTH counts from 0, so March gives 2 + 1 = 3, which matches the picker's 1
			// to 12 range.
			int month = calendar.get(Calendar.MONTH) + 1;
			int year = calendar.get(Calendar.YEAR);

			// Month and year attributes already in snapShotInfo take precedence over today, so the
			// dialog reopens on the last chosen filter.
			if (null != snapShotInfo) {
				if (snapShotInfo.hasAttribute(AttributeSet2.MonthAttribute.class)) {
					month = snapShotInfo.getAttribute(AttributeSet2.MonthAttribute.class).getIntValue();
				}
				if (snapShotInfo.hasAttribute(AttributeSet2.YearAttribute.class)) {
					year = snapShotInfo.getAttribute(AttributeSet2.YearAttribute.class).getIntValue();
				}
			}

			setupNumberPicker((CustomNumberPicker) selectionView.findViewById(R.id.customnumberpicker_month), 1, 12,
					month, true);
			// Years run from 1985 to one past the current year; the initial value is the filter
			// year or the current year.
			setupNumberPicker((CustomNumberPicker) selectionView.findViewById(R.id.customnumberpicker_year), 1985,
					calendar.get(Calendar.YEAR) + 1, year, false);
			custDialogBuilder.setView(selectionView);
			break;
		}

		case 100120: { // build dialog using adapter, rather than custom
						// selection view.
			typeFilterState.addAttribute(snapShotInfo.getAttribute(AttributeSet2.ContentTypeMask.class));
			FilterTypeAdapter filterTypeAdapter = new FilterTypeAdapter(getActivity(), typeFilterState);

			View fSelectionView = View.inflate(getActivity(), R.layout.dialog_view_filter_by_type, null);
			((ListView) fSelectionView.findViewById(R.id.listview_types)).setAdapter(filterTypeAdapter);
			((ListView) fSelectionView.findViewById(R.id.listview_types)).setOnItemClickListener(filterTypeAdapter);

			custDialogBuilder = new CustomDialog.Builder(dialogId);
			custDialogBuilder.setTitleResId(R.string.dialog_title_filter_by_type);
			custDialogBuilder.setPositiveResId(R.string.OK);
			custDialogBuilder.setNegativeResId(R.string.Cancel);
			custDialogBuilder.setButtonClickListener(new ConfirmResetClickListener(this));
			custDialogBuilder.setCancelListener(new ActionCancelListener(this));
			custDialogBuilder.setView(fSelectionView);

			break;
		}
		}

		// A null builder means this class does not own the id.
		if (null != custDialogBuilder) {
			VayoDialogFragment vayoFragment = new VayoDialogFragment();
			vayoFragment.setDialogBuilder(custDialogBuilder);
			return vayoFragment;
		} else {
			return super.buildDialogHolder(dialogId);
		}
	}

	/**
	 * Updates the action mode {@link MenuItem}s according to the sub-menu
	 * associated with actions belong to the current selection.
	 */
	final void updateActionMenu() {
		// Nothing changes until both an action mode and an adapter exist.
		if (null != actionMode && null != selection) {
			if (isAlbumMode()) {
				// In album mode only the end-adding group is managed; it is visible once at least
				// one item is selected.
				actionMode
						.getMenu()
						.setGroupVisible(R.id.cloud_files_actionmode_menu_end_adding_to_album,
								isAlbumMode() && (selection.getTotalCount() > 0));
			} else {
				actionMode.getMenu().setGroupVisible(R.id.cloud_files_actionmode_menu_in_selection,
						selection.isSelectionMode() && (selection.getFileAndFolderCount() > 0));

				// True only in selection mode with at least one selected item; it gates the
				// some-selected group and the share/save hiding.
				boolean hasSelection = selection.isSelectionMode() && selection.getTotalCount() > 0;
				actionMode.getMenu().setGroupVisible(R.id.cloud_files_actionmode_menu_some_selected, hasSelection);

				// Share and save are hidden as soon as any selected item is counted as NON_FILE.
				if (hasSelection && (selection.getSelectedCount(SnapShotListAdapter.CountCategory.NON_FILE) > 0)) {
					actionMode.getMenu().findItem(R.id.mi_cloud_files_share).setVisible(false);
					actionMode.getMenu().findItem(R.id.mi_cloud_files_save).setVisible(false);
				}

				// Albums available only when all selected items are of album content types.
				if (!getExitGuard()) {
					// The group is visible when every selected item matches the album mask. For
					// example, 5 selected with 5 matching gives 0 and it is shown; 5 with 4
					// matching gives 1 and it is hidden. This is only evaluated when getExitGuard
					// is false.
					actionMode
							.getMenu()
							.setGroupVisible(
									R.id.cloud_files_actionmode_menu_albums,
									selection.isSelectionMode()
											&& (selection.getTotalCount() > 0)
											&& (selection.getSelectedCount(SnapShotListAdapter.CountCategory.TOTAL) - selection
													.getSelectedCountByMask(Album.getContentTypeMask()) == 0));
				}

				// Add-to-favorite is hidden whenever the menu contains it.
				MenuItem item = actionMode.getMenu().findItem(R.id.mi_cloud_files_add_to_favorite);
				if (null != item) {
					item.setVisible(false);
				}
			}
		}
	}

	/*******************************************************************************************************
	 * Activity
	 *******************************************************************************************************/

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case imageViewerRequestCode:
			// After the viewer returns OK, the current folder reloads as AFTER_DELETE with
			// fromCache true. If the folder is now empty, showItems steps back a level.
			if (resultCode == Activity.RESULT_OK) {
				loadHistoryItem(snapShot, history.peek(), true, true);
			}

			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first keeps items from an earlier inflation from being duplicated.
		menu.clear();
		inflater.inflate(R.menu.cloud_files_actionbar_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		/*******************************************************************************************************
		 * Views for items
		 *******************************************************************************************************/
		View rootView = inflater.inflate(R.layout.cloud_items_fragment, container, false);

		// The views are bound before the isBlocked return, so a blocked fragment still has its
		// inherited view fields set.
		messageView = (TextView) rootView.findViewById(R.id.cloud_text_view);
		contentView = rootView.findViewById(R.id.cloud_items_layout_filters);
		headerView = rootView.findViewById(R.id.cloud_items_layout_subtitle);
		filesView = rootView.findViewById(R.id.layout_items_pack);

		gridView = ((CloudCustomGridView) rootView.findViewById(R.id.lv_items_packs));
		gridView.setHeader((TextView) rootView.findViewById(R.id.tv_items_title));

		gridView.setViewMode(viewMode, false);

		/*******************************************************************************************************
		 * Load fragment
		 *******************************************************************************************************/

		if (isBlocked())
			return rootView;

		try {

			Bundle bundle = getArguments();
			// An album puts the fragment into album mode. The action mode starts at once, and the
			// filter is limited to album content types.
			album = bundle.getParcelable("EXTRA_ALBUM");
			if(album!=null){
				// Album mode starts in action mode.
				actionMode = startActionMode(actionModeCallback);
				snapShotInfo = new AttributeSet2();
				snapShotInfo.addAttribute(new AttributeSet2.ContentTypeMask(Album.getContentTypeMask()));
			}
			
			openAlbum = bundle.getBoolean("extra_open_album", false);
			getActivity().setTitle(String.format(getString(R.string.cloud_actionbar_add_images_for_album), album.getName()));

		} catch(Exception ex) {
			AppLog.logWithThrowable(Level.SEVERE, "Exception upon creation", ex);
		}
		try{
			Bundle bundle = getArguments();
			// Only-videos replaces snapShotInfo completely, including an album mask set above.
			if (bundle.getBoolean("extra_only_videos")) {
				snapShotInfo = new AttributeSet2();
				snapShotInfo.addAttribute(new AttributeSet2.ContentTypeMask(DBconstans.ContentType.Video_File.bitWise));
			}
		} catch(Exception ex) {
		}
		try {

			Bundle bundle = getArguments();
			snapShot = (SnapShot) bundle.getParcelable("EXTRA_SNAP_SHOT_ITEM");
			if (!isAlbumMode())
				setTitleForShot(snapShot);

			// Initialize state ASAP.
			try {
				// A missing bundle raises the NullPointerException and a missing key yields null;
				// both cases end in Files.
				viewState = (ViewState) bundle.getSerializable("EXTRA_STATE");
			} catch (NullPointerException npe) {
				viewState = ViewState.Files;
			}
			viewState = (null == viewState ? ViewState.Files : viewState);
			
			// Initialize history.
			if (history == null) {
				// The pushed null marks the top level. Later pushes stack folders above it, and
				// canPop never removes it.
				history = new HistoryStack();
				history.push(null);
			}

			switch (viewState) {
			// Message state has no adapter and hides the filter bar. A null message shows the
			// failure text, and the subtitle is set only when one was passed.
			case Message: {
				selection = null;
				showView(ViewState.Message);
				showFilterLayout(false);
				String message = bundle.getString("EXTRA_MESSAGE_DATA");
				if (message == null) {
					showHtmlMessageRes(R.string.Procedure_failure);
				} else {
					showHtmlMessage(message);
				}

				String headerSubtitle = bundle.getString("EXTRA_SUB_TITLE_DATA");
				if (!TextUtils.isEmpty(headerSubtitle))
					setHeaderSubtitle(headerSubtitle);
				break;
			}
				
			case Files: {
				showView(ViewState.Files);
				// PC snapshots get no filter bar and an empty attribute set, which drops any album
				// or video mask. Other types keep an existing mask or get a default
				// ContentTypeMask.
				setFilterVisible(snapShot.getType() != SnapShot.SnapShotType.PC);
				
				if(snapShot.getType() != SnapShot.SnapShotType.PC) {
					if(null == snapShotInfo){
						AttributeSet2 attributes = new AttributeSet2();
						attributes.addAttribute(new AttributeSet2.ContentTypeMask());
						snapShotInfo = attributes;
					}
				} else {
					snapShotInfo = new AttributeSet2();
				}
				destinationId = bundle.getString("EXTRA_DESTINATION_ID");

				// existing adapter: attach it again.
				if (selection != null) {
					gridView.setAdapter(selection);

					setScrollListener(snapShotMap);

					setHasOptionsMenu(true); // Allow the fragment handle menu
					// items.
					if (snapShot.getType() == SnapShot.SnapShotType.PC) {
						try {
							setHeaderSubtitleWithEllipsis(null == history.peek() ? "Top" : history.peek().getId(), true);
						} catch (Exception e) {
							AppLog.logWithThrowable(Level.WARNING, "can't updated sub title", e);
						}
					}

				// else, open fresh with request
				} else {
					// The first creation loads destinationId as FIRST. Later creations without an
					// adapter reload the top of history as REFRESH, not from cache.
					if (freshLoad) {
						loadFolder(snapShot, destinationId);
					} else {
						SnapShotItem2 attribute = history.peek();
						loadHistoryItem(snapShot, attribute, false, false);
					}
				}
				break;
			}
			}
		} catch (Exception ex) {
			AppLog.logWithThrowable(Level.SEVERE, "Exception upon creation", ex);
		}

		if (selection != null) {
			// Album mode needs selection mode on, whether the adapter was reattached or is still
			// null until the load callback arrives.
			if (isAlbumMode()) {
				selection.setSelectionMode(true);
			}
		}
		
		if (LoginServiceCommunicate.class.isInstance(getActivity())) {
			try {
				// Only album mode is full screen; the host's setEnabled2(false) is then called,
				// with any exception ignored.
				if (isFullScreen()) {
					((LoginServiceCommunicate)getActivity()).setEnabled2(false);
				}
			} catch (Exception ex){}
		}

		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.mi_cloud_files_grid: {

			if (gridView != null) {
				// Each toggle stores the new viewMode and invalidates the menu, so
				// onPrepareOptionsMenu swaps which toggle is visible.
				gridView.setListStatus(viewMode = CloudCustomGridView.DisplayMode.Grid);
				getActivity().supportInvalidateOptionsMenu();
			}
			return true;
		}

		case R.id.mi_cloud_files_list: {

			if (gridView != null) {
				gridView.setListStatus(viewMode = CloudCustomGridView.DisplayMode.List);
				getActivity().supportInvalidateOptionsMenu(); // update buttons
																// state.
			}
			return true;
		}

		case R.id.mi_cloud_files_refresh: {
			refresh();
			return true;
		}

		case R.id.mi_cloud_files_start_selection: {
			if (null != selection) {
				// With no adapter yet, the item is consumed and does nothing.
				selection.setSelectionMode(true);
			}
			return true;
		}
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// Message state leaves the inflated menu as it is.
		switch (viewState) {
		case Files: {
			if (isAlbumMode()) {
				// Album mode hides selection, refresh and both view toggles; album actions live in
				// the action mode instead.
				menu.findItem(R.id.mi_cloud_files_start_selection).setVisible(false);
				menu.findItem(R.id.mi_cloud_files_refresh).setVisible(false);
				menu.findItem(R.id.mi_cloud_files_grid).setVisible(false);
				menu.findItem(R.id.mi_cloud_files_list).setVisible(false);
			} else {
				if (null != selection) {
					// Start-selection needs at least one file or folder and no active selection
					// mode. Refresh needs no selection mode and a transferable snapshot type.
					menu.findItem(R.id.mi_cloud_files_start_selection).setVisible(
							!selection.isSelectionMode() && (selection.getFileAndFolderCount() > 0));

					menu.findItem(R.id.mi_cloud_files_refresh).setVisible(
							!selection.isSelectionMode() && SnapShot.isTransferable(snapShot.getType()));
				}

				// Exactly one toggle shows: the one for the mode not in use.
				menu.findItem(R.id.mi_cloud_files_grid).setVisible(viewMode == CloudCustomGridView.DisplayMode.List);
				menu.findItem(R.id.mi_cloud_files_list).setVisible(viewMode == CloudCustomGridView.DisplayMode.Grid);
			}
			break;
		}
		case Message: {
			break;
		}

		}
	}

	/*******************************************************************************************************
	 * Callbacks
	 *******************************************************************************************************/

	final boolean isAlbumMode() {
		return (null != album);
	}

	@Override
	public boolean isFullScreen() {
		return isAlbumMode();
	}

	@Override
	public void onActionModeChanged(boolean actionModeStarted) {
		super.onActionModeChanged(actionModeStarted);

		// Whenever the superclass reports a new action mode while this one is held, this one is
		// finished.
		if (actionModeStarted && (null != actionMode)) {
			finishActionMode(actionMode);
		}
	}

	@Override
	protected void onFinish() {

		super.onFinish();
		// Clearing album here makes isAlbumMode and isFullScreen false from now on.
		album = null;

		ThumbnailLoadTask.cancelAll();

		if (null != actionMode) {
			finishActionMode(actionMode);
		}
		actionMode = null;

	}

	/*******************************************************************************************************
	 * Backstack
	 *******************************************************************************************************/

	@Override
	protected boolean getExitGuard() {
		// True only for PC and WEB_UPLOAD. It also picks the delete dialog wording and hides the
		// albums group for those types.
		return ((snapShot.getType() == SnapShot.SnapShotType.PC) || (snapShot.getType() == SnapShot.SnapShotType.WEB_UPLOAD));
	}

	@Override
	public boolean canPop() {
		ThumbnailLoadTask.cancelAll();

		// In album mode the fragment either moves to AlbumItemsFragment or finishes. Control then
		// continues into the selection checks below, which return true.
		if (isAlbumMode()) {
			finishActionMode(actionMode);
			if(openAlbum)
				showFragment(AlbumItemsFragment.newInstance(snapShot, album,false), true, true, false); // back to album items.
			else{
				album = null;
				finishFragment();
			}
		}

		if ((null != selection) && selection.isSelectionMode()) {
			// show dialog to user.
			if (selection.getTotalCount() > 0) {
				showDialogById(100116);
			} else {
				selection.setSelectionMode(false);
			}

		} else if ((null != selection) && history.hasPrevious()) {
			SnapShotItem2 item = history.peekPrevious();
			history.pop();
			loadHistoryItem(snapShot, item, false, false); // select 'back' item.
			return true;
		} else {
			// At the top level, or with no adapter, the superclass decides.
			return super.canPop();
		}

		return true;
	}

	private void setFilterVisible(boolean visibleAttribute) {

		showFilterLayout(visibleAttribute);

		// Listeners are attached only when the filter is shown and contentView exists.
		if (visibleAttribute) {
			if(null != contentView) {
			contentView.findViewById(R.id.txtview_filter_by_date).setOnClickListener(new CloudFilesDeleteClickListener(this));
			contentView.findViewById(R.id.txtview_filter_by_type).setOnClickListener(new CloudFilesSaveClickListener(this));
			}
		}
	}

	private void showFilterLayout(boolean filterVisible) {

		// The subtitle header and the filter bar are never shown together.
		headerView.setVisibility(filterVisible ? View.GONE : View.VISIBLE);

		if(null != contentView) {
		contentView.setVisibility(filterVisible ? View.VISIBLE : View.GONE);
		}
	}

	final void updateItemCount(int count) {

		// Example: count 7 with no content type gives "7 Items"; a typed entry gives "7 <type> <in
		// cloud>". Exceptions are swallowed, so itemCount below is set either way.
		try {
			CharSequence strModifier;
			if (null == history.peek().getContentType()) {
				strModifier = getResources().getText(R.string.Items);
				setHeaderSubtitle(new StringBuilder().append(count).append(" ").append(strModifier).toString());
			} else {
				strModifier = getResources().getText(history.peek().getContentType().strRId);
				setHeaderSubtitle(new StringBuilder().append(count).append(" ").append(strModifier).append(" ")
						.append(getResources().getText(R.string.My_Cloud_items_in_cloud)).toString());
			}
		} catch (Exception e) {

		}
		itemCount = count;
	}

	// Loads further pages on scrolling while the content is not complete.
	private void setScrollListener(final SnapShotGroups items) {
		// A null or complete result removes the listener, so ScrollLoadListener stops asking for
		// pages.
		gridView.setOnScrollListener(((null == items) || (items.isComplete())) ? null : new ScrollLoadListener(this));
	}


	/**
	 * Refresh closes the fragment with the canBackup flag set, so the screen beneath reloads; it
	 * does not reload in place.
	 */
	protected void refresh() {
		ThumbnailLoadTask.cancelAll();
		AppSettings.canBackup.set(true);
		// With selection cleared, a later onCreateView on this instance requests items instead of
		// reattaching.
		selection = null;
		finishFragment();
	}
	
	/**
	 * The snapshot id and type come from the field; the parameter only reaches the callback. The
	 * page number is taken from snapShotMap, and the result is appended as ADD_MORE.
	 */
	void loadMore(final SnapShot snapShot, SnapShotItem2 snapShotItem) {
		String folderId = (null == snapShotItem) ? (null) : (snapShotItem.getId());
		freshLoad = false;
		SnapshotItemsRequest request = new SnapshotItemsRequest(getActivity(), new ItemLoadCallback(snapShot, LoadReason.ADD_MORE),
				this.snapShot.getSnapshotId(), this.snapShot.getType(), folderId, snapShotInfo);
		request.setPage(this.snapShotMap.getPageNumber());
		request.refreshFromCache(false);
	}

	/**
	 * Uses the FIRST reason and leaves freshLoad true, so a recreated view with no adapter loads
	 * the destination again.
	 */
	private void loadFolder(final SnapShot shot, String folderId) {

		SnapshotItemsRequest request1 = new SnapshotItemsRequest(getActivity(), new ItemLoadCallback(shot),
				snapShot.getSnapshotId(), snapShot.getType(), folderId, snapShotInfo);
		request1.refreshFromCache(false);
	}


	/**
	 * canSelect picks AFTER_DELETE when true and REFRESH when false, and fromCache is passed
	 * straight to refreshFromCache. freshLoad becomes false, so later creations reload from
	 * history.
	 */
	private void requestItems(final SnapShot shot, final String folderId, boolean canSelect, boolean fromCache) {
		freshLoad = false;
		SnapshotItemsRequest request1 = new SnapshotItemsRequest(getActivity(), new ItemLoadCallback(shot,
				canSelect ? (LoadReason.AFTER_DELETE) : (LoadReason.REFRESH)), snapShot.getSnapshotId(),
				snapShot.getType(), folderId,
				snapShotInfo);
		request1.refreshFromCache(fromCache);
	}

}
