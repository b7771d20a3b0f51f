/*
 * Shows a list of photo albums, either the user's own or those shared with them, and lets the user
 * select, share and manage them. The snapshot and shared flag come from the arguments bundle that
 * the two factory methods build, which onCreate reads. Each time the view is created, a
 * GetAlbumsRequest is started and its results go to AlbumsLoadCallback2. Selection events from
 * AlbumAdapter start or end a contextual ActionMode and update a "selected albums" label. Dialogs
 * are built by numeric id, and the nested UsersAdapter edits a copy of an album's user numbers so
 * that additions and removals can be computed against the original list.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.Albums.Album;
import com.galravo.backup.AppData.SnapShot.SnapShot;
import com.galravo.backup.DispLogic.CustomDialog;
import com.galravo.backup.DispLogic.ThumbnailLoadTask;
import com.galravo.backup.DispLogic.VayoDialogFragment;
import com.galravo.backup.DispLogic.fragments.AbstractFragment;
import com.galravo.backup.Protocol.AsyncRequest;
import com.galravo.backup.Protocol.album.CreateShareRequest;
import com.galravo.backup.Protocol.album.GetAlbumsRequest;

import java.util.Vector;

/**
 * Receives selection and item click events from the album adapter; in shared mode every selection
 * path returns early, so only browsing works there.
 */
