/*
 * Shows media files in a grid and lets the user choose which to back up. onCreateView starts a
 * LoadMediaTask unless the fragment is blocked. ItemSelection joins one or more VItemCollections
 * into one flat list of positions, sorts each collection newest first and drops adjacent
 * duplicates. MediaAdapter draws the grid cells from that list, tracks selection mode and the
 * running byte total in selectedBytes, and reports changes through a SelectionListener. Back
 * navigation, the options menu and the action mode all act on the adapter's selection state, and
 * onFinish clears that state and releases thumbnails.
 */
package com.galravo.backup.DispLogic.listeners;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.DBconstans;
import com.galravo.backup.AppData.Vitems.VItem;
import com.galravo.backup.AppData.Vitems.VItemCollection;
import com.galravo.backup.DispLogic.CustomDialog;
import com.galravo.backup.DispLogic.ThumbnailCache;
import com.galravo.backup.DispLogic.VayoDialogFragment;
import com.galravo.backup.DispLogic.fragments.AbstractFragment;
import com.galravo.backup.DispLogic.login.contract.LoginServiceCommunicate;
import com.galravo.backup.devices.AppSettings;
import com.galravo.backup.utils.BackupUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

public class MediaBackupFragment extends AbstractFragment
{

    /**
     * The options menu starts an action mode only while this is null, so repeated select-all taps
     * reuse one action mode; onFinish sets it back to null.
     */
    ActionMode actionMode;
    TextView subtitleView = null;
    GridView gridView = null;
    MediaAdapter adapter = null;
    /**
     * handleBackSelection and onFinish call into this whenever adapter is non-null, so it must be
     * set whenever adapter is set.
     */
    ItemSelection selection = null;

    ActionMode.Callback actionCallback = new ActionModeCallback3(this);

    /**
     * Returns true when the fragment may be popped. In selection mode with items marked, it shows
     * the discard dialog 20114 and blocks the pop. With nothing marked, it leaves selection mode
     * and still blocks, so that back press only exits selection mode. Outside selection mode it
     * empties the selection and frees thumbnails before allowing the pop. With no adapter yet,
     * back always pops.
     */
    private boolean handleBackSelection()
    {
        if (adapter != null)
        {
            if (adapter.isSelectionMode())
            {
                if (selection.countSelected() > 0)
                    showDialog(20114);
                else
                {
                    adapter.clearSelection();
                    finishActionMode(actionMode);
                }
                return false;
            }
            else
            {
                selection.clearSelectionState();
                adapter.releaseThumbnails();
            }
        }
        return true;
    }

    /**
     * Presents several collections as one list: position p falls in the first collection whose
     * running total of sizes exceeds p. selectedBytes holds the total file size of marked items,
     * and callers update it as marks change.
     */
    class ItemSelection
    {
        private Vector<VItemCollection> collections;
        long selectedBytes = 0;

        public ItemSelection(Vector<VItemCollection> collections,
                             boolean merge)
        {
            // Merging copies every item into one new collection, so the sort and the duplicate
            // check then run across all the sources together. Without merging, the caller's Vector
            // is kept and its collections are sorted in place.
            if (merge)
            {
                VItemCollection images = new VItemCollection();
                for (VItemCollection collection : collections)
                    images.addAll(collection);

                this.collections = new Vector<>();
                this.collections.add(images);
            }
            else
                this.collections = collections;

            sortItems();
        }

        /**
         * Counts items whose isSynced is true and skips null entries. The adapter calls this once,
         * in its constructor.
         */
        private int countSynced()
        {
            int selectedCount = 0;
            for (VItemCollection collection : collections)
            {
                for (int i = 0; i < collection.size(); i++)
                {
                    VItem item = collection.get(i);
                    if (item != null && item.isSynced())
                        ++selectedCount;
                }
            }
            return selectedCount;
        }

        /**
         * Empties the outer Vector, not the inner collections. When the list was not merged, that
         * Vector is the caller's own, so the caller's contents are emptied as well.
         */
        private void clearSelectionState()
        {
            if (collections != null)
                collections.clear();
            selectedBytes = 0;
        }

        /**
         * Sorts newest first, then removes duplicates. removeDuplicates compares only neighbours,
         * so copies of one file are removed only when the sort places them next to each other.
         */
        void sortItems()
        {
            VItemDateComparator cmp = new VItemDateComparator(this);
            for (VItemCollection collection : collections)
            {
                Collections.sort(collection, cmp);
                removeDuplicates(collection);
            }
        }

