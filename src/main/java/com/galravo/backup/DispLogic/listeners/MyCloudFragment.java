/*
 * Shows the cloud main screen as a RecyclerView of tiles: fixed navigation tiles first, then
 * application tiles sent by the server. onCreateView builds placeholder tiles locally and starts a
 * CloudMainScreenRequest. Its LoadCallback refills the shared items list from the response and
 * installs a new ItemAdapter. The showPeople flag picks between two tile sets, and between a
 * one-row horizontal grid and a six-column grid. ItemAdapter gives each position its own view
 * type, so every item inflates its own layout, and it styles each tile by its ItemType. The static
 * appContext and cacheDir are set in onCreateView and read by the adapter and the callback, so
 * onCreateView must run before either of them.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.Albums.Album;
import com.galravo.backup.AppData.Albums.AlbumPhoto;
import com.galravo.backup.AppData.SnapShot.AppInfo;
import com.galravo.backup.AppData.SnapShot.SnapShot;
import com.galravo.backup.AppData.SnapShot.SnapShotResponse;
import com.galravo.backup.DispLogic.VayoDialogFragment;
import com.galravo.backup.DispLogic.ThumbnailLoadTask;
import com.galravo.backup.DispLogic.fragments.AbstractFragment;
import com.galravo.backup.Protocol.ThumbnailCache;
import com.galravo.backup.Protocol.request.CloudMainScreenRequest;
import com.galravo.backup.Protocol.request.ProtocolRequest;
import com.galravo.backup.devices.AppSettings;
import com.galravo.backup.utils.ImageRequestBuilder;
import com.galravo.backup.utils.ui.GridLayoutManagerEx;
import com.galravo.backup.utils.ui.LayeredImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyCloudFragment extends AbstractFragment {
    /**
     * Static so the static ItemAdapter can read it; any adapter built before onCreateView sets it
     * would pass null to the thumbnail cache.
     */
    static Context appContext;
    /**
     * Holds the "apps" folder under the app cache directory; app icons are cached there and it is
     * deleted after each request finishes.
     */
    private static String cacheDir;
    /**
     * The latest request; onCreateView aborts it before it may start another.
     */
    CloudMainScreenRequest loader = null;
    /**
     * Shared by reference with every adapter built here. Null means the next onCreateView rebuilds
     * the placeholders and reloads; the callback clears and refills the list in place.
     */
    List<Item> items = null;
    private RecyclerView recyclerView;
    SnapShot snapShot = null;
    Album album = null;
    /**
     * One instance serves every request made by createLoader, so they all share its done listener.
     */
    LoadCallback loadCallback = new LoadCallback();
    /**
     * Read once when the fragment is constructed; a later change in roaming state does not affect
     * this instance.
     */
    boolean showPeople = !AppSettings.isRoaming2();
    ItemType selectedType = null;

    enum ItemType {
      Application,MY_COMPUTER,GALLERY,ALBUMS,PEOPLE,PLACES,FAVORITE,PERSONAL_AREA,CREATE_NEW_ALBUM,VIDEO,SHARED
    }

    /**
     * One tile. The adapter inflates layoutId for the tile's position, and photo, when set, is
     * loaded as a thumbnail.
     */
    public class Item {
        String title;
        ItemType type;
        private int layoutId = R.layout.mycloud_rv_item;
        private AlbumPhoto photo;
        public Item(String title) {
            this.title = title;
            this.type =null;
            this.layoutId = R.layout.mycloud_rv_item;
        }

        public int getLayoutId () { return layoutId;}
        public AlbumPhoto getPhoto() { return (photo);}
        public String getTitle() {
            return title;
        }
        public ItemType getType() {
            return type;
        }
        public Item(String title, ItemType type, int layoutId) {
            this.title = title;
            this.type = type;
            this.layoutId = layoutId;
        }
        public Item(String title, ItemType type) {
            this.title = title;
            this.type = type;
            this.layoutId = R.layout.mycloud_rv_item;
        }
        /**
         * The photo is kept only if it reports itself valid; otherwise the item gets no thumbnail.
         */
        public Item(String title, ItemType type, AlbumPhoto photo) {
            if (photo != null) {
                if (photo.isValid())
                    this.photo = photo;
                else
                    this.photo = null;
            }
            else
            this.photo = null;

            this.title = title;
            this.type = type;
            this.layoutId = R.layout.mycloud_rv_item;
        }

    }
    public class MyComputerItem extends Item {
        public MyComputerItem(String title, ItemType type) {
            super(title, type);
        }
        @Override
        public int getLayoutId () { return R.layout.mycloud_mycomputers_rv_item;}
    }
    public class AlbumItem extends Item {
        private String subtitle;
        public AlbumItem (String subtitle, String title, AlbumPhoto photo, ItemType type){
            super(title, type, photo);
            this.subtitle = subtitle;
        }
        /**
         * Item(String) leaves the type null, so it is set here; the bind switch needs a non-null
         * type.
         */
        public AlbumItem (String title, ItemType type){
            super(title);
            this.type = type;
            this.subtitle = null;
        }
    }
    /**
     * getLayoutId is overridden below, so the value passed to the superclass as a layout id is not
     * what the adapter inflates.
     */
    public class ApplicationItem extends Item {
        private String packageName = null;
        String iconPath = null;
        private String activityName = null;
        public ApplicationItem (String title, String packageName, String iconPath, String activityPlusPackage) {
            super(title, null, R.color.header_text_color);
            this.packageName = packageName;
            this.iconPath = iconPath;
            this.type = ItemType.Application;
            this.activityName = activityPlusPackage;
        }
        @Override
        public int getLayoutId () { return R.layout.mycloud_application_rv_item;}

        public  String getActivityName () { return this.activityName;}
        public boolean launch(Context context ) {
            Intent launchIntent = null;
            // The package manager returns null when the package has no launchable activity, and
            // launch then returns false without starting anything.
            launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName );
            if (launchIntent != null) {
                context.startActivity(launchIntent);
                return true;
            }
            return false;
        }

    }

    /**
     * Placeholder tiles shown until the server answers, in the same order as onSuccess but without
     * photos or app tiles. With showPeople true this gives 8 tiles (albums, gallery, people,
     * places, favorites, videos, shared, my computers); otherwise it gives 5 (albums, gallery,
     * create new album, favorites, my computers).
     */
    private List<Item> buildItems() {
        List<Item> items = new ArrayList<Item>();

        items.add(new AlbumItem(getString(R.string.albums), ItemType.ALBUMS));
        items.add(new Item(getString(R.string.gallary), ItemType.GALLERY));
        if (showPeople) {
            items.add(new AlbumItem(getString(R.string.albums_people), ItemType.PEOPLE));
            items.add(new AlbumItem(getString(R.string.albums_places), ItemType.PLACES));
            items.add(new AlbumItem(getString(R.string.album_favorites), ItemType.FAVORITE));
            items.add(new Item(getString(R.string.album_videos), ItemType.VIDEO));
            items.add(new AlbumItem(getString(R.string.album_shared), ItemType.SHARED));
        }
        else {
            items.add(new Item(getString(R.string.create_new_album), ItemType.CREATE_NEW_ALBUM, R.layout.mycloud_application_rv_item));
            items.add(new AlbumItem(getString(R.string.album_favorites), ItemType.FAVORITE));
        }
        items.add(new MyComputerItem(getString(R.string.my_computers), ItemType.MY_COMPUTER));
        return items;
    }

    class LoadCallback implements ProtocolRequest.Callback<CloudMainScreenRequest> {
        private DoneListener doneListener;
        final MyCloudFragment fragment = MyCloudFragment.this;

        public LoadCallback() {
            doneListener = null;
        }
        @Override
        public void onSuccess(CloudMainScreenRequest request) {
            // A FAILED status only dismisses dialog 3 and keeps the tiles already shown.
            if (request.getStatus3() == SnapShotResponse.Status2.FAILED) {
                dismissDialog(3);
                return;
            }

            // When detached, nothing below runs, so the list and the views stay as they were.
            if (!isAttached()) return;

            // Empties the list the current adapter also holds, then refills it: albums with the
            // server photo, gallery, the tile set chosen by showPeople, my computers, then app
            // tiles.
            items.clear();

            items.add(new Item(getString(R.string.albums), ItemType.ALBUMS, request.getPhoto()));
            snapShot = request.getSnapshot();
            items.add(new Item(getString(R.string.gallary), ItemType.GALLERY));

            album = request.getAlbum();
            if (showPeople)
            {
                items.add(new AlbumItem(getString(R.string.album_people), ItemType.PEOPLE));
                items.add(new AlbumItem(getString(R.string.albums_places), ItemType.PLACES));
                // The favorites tile takes the album id as its subtitle and the album photo as its
                // thumbnail.
                items.add(new AlbumItem(album.getId(), getString(R.string.album_favorites), album.getPhoto(), ItemType.FAVORITE));

                items.add(new Item(getString(R.string.album_videos), ItemType.VIDEO));
                items.add(new AlbumItem(getString(R.string.album_shared), ItemType.SHARED));
            }
            else
            {
                items.add(new Item(getString(R.string.create_new_album), ItemType.CREATE_NEW_ALBUM, R.layout.mycloud_application_rv_item));
                items.add(new AlbumItem(album.getId(), getString(R.string.album_favorites), album.getPhoto(), ItemType.FAVORITE));
            }
            items.add(new MyComputerItem(getString(R.string.my_computers), ItemType.MY_COMPUTER));
            //add application icons

            for (AppInfo appInfo: request.getApps()) {
                // An exception while building one app tile skips only that app, and the loop goes
                // on.
                try {
                    // Argument order: the launch id becomes the package name used by launch(), the
                    // link becomes iconPath, and the icon becomes the activity name, which the
                    // adapter later uses as the icon source.
                    ApplicationItem appItem = new ApplicationItem(appInfo.getCaption(),
                            appInfo.getLaunchId(),
                            appInfo.getLink(),
                            appInfo.getIcon());
                    // the music application is not added to the list
                    if (appInfo.getLaunchId().equalsIgnoreCase("il.co.pelephone.musix.UI")) {
                            new ApplicationItem(getString(R.string.muzix_label),
                                                                          appInfo.getLaunchId(),
                                                                             appInfo.getLink(),
                                                                             "il.co.pelephone.musix.UI"
                                                                             );
                    }
                    else {
                        items.add(appItem);
                    }
                }
                catch (Exception e) {
                }
            }

            // A new adapter replaces the old one rather than the old one being notified, so the
            // gallery thumbnails are read from the cache again.
            ItemAdapter adapter = new ItemAdapter(items);
            adapter.setItemListener(MyCloudFragment.this.itemListener);
            recyclerView.setAdapter(adapter);

            adapter.notifyDataSetChanged();
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // Uses the same layout manager rule as onCreateView.
            MyCloudFragment.this.recyclerView.setLayoutManager(MyCloudFragment.this.layoutManager = showPeople? new GridLayoutManager(getActivity(), 1, GridLayoutManager.HORIZONTAL, false) : new GridLayoutManagerEx(getActivity(), 6));

            // Exceptions from dismissing are ignored so that the done listener is still called.
            try {
                dismissDialog(3);
            }
            catch (Exception e) {
            }

            if (doneListener != null)
                doneListener.onDone();

        }

        @Override
        public void onFinished(CloudMainScreenRequest response) {
            new File(cacheDir).delete();
        }

        public void setDoneListener(DoneListener listener) {
            doneListener = listener;
        }

        /**
         * Dismisses dialog 3 and builds error dialog 8, whose click and cancel listeners wrap this
         * callback; any exception on the way is ignored.
         */
        @Override
        public void onError(CloudMainScreenRequest request, Exception e) {
            try {
                dismissDialog(3);
                VayoDialogFragment.VayoDialogBuilder builder = new VayoDialogFragment.VayoDialogBuilder();
                builder.setClickListener(new DismissClickListener(this));
                builder.setCancelListener(new DismissCancelListener(this));
                buildDialog(8, builder);
            }
            catch (Exception ee) {}
        }

        @Override
        public void onCancelled(CloudMainScreenRequest service) {
            try {
                dismissDialog(3);
            }
            catch (Exception e){}
        }
    }

    /**
     * Because the listener is set on the shared callback, a later call also replaces it for
     * requests already running; both callers in this class pass null. The request is returned
     * unstarted, so the caller must call start2.
     */
    CloudMainScreenRequest createLoader(Context context, DoneListener listener) {
        loadCallback.setDoneListener(listener);
        return new CloudMainScreenRequest(context, loadCallback);
    }

    /**
     * Given to every adapter this fragment builds.
     */
    private ItemAdapter.ItemListener itemListener = new NavigationItemClickListener(this);
    private GridLayoutManager layoutManager = null;

    public static class ItemAdapter
            extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {

        public ItemAdapter(List<Item> items) {
            super();

            this.items = items;
            // Bitmaps are read from the thumbnail cache once per adapter; when there are none, the
            // gallery tile shows only its background color.
            this.bitmaps = ThumbnailCache.getInstance().loadThumbs(MyCloudFragment.appContext);
        }

        /**
         * Using the position as the view type lets onCreateViewHolder find each position's item.
         * For example, view type 3 inflates the layout of items.get(3), and a holder is reused
         * only for the same position.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }
        private  List<Item> items;
        private Bitmap[] bitmaps = null;
        private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
        ItemListener itemListener;


        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            final Item item = items.get(position);

            holder.titleView.setText(item.getTitle());

            // Clears images left by an earlier bind before the branch for this type sets its own.
            holder.imageView.setImagesBitmaps(null);
            ThumbnailLoadTask.setBitmap(holder.imageView, null);

            holder.applyScaleType();

            if (holder.iconView != null)
                ThumbnailLoadTask.setBitmap(holder.iconView, null);

            // Every item built in this class has a non-null type, which this switch requires.
            switch (item.getType()) {
                case MY_COMPUTER:
                    holder.imageView.setBackgroundColor(MyCloudFragment.appContext.getResources().getColor(R.color.azure_color));
                    // The my computers layout must contain the icon view, because it is used here
                    // without a null check.
                    holder.iconView.setVisibility(View.GONE);
                    holder.titleView.setTextColor(Color.WHITE);
                    break;
                case Application:
                    ApplicationItem appItem = (ApplicationItem)item;
                    String packageName = appItem.packageName;
                    // An item whose activity name equals the music id gets a built-in icon and
                    // white-on-azure colors instead of a downloaded icon.
                    if ( !TextUtils.isEmpty(appItem.getActivityName()) &&
                            appItem.getActivityName().equalsIgnoreCase("il.co.pelephone.musix.UI")) {
                        holder.imageView.setBackgroundColor(MyCloudFragment.appContext.getResources().getColor(R.color.azure_color));
                        holder.titleView.setTextColor(Color.WHITE);
                        holder.iconView.setImageResource(R.drawable.muzixa);
                    }
                    else {
                        if (!TextUtils.isEmpty(packageName)) {
                            // Each listed character becomes an underscore to form the cache key;
                            // for example "a/b*c" becomes "a_b_c".
                            String csPackage = packageName.replaceAll("[/~!@#$%*()]","_");
                            // The stored activity name is passed as the image source, with the key
                            // above naming the cached file under cacheDir.
                            String link = appItem.getActivityName();
                            ImageRequestBuilder.create(MyCloudFragment.appContext,cacheDir,link,csPackage)
                                               .into(holder.iconView);

                        }
                    }
                    break;
                case CREATE_NEW_ALBUM:
                    holder.iconView.setImageResource(R.drawable.create_new_album);
                    holder.imageView.setBackgroundColor(MyCloudFragment.appContext.getResources().getColor(R.color.azure_color));
                    holder.titleView.setTextColor(Color.WHITE);
                    break;
                case PEOPLE:
                    holder.imageView.setImageResource(R.drawable.ico_maincloud_people);
                    break;
                case PLACES:
                    holder.imageView.setImageResource(R.drawable.ico_maincloud_places);
                    break;
                case GALLERY:
                    holder.titleView.setTextColor(Color.WHITE);
                    holder.imageView.setBackgroundColor(MyCloudFragment.appContext.getResources().getColor(R.color.blue_color));
                    if (bitmaps != null) {
                        holder.imageView.setImagesBitmaps(bitmaps);
                        holder.imageView.setScaleType(scaleType);

                        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams)holder.titleView.getLayoutParams();
                        // 0 removes CENTER_IN_PARENT and -1 (RelativeLayout.TRUE) sets the other
                        // two rules, so the title sits centered along the bottom at 20sp over the
                        // layered bitmaps.
                        rp.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                        rp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
                        rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
                        holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                        holder.titleView.setLayoutParams(rp);
                    }
                    break;
                // Reached for ALBUMS, FAVORITE, VIDEO, SHARED and PERSONAL_AREA.
                default:
                    holder.imageView.setBackgroundColor(MyCloudFragment.appContext.getResources().getColor(R.color.blue_color));
                    if (item.getType() != ItemType.Application) {
                        holder.titleView.setTextColor(Color.WHITE);
                    }
                    AlbumPhoto photo = item.getPhoto();
                    // Only items built with a valid photo load a thumbnail: the server's albums
                    // tile and the favorites tile.
                    if (photo != null)
                    {
                        // The thumbnail goes into the icon view when the layout has one, else into
                        // the main image.
                        ImageView view = holder.iconView!= null? holder.iconView : holder.imageView;
                        ThumbnailLoadTask.Builder thumbnailLoader = new ThumbnailLoadTask.Builder(MyCloudFragment.appContext,
                                view,photo);
                        thumbnailLoader.setDefaultResId(-1);
                        // A negative layout size (match_parent or wrap_content) falls back to 96dp
                        // in pixels; at a density of 2.0 that is 192 px.
                        thumbnailLoader.setWidth(view.getLayoutParams().height < 0 ?
                                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, MyCloudFragment.appContext.getResources().getDisplayMetrics()) :
                                view.getLayoutParams().height);
                        thumbnailLoader.setHeight(view.getLayoutParams().width < 0 ?
                                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, MyCloudFragment.appContext.getResources().getDisplayMetrics()) :
                                view.getLayoutParams().width);
                        thumbnailLoader.setScaleType(scaleType);
                        thumbnailLoader.setCompletionCallback(new ButtonLayoutCallback(this, holder));
                        thumbnailLoader.execute();
                    }
                    break;
            }

            // New listeners are attached on every bind, each tied to this adapter and holder.
            holder.itemView.setOnClickListener(new ItemClickListener(this, holder));
            holder.itemView.setOnLongClickListener(new ItemLongClickListener(this, holder));
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);

            // Relies on getItemViewType returning the position, so viewType indexes the item list.
            View view = inflater.inflate(items.get(viewType).getLayoutId(), parent, false);

            return new ItemViewHolder(view);
        }

        public void setItemListener(@Nullable ItemListener itemListener) {
            this.itemListener = itemListener;
        }

        public interface ItemListener {
            void onItemClick(View view, int position, ItemViewHolder holder);
            boolean onItemLongClick(View view, int position, ItemViewHolder holder);
        }

        public static class ItemViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            LayeredImageView imageView;
            ImageView iconView;

            /**
             * The scale type from the inflated layout, restored by applyScaleType.
             */
            private ImageView.ScaleType scaleType = null;

            public ItemViewHolder(View itemView) {
                super(itemView);

                iconView = (ImageView) itemView.findViewById(R.id.imageView_mycloud_icon_rv_item);
                titleView = (TextView) itemView.findViewById(R.id.textView_mycloud_rv_item);
                imageView = (LayeredImageView) itemView.findViewById(R.id.imageView_mycloud_rv_item);

                if (imageView!=null) {
                    scaleType = imageView.getScaleType();
                }
            }

            void applyScaleType() {
                if (imageView != null) {
                    // Restores the inflated scale type when an earlier bind, such as the gallery
                    // branch, changed it.
                    if (scaleType!= null && scaleType.ordinal() != imageView.getScaleType().ordinal()) {
                        imageView.setScaleType(scaleType);
                    }
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the menu first so that only this fragment's actions appear.
        menu.clear();
        inflater.inflate(R.menu.mycloud_actionbar_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.my_cloud_fragment, container, false);

        // The static fields are set before anything below reads them.
        appContext = inflater.getContext();
        cacheDir = appContext.getCacheDir() + "/apps";

        getActivity().setTitle(R.string.my_cloud_title);

        // A blocked fragment returns the bare view, with no adapter and no request.
        if (isBlocked()) {
            return view;
        }

        // Either flag drops the kept list and is reset; each is checked separately, so both are
        // cleared when both are set.
        if (AppSettings.canScan.get())
        {
            items = null;
            AppSettings.canScan.set(false);
        }

        if (AppSettings.canBackup.get()) {
            items = null;
            AppSettings.canBackup.set(false);
        }

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        this.recyclerView = recyclerView;


        if (isBlocked())
            return view;

        // Any earlier request is aborted every time the view is created.
        if (loader != null) {
            loader.abort();
        }

        // A list kept from an earlier view is reused without reloading; only a null list brings
        // placeholders and a new server request.
        if (items == null) {
            items = buildItems();
            loader = createLoader(appContext, null);
            loader.start2();
        }
        // create the adapter
        ItemAdapter adapter = new ItemAdapter(items);
        // The adapter's only other use of the listener is to hold it.
        adapter.setItemListener(itemListener);
        recyclerView.setAdapter(adapter);

        // set the layout manager
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager = showPeople? new GridLayoutManager(getActivity(), 1, GridLayoutManager.HORIZONTAL, false) : new GridLayoutManagerEx(getActivity(), 6));

        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            // Shows dialog 3, which the callback methods dismiss, and starts a new request on the
            // shared callback.
            case R.id.mi_mycloud_refresh:
                showDialog(3);

                loader = createLoader(appContext, null);
                loader.start2();
                break;

            default:
                return false;
        }
        // After a refresh the superclass result is returned; any other item returns false.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        // Cancels every pending thumbnail load before the fragment stops.
        ThumbnailLoadTask.cancelAll();
        super.onStop();
    }

    /**
     * Called at the end of a successful load, and only when the fragment was attached.
     */
    public interface DoneListener {
        void onDone();
    } // interface DoneListener

}
