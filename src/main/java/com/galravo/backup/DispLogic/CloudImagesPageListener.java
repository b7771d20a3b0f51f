package com.galravo.backup.DispLogic;

import android.support.v4.view.ViewPager;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.SnapShot.SnapShotItem2;

/**
 * Keeps the favorite icon in the action menu in step with the image shown in the pager.
 */
class CloudImagesPageListener implements ViewPager.OnPageChangeListener {
    final CloudImagesViewerActivity activity;

    CloudImagesPageListener(final CloudImagesViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(final int pos) {
        // pos indexes the static imageItems list, so that list must follow the pager's item order;
        // every item is cast to SnapShotItem2.
        final SnapShotItem2 snapItem = (SnapShotItem2) CloudImagesViewerActivity.imageItems.get(pos);
        // favorited is updated even with no action mode open, so a menu built later can read it.
        activity.favorited = activity.pagerAdapter.isFavorite(snapItem.getId());
        if (activity.actionMode != null && activity.pagerAdapter != null)
            activity.actionMode.getMenu().findItem(R.id.mi_cloud_files_add_to_favorite)
                    .setIcon(activity.favorited ?
                            R.drawable.ico_action_favorited :
                            R.drawable.ico_action_unfavorite);
    }

    @Override
    public void onPageScrolled(final int arg0, final float arg1, final int arg2) {
    }

    @Override
    public void onPageScrollStateChanged(final int arg0) {
    }
}
