/*
 * Shows the items of one album as grouped thumbnails in a CloudCustomGridView, or a message when
 * there are none or setup fails. AlbumItemsRequest delivers the items through a LoadCallback that
 * carries a LoadReason. A first load, a refresh and an after-delete load replace the inherited
 * snapShotMap, while add-more appends the next page. showPage builds a fresh SnapShotListAdapter
 * held in selection, or refreshItems swaps data into the existing one. Both the options menu and
 * the action mode menu take their visibility from viewState, selection, viewMode and the shared
 * flag.
 */
package com.galravo.backup.DispLogic.listeners;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.AppData.Albums.Album;
import com.galravo.backup.AppData.SnapShot.SnapShot;
import com.galravo.backup.AppData.SnapShot.SnapShotGroups;
import com.galravo.backup.DispLogic.CloudCustomGridView;
import com.galravo.backup.DispLogic.CloudImagesSlideShowActivity;
import com.galravo.backup.DispLogic.VayoDialogFragment;
import com.galravo.backup.DispLogic.SnapShotListAdapter;
import com.galravo.backup.DispLogic.ThumbnailLoadTask;
import com.galravo.backup.Protocol.request.ProtocolRequest;
import com.galravo.backup.Protocol.album.AlbumItemsRequest;
import com.galravo.backup.devices.AppSettings;

import java.util.logging.Level;

public class AlbumItemsFragment extends AbstractPreviewActivity {

	/**
	 * Holds the action mode while one is active. onError, onFinish and onActionModeChanged finish
	 * it, and the cancel listener sets it back to null.
	 */
	ActionMode actionMode = null;
	private SnapShot snapShot = null;

	Album album = null;

	/**
	 * Stays true until loadMore or reloadItems runs, and loadFiles leaves it set. When the view is
	 * created without an adapter, it decides between a first load and an unforced refresh.
	 */
	private boolean needsLoad = true;

	/**
	 * Its LoadReason decides whether results replace or extend the current items, and what is
	 * shown afterwards.
	 */
	class LoadCallback implements ProtocolRequest.Callback<AlbumItemsRequest> {

		LoadReason loadReason;
		final AlbumItemsFragment fragment = AlbumItemsFragment.this;

		public LoadCallback() {
			this( LoadReason.FIRST );
		}

		public LoadCallback( LoadReason loadReason ) {
			this.loadReason = loadReason;
		}

		@Override
		public void onSuccess( AlbumItemsRequest result ) {
			// a next page is appended to the items already loaded
			if(loadReason != LoadReason.ADD_MORE) {
				// This runs before the attach check, so every load that does not append drops
				// pending thumbnails and stale items, even when the fragment is detached.
				ThumbnailLoadTask.cancelAll();
				snapShotMap.clear();
			}

			if(!isAttached())
				return;

			snapShotMap.addList( result.getResult2() );

			dismissDialog(3);
			dismissDialog(100117);

			// Only a first load that comes back empty shows the message here. An empty refresh or
			// after-delete result goes through showPage, which chooses between the message and
			// closing.
			if(loadReason == LoadReason.FIRST && snapShotMap.getCount() < 1) {
				showEmptyMessage();
			}
			else {

				previewAllowed = snapShotMap.isStreaming();

				// Appending keeps the current adapter and replaces its data, while every other
				// reason builds a new adapter.
				if(loadReason == LoadReason.ADD_MORE)
					refreshItems( snapShotMap );
				else
					showPage( snapShotMap, loadReason == LoadReason.AFTER_DELETE );
			}
		}

		@Override
		public void onCancelled( AlbumItemsRequest result ) {
			try {
				showDialog( 100117 );
			} catch( Exception e ) { }
		}

		@Override
		public void onError( AlbumItemsRequest result, Exception e ) {

			if(!isAttached())
				return;

			try {
				if(actionMode != null)
					finishActionMode( actionMode );

				dismissDialog(3);
				dismissDialog( 100117 );
				// Dialog 8 gets listeners built with this callback, so they can reach the fragment
				// through its fragment field. Any exception while building it is swallowed.
				VayoDialogFragment.VayoDialogBuilder builder = new VayoDialogFragment.VayoDialogBuilder();
				builder.setClickListener( new FirstStepClickListener( this ) );
				builder.setCancelListener( new FirstRunCancelListener2( this ) );
				buildDialog( 8, builder );
			} catch( Exception e1 ) { }
		}

