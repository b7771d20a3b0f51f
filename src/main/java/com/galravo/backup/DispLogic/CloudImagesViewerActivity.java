/*
 * Shows a swipeable, full-screen pager over the image files of a cloud selection, with share,
 * download, delete and favorite actions offered through an action mode and dialogs. createIntent
 * must run before launch, because it fills the static imageItems list that the pager,
 * buildSelection and getCurrentItemId read; onDestroy empties that list again. onCreate reads the
 * intent flags, builds an ImageLoader with a memory cache and the ImagePagerAdapter, then jumps to
 * the chosen image. Image load results arrive in onLoaded, which tracks favorite state in the
 * adapter, keeps the action mode's favorite icon in step and turns on the click toggle. Sharing
 * checks free space and local copies, then either offers a share dialog or starts a
 * ShareCreateRequest; deletions collect ids into the result intent.
 */
package com.galravo.backup.DispLogic;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.view.ActionMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.Albums.Album;
import com.galravo.backup.AppData.DBconstans;
import com.galravo.backup.AppData.SnapShot.SnapShotGroups;
import com.galravo.backup.AppData.SnapShot.SnapShotItem2;
import com.galravo.backup.DispLogic.listeners.ImageViewFragment;
import com.galravo.backup.Protocol.request.Downloader;
import com.galravo.backup.Protocol.request.ShareCreateRequest;
import com.galravo.backup.ReceiversServices.SyncService;
import com.galravo.backup.utils.ui.image.ImageLoader;
import com.galravo.backup.utils.ui.image.ImageViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Acts as the click listener that toggles the action mode, as the ImageProvider that hands
 * fragments the shared loader through getLoader, and as the LoadListener whose onLoaded receives
 * image results.
 */