        public int countSelected()
        {
            int selectedCount = 0;
            for (VItemCollection collection : collections)
                selectedCount += collection.getSelectedItemCount();
            return selectedCount;
        }

        /**
         * Total item count across all collections; the adapter uses it as its row count.
         */
        int size()
        {
            int s = 0;
            for (VItemCollection c : collections)
                s += c.size();
            return s;
        }

        // Drops adjacent items that refer to the same file (the list is sorted beforehand)
        private void removeDuplicates(final VItemCollection images)
        {
            VItem lastItem = null;
            VItem currItem;
            for (int i = 0; i < images.size(); i++)
            {
                if (lastItem != null)
                {
                    if (lastItem.getFileID().equals(images.get(i).getFileID()))
                    {
                        // After a removal, i steps back so the item that slid into this slot is
                        // checked next. With file IDs A, A, B: at i=1 the second A is removed and
                        // i returns to 0, lastItem stays A, and the next pass compares against B,
                        // leaving A, B.
                        images.remove(i);
                        --i;
                    }
                }
                currItem = images.get(i);
                lastItem = currItem;
            }
        }

        /**
         * Example: with collection sizes 3 and 5, position 4 fails 4 < 3, so last becomes 3; then
         * 4 < 8 holds and item 1 of the second collection is returned. Any position at or beyond
         * size() gives null.
         */
        public VItem getItem(int position)
        {
            int last = 0;
            for (VItemCollection collection : collections)
            {
                if (position < (last + collection.size()))
                    return collection.get(position - last);
                last += collection.size();
            }
            return null;
        }

        /**
         * Uses the same position mapping as getItem and returns what setSelectionMark reports, or
         * false when the position is out of range. selectedBytes is not touched here;
         * MediaAdapter.setItemSelected adjusts it.
         */
        public boolean setItemSelected(int position, boolean selected)
        {
            int last = 0;
            for (VItemCollection collection : collections)
            {
                if (position < (last + collection.size()))
                    return collection.setSelectionMark(position - last, selected);
                last += collection.size();
            }
            return false;
        }

        public int countSelectedItems()
        {
            int selectedCount = 0;
            for (VItemCollection collection : collections)
                selectedCount += collection.getSelectedItemCount();
            return selectedCount;
        }

        /**
         * Adds or subtracts a file's size only when setSelectionMark returns true for that item.
         * With files of 100, 200 and 300 bytes where only the 200-byte one returns true, selecting
         * adds 200. Every item's body token must be a VItem.File, or the cast throws.
         */
        public boolean setAllSelected(boolean selected)
        {
            boolean changedAny = false;
            for (VItemCollection collection : collections)
            {
                for (int i = 0; i < collection.size(); i++)
                {
                    if (collection.setSelectionMark(i, selected))
                    {
                        changedAny = true;
                        VItem.File bodyIF = (VItem.File) collection.get(i).getBodyToken();
                        selectedBytes += (selected ? 1 : -1) * bodyIF.getSize();
                    }
                }
            }
            return changedAny;
        }
    }

