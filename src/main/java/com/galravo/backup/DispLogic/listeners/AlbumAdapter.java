/*
 * Feeds album rows or grid cells to an AdapterView and keeps a multi-select state on top of them.
 * Each album's selected state is stored in its own hidden flag, which getView turns into the
 * selection indicator and the query methods read back. The selectedCount and selectionMode fields
 * are kept beside that flag, and the optional SelectionListener hears of changes. Clicks and long
 * clicks go to separate listener objects that receive this adapter, the album, its indicator view
 * and the position. Bulk changes call notifyDataSetChanged so visible rows redraw.
 */
package com.galravo.backup.DispLogic.listeners;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.Albums.Album;
import com.galravo.backup.DispLogic.ThumbnailLoadTask;

import java.util.Vector;

public class AlbumAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private Vector<Album> albums = null;
    /**
     * Holds the number of selected albums as last set here; selectAll, deselectAll and
     * clearSelection reset it, and nothing in this class recomputes it from the hidden flags.
     */
    int selectedCount = 0;
    boolean selectionMode = false;

    SelectionListener selectionListener = null;
    ItemListener itemListener = null;
    /**
     * True only when the adapter was built with the constructor that takes a SelectionListener.
     */
    boolean hasSelectionListener = false;
    boolean gridMode = false;
    /**
     * The grid layout is the default; the constructors switch to the list layout when gridMode is
     * false.
     */
    int layoutResId = R.layout.album_item;

    public boolean hasFavoriteSelected() {
        // True when any selected album is of Favorites type, e.g. one selected favorites album
        // among unselected regular ones gives true.
        for (Album album : albums) {
            if (album.isHidden() && album.getType() == Album.AlbumType.Favorites) {
                return true;
            }
        }
        return false;
    }

    public void selectAll() {
        for (int i = 0; i < albums.size(); i++) {
            albums.get(i).setHidden(true);
        }
        // Every album is now selected, so the count equals the list size; the listener hears the
        // new count before the views redraw.
        selectedCount = albums.size();
        if (selectionListener != null) {
            selectionListener.onSelectionCountChanged(selectedCount);
        }
        notifyDataSetChanged();
    }

    public static interface SelectionListener {
        public void onSelectionEnded();

        public void onSelectionCountChanged(int count);

        public void onSelectionStarted();
    }

    public static interface ItemListener {
        public void onItemClick(View v, int position);

        public boolean onItemLongClick(View v, int position);
    }

    public AlbumAdapter(LayoutInflater inflater, Vector<Album> albums, ItemListener itemListener, boolean gridMode) {
        this.inflater = inflater;
        this.albums = albums;
        this.itemListener = itemListener;
        this.hasSelectionListener = false;
        this.gridMode = gridMode;
        if (!gridMode) {
            layoutResId = R.layout.album_item_list;
        }
    }

    public AlbumAdapter(LayoutInflater inflater, Vector<Album> albums, ItemListener itemListener, SelectionListener selectionListener, boolean gridMode) {
        this.inflater = inflater;
        this.albums = albums;
        this.selectionListener = selectionListener;
        this.itemListener = itemListener;
        this.hasSelectionListener = true;
        this.gridMode = gridMode;
        if (!gridMode) {
            layoutResId = R.layout.album_item_list;
        }

    }

    @Override
    public Album getItem(int position) {
        return albums.get(position);
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View resView = view;

        // load views from xml only if previous view wasn't reused
        if (resView == null) {
            resView = inflater.inflate(layoutResId, null);
        }

        Album album = albums.get(position);

        ImageView sharedImage = (ImageView) resView.findViewById(R.id.album_item_shared);
        // The shared icon may be absent from the layout; when it is present, it shows only for
        // albums that have users.
        if (sharedImage != null)
            sharedImage.setVisibility(album.hasUsers() ? View.VISIBLE : View.GONE);

        final View selectedIndecator = resView.findViewById(R.id.album_item_selected_indecator);
        // The hidden flag serves as this row's selection mark.
        selectedIndecator.setVisibility(album.isHidden() ? View.VISIBLE : View.GONE);

        ImageView image = (ImageView) resView.findViewById(R.id.album_item_image);

        ((ImageView) resView.findViewById(R.id.album_item_is_favorite)).
                setVisibility(album.getType() == Album.AlbumType.Favorites && album.getCount() > 0 ? View.VISIBLE : View.GONE);

        // Favorites albums use their own default drawable, and an empty album of either kind then
        // switches to its matching empty drawable.
        int imageResId = R.drawable.album_default;
        if (album.getType() == Album.AlbumType.Favorites) {
            imageResId = R.drawable.favorite_album_default;
        }
        ThumbnailLoadTask.setResource(image, imageResId);
        if (album.getCount() == 0) {
            if (album.getType() == Album.AlbumType.Favorites) {
                image.setImageResource(R.drawable.favorite_album_empty);
            } else {
                image.setImageResource(R.drawable.album_empty);
            }
        }

        // A thumbnail load runs only when the album's photo reports itself valid; otherwise the
        // drawables set above stay.
        if (album.getPhoto().isValid()) {

            ThumbnailLoadTask.Builder builder = new ThumbnailLoadTask.Builder(inflater.getContext(),
                    image,
                    album.getPhoto());

            builder.setDefaultResId(imageResId);

            // Each requested size is taken from the image view's layout params. A negative value,
            // such as MATCH_PARENT or WRAP_CONTENT, falls back to 96dp converted to pixels, e.g.
            // 192 px at a density of 2.
            builder.setWidth(image.getLayoutParams().height < 0 ? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, inflater.getContext().getResources().getDisplayMetrics()) : image.getLayoutParams().height);
            builder.setHeight(image.getLayoutParams().width < 0 ? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, inflater.getContext().getResources().getDisplayMetrics()) : image.getLayoutParams().width);

            builder.execute();
        }


        ((TextView) resView.findViewById(R.id.album_item_name)).setText(album.getName());
        // Any exception while filling the item count is discarded, so the row is still returned.
        try {
            ((TextView) resView.findViewById(R.id.album_item_images_inside)).setText("" + album.getCount());
        }catch(Exception e)
        {}

        // When no item listener was supplied, no click handlers are attached to the row.
        if (itemListener != null) {
            resView.setOnClickListener(new AlbumClickListener(this, album, selectedIndecator, position));
            resView.setOnLongClickListener(new AlbumLongClickListener(this, position, album, selectedIndecator));
        }
        return resView;
    }

    /**
     * Unselects every album and reports a count of zero, but unlike clearSelection it leaves
     * selection mode on.
     */
    public void deselectAll() {
        for (int i = 0; i < albums.size(); i++) {
            albums.get(i).setHidden(false);
        }
        selectedCount = 0;
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onSelectionCountChanged(0);
        }
    }

    /**
     * Only raises the mode flag and notifies the listener; no album is selected here.
     */
    public void startSelection() {
        selectionMode = true;
        if (selectionListener != null) {
            selectionListener.onSelectionStarted();
        }
    }

    /**
     * Returns the first selected album that is not of Favorites type, or null when there is none.
     */
    public Album getSelectedAlbum() {
        for (Album album : albums) {
            if (album.isHidden() && album.getType() != Album.AlbumType.Favorites) {
                return album;
            }
        }
        return null;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Builds a new vector on each call, in adapter order; the vector is empty when nothing is
     * selected.
     */
    public Vector<Album> getSelectedAlbums() {
        Vector<Album> albumsResults = new Vector<Album>();
        for (Album album : albums) {
            if (album.isHidden()) {
                albumsResults.add(album);
            }
        }
        return albumsResults;
    }

    /**
     * Returns the stored counter, not a fresh count of the hidden flags.
     */
    public int getSelectedCount() {
        return selectedCount;
    }

    /**
     * Ends selection: it resets the count and the mode, unselects every album, reports
     * onSelectionEnded rather than a count change, then redraws.
     */
    public void clearSelection() {
        selectedCount = 0;
        selectionMode = false;
        for (int i = 0; i < albums.size(); i++) {
            albums.get(i).setHidden(false);
        }
        if (selectionListener != null) {
            selectionListener.onSelectionEnded();
        }
        notifyDataSetChanged();
    }

    /**
     * Collects the ids of selected albums of the given type, or of any type when albumType is
     * null; e.g. with one selected Favorites album, one selected regular album and type Favorites,
     * only the first id is returned.
     */
    public Vector<String> getSelectedPaths(Album.AlbumType albumType) {
        Vector<String> selectedPaths = new Vector<String>();
        for (Album album : albums) {
            if (album.isHidden()) {
                if (albumType == null || album.getType() == albumType) {
                    selectedPaths.add(album.getId());
                }
            }
        }
        return selectedPaths;
    }

    /**
     * Applies the same filter as getSelectedPaths but also drops albums whose count is zero.
     */
    public Vector<String> getSelectedPathsWithItems(Album.AlbumType albumType, boolean position) {
        Vector<String> selectedPaths = new Vector<String>();
        for (Album album : albums) {
            if (album.isHidden()) {
                if (albumType == null || album.getType() == albumType) {
                    if(album.getCount() > 0)
                        selectedPaths.add(album.getId());
                }
            }
        }
        return selectedPaths;
    }
}