public class CloudImagesViewerActivity extends AbstractActionBarActivity implements View.OnClickListener,
        ImageViewFragment.ImageProvider, ImageViewUtils.LoadListener {
    /**
     * Empty marker interface that ImagePagerAdapter implements.
     */
    public interface PageMarker {}
    ImagePagerAdapter pagerAdapter;
    private ImageLoader mediaLoader;
    ViewPager pager;
    private VayoDialogFragment currentDialog;
    /**
     * Comma-separated ids of deleted items; addDeletedId appends to it and republishes the whole
     * string as the activity result.
     */
    private final StringBuilder deletedIds = new StringBuilder();
    ActionMode actionMode = null;
    ShareCreateRequest downloadTask = null;
    boolean currentIsFiles = false;
    boolean currentIsModifiable = true;
    boolean favorited = false;
    /**
     * Dialog ids passed to isSelected and matched by the switch in createDialog.
     */
    private final static int
            DIALOG_RELOAD = 120118,
            DIALOG_INPROGRESS = 120112,
            DIALOG_DONE = 120117,
            DIALOG_CONFIRM_DELETE = 120111,
            DIALOG_ERROR_DELETE = 120113,
            DIALOG_CONFIRM_DOWNLOAD = 120116,
            DIALOG_INPROGRESS_TRANSFERRING = 120114,
            DIALOG_SHARE_TO = 120120,
            CONTINUE_SHARE_PROCESS = 120115;
    ActionMode.Callback actionModeCallback = new CloudActionModeCallback(this);

    boolean isShared=false;

    /**
     * Stays false until onLoaded completes with a non-query result, so taps before that are
     * ignored by onClick.
     */
    private boolean selectionEnabled = false;

	/**
	 * Wraps the current page's item in a one-entry selection and starts a ShareCreateRequest with
	 * a ShareResultCallback bound to this activity.
	 */
	final void startDownload(){
		downloadTask = new ShareCreateRequest(new ShareResultCallback(this), buildSelection(currentIndex));
		downloadTask.start2();
	}
        
        /**
         * Removes old share folders first, then compares free space with the space the current
         * item needs before choosing between the share dialog and a download.
         */
        final void shareCurrent(){
            ShareFolderManager.cleanupShareFolders(this);
            // ask where to share when there is room for the copy or the file is already local
            if (ShareFolderManager.getTotalFreeSpace(this) 
                    > ShareFolderManager.calculateRequiredSpace(this, buildSelection(currentIndex))) {
                isSelected(DIALOG_SHARE_TO);
            } else {
                try {                    
                    if (ShareFolderManager.isFileDownloaded(copyWithFlag(imageItems.get(currentIndex)), !currentIsFiles, null)) {
                        isSelected(DIALOG_SHARE_TO);
                    } else {
                        startDownload();
                    }
                } catch (Exception e) {
                    startDownload();
                }
            }
        }

    /**
     * Static so that createIntent can fill it before the activity exists; every instance and the
     * adapter read this single list.
     */
    static final ArrayList<SnapShotItem2> imageItems = new ArrayList<SnapShotItem2>();
    Intent resultIntent =  new Intent();
    String parentId;
    Album album;
    boolean hideFavorite = false;

	/**
	 * Index into imageItems used by getCurrentItemId, buildSelection and shareCurrent; it starts
	 * at -1.
	 */
	int currentIndex=-1;

	@Override
	protected boolean usesRequestedOrientation() {
        return false;
    }
	
	final String getCurrentItemId() {
		return imageItems.get(currentIndex).getSnapshotId();
    }

    @Override
    public void onClick(View v) {
        if (!selectionEnabled) {
            return;
        }

        // Each accepted tap flips the action mode: the first starts it and the next finishes it
        // and clears the reference.
        if (actionMode == null) {
            actionMode = CloudImagesViewerActivity.this.startSupportActionMode(actionModeCallback);
        } else {
            actionMode.finish();
            actionMode = null;
        }
    }
    
    
    @Override
    public void onConfigurationChanged(Configuration conf) {
    	super.onConfigurationChanged(conf);
    	
    	// getItemPosition returns POSITION_NONE, so this rebuilds every page after a rotation; any
    	// exception here is swallowed.
    	try {
			// refresh the pages after a configuration change
    	if(pagerAdapter!=null)
    		pagerAdapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
    	
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Returning early leaves pagerAdapter and mediaLoader null, which is why onPause,
        // onResume, onDestroy and onConfigurationChanged check for null.
        if (isBlocked()) {
            return;
        }
        
        setContentView(R.layout.cloud_images_viewer_activity);
        
        album = getIntent().getParcelableExtra("extra_album");
        parentId=getIntent().getStringExtra("extra_parent_id");

        currentIsFiles = getIntent().getBooleanExtra("extra_current_is_files", false);
        currentIsModifiable = getIntent().getBooleanExtra("extra_current_is_modifiable", true);
        hideFavorite = getIntent().getBooleanExtra("extra_hide_favorite", false);
        isShared = getIntent().getBooleanExtra("extra_is_shared", false);
        
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Takes the longer screen side and halves it, so a 1080x1920 display gives a target image
        // size of 960.
        int width = metrics.heightPixels > metrics.widthPixels ? metrics.heightPixels : metrics.widthPixels;
        width/=2;
        
        ImageLoader.CacheParams cp = 
            new ImageLoader.CacheParams(this, "images");		//config of cache
        // Lets the in-memory image cache use a quarter of the available memory budget.
        cp.setMemCacheSizePercent(0.25f);
        mediaLoader = new ImageLoader(this, width);
        mediaLoader.addImageCache(getSupportFragmentManager(), cp);
        mediaLoader.setFadeIn(false);
        
        
        pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), imageItems.size());
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        pager.setPageMargin((int) getResources().getDimension(R.dimen.horizontal_page_margin));
        // Keeps two pages on each side of the visible one alive, so neighbouring images are
        // already loaded when swiping.
        pager.setOffscreenPageLimit(2);
        pager.addOnPageChangeListener(new ViewerPageChangeListener(this));
        // This sets a single listener that works alongside the one added above, so page changes
        // reach both.
        pager.setOnPageChangeListener(new CloudImagesPageListener(this));
        
        // createIntent always writes this extra, but the -1 default keeps the pager on its first
        // page when the activity is started without it.
        final int image = getIntent().getIntExtra("extra_image", -1);
        if (image != -1) {
            pager.setCurrentItem(image);
        }
       
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the shared static list so it no longer holds items after the viewer closes.
        if (imageItems != null) {
            imageItems.clear();
        }
        if (mediaLoader != null) {
            mediaLoader.close();
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        if (mediaLoader != null) {
            // Pausing stops new loads while the activity is hidden, and flush writes pending cache
            // work before the process can be stopped.
            mediaLoader.setPaused(true);
            mediaLoader.flush();
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if (mediaLoader != null) {
            mediaLoader.setPaused(false);
        }
    }
    
    /**
     * A non-null intent opens the system chooser and schedules cleanup of the share folders; null
     * means preparation failed and the continue-share dialog is requested instead.
     */
    void startShare(Intent i) {
        if (i != null) {
            startActivity(Intent.createChooser(i, getResources().getText(R.string.My_Cloud_Share_files_chooser_title)));
            ShareFolderManager.scheduleShareCleanup(this);
        } else {
            isSelected(CONTINUE_SHARE_PROCESS);
        }
    }

    /**
     * Adds each id with a comma separator, so ids a then b give "a,b", and sets RESULT_OK each
     * time so the caller receives every id collected so far.
     */
    void addDeletedId(String id) {
        if (deletedIds.length() > 0) {
            deletedIds.append(',');
        }
        deletedIds.append(id);
        resultIntent.putExtra("DELETED_IDS", deletedIds.toString());
        setResult(RESULT_OK, resultIntent);
    }
	
	/**
	 * Builds a one-entry map keyed by the NoGroup key whose vector holds a selected copy of the
	 * item at the given position, the shape that ShareCreateRequest and ShareFolderManager take.
	 */
	final TreeMap<SnapShotGroups.GroupKey, Vector<SnapShotItem2>> buildSelection(int position) {
		TreeMap<SnapShotGroups.GroupKey, Vector<SnapShotItem2>> result = new TreeMap<SnapShotGroups.GroupKey, Vector<SnapShotItem2>>();
		Vector<SnapShotItem2> files = new Vector<SnapShotItem2>();
		SnapShotItem2 currentItem = copyWithFlag(imageItems.get(position));
		files.add(currentItem); 		
		result.put(SnapShotGroups.NoGroup.getInstance(), files );
		
		return result;
    }

    @Override
    public ImageLoader getLoader() {
        return mediaLoader;
    }

    /**
     * Maps each dialog id to a CustomDialog.Builder wrapped in a VayoDialogFragment; ids not
     * handled here go to the superclass.
     */
    @Override    
    protected VayoDialogFragment createDialog(int id) {
        CustomDialog.Builder builder = null;
        switch (id) {
        
        case DIALOG_CONFIRM_DELETE:
            builder = new CustomDialog.Builder(id);
            builder.setMessageResId(currentIsFiles 
            				? R.string.My_Cloud_Selection_file_items_delete_message
            				: R.string.My_Cloud_Selection_media_items_delete_message);
            builder.setPositiveResId(R.string.Accept);
            builder.setNegativeResId(R.string.Decline);
            builder.setButtonClickListener(new CloudImagesDeleteConfirmListener(this));
            builder.setCancelListener( new CloudImagesCancelListener(this) );
            break;
        case DIALOG_INPROGRESS:
            builder = new CustomDialog.Builder(id);
            // The delete progress dialog cannot be cancelled by the user while the deletion runs.
            builder.setCancelable2(false);
            builder.setMessageResId(R.string.My_Cloud_DIALOG_DELETE_INPROGRESS);
            builder.setCancelListener(new CloudImagesNoopCancelListener(this));
            break;
        case DIALOG_ERROR_DELETE:
            builder = new CustomDialog.Builder(DIALOG_ERROR_DELETE);
            builder.setType(CustomDialog.DialogType.CRITICAL);
            builder.setPositiveResId(R.string.Close);
            builder.setButtonClickListener(new ViewerOkListener(this));
            builder.setCancelListener(new ViewerCancelListener(this));
            builder.setMessage(getText(R.string.Procedure_failure));
            break;
        case DIALOG_INPROGRESS_TRANSFERRING:
            builder = new CustomDialog.Builder(id);
            builder.setMessageResId(R.string.My_Cloud_DIALOG_ITEMS_SHARE_PREPARE_MESSAGE);
            builder.setCancelListener(new CloudImagesTransferCancelListener(this));
            break;
        case CONTINUE_SHARE_PROCESS:
        	builder = new CustomDialog.Builder(id);
        	
        	builder.setPositiveResId(R.string.Continue);
        	builder.setMessageResId(R.string.My_Cloud_DIALOG_ITEMS_SHARE_ERROR_MESSAGE);
        	
        	builder.setButtonClickListener(new CloudImagesDialogClickListener(this));
            builder.setCancelListener(new CloudImagesCancelDialogListener(this));

            break;
        case DIALOG_SHARE_TO:
            builder = new CustomDialog.Builder(id);

            builder.setMessage(getString(R.string.dialog_share_to_dest));

            builder.setPositiveResId(R.string.dialog_button_share_files);
            builder.setNegativeResId(R.string.dialog_button_share_link);

            builder.setButtonClickListener(new CloudImagesDeleteDialogListener(this));
            builder.setCancelListener(new CloudImagesCancelListener2(this));

            break;
        // The reload dialog has an empty message and cannot be cancelled, so it closes only
        // through its Continue button listener.
        case DIALOG_RELOAD:
            builder = new CustomDialog.Builder(DIALOG_RELOAD);
            builder.setPositiveResId(R.string.Continue);
            builder.setCancelable2(false);
            builder.setButtonClickListener(new ViewerRetryListener(this));
            builder.setCancelListener(new ViewerRetryCancelListener(this));
            builder.setMessage("");
            break;
        case DIALOG_CONFIRM_DOWNLOAD:
            builder = new CustomDialog.Builder(id);
            builder.setMessageResId(currentIsFiles 
            		? R.string.My_Cloud_DIALOG_FILES_DOWNLOAD_ACCEPT
            		: R.string.My_Cloud_DIALOG_MEDIA_DOWNLOAD_ACCEPT);		        
            builder.setPositiveResId(R.string.Accept);
            builder.setNegativeResId(R.string.Decline);
            builder.setButtonClickListener(new ViewerDeleteConfirmListener(this));
            builder.setCancelListener(new ViewerDismissCancelListener(this));
            break;
        // The done dialog does not dismiss itself and offers only a Cancel button; saveToFile
        // requests it before starting a download.
        case DIALOG_DONE:
            builder = new CustomDialog.Builder(DIALOG_DONE);
            builder.setAutoDismiss(false);
            builder.setNegativeResId(R.string.Cancel);
            break;
        default:
            builder = null;
            break;
        }
        
        if( builder != null ){
            VayoDialogFragment f = new VayoDialogFragment();
            f.setBuilder(builder);
            return f;
        }else{
            return super.createDialog(id);
        }
    }
	
    /**
     * Fills the static imageItems list with the image files found in the selection, in map and
     * vector order, and records the position of currentId so the viewer opens on it.
     */
    public static Intent createIntent(Context context, String parentId, boolean modifiable,
            TreeMap<SnapShotGroups.GroupKey, Vector<SnapShotItem2>> selected, String currentId, Album album, boolean withDeletion, boolean withFavorite
            , boolean isShared) {
        Intent result = new Intent(context, CloudImagesViewerActivity.class);
        result.putExtra("extra_album", album);
        result.putExtra("extra_parent_id", parentId);        
        result.putExtra("extra_current_is_files", modifiable);
        result.putExtra("extra_current_is_modifiable", withDeletion);
        result.putExtra("extra_hide_favorite", withFavorite);
        result.putExtra("extra_is_shared", isShared);
        imageItems.clear();
        int idx = 0, cur = 0;
        Iterator<Map.Entry<SnapShotGroups.GroupKey, Vector<SnapShotItem2>>> sIterator = selected.entrySet().iterator();
        while (sIterator.hasNext()) {
            Iterator<SnapShotItem2> iterator = sIterator.next().getValue().iterator();
            while (iterator.hasNext()) {
                SnapShotItem2 item = iterator.next();
                // Only FILE items whose content type is Image_File are kept, so folders and other
                // file kinds never become pages.
                if (item.getType() == SnapShotItem2.ItemType.FILE && item.getContentType() != null && 
                        item.getContentType() == DBconstans.ContentType.Image_File) {
                    imageItems.add(item);
                    // cur counts only the kept images, so idx is a pager position; for example, if
                    // currentId is the third image kept, idx becomes 2.
                    if (item.getId().equals(currentId)) {
                        idx = cur;
                    }
                    cur++;
                }
            }
        }
        // If currentId matches no kept image, idx stays 0 and the viewer opens on the first image.
        result.putExtra("extra_image", idx);
        return result;
    }
    /**
     * Returns the result of SnapShotItem2.copy marked as selected, which is how buildSelection and
     * shareCurrent present the item to the share and download code.
     */
    private SnapShotItem2 copyWithFlag(SnapShotItem2 snapShotItem2) {
        SnapShotItem2 result = SnapShotItem2.copy(snapShotItem2);
        result.setSelected(true);
        return result;
    }
    

    /**
     * Requests the done dialog, stops a running sync timer, then holds a partial wake lock while
     * the Downloader is created and told to start.
     */
    void saveToFile(TreeMap<SnapShotGroups.GroupKey, Vector<SnapShotItem2>> selection, boolean replace, boolean multiFiles) {

        currentDialog = null;
        isSelected(DIALOG_DONE);

        Downloader[] downloaderMain = new Downloader[1];
        // lock the device for transferring
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SaveFilePowerLock");

        try {

            // Cancelling the sync timer first keeps the scheduled sync from running alongside this
            // transfer.
            if (SyncService.syncTimer.isRunning()) {
                SyncService.syncTimer.cancel();
            }

            mWakeLock.acquire();

            // create downloader
            downloaderMain[0] = new Downloader(new ImageDownloadCallback(this, this, DIALOG_DONE, multiFiles), selection, multiFiles);
            downloaderMain[0].download(replace); // start downloading
        } finally {
            // The isHeld check covers the case where an exception is thrown before acquire runs,
            // so release is only called on a held lock.
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }
    }
    
    /**
     * Creates an ImageViewFragment for each page and keeps a per-id favorite map that onLoaded
     * updates and reads.
     */
    public class ImagePagerAdapter extends FragmentStatePagerAdapter implements PageMarker {
        private int pageCount;
        private HashMap<String,Boolean> favoriteStates;
        
        public ImagePagerAdapter(FragmentManager fm, int pageCount) {
            super(fm);
            this.pageCount = pageCount;
            favoriteStates = new HashMap<>();
        }

        /**
         * A null flag is ignored; true stores the id and false removes it, so the map only ever
         * holds ids that are favorites.
         */
        public void setFavorite(final String name, final Boolean fav) {
            if (fav == null) {
                return;
            }
            if(favoriteStates.containsKey(name)) favoriteStates.remove(name);
            if (fav) {
            	if(!favoriteStates.containsKey(name)) favoriteStates.put(name, fav);
            } else {
            	 favoriteStates.remove(name);
            }
        }
        
        @Override
        public int getCount() {
            	// Reads the shared static list directly, so the page count follows whatever
            	// createIntent or onDestroy last left in it.
            	return CloudImagesViewerActivity.imageItems.size();
        }
        
        @Override
        public Fragment getItem(int position) {
            final SnapShotItem2 item = imageItems.get(position);

            ActionMode mode = CloudImagesViewerActivity.this.actionMode;
            // While the action mode is open, sets the favorite menu icon from the stored state of
            // the item whose page is being built.
            if (mode != null) {
        	    MenuItem menuItem = mode.getMenu().findItem(R.id.mi_cloud_files_add_to_favorite);
        	    menuItem.setIcon( this.isFavorite( item.getId() ) ?
           			R.drawable.ico_action_favorited :
           			R.drawable.ico_action_unfavorite );
            }

                return ImageViewFragment.newInstance( item.getSnapshotId(), item.getId());
        }
        
        /**
         * Ids missing from the map count as not favorite.
         */
        public boolean isFavorite(final String name) {
        	Boolean result = favoriteStates.get(name);
        	if(result != null)
        		return result.booleanValue();
        	return false;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged drop and recreate every page
            // instead of keeping existing fragments.
            return PagerAdapter.POSITION_NONE;
        }
    }

    /**
     * Called with a load result. A key with a null favorite flag is a state query that only reads
     * the stored state, while any other key merges its flag into the adapter.
     */
    @Override
    public void onLoaded(Object img) {
		// Once the activity is finishing, the result is ignored entirely, including the icon
		// update in the finally block.
		if(isFinishing()) return;
        try {
            
            if (img != null && img instanceof ImageLoader.ImageKey) {
            	ImageLoader.ImageKey imgDesc = (ImageLoader.ImageKey) img;
                
                if(pagerAdapter != null){
                    // For a query, favorited is taken from the adapter map alone; the finally
                    // block below still runs on this return.
                    if(imgDesc.getFavorite() == null){
                        favorited = pagerAdapter.isFavorite(imgDesc.getId());
	                
	                    Log.d("Fuck", "yes " + favorited);
	                    // a state query does not re-enable selection
	                    return;
                    }
                    // Non-short-circuit OR of the loaded flag and the stored state, so loaded
                    // false with stored true still gives true, and the merged value is written
                    // back.
                    favorited = imgDesc.getFavorite() | pagerAdapter.isFavorite(imgDesc.getId());
	                pagerAdapter.setFavorite(imgDesc.getId(), favorited);
                }
            }
            
        } finally {
			// Runs on every path through the try, returns included: it refreshes the favorite icon
			// if the action mode is open, or starts the action mode if it is not.
			if(actionMode != null)
				actionMode.getMenu().findItem(R.id.mi_cloud_files_add_to_favorite).setIcon (favorited ? 
						R.drawable.ico_action_favorited : R.drawable.ico_action_unfavorite);
			else
				actionMode = CloudImagesViewerActivity.this.startSupportActionMode(actionModeCallback);
	        Log.d("Fuck 1", "yes " +favorited  );                

		}
		
        // Reached only after a non-query result, which is what lets onClick start toggling the
        // action mode.
        selectionEnabled = true;
    }

}