    /**
     * Grid adapter over an ItemSelection. The row count and the items come from the model. Each
     * cell shows a thumbnail or a type icon, a checkbox and a synced mark. Selection changes are
     * sent to the listener together with the model's count and byte total.
     */
    public class MediaAdapter extends BaseAdapter
            implements View.OnKeyListener
    {
        Activity activity;
        ItemSelection selectionModel;
        final SelectionListener listener;
        private LayoutInflater inflater;
        private ThumbnailCache thumbLoader;
        /**
         * When true, cells with a local id show the plain type icon and the thumbnail cache is not
         * asked.
         */
        boolean thumbsDisabled = false;
        private boolean thumbsEnabled;
        /**
         * Computed once in the constructor and never recomputed here; onPrepareOptionsMenu
         * compares it against the row count.
         */
        private int syncedCount = 0;
        /**
         * Decides whether getView shows checkboxes; selectAll and clearSelection switch it.
         */
        private boolean selectionMode = false;
        /**
         * Caches the EXIF rotation per file path, so readExifRotation runs only once per path for
         * this adapter.
         */
        private HashMap<String, Integer> orientationCache = new HashMap<>();

        final int audioIconRes;
        final int videoIconRes;
        final int imageIconRes;

        public MediaAdapter(Activity activity, ItemSelection selectionModel,
                            SelectionListener listener)
        {
            this.activity = activity;
            this.selectionModel = selectionModel;
            this.thumbsEnabled = true;
            this.listener = listener;
            inflater = LayoutInflater.from(activity);
            // With no items, the activity's empty-list text is made visible; this constructor only
            // ever shows it, never hides it.
            if (this.selectionModel.size() == 0)
            {
                TextView mainListEmptyTxt = (TextView) this.activity.findViewById(R.id.textView_mainListEmpty);
                if (mainListEmptyTxt != null)
                    mainListEmptyTxt.setVisibility(View.VISIBLE);
            }
            syncedCount = this.selectionModel.countSynced();
            audioIconRes = R.drawable.ico_ext_audio;
            videoIconRes = R.drawable.ico_ext_video;
            imageIconRes = R.drawable.ico_ext_image;

            thumbLoader = new ThumbnailCache(this.activity);
        }

        public class ThumbHolder
        {
            protected int position;
            protected CheckBox checkBox;
            protected ImageView thumbView;
            protected Drawable iconDrawable;
            protected ImageView syncedIcon;
            protected ImageView playIcon;
        }

        public boolean isSelectionMode()
        {
            return selectionMode;
        }

        /**
         * Leaves selection mode and unmarks everything. setAllSelected redraws only if some mark
         * changed, so otherwise notifyDataSetChanged is called directly to hide the checkboxes.
         * selectedBytes is then forced to zero, whatever the running total was.
         */
        public void clearSelection()
        {
            selectionMode = false;
            listener.onAllSelected(selectionMode);
            if (!setAllSelected(false, true))
                this.notifyDataSetChanged();
            selectionModel.selectedBytes = 0;
        }

        /**
         * Enters selection mode without marking any item. It zeroes selectedBytes, tells the
         * listener that selection mode is on and redraws so the checkboxes appear.
         */
        public void selectAll()
        {
            selectionMode = true;
            selectionModel.selectedBytes = 0;
            listener.onAllSelected(selectionMode);
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount()
        {
            return selectionModel.size();
        }

        @Override
        public Object getItem(int position)
        {
            return selectionModel.getItem(position);
        }

        /**
         * The position is used as the id, so ids change whenever the list changes.
         */
        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // While the grid has no width yet, the calling thread is blocked for 500 ms before the
            // cell is built.
            if (parent.getWidth() == 0)
            {
                SystemClock.sleep(500);
            }
            View row = convertView;
            ThumbHolder holder = null;
            if (row == null)
            {
                row = inflater.inflate(R.layout.mediafile_thumb, null);

                holder = new ThumbHolder();
                holder.thumbView = (ImageView) row.findViewById(R.id.thumb_image);
                holder.checkBox = (CheckBox) row.findViewById(R.id.thumb_checkbox);
                holder.syncedIcon = (ImageView) row.findViewById(R.id.thumb_synced_item);
                holder.playIcon = (ImageView) row.findViewById(R.id.thumb_video_play);

                row.setTag(holder);
            }
            else
            {
                holder = (ThumbHolder) row.getTag();
            }
            // Listeners are created again on every bind, because a recycled row still carries the
            // listeners for its previous position.
            holder.checkBox.setOnCheckedChangeListener(new CheckedChangeListener(this, position));
            row.setOnLongClickListener(new MediaItemLongClickListener(this, holder));
            row.setOnClickListener(new MediaItemClickListener(this, position, holder));

            VItem entry = selectionModel.getItem(position);
            // A null entry (position out of range) returns the row with its earlier contents
            // unchanged.
            if (entry == null)
                return row;
            VItem.File file = (VItem.File) entry.getBodyToken();

            // The joined path is both the thumbnail source and the key for the orientation cache.
            String filePath = file.getPath() + file.getName();
            // The play overlay is shown only for video; the video branch hides it again when it
            // falls back to the plain icon.
            holder.playIcon.setVisibility(entry.getContentType() == DBconstans.ContentType.Video_File 
            		? View.VISIBLE : View.GONE);
            switch (entry.getContentType())
            {
            	// Audio never loads a thumbnail; the cell always shows the audio icon.
            	case Audio_File:
            		holder.thumbView.setContentDescription(getText(R.string.acc_cd_file_audio));
            		holder.thumbView.setImageResource(audioIconRes);
            		holder.iconDrawable = activity.getResources().getDrawable(audioIconRes);
            		break;
            	case Video_File:
            		holder.thumbView.setContentDescription(getText(R.string.acc_cd_file_video));
                    if (thumbsEnabled)
                    {
                        try
                        {
                            long id = entry.getLocalID();
                            // With a local id of -1 no thumbnail is requested: the plain icon is
                            // shown and the play overlay is hidden.
                            if (id != -1)
                            {
                                if (!thumbsDisabled)
                                {
                                    // A video passes the play overlay, true and -1 as its last
                                    // arguments. A non-null bitmap is applied at once; a null
                                    // result leaves the image view as it was.
                                    Bitmap bmp = thumbLoader.getThumbnail(
                                            filePath, id, holder.thumbView,
                                            holder.playIcon, videoIconRes,
                                            true, -1);
                                    if (bmp != null)
                                        holder.thumbView.setImageBitmap(bmp);
                                }
                                else
                                {
                                    holder.playIcon.setVisibility(View.GONE);
                                    holder.thumbView.setImageResource(videoIconRes);
                                }
                            }
                            else
                            {
                                holder.thumbView.setImageResource(videoIconRes);
                                holder.playIcon.setVisibility(View.GONE);
                            }
                        } catch (Exception e)
                        {
                            holder.thumbView.setImageResource(videoIconRes);
                        }
                    }
                    else
                        holder.thumbView.setImageResource(videoIconRes);
                    holder.iconDrawable = activity.getResources().getDrawable(videoIconRes);
                    break;
                case Image_File:
                    holder.thumbView.setContentDescription(getText(R.string.acc_cd_file_photo));
                    try
                    {
                        // Reads the rotation once per path, passing 0 as the second argument, and
                        // caches it, so later binds of the same file skip the read.
                        Integer exifOrientation = orientationCache.get(filePath);
                        if (exifOrientation == null)
                        {
                            exifOrientation = Integer.valueOf(
                                    BackupUtils.readExifRotation(filePath, 0));
                            orientationCache.put(filePath, exifOrientation);
                        }
                        long id = entry.getLocalID();
                        if (id != -1)
                        {
                            if (!thumbsDisabled)
                            {
                                // Unlike video, an image passes no play overlay, false, and the
                                // cached rotation in place of -1.
                                Bitmap bmp = thumbLoader.getThumbnail(
                                        filePath, id, holder.thumbView,
                                        null, imageIconRes, false, exifOrientation.intValue());
                                if (bmp != null)
                                    holder.thumbView.setImageBitmap(bmp);
                            }
                            else
                            {
                                holder.thumbView.setImageResource(imageIconRes);
                            }
                        }
                        else
                        {
                            holder.thumbView.setImageResource(imageIconRes);
                        }
                    } catch (Exception e)
                    {
                        holder.thumbView.setImageResource(imageIconRes);
                    }
                    holder.iconDrawable = activity.getResources().getDrawable(imageIconRes);
                    break;
            }

            boolean isSynced = entry.isSynced();
            holder.position = position;
            // Synced items get a disabled checkbox that is drawn as checked, so they cannot be
            // toggled.
            holder.checkBox.setEnabled(!isSynced);
            // The new change listener is already attached, so this setChecked fires it whenever
            // the recycled box's state differs from this item's state.
            holder.checkBox.setChecked(entry.isSelectionMarked() || isSynced);

            // The checkbox shows only in selection mode and only for unsynced items. INVISIBLE,
            // rather than GONE, keeps the cell layout the same either way.
            boolean hideCheckbox = !isSelectionMode() || isSynced;
            holder.checkBox.setVisibility(hideCheckbox ? View.INVISIBLE : View.VISIBLE);
            // The null check lets the row layout work without a synced-icon view.
            if (holder.syncedIcon != null)
                holder.syncedIcon.setVisibility(isSynced ? View.VISIBLE : View.INVISIBLE);

            return row;
        }

        /**
         * A D-pad center press toggles the checkbox of the selected row if that checkbox is
         * enabled. The view must be a ListView, or the cast throws. The event is consumed whenever
         * a row is selected, even when its checkbox is disabled.
         */
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event)
        {
            if (KeyEvent.KEYCODE_DPAD_CENTER == keyCode
                    && event.getAction() == KeyEvent.ACTION_DOWN)
            {

                ListView lv = (ListView) v;
                View listItem = lv.getSelectedView();
                if (listItem == null)
                    return false;
                ThumbHolder holder = (ThumbHolder) listItem.getTag();
                if (holder.checkBox.isEnabled())
                    holder.checkBox.setChecked(!holder.checkBox.isChecked());
                return true;
            }
            return false;
        }

