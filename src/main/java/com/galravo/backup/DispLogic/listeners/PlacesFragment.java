/*
 * Shows a snapshot's places as a three-column grid with one thumbnail per city, which a search box
 * can narrow. onCreateView reads the snapshot that newInstance stored and starts a cached
 * SnapshotItemsRequest. PlacesLoadListener then keeps the first image for each non-empty city in
 * places and feeds the loader. It either shows an empty-list dialog or has loadPlaces install a
 * new PlacesAdapter. Search text goes through filterPlaces to the adapter's PlacesFilter, which
 * matches city names on a worker thread and swaps in the visible list. The static appContext is
 * set in onCreateView and used by the adapter when binding.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.Albums.Album;
import com.galravo.backup.AppData.DBconstans;
import com.galravo.backup.AppData.SnapShot.AttributeSet2;
import com.galravo.backup.AppData.SnapShot.SnapShot;
import com.galravo.backup.AppData.SnapShot.SnapShotGroups;
import com.galravo.backup.AppData.SnapShot.SnapShotItem2;
import com.galravo.backup.DispLogic.CustomDialog;
import com.galravo.backup.DispLogic.ThumbnailLoadTask;
import com.galravo.backup.DispLogic.VayoDialogFragment;
import com.galravo.backup.DispLogic.fragments.AbstractFragment;
import com.galravo.backup.Protocol.request.ProtocolRequest;
import com.galravo.backup.Protocol.request.SnapshotItemsRequest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Acts as its own SearchView listener: every text change or submit re-filters the grid, and
 * closing the search view clears the filter.
 */
public class PlacesFragment extends AbstractFragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {


    /**
     * Attribute set handed to SnapshotItemsRequest; the constructor builds it with a content-type
     * mask.
     */
    private AttributeSet2 fetcher;
    /**
     * Holds one item per city after removeDuplicates; it is replaced on each successful load and
     * copied by each new PlacesAdapter.
     */
    private Vector<SnapShotItem2> places;