public class AlbumsFragment extends AbstractFragment implements AlbumAdapter.SelectionListener,
        AlbumAdapter.ItemListener {

    /**
     * Read from the arguments in onCreate and passed on to AlbumItemsFragment when an album is
     * opened.
     */
    SnapShot snapshot = null;

    /**
     * When true, the create-album button is hidden, the default menu is used and selection mode is
     * never entered.
     */
    boolean shared = false;

    /**
     * Non-null while the contextual action bar is shown; checking it keeps a second action mode
     * from starting.
     */
    ActionMode actionMode = null;
    LayoutInflater layoutInflater = null;
    AbsListView containerView = null;
    AlbumAdapter albumSelection = null;
    private TextView selectedAlbumsText = null;
    /**
     * The album request in flight; it is aborted and replaced each time the view is created.
     */
    private GetAlbumsRequest loader = null;

    Context context = null;

    /**
     * True only when the layout supplies a GridView rather than another AbsListView.
     */
    boolean gridMode;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        // Without arguments the fragment keeps a null snapshot and non-shared mode.
        if (b != null) {
            this.snapshot = b.getParcelable("EXTRA_SNAPSHOT_ITEM");
            this.shared = b.getBoolean("extra_is_shared", false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu,MenuInflater inflater) {
        // Clearing first keeps items from an earlier inflation or another fragment from piling up.
        menu.clear();

        if (shared) {
            super.onCreateOptionsMenu(menu, inflater);
        } else {
            // Reuses the refresh item of this menu resource as a start-selection button by
            // swapping its icon, title and click listener.
            inflater.inflate(R.menu.computerscloud_actionbar_menu, menu);
            MenuItem mi = menu.findItem(R.id.mi_computerscloud_refresh);
            mi.setIcon(R.drawable.ico_menu_select);
            mi.setTitle(R.string.cloud_actionbar_start_selection);
            mi.setOnMenuItemClickListener(new MenuRefreshListener(this));
            super.onCreateOptionsMenu(menu, inflater);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainVIew = inflater.inflate(R.layout.layout_albums_fragment, container, false);
        // Kept for building the manage-users dialog later, after onCreateView has returned.
        context = inflater.getContext();
        layoutInflater = inflater;
        selectedAlbumsText = (TextView) mainVIew.findViewById(R.id.albums_txtview_selected_albums);
        if (getActivity() != null) {
            if (shared)
                getActivity().setTitle(getActivity().getString(R.string.album_shared));
            else
                getActivity().setTitle(getActivity().getString(R.string.albums));
        }
        // A blocked fragment gets its title but no listeners, container or loader, so
        // containerView stays null.
        if (isBlocked()) {
            return mainVIew;
        }
        mainVIew.findViewById(R.id.albums_create_new_album).setOnClickListener(new AlbumRefreshClickListener(this));
        mainVIew.findViewById(R.id.albums_create_new_album).setVisibility(shared?View.GONE:View.VISIBLE);

        containerView = (AbsListView) mainVIew.findViewById(R.id.albums_container_view);
        gridMode = containerView instanceof GridView;

        // Aborting the earlier request stops a recreated view from receiving results from two
        // loads.
        if (loader != null) {
            loader.abort();
            loader = null;
        }
        loader = createLoader();
        loader.start2();
        setHasOptionsMenu(true);
        return mainVIew;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Returns early when the menu lacks the item, for example in shared mode, where this menu
        // is not inflated.
        final MenuItem refreshMi = menu.findItem(R.id.mi_computerscloud_refresh);
        if (refreshMi == null) {
            return;
        }
        // The start-selection item is hidden while selecting. onSelectionStarted and
        // onSelectionEnded invalidate the menu so this runs again.
        if (albumSelection != null && albumSelection.isSelectionMode())
        {
            refreshMi.setVisible(false);
        } else {
            refreshMi.setVisible(true);
        }
    }

    @Override
    public void onStop()
    {
        ThumbnailLoadTask.cancelAll();
        super.onStop();
    }

    final GetAlbumsRequest createLoader() {
        return new GetAlbumsRequest(shared, new AlbumsLoadCallback2(this));
    }

    final void sendSelectedAlbums() {
        // Nothing is sent when no keys come back, so an empty or null selection never creates a
        // share request.
        Vector<String> keys = albumSelection.getSelectedPathsWithItems(null, true);
        if (keys == null || keys.size() == 0)
        {
            return;
        }

        // The share result is handled by ShareCallback, which holds a reference to this fragment.
        AsyncRequest loader = new CreateShareRequest(keys, new ShareCallback(this));
        loader.start2();
    }

    @Override
    public boolean canPop() {
        // Back presses during selection mode stay here: a non-empty selection asks first, an empty
        // one is just cleared. Only outside selection mode are thumbnails cancelled and the
        // decision passed to the base class.
        if (albumSelection != null && albumSelection.isSelectionMode()) {
            if (albumSelection.getSelectedCount() > 0) {
                // ask before dropping the current selection
                showDialogById(140597);
            } else {
                albumSelection.clearSelection();
            }
            return true;
        }

        ThumbnailLoadTask.cancelAll();
        return super.canPop();
    }

    @Override
    public void onFinish() {
        super.onFinish();
        ThumbnailLoadTask.cancelAll();
        // Ends any open action bar and drops the reference so that a later long click can start a
        // new one.
        if (actionMode != null) {
            finishActionMode(actionMode);
        }
        actionMode = null;
    }

    @Override
    public void onSelectionEnded() {
        // Label is cleared and the menu invalidated so that onPrepareOptionsMenu shows the
        // start-selection item again.
        selectedAlbumsText.setText("");
        if (actionMode != null) {
            finishActionMode(actionMode);
        }
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onSelectionCountChanged(int selCnt) {
        if (shared)
            return;
        if (actionMode != null) {
            // The "some selected" group shows only when at least one album is selected, and the
            // save item is always hidden. With 3 selected, the label reads the selected_x_albums
            // text formatted with "3", taken from the adapter's count rather than selCnt.
            actionMode.getMenu().setGroupVisible(
                    R.id.cloud_files_actionmode_menu_some_selected, selCnt > 0);
            actionMode.getMenu().findItem(R.id.mi_cloud_files_save).setVisible(false);
        }
        if (selCnt == 0) {
            selectedAlbumsText.setText("");
        } else {
            selectedAlbumsText.setText(String.format(getString(R.string.selected_x_albums), "" + albumSelection.getSelectedCount()));
        }
    }

    @Override
    public VayoDialogFragment buildDialogHolder(int iDialogId) {
        CustomDialog.Builder mDialogBuilder = null;
        switch (iDialogId) {
            // manage the users of the selected album
            case 8372258:
            {
                View mainView = View.inflate(context, R.layout.layout_manage_users, null);
                // Relies on at least one album being selected; an empty selection would make
                // get(0) throw.
                Album album = (Album) albumSelection.getSelectedAlbums().get(0);
                Vector<String> albumUsers = album.getUsers();
                // The adapter works on a copy of the album's users, and ShareClickListener gets
                // the adapter so it can apply the edits when the positive button is pressed.
                UsersAdapter adapter = new UsersAdapter(layoutInflater, albumUsers);
                mainView.findViewById(R.id.manage_users_add_user).setOnClickListener(new ShareNumberSubmitListener(this, mainView, adapter));
                mainView.findViewById(R.id.manage_users_negative_button).setOnClickListener(new CategoryClickListener(this));
                mainView.findViewById(R.id.manage_users_positive_button).setOnClickListener(new ShareClickListener(this, adapter));
                ((ListView)mainView.findViewById(R.id.manage_users_listview)).setAdapter(adapter);
                mDialogBuilder = new CustomDialog.Builder(iDialogId);
                mDialogBuilder.setTitleResId(R.string.manage_user_for_this_album);
                mDialogBuilder.setView(mainView);
                // Not cancellable, so the dialog closes only through its own buttons.
                mDialogBuilder.setCancelable2(false);
            }
            break;
            // share options
            case 10012914: {
                mDialogBuilder = new CustomDialog.Builder(iDialogId);
                mDialogBuilder.setMessage(getString(R.string.dialog_share_album_via_link));
                mDialogBuilder.setNegativeResId(R.string.dialog_button_share_link);
                mDialogBuilder.setButtonClickListener(new DialogButtonListener(this));
                mDialogBuilder.setCancelListener(new DialogCancelDelegate(this));
            }
            break;
            // the favorite album cannot be deleted
            case 15112016: {
                mDialogBuilder = new CustomDialog.Builder(15112016);
                mDialogBuilder.setPositiveResId(R.string.Close);
                mDialogBuilder.setMessageResId(R.string.album_cannot_delete_favorite_album);
                mDialogBuilder.setButtonClickListener(new DialogClickListener(this));
                mDialogBuilder.setCancelListener(new DialogCancelCallback(this));
            }
            break;
            // sharing the album failed
            case 1711201625: {
                mDialogBuilder = new CustomDialog.Builder(iDialogId);
                mDialogBuilder.setPositiveResId(R.string.Close);
                mDialogBuilder.setMessageResId(R.string.My_Albums_DIALOG_Albums_SHARE_ERROR_MESSAGE);
                mDialogBuilder.setButtonClickListener(new OkClickListener2(this));
                mDialogBuilder.setCancelListener(new CancelListener2(this));
            }
            break;
            default:
                break;
        }
        // Ids not handled here fall back to the base class dialogs.
        if (mDialogBuilder != null) {
            VayoDialogFragment fragment = new VayoDialogFragment();
            fragment.setDialogBuilder(mDialogBuilder);
            return fragment;
        } else {
            return super.buildDialogHolder(iDialogId);
        }
    }



    /**
     * One callback instance serves every action mode this fragment starts.
     */
    private ActionMode.Callback actionModeCallback = new AlbumsActionModeCallback(this);

    /**
     * Puts no shared flag into the arguments, so onCreate uses its default of non-shared.
     */
    public static AlbumsFragment newInstance(SnapShot snapshot) {
        Bundle b = new Bundle();
        b.putParcelable("EXTRA_SNAPSHOT_ITEM", snapshot);

        AlbumsFragment f = new AlbumsFragment();
        f.setArguments(b);

        return f;
    }



    @Override
    public boolean onItemLongClick(View parent, int pos) {
        if (shared)
            return true;
        if (actionMode != null) {
            return true;
        }
        // A long click starts the action bar once and shows the count, filling the size
        // placeholder with an empty string.
        actionMode = startActionMode(actionModeCallback);
        selectedAlbumsText.setVisibility(View.VISIBLE);
        selectedAlbumsText.setText(String.format(getString(R.string.selected_x_albums_with_y_size), "" + albumSelection.getSelectedCount(), ""));
        return true;
    }

    @Override
    public void onSelectionStarted() {
        if (shared)
            return;
        if (actionMode == null) {
            // The label is updated only when something is selected; with none, it keeps its
            // visibility and just loses its text.
            actionMode = startActionMode(actionModeCallback);
        }
        if (albumSelection.getSelectedCount() > 0) {
            selectedAlbumsText.setVisibility(View.VISIBLE);
            selectedAlbumsText.setText(String.format(getString(R.string.selected_x_albums), "" + albumSelection.getSelectedCount()));
        } else {
            selectedAlbumsText.setText("");
        }
        // Invalidating the menu reruns onPrepareOptionsMenu, which hides the start-selection item
        // while selecting.
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Opens the album at this position, passing along the same snapshot and shared flag.
        showFragment(AlbumItemsFragment.newInstance(snapshot, albumSelection.getItem(position), shared), true);
    }

    class UsersAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        private Vector<String> originalItems = null;
        private Vector<String> items = null;

        public UsersAdapter(LayoutInflater inflater, Vector<String> items) {

            this.inflater = inflater;
            // A null list becomes an empty original, and items is always a separate vector, so
            // edits leave the album's own vector untouched.
            originalItems = items ==  null ? new Vector<String>(): items;
            this.items = new Vector<>();
            if (items != null)
                this.items.addAll(items);
        }

        public void addItem(String number) {
            // Duplicates are ignored: adding "123" twice keeps a single row.
            if (items.contains(number)) {
                return;
            }
            items.add(number);
            notifyDataSetInvalidated();
            notifyDataSetChanged();
        }

        public void removeItem(String item) {
            // Removing a number that is not listed changes nothing, though observers are still
            // notified.
            items.remove(item);
            notifyDataSetInvalidated();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return (items == null) ? 0 : items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses convertView when one is given; an out-of-range position yields a null view.
            View view = convertView == null ? inflater.inflate(R.layout.user_details, parent, false) : convertView;
            String item = getItem(position);
            if (item == null) {
                return null;
            }
            ((TextView) view.findViewById(R.id.manage_users_person_number))
                    .setText(item);
            // The remove listener is rebound on every bind, so a recycled row removes the number
            // it currently shows.
            view.findViewById(R.id.manage_users_remove_user).setOnClickListener(new ActionClickListener(this, item));
            return view;
        }

        @Override
        public String getItem(int position) {
            if ((position < 0) || (position >= items.size()))
                return null;
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Computes the difference against the starting list: original [A, B] and current [B, C]
         * give removed [A], while getAddedItems gives [C].
         */
        public Vector<String> getRemovedItems() {
            Vector<String> removes = new Vector<>();
            for (String origItem : originalItems) {
                if (items.contains(origItem)) {
                    continue;
                }
                removes.add(origItem);
            }
            return removes;
        }

        public Vector<String> getAddedItems() {
            Vector<String> adds = new Vector<>();
            for (String item : items) {
                if (originalItems.contains(item)) {
                    continue;
                }
                adds.add(item);
            }
            return adds;
        }
    }

    /**
     * Like newInstance, but it also stores the shared flag that onCreate reads.
     */
    public static AbstractFragment newInstanceWithShared(SnapShot snapshot, boolean shared) {

        Bundle b = new Bundle();
        b.putParcelable("EXTRA_SNAPSHOT_ITEM", snapshot);
        b.putBoolean("extra_is_shared", shared);

        AlbumsFragment f = new AlbumsFragment();
        f.setArguments(b);

        return f;
    }
}