        public int getSyncedCount()
        {
            return syncedCount;
        }

        /**
         * Changes selectedBytes by the file size only when the model reports a change: marking a
         * 1,500-byte file adds 1,500 and unmarking it subtracts 1,500. Unlike setAllSelected, it
         * neither notifies the listener nor redraws.
         */
        boolean setItemSelected(int position, boolean selected)
        {
            boolean changedAny = selectionModel.setItemSelected(position, selected);
            if (changedAny)
            {
                VItem entry = selectionModel.getItem(position);
                VItem.File bodyIF = (VItem.File) entry.getBodyToken();
                selectionModel.selectedBytes += (selected ? 1 : -1) * bodyIF.getSize();
            }
            return changedAny;
        }

        /**
         * Always reports the count and byte total to the listener, even when nothing changed, but
         * redraws only when something changed and notifyChanged is true.
         */
        public boolean setAllSelected(boolean selected, boolean notifyChanged)
        {
            boolean changedAny = selectionModel.setAllSelected(selected);
            listener.onItemSelected(selectionModel.countSelectedItems(), selectionModel.selectedBytes);
            if (changedAny && notifyChanged)
                this.notifyDataSetChanged();
            return changedAny;
        }

        public void releaseThumbnails()
        {
            if (thumbLoader != null)
                thumbLoader.clear();
        }
    }

    final SelectionListener selectionListener = new SelectionStateListener(this);

    /**
     * onItemSelected carries the marked count and the total bytes; onAllSelected carries the new
     * selection-mode flag, as clearSelection and selectAll pass it.
     */
    public interface SelectionListener
    {
        void onItemSelected(int count, long bytes);
        void onAllSelected(boolean selected);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Clears existing items first, so building the menu again does not add duplicate entries.
        menu.clear();
        inflater.inflate(R.menu.media_backup_actionbar_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Starts an action mode only if none is active, then enters selection mode. A handled
            // item still returns the superclass result.
            case R.id.menu_media_backup_set_selection_state:
                if (actionMode == null)
                    actionMode = startActionMode(actionCallback);
                adapter.selectAll();
                break;

            default:
                return false;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        // Hides the default group when there is no adapter or every item is already synced, for
        // example 12 items with 12 synced. The group is also hidden while in selection mode.
        if (adapter == null || adapter.getSyncedCount() == adapter.getCount())
        {
            menu.setGroupVisible(R.id.media_backup_actionbar_menu_default, false);
            return;
        }

        if (adapter.isSelectionMode())
            menu.setGroupVisible(R.id.media_backup_actionbar_menu_default, false);
        else
            menu.setGroupVisible(R.id.media_backup_actionbar_menu_default, true);
    }

    // Backing up is refused when not connected, or when only Wi-Fi is allowed and another network is active
    final boolean checkNetworkAllowed()
    {
        // When not connected, dialog 9 is shown and the network type is never checked.
        if (!((LoginServiceCommunicate) getActivity()).isConnected())
        {
            showDialog(9);
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // Which cellular setting is read depends on whether auto backup is on. Backup is refused
        // only when that setting forbids cellular and an active network that is not Wi-Fi is
        // present; with no active network info, this check passes. Example: auto backup on,
        // auto-over-cellular off, a mobile network active, so dialog 20115 is shown and false is
        // returned.
        if ((AppSettings.defaultProps.isAutoBackupEnabled ?
                !AppSettings.defaultProps.isAutoBackupOverCellular() :
                !AppSettings.defaultProps.isManualBackupOverCellular())
                && ni != null && ni.getType() != ConnectivityManager.TYPE_WIFI)
        {
            showDialog(20115);
            return false;
        }
        return true;
    }

    /**
     * Sorts, in place, whichever Vectors scanTracker.getItems returns for images, audio and video,
     * using LastModifiedComparator; null or empty lists are skipped.
     */
    final void sortMediaLists()
    {
        LastModifiedComparator cmp = new LastModifiedComparator(this);
        Vector<VItem> images = AppSettings.scanTracker.getItems(DBconstans.ContentType.Image_File, true);
        if (images != null && images.size() > 0)
            Collections.sort(images, cmp);
        Vector<VItem> audio = AppSettings.scanTracker.getItems(DBconstans.ContentType.Audio_File, true);
        if (audio != null && audio.size() > 0)
            Collections.sort(audio, cmp);
        Vector<VItem> video = AppSettings.scanTracker.getItems(DBconstans.ContentType.Video_File, true);
        if (video != null && video.size() > 0)
            Collections.sort(video, cmp);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.backup_media_files_fragment, container, false);
        Activity act = getActivity();
        act.setTitle(R.string.backup_media_file_title);

        subtitleView = (TextView) view.findViewById(R.id.header_subtitle_textView);
        gridView = (GridView) view.findViewById(R.id.mediafiles_gridpack);
        // A blocked fragment returns its layout without starting LoadMediaTask.
        if (isBlocked())
            return view;
        LoadMediaTask mTask = new LoadMediaTask(this);
        mTask.execute();
        return view;
    }

    /**
     * Builds this fragment's own dialogs for ids 20111, 20113, 20114 and 20115; any other id goes
     * to the superclass. 20114 is the discard question shown by handleBackSelection, and 20115 the
     * network question shown by checkNetworkAllowed; cancelling is turned off for both.
     */
    @Override
    public VayoDialogFragment buildDialogHolder(int which)
    {
        CustomDialog.Builder dlg = null;

        switch (which)
        {
            case 20111:
                dlg = new CustomDialog.Builder(which);
                dlg.setMessageResId(R.string.No_media_files);
                dlg.setType(CustomDialog.DialogType.INFO);
                dlg.setButtonClickListener(new DismissClickListener2(this));
                dlg.setCancelListener(new CancelDismissListener(this));
                break;

            case 20113:
                dlg = new CustomDialog.Builder(which);
                dlg.setMessageResId(R.string.DIALOG_MESSAGE_NO_SDCARD);
                dlg.setType(CustomDialog.DialogType.INFO);
                dlg.setButtonClickListener(new ConfirmClickListener5(this));
                dlg.setCancelListener(new ConfirmCancelListener(this));
                break;

            case 20114:
                dlg = new CustomDialog.Builder(which);
                dlg.setTitle2(getActivity().getTitle());
                dlg.setMessageResId(R.string.MediaBackupSelection_discard_message);
                dlg.setPositiveResId(R.string.Yes);
                dlg.setNegativeResId(R.string.No);
                dlg.setButtonClickListener(new DeleteConfirmListener(this));
                dlg.setCancelListener(new CancelListener4(this));
                dlg.setCancelable2(false);
                break;

            case 20115:
                dlg = new CustomDialog.Builder(which);
                dlg.setMessageResId(R.string.DIALOG_MESSAGE_MEDIA_BACKUP_MEDIA_3G);
                dlg.setPositiveResId(R.string.Yes);
                dlg.setNegativeResId(R.string.No);
                dlg.setButtonClickListener(new ActionModeConfirmListener(this));
                dlg.setCancelable2(false);
                dlg.setCancelListener(new CancelDialogListener4(this));
                break;
        }
        if (dlg != null)
        {
            VayoDialogFragment holder = new VayoDialogFragment();
            holder.setDialogBuilder(dlg);
            return holder;
        }
        return super.buildDialogHolder(which);
    }

    @Override
    public boolean isFullScreen()
    {
        return true;
    }

    @Override
    public boolean canPop()
    {
        // Has side effects: it may show a dialog, leave selection mode, or clear the selection and
        // thumbnails.
        return !handleBackSelection();
    }

    @Override
    protected void onFinish()
    {
        // Finishes any action mode, then clears the selection and thumbnails and drops the
        // adapter, so a later handleBackSelection sees no adapter and allows the pop.
        super.onFinish();
        if (actionMode != null)
            finishActionMode(actionMode);
        actionMode = null;

        if (adapter != null)
        {
            selection.clearSelectionState();
            adapter.releaseThumbnails();
            adapter = null;
        }
    }

}