    @Override
    public boolean onClose() {
        // An empty query makes PlacesFilter return the full list, so closing the search restores
        // every place.
        filterPlaces("");
        // Returning false lets SearchView run its default close handling, clearing the text and
        // collapsing.
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // This runs only after setHasOptionsMenu(true), which onCreateView calls only when the
        // fragment is not blocked.
        menuInflater.inflate(R.menu.people_menu, menu);
        setupSearchView(menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View v = layoutInflater.inflate(R.layout.layout_places_fragment, viewGroup, false);
        recycler = (RecyclerView) v.findViewById(R.id.places_recycler_viewer);
        try {
            // The keys match those written by newInstance; an exception here is swallowed and
            // leaves snapShot and album at null.
            snapShot = getArguments().getParcelable(EXTRA_SNAPSHOT);
            album = getArguments().getParcelable("fav");

        } catch (Exception e) {

        }
        // Stored in a static field so the static PlacesAdapter can reach it to load thumbnails.
        appContext = getActivity();
        getActivity().setTitle(R.string.albums_places);
        if (isBlocked()) {
            return v;
        } else {
            // refreshFromCache(true) starts the load, and the results reach PlacesLoadListener in
            // mode FIRST, which fills the grid or shows the empty dialog.
            new SnapshotItemsRequest(getActivity(), new PlacesLoadListener(snapShot)
                    , snapShot.getSnapshotId(), snapShot.getType()
                    , null
                    , fetcher).refreshFromCache(true);
            setHasOptionsMenu(true);
            return v;
        }
    }

    @Override
    public boolean onQueryTextChange(String s) {
        filterPlaces(s);
        // Returning true marks the change as handled; the grid is filtered on every keystroke.
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        filterPlaces(s);
        // Returning false keeps SearchView's default submit behaviour after filtering.
        return false;
    }

    @Override
    public void onStop() {
        // Stops thumbnail loads started by onBindViewHolder so none keep running after the
        // fragment stops.
        ThumbnailLoadTask.cancelAll();
        super.onStop();
    }

    /**
     * Keeps two lists: visibleList is what the grid shows, and fullList is a copy of visibleList
     * taken the first time the filter runs, used as the source for every later query.
     */
    static class PlacesAdapter extends RecyclerView.Adapter<PlacesAdapter.PlaceViewHolder> implements Filterable {

        public interface PlaceItemListener {

            /**
             * Called when item click occurs
             */
            void onItemClick(View parent, int position, PlaceViewHolder holder);

            /**
             * Called when item long click occurs
             *
             * @return true to indicate, that event was handled, and false otherwise.
             */
            boolean onItemLongClick(View parent, int position, PlaceViewHolder holder);
        }

        /**
         * Guards the copies of fullList made in performFiltering, which Filter runs on a worker
         * thread.
         */
        private final Object lock = new Object();
        private ArrayList<SnapShotItem2> visibleList;
        private ArrayList<SnapShotItem2> fullList;
        PlaceItemListener itemListener;
        private PlacesFilter filter;

        public PlacesAdapter(Vector<SnapShotItem2> visibleList) {
            // Copied into a new ArrayList, so later changes to the fragment's places vector don't
            // reach an adapter that is already set.
            this.visibleList = new ArrayList<SnapShotItem2>(visibleList);
        }

        @Override
        public Filter getFilter() {
            if (filter == null)
                filter = new PlacesFilter();
            return filter;
        }

        public SnapShotItem2 getItem(int position) {
            // An empty list gives null; a position outside a non-empty list still throws from
            // ArrayList.get.
            if (visibleList == null || visibleList.size() == 0)
                return null;
            return visibleList.get(position);
        }

        @Override
        public int getItemCount() {
           // visibleList is not null here, because the constructor creates it and publishResults
           // replaces it with a list built in performFiltering.
           return visibleList.size();
        }

        @Override
        public PlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.layout_place_record, parent, false);
            return new PlacesAdapter.PlaceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PlaceViewHolder holder, int position) {
            final int pos = position;
            final SnapShotItem2 item = visibleList.get(pos);
            holder.nameView.setText(item.getCity());

            // The placeholder is set first so a recycled row doesn't show the previous city's
            // image while the new one loads.
            ThumbnailLoadTask.setResource(holder.thumbnail, R.drawable.zman);
            ThumbnailLoadTask.Builder builder = new ThumbnailLoadTask.Builder(appContext, holder.thumbnail, item.getSnapshotId(), item);
            builder.setDefaultResId(R.drawable.zman);
            // Width comes from the thumbnail's layout height and height from its layout width. A
            // negative value (match_parent is -1, wrap_content is -2) becomes 96dp in pixels, for
            // example 288 at density 3.0.
            builder.setWidth(holder.thumbnail.getLayoutParams().height < 0 ? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, appContext.getResources().getDisplayMetrics()) : holder.thumbnail.getLayoutParams().height);
            builder.setHeight(holder.thumbnail.getLayoutParams().width  < 0 ? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, appContext.getResources().getDisplayMetrics()) : holder.thumbnail.getLayoutParams().width);
            builder.execute();

            // The listeners are set on every bind so they refer to the holder now showing this
            // item.
            holder.itemView.setOnClickListener(new PlaceClickListener(this, holder));
            holder.itemView.setOnLongClickListener(new PlaceLongClickListener(this, holder));

        }

        public void setItemListener(@Nullable PlaceItemListener itemListener) {
            this.itemListener = itemListener;
        }

        public class PlaceViewHolder extends RecyclerView.ViewHolder {

            ImageView thumbnail;
            TextView nameView;

            public PlaceViewHolder(View itemView) {
                super(itemView);
                thumbnail = (ImageView) itemView.findViewById(R.id.imageView_place_item_place_photo);
                nameView = (TextView) itemView.findViewById(R.id.textView_place_item_place_name);
            }
        }

        private class PlacesFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults resultValues = new FilterResults();
                // Captured on the first filtering, while visibleList still holds every place, so
                // narrow results never shrink the search source.
                if (fullList == null)
                    synchronized (lock) {
                        fullList = new ArrayList<SnapShotItem2>(visibleList);
                    }
                if (constraint == null || constraint.length() == 0) {
                    synchronized (lock) {
                        // Returns a copy so that publishResults never makes visibleList the same
                        // object as fullList.
                        resultValues.values = new ArrayList<SnapShotItem2>(fullList);
                        resultValues.count = fullList.size();
                    }
                } else { // we have a filter
                    // Both sides are lowercased with the default locale, so matching ignores case.
                    String filterValue = constraint.toString().toLowerCase();
                    ArrayList<SnapShotItem2> searchPlaces;
                    synchronized (lock) {
                        searchPlaces = new ArrayList<SnapShotItem2>(fullList);
                    }
                    int length = searchPlaces.size();
                    ArrayList<SnapShotItem2> filteredPlaces = new ArrayList<SnapShotItem2>();
                    for (int i = 0; i < length; i++) {
                        SnapShotItem2 place = searchPlaces.get(i);
                        String cityName = place.getCity().toLowerCase();
                        // A place matches if its whole name or any space-separated word starts
                        // with the query: "new york" matches "new", "new y" and "york", but not
                        // "ork".
                        if (cityName.startsWith(filterValue)) {
                            filteredPlaces.add(place);
                        } else {
                            final String[] cityNameSingleWords = cityName.split(" ");
                            for (String singleCityNameFromSplit : cityNameSingleWords) {
                                if (singleCityNameFromSplit.startsWith(filterValue)) {
                                    filteredPlaces.add(place);
                                    // break stops at the first matching word, so each place is
                                    // added at most once.
                                    break;
                                }
                            }
                        }
                    }
                    // now that we have a set of filtered models, publish it for the ui thread
                    resultValues.values = filteredPlaces;
                    resultValues.count = filteredPlaces.size();
                }
                return resultValues;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // update underlying data and notify UI of new data
                visibleList = ((ArrayList<SnapShotItem2>) results.values);
                // Rebinds every row; the grid shows this list until the next filter call.
                notifyDataSetChanged();
            }

        }

    }

    private SearchView searchView = null;
    private List<Object> items = null;

    /**
     * Cleared on each load that is not ADD_MORE and filled with the request's content; its count
     * decides whether the empty dialog appears.
     */
    protected SnapShotGroups loader = new SnapShotGroups(SnapShotGroups.DateGroup.class);
    SnapShot snapShot = null;
    private static final String EXTRA_SNAPSHOT = "extra_snapshot";

    /**
     * Static and shared by all instances; set in onCreateView and read by PlacesAdapter when
     * binding.
     */
    private static Context appContext;
    Album album = null;
    private PlacesAdapter.PlaceItemListener adapterListener = new PlacesAdapterListener(this);
    RecyclerView recycler;

    class PlacesLoadListener implements ProtocolRequest.Callback<SnapshotItemsRequest> {

        private final SnapShot snapShot;

        final PlacesFragment owner = PlacesFragment.this;

        /**
         * onCreateView uses the one-argument constructor, so the mode there is FIRST.
         */
        AbstractPreviewActivity.LoadReason mode;

        public PlacesLoadListener(SnapShot snapShot) {
            this(snapShot, AbstractPreviewActivity.LoadReason.FIRST);
        }

        public PlacesLoadListener(SnapShot snapShot, AbstractPreviewActivity.LoadReason mode) {
            this.snapShot = snapShot;
            this.mode = mode;
        }

        @Override
        public void onFinished(SnapshotItemsRequest request) {
            try {
                // Any exception from dismissing dialog 3 is ignored.
                dismissDialog(3);
            } catch (Exception e) {

            }
        }

        @Override
        public void onSuccess(SnapshotItemsRequest request) {

            // A fresh load drops running thumbnail tasks and the old groups; ADD_MORE keeps them
            // so the new items add on.
            if (mode != AbstractPreviewActivity.LoadReason.ADD_MORE) {
                ThumbnailLoadTask.cancelAll();
                loader.clear();
            }

            // Checked after the clearing, so the old state is dropped even when the fragment is
            // detached.
            if (!isAttached()) return;

            // Counted before any items are removed; later compared with the deduplicated size.
            int c = request.getItems().size();
            // The adapter is built from a copy with one photo per city; the loader keeps every
            // photo with a place, which a tapped place opens.
            places = new Vector<SnapShotItem2>(request.getItems());
            removeDuplicates(places);
            Vector<SnapShotItem2> photos = request.getItems();
            // Iterates backwards so each removal doesn't shift the indices still to be visited.
            for (int i = photos.size() - 1; i >= 0; i--) {
                SnapShotItem2 item = photos.get(i);
                if (item.getContentType() != DBconstans.ContentType.Image_File || TextUtils.isEmpty(item.getCity())) photos.remove(i);
            }
            // The second argument is the number of items removeDuplicates dropped: 10 fetched with
            // 6 distinct image cities gives 4.
            loader.addList(request.getContent(), c - places.size());
            dismissDialog(3);

            // The empty dialog shows only on the first load; any other mode with no groups still
            // reaches loadPlaces.
            if (mode == AbstractPreviewActivity.LoadReason.FIRST && loader.getCount() < 1) {
                // 5552225 is the id of the empty list dialog
                CustomDialog.Builder builder = new CustomDialog.Builder(5552225);
                builder.setMessageResId(R.string.places_list_empty);
                builder.setNeutralResId(R.string.OK);
                builder.setButtonClickListener(new CloseClickListener2(this));
                builder.setCancelListener(new CloseCancelListener2(this));
                showBuilderDialog(builder, 5552225);
            } else if (mode == AbstractPreviewActivity.LoadReason.ADD_MORE) {
                loadPlaces(loader);
            } else {
                loadPlaces(loader);
            }

        }

        @Override
        public void onCancelled(SnapshotItemsRequest request) {
            try {
                // Shows dialog 3, the same id that onFinished and onSuccess dismiss; exceptions
                // are ignored.
                showDialog(3);
            } catch (Exception e) {

            }
        }

        /**
         * Keeps only image files with a non-empty city, and only the first item for each exact
         * city string. For example, [Paris image, Rome video, Paris image, empty-city image, Rome
         * image] becomes [Paris, Rome]. i advances only when an item is kept, because remove
         * shifts the next item into slot i.
         */
        private void removeDuplicates(Vector<SnapShotItem2> items) {
            Set<String> cityNames = new HashSet<>();
            for (int i = 0; i < items.size(); ) {
                SnapShotItem2 item = items.get(i);
                if (item.getContentType() == DBconstans.ContentType.Image_File && !TextUtils.isEmpty(item.getCity())) {
                    if (!cityNames.add(item.getCity())) {
                        items.remove(i);
                        continue;
                    }
                    ++i;
                } else {
                    items.remove(i);
                }
            }
        }

        @Override
        public void onError(SnapshotItemsRequest request, Exception error) {
            // Returns before touching dialogs when detached; any exception while building the
            // error dialog is ignored.
            if (!isAttached()) return;
            try {
                dismissDialog(3);
                VayoDialogFragment.VayoDialogBuilder builder = new VayoDialogFragment.VayoDialogBuilder();
                builder.setClickListener(new ModeDialogClickListener(this));
                builder.setCancelListener(new DialogCancelListener6(this));
                buildDialog(8, builder);
            } catch (Exception e) {

            }
        }
    }

    /*
    *
    * Filter
    *
    * */
    private void filterPlaces(String query) {
        // Does nothing until loadPlaces has set an adapter, so text typed before the first load
        // doesn't filter anything.
        if (query != null && recycler != null && recycler.getAdapter() != null)
            ((PlacesAdapter) recycler.getAdapter()).getFilter().filter(query);
    }

    /**
     * Create new instance of the PlacesFragment
     *
     * @param snapShot {@link SnapShot}
     * @param fav      {@link Album}
     * @return new instance of the PlacesFragment
     */
    public static AbstractFragment newInstance(SnapShot snapShot, Album fav) {
        final PlacesFragment peopleListFragment = new PlacesFragment();
        final Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_SNAPSHOT, snapShot);
        bundle.putParcelable("fav", fav);
        // onCreateView reads both values back under the same keys.
        peopleListFragment.setArguments(bundle);
        return peopleListFragment;
    }

    /*
    *
    * items Load
    *
    * */
    private void loadPlaces(SnapShotGroups peopleSnapShot) {
        // When detached, the previous adapter stays in place.
        if (!isAttached()) return;


        // A new adapter is made for each load, so an active search filter is dropped and fullList
        // is rebuilt from places on the next query.
        PlacesAdapter adapter = new PlacesAdapter(places);
        adapter.setItemListener(adapterListener);
        recycler.setAdapter(adapter);
        recycler.setItemAnimator(new DefaultItemAnimator());
        recycler.setLayoutManager(new GridLayoutManager(appContext, 3));
        dismissDialog(3);

    }

    /*
    *
    * Search items control
    *
    * */
    private void setupSearchView(Menu menu) {
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.mi_search));
        // Registers this fragment for text and close events, which both end in filterPlaces.
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        searchView.setQueryHint(getString(R.string.search_people_hint));
    }


    public PlacesFragment() {
        // The places vector starts empty so that a new adapter always receives a non-null list.
        final AttributeSet2 fetcher = new AttributeSet2();
        fetcher.addAttribute(new AttributeSet2.ContentTypeMask());
        this.fetcher = fetcher;
        places = new Vector<>();
    }
}