		@Override
		public void onFinished( AlbumItemsRequest result ) {
			// Dialogs 3 and 100117 are dismissed on completion whatever the outcome, and errors
			// from dismissing are ignored.
			try {
				dismissDialog(3);
				dismissDialog( 100117 );
			} catch( Exception e ) { }
		}

	}

    /**
     * Asks for the page number stored in snapShotMap as an append, without forcing a refresh. The
     * result arrives through refreshItems.
     */
    void loadMore() {
        needsLoad = false;
        AlbumItemsRequest request = new AlbumItemsRequest(shared, album.getId(), new LoadCallback(LoadReason.ADD_MORE));
        request.setPage( snapShotMap.getPageNumber() );
        request.refresh( false );
    }

	private void loadFiles() {
        new AlbumItemsRequest(shared, album.getId(), new LoadCallback()).refresh( false );
    }

    /**
     * Switches to the Message state so that branch of onPrepareOptionsMenu applies. The message
     * text is set to 10sp converted to pixels, for example 20px at a scaled density of 2. The
     * subtitle then shows zero items and the menu is rebuilt.
     */
    private void showEmptyMessage() {
        setHasOptionsMenu( true );

        viewState = ViewState.Message;

        showMessage( getString( R.string.albumitems_is_empty ), false );
        messageView.setTextSize( TypedValue.COMPLEX_UNIT_PX,
            TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics() )
        );
        setItemCount( 0 );
        getActivity().supportInvalidateOptionsMenu();
    }

	final void updateActionMode() {
		if(actionMode != null && selection != null) {

			Menu am = actionMode.getMenu();
			// The in-selection group needs selection mode and at least one file or folder. The
			// some-selected group needs selection mode and at least one selected item.
			am.setGroupVisible(
				R.id.cloud_album_files_actionmode_menu_in_selection,
				selection.isSelectionMode() && selection.getFileAndFolderCount() > 0
			);

			boolean someSelected = selection.isSelectionMode() && selection.getTotalCount() > 0;
			actionMode.getMenu().setGroupVisible(
				R.id.cloud_album_files_actionmode_menu_some_selected, someSelected
			);

			if(someSelected) {
				// If any selected item is not a file, share and save are hidden, overriding the
				// group visibility set just before.
				if(selection.getSelectedCount( SnapShotListAdapter.CountCategory.NON_FILE ) > 0) {
					actionMode.getMenu().findItem(
						R.id.mi_cloud_album_files_share
					).setVisible( false );
					actionMode.getMenu().findItem(
						R.id.mi_cloud_album_files_save
					).setVisible( false );
				}
			}

			// In a shared album, share, delete and add are hidden last, so they stay hidden
			// whatever the selection.
			if(shared) {
				actionMode.getMenu().findItem( R.id.mi_cloud_album_files_share ).setVisible( false );
				actionMode.getMenu().findItem( R.id.mi_cloud_album_files_delete ).setVisible( false );
                actionMode.getMenu().findItem( R.id.mi_cloud_album_files_add ).setVisible( false );
			}
		}
	}

	/**
	 * A RESULT_OK from the image viewer forces a refresh. Any other result refreshes only when
	 * canSync is set, and then clears the flag so a later return does not reload again.
	 */
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data ) {

		if(requestCode == imageViewerRequestCode) {
			if(resultCode == Activity.RESULT_OK)
				reloadItems( true, false );
			else
				if(AppSettings.canSync.get()) {
					reloadItems( true, false );
					AppSettings.canSync.set( false );
				}
		}
		else
			super.onActivityResult( requestCode, resultCode, data );
	}

	@Override
	public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) {
		// Clearing first keeps items from being added twice when the menu is recreated.
		menu.clear();
		inflater.inflate( R.menu.cloud_album_files_actionbar_menu, menu );
		super.onCreateOptionsMenu( menu, inflater );
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

		// Inflate the layout for this fragment
		View rootView = inflater.inflate( R.layout.layout_fragment_albums_items, container, false );

		// Views are bound before the blocked check, so they exist even when the method returns
		// early.
		messageView = (TextView)rootView.findViewById( R.id.album_items_cloud_text_view );
		headerView = rootView.findViewById( R.id.album_items_cloud_items_layout_subtitle );
		filesView = rootView.findViewById( R.id.album_items_layout_items_pack );

		gridView = (CloudCustomGridView)rootView.findViewById( R.id.album_items_lv_items_packs );
		gridView.setHeader( (TextView)rootView.findViewById( R.id.tv_items_title ) );
		gridView.setViewMode( viewMode, false );

		if(isBlocked())
			return rootView;

		try {
			// A missing shared flag means false, which is always the case for message instances.
			shared = getArguments().getBoolean( "extra_is_shared", false );
			album = getArguments().getParcelable( "EXTRA_ALBUM" );
			snapShot = getArguments().getParcelable( "EXTRA_SNAP_SHOT_ITEM" );
			// Without an album, the title comes from the "title" argument. An album with an empty
			// name shows the generic album name string.
			if(album != null)
				getActivity().setTitle( TextUtils.isEmpty( album.getName() )
					? getString( R.string.album_name ) : album.getName() );
			else
				try {
					getActivity().setTitle( getArguments().getString( "title" ) );
				} catch( Exception e ) { }
			try {
				viewState = (ViewState)getArguments().getSerializable( "EXTRA_STATE" );
			} catch( NullPointerException e ) {
				viewState = ViewState.Files;
			}
			if(viewState == null)
				viewState = ViewState.Files;

			switch( viewState ) {
				case Message: {
					// The Message state works without an adapter, so selection is dropped and only
					// the message and an optional subtitle are shown.
					selection = null;
					showView( ViewState.Message );

					String message = getArguments().getString( "EXTRA_MESSAGE_DATA" );
					if(message == null)
						showHtmlMessageRes( R.string.Procedure_failure );
					else
						showHtmlMessage( message );

					String subTitle = getArguments().getString( "EXTRA_SUB_TITLE_DATA" );
					if(!TextUtils.isEmpty( subTitle )) {
						setHeaderSubtitle( subTitle );
					}
					break;
				}
				case Files: {
					showView( ViewState.Files );

					// An existing adapter is reused instead of reloaded. The exception is when
					// canSync asks for one forced refresh, after which the flag is cleared.
					if(selection != null) {
						if(AppSettings.canSync.get()) {
							reloadItems( true, false );
							AppSettings.canSync.set( false );
						}

						gridView.setAdapter( selection );
						setHasOptionsMenu( true );

						setScrollListener( snapShotMap );
					}
					else if(needsLoad) {
						loadFiles();
					}
					else {
						reloadItems( false, false );
					}
					break;
				}
			}

		} catch( Exception e ) {
			// Any setup failure is logged and turns the screen into the failure message. An error
			// while showing that message is ignored.
			AppLog.logWithThrowable( Level.SEVERE, "Exception upon creation", e );
			try {
				selection = null;
				showView( viewState = ViewState.Message );
				showHtmlMessageRes( R.string.Procedure_failure );
			} catch( Exception ex ) { }
		}

		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		// Handle item selection
		switch( item.getItemId() ) {
			case R.id.mi_cloud_album_files_add_items:
				showFragment( OptionsFragment.newAlbumFragment( snapShot, album ), true );
				return true;

			case R.id.mi_cloud_album_files_start_selection:
				if(selection != null)
					selection.setSelectionMode( true );
				return true;

			// The slideshow receives the adapter's data. The item counts as handled even when
			// there is no adapter.
			case R.id.mi_cloud_album_files_play_slideshow:
				if(selection != null)
				getActivity().startActivity(
					CloudImagesSlideShowActivity
						.createIntent( getActivity(), selection.getData() )
				);
				return true;

			// viewMode is stored so onPrepareOptionsMenu can show the opposite toggle, and the
			// menu is rebuilt at once.
			case R.id.mi_cloud_album_files_list:
				if(gridView != null) {
					gridView.setListStatus( viewMode = CloudCustomGridView.DisplayMode.List );
					getActivity().supportInvalidateOptionsMenu();
				}
				return true;

			case R.id.mi_cloud_album_files_grid:
				if(gridView != null) {
					gridView.setListStatus( viewMode = CloudCustomGridView.DisplayMode.Grid );
					getActivity().supportInvalidateOptionsMenu();
				}
				return true;

			default:
				return super.onOptionsItemSelected( item );
		}
	}

	@Override
	public void onPrepareOptionsMenu( Menu menu ) {
		// Later blocks override earlier ones: the state rules come first, then the not-allowed
		// rule, then the shared rule, which wins for every item it touches. Example: a shared
		// album in list mode ends with add and selection hidden, and with the slideshow and the
		// grid toggle shown.
		super.onPrepareOptionsMenu( menu );

		switch( viewState ) {
			case Message:
				menu.findItem( R.id.mi_cloud_album_files_add_items ).setVisible( true );
				menu.findItem( R.id.mi_cloud_album_files_start_selection ).setVisible( false );
				menu.findItem( R.id.mi_cloud_album_files_play_slideshow ).setVisible( false );

				menu.findItem( R.id.mi_cloud_album_files_grid ).setVisible( false );
				menu.findItem( R.id.mi_cloud_album_files_list ).setVisible( false );
				break;

			case Files:
				// In the Files state without an adapter, the first three items keep their inflated
				// visibility.
				if(selection != null) {
					menu.findItem( R.id.mi_cloud_album_files_add_items )
						.setVisible( !selection.isSelectionMode() && selection.getFileAndFolderCount() > 0 );

					menu.findItem( R.id.mi_cloud_album_files_start_selection )
						.setVisible( !selection.isSelectionMode() && selection.getFileAndFolderCount() > 0 );

					menu.findItem( R.id.mi_cloud_album_files_play_slideshow ).setVisible( AppSettings.PlatformChecks.isAllowed()
						&& !selection.isSelectionMode()
						&& selection.getTotalCountOf( SnapShotListAdapter.CountCategory.IMAGE ) > 0
					);
				}
				// Only the toggle for the other mode shows: list mode offers grid, and grid mode
				// offers list.
				menu.findItem( R.id.mi_cloud_album_files_grid )
					.setVisible( viewMode == CloudCustomGridView.DisplayMode.List );

				menu.findItem( R.id.mi_cloud_album_files_list )
					.setVisible( viewMode == CloudCustomGridView.DisplayMode.Grid );
				break;
		}

		// When not allowed, "add items" shows only for an empty album, whatever the state.
		if(selection != null && !AppSettings.PlatformChecks.isAllowed())
			menu.findItem( R.id.mi_cloud_album_files_add_items )
				.setVisible( selection.getTotalCountOf( SnapShotListAdapter.CountCategory.TOTAL ) == 0 );

		if(shared) {
			menu.findItem( R.id.mi_cloud_album_files_add_items ).setVisible( false );
			menu.findItem( R.id.mi_cloud_album_files_start_selection ).setVisible( false );
			menu.findItem( R.id.mi_cloud_album_files_play_slideshow ).setVisible( true );
			menu.findItem( R.id.mi_cloud_album_files_grid )
				.setVisible( viewMode == CloudCustomGridView.DisplayMode.List );
			menu.findItem( R.id.mi_cloud_album_files_list )
				.setVisible( viewMode == CloudCustomGridView.DisplayMode.Grid );
		}
	}

	int itemCount = 0;

	/**
	 * The subtitle is the count, a space and the Items text. A failure while building it is
	 * ignored, but the count is still stored.
	 */
	final void setItemCount( int itemCount ) {
		try {
			setHeaderSubtitle( itemCount + " " + getResources().getText( R.string.Items ) );
		} catch( Exception e ) { }
		this.itemCount = itemCount;
	}

	@Override
	public VayoDialogFragment buildDialogHolder( int dlgId ) {
		return super.buildDialogHolder( dlgId );
	}

	@Override
	public void onFinish() {
		super.onFinish();

		ThumbnailLoadTask.cancelAll();

		if(actionMode != null)
			finishActionMode( actionMode );
		actionMode = null;
	}

	/**
	 * The endless scroll listener is installed only while the groups are incomplete. Null or
	 * complete groups set the listener to null, which removes any earlier one.
	 */
	private void setScrollListener( SnapShotGroups snapShotGroups ) {
		gridView.setOnScrollListener( snapShotGroups != null
			&& !snapShotGroups.isComplete()
			? new EndlessScrollListener( this )
			: null
		);
	}

	ActionMode.Callback actionModeCallback = new ActionModeCallback2( this );
	/**
	 * Read from the arguments in onCreateView. When true, it hides adding, selecting, sharing and
	 * deleting in both menus.
	 */
	boolean shared = false;

	@Override
	public boolean canPop() {
		ThumbnailLoadTask.cancelAll();

		// Outside selection mode the base class decides. Inside it the back press is consumed:
		// with items selected, dialog 100116 is shown, otherwise selection mode simply ends.
		if(selection == null || !selection.isSelectionMode())
			return super.canPop();
		if(selection.getTotalCount() > 0)
			showDialog( 100116 );
		else
			selection.setSelectionMode( false );
		return true;
	}

	@Override
	protected boolean getExitGuard() {
		return false;
	}

	public static AlbumItemsFragment newInstance(
		SnapShot snapShot,
		Album album,
		boolean shared
	) {
		Bundle bundle = new Bundle();
		bundle.putParcelable( "EXTRA_ALBUM", album );
		bundle.putParcelable( "EXTRA_SNAP_SHOT_ITEM", snapShot );
		bundle.putSerializable( "EXTRA_STATE", ViewState.Files );
		bundle.putBoolean( "extra_is_shared", shared );

		AlbumItemsFragment itemsFragment = new AlbumItemsFragment();
		itemsFragment.setArguments( bundle );

		return itemsFragment;
	}

	/**
	 * Stores no shared flag and no subtitle, so the view is not shared and shows no subtitle. The
	 * title is used only when album is null.
	 */
	public static AlbumItemsFragment newMessageInstance(
		SnapShot snapShot,
		Album album,
		String data,
		String title,
		ViewState state
	) {
		Bundle bundle = new Bundle();
		bundle.putParcelable( "EXTRA_ALBUM", album );
		bundle.putParcelable( "EXTRA_SNAP_SHOT_ITEM", snapShot );
		bundle.putSerializable( "EXTRA_STATE", state );
		bundle.putString( "EXTRA_MESSAGE_DATA", data );
		bundle.putString( "title", title );

		AlbumItemsFragment itemsFragment = new AlbumItemsFragment();
		itemsFragment.setArguments( bundle );

		return itemsFragment;
	}

	/**
	 * force is passed on to the request. procedure marks the load as after-delete, so an empty
	 * result finishes the fragment instead of showing the empty message.
	 */
	void reloadItems( boolean force, boolean procedure ) {
        needsLoad = false;
        new AlbumItemsRequest(shared, album.getId(), new LoadCallback(procedure ? LoadReason.AFTER_DELETE : LoadReason.REFRESH)).refresh( force );
	}

	/**
	 * Requires the adapter that showPage creates. The data is replaced, all groups are expanded,
	 * and the scroll listener is reset to match the new completeness.
	 */
	private void refreshItems( SnapShotGroups groups ) {
		selection.setData( groups.getGroups() );
        gridView.expandAllGroups();
		setScrollListener( groups );

		getActivity().supportInvalidateOptionsMenu();
	}

    private void showPage( SnapShotGroups groups, boolean procedure ) {

		// An empty result drops the adapter when the grid exists. After a delete the fragment then
		// finishes, otherwise the empty message shows.
		if(groups.getCount() < 1) {
			if(gridView != null) {
				selection = null;
				gridView.setAdapter( (ExpandableListAdapter) null );
			}
			if(procedure)
				finishFragment();
			else
				showEmptyMessage();
		}
		else {
			showView( ViewState.Files );

			setItemCount( (groups != null) ? groups.getCount() : 0 );
			setHasOptionsMenu( true );

			// The old adapter is detached and selection cleared before a new adapter with a fresh
			// SelectionListener takes its place.
			gridView.setAdapter( (selection = null) );
			selection = new SnapShotListAdapter(
				getActivity(), groups.getGroups(), new SelectionListener( this )
			);

			gridView.setAdapter( selection );
			setScrollListener( groups );

			getActivity().supportInvalidateOptionsMenu();
		}
	}

	@Override
	public void onActionModeChanged( boolean started ) {
		super.onActionModeChanged( started );
		if(started && actionMode != null)
			finishActionMode( actionMode );
	}
}
