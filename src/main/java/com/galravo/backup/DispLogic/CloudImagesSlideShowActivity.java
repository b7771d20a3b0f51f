/*
 * A ViewPager slideshow that shows one ImageViewFragment per image in a static list. Callers fill
 * that list through createIntent before starting the activity. onCreate sizes an ImageLoader to
 * half the screen's longer side and gives the pager an adapter that reads the list directly, and
 * fragments reach the loader through getLoader. When onLoaded reports the image on the current
 * page, a runnable is posted to run 3000 ms later. onPause removes it, onResume posts it again
 * once such a load has been reported, and onDestroy empties the list and closes the loader.
 */
package com.galravo.backup.DispLogic;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.AppData.DBconstans;
import com.galravo.backup.AppData.SnapShot.SnapShotGroups;
import com.galravo.backup.AppData.SnapShot.SnapShotItem2;
import com.galravo.backup.DispLogic.listeners.ImageViewFragment;
import com.galravo.backup.utils.ui.image.ImageLoader;
import com.galravo.backup.utils.ui.image.ImageViewUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;

public class CloudImagesSlideShowActivity extends AbstractActionBarActivity implements View.OnClickListener, ImageViewFragment.ImageProvider, ImageViewUtils.LoadListener {

    private SlideShowPagerAdapter pagerAdapter;
    ViewPager pager;
    private ImageLoader slideshowController;

    /**
     * Static so that createIntent can fill it before the activity exists; every instance shares
     * it, and onDestroy empties it.
     */
    final static ArrayList<SnapShotItem2> images = new ArrayList<SnapShotItem2>();

    Handler handler = new Handler();
    boolean pendingAdvance = false;
    /**
     * A single instance, so removeCallbacks can find and drop any earlier post of it.
     */
    private final Runnable advanceRunnable = new SlideShowNextRunnable(this);

    /**
     * Removing before posting keeps at most one post pending, so each new load report restarts the
     * 3000 ms delay instead of stacking posts.
     */
    private void scheduleAdvance() {
        handler.removeCallbacks(advanceRunnable);
        handler.postDelayed(advanceRunnable, 3000);
    }

    @Override
    public ImageLoader getLoader() {
        return slideshowController;
    }

    @Override
    protected boolean usesRequestedOrientation() {
        return false;
    }

    @Override
    protected VayoDialogFragment createDialog(int dialogId) {
        return super.createDialog(dialogId);
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Because getItemPosition returns POSITION_NONE, this rebuilds every page after a
     * configuration change; failures are ignored.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            if (pagerAdapter != null) pagerAdapter.notifyDataSetChanged();
        } catch (Exception e) {}
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When blocked, setup stops here and pager, pagerAdapter and slideshowController stay
        // null; later callbacks check for null before using them.
        if(isBlocked()) return;

        setContentView(R.layout.cloud_images_slideshow_activity);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        // Takes the longer side and halves it, so on a 1080x1920 screen the loader gets 960 in
        // either orientation.
        if (height < width) height = width;
        height = height / 2;
        ImageLoader.CacheParams slideShowOptions = new ImageLoader.CacheParams(this, "images");
        slideShowOptions.setMemCacheSizePercent(0.25f);
        slideshowController = new ImageLoader(this, height);
        slideshowController.addImageCache(getSupportFragmentManager(), slideShowOptions);
        slideshowController.setFadeIn(false);

        // The count passed here is stored, but getCount reads the list size live.
        pagerAdapter = new SlideShowPagerAdapter(getSupportFragmentManager(), images.size());

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);

        pager.setPageMargin((int) getResources().getDimension(R.dimen.horizontal_page_margin));
        // Keeps two pages on each side of the current one alive, so their images load ahead of
        // time.
        pager.setOffscreenPageLimit(2);
        pager.setCurrentItem(0);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(advanceRunnable);
        // After this the shared list is empty, so a new start needs a fresh createIntent call.
        if(images != null) images.clear();
        if (slideshowController != null) slideshowController.close();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps a queued post from firing while the activity is not in the foreground; the loader
        // is paused and flushed as well.
        handler.removeCallbacks(advanceRunnable);
        if (slideshowController != null) {
            slideshowController.setPaused(true);
            slideshowController.flush();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // pendingAdvance becomes true after the current image has loaded, so resuming restores the
        // post that onPause removed.
        if (pendingAdvance) scheduleAdvance();
        if(slideshowController != null) {
            slideshowController.setPaused(false);
        }
    }

    private class SlideShowPagerAdapter extends FragmentStatePagerAdapter {
        private int itemCount;

        public SlideShowPagerAdapter(FragmentManager fm, int itemCount) {
            super(fm);
            this.itemCount = itemCount;
        }

        /**
         * Reads the list size at call time, so clearing or refilling the list changes the page
         * count at the next notifyDataSetChanged.
         */
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Fragment getItem(int i) {
            SnapShotItem2 item = images.get(i);
            return ImageViewFragment.newInstance(item.getSnapshotId(), item.getId());
        }

        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }
    }


    /**
     * The Intent carries no extras; the images travel through the static list, which is cleared
     * first. Only FILE items whose content type is Image_File are kept, in map key order and then
     * vector order.
     */
    public static Intent createIntent(final Context context, TreeMap<SnapShotGroups.GroupKey, Vector<SnapShotItem2>> photos) {
        Intent i = new Intent(context, CloudImagesSlideShowActivity.class);
        images.clear();
        for (Map.Entry<SnapShotGroups.GroupKey, Vector<SnapShotItem2>> group : photos.entrySet()) {
            for (SnapShotItem2 item : group.getValue()) {
                if (item.getType() == SnapShotItem2.ItemType.FILE && item.getContentType() != null && item.getContentType() == DBconstans.ContentType.Image_File)
                    images.add(item);
            }
        }
        return i;
    }

    @Override
    public void onLoaded(Object info) {
        if (isFinishing()) return;

        // The instanceof test also rejects null.
        if (info != null && info instanceof ImageLoader.ImageKey) {
            ImageLoader.ImageKey ssEvent = (ImageLoader.ImageKey) info;
            try {
                // Only a load for the image on the current page posts the runnable. Loads of
                // neighbouring pages kept by the offscreen limit are ignored: with page 3 shown, a
                // load for page 4 has a different id and nothing happens.
                int currentIndex = pager != null ? pager.getCurrentItem() : -1;
                if (currentIndex != -1) {
                    SnapShotItem2 picture = images.get(currentIndex);
                    if (ssEvent.getId().equals(picture.getId())) {
                        pendingAdvance = true;
                        scheduleAdvance();
                    }
                }
            } catch (Exception e) {
                AppLog.logWithThrowable(Level.WARNING, "onComplete failed.", e);
            }
        }
    }
}
