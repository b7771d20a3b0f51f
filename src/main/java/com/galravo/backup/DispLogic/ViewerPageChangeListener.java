/*
 * Keeps the viewer's favorite state in step with paging; only page selection matters, and the
 * scroll callbacks do nothing.
 */
package com.galravo.backup.DispLogic;

import android.support.v4.view.ViewPager;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.SnapShot.SnapShotItem2;

class ViewerPageChangeListener implements ViewPager.OnPageChangeListener {
    final CloudImagesViewerActivity activity;

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    ViewerPageChangeListener(CloudImagesViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
    	
    	// The selected position indexes the static imageItems list, and the adapter's favorite
    	// check sets the flag the action bar reads. The menu icon is updated only while an action
    	// mode is open.
    	SnapShotItem2 item = (SnapShotItem2) CloudImagesViewerActivity.imageItems.get(position);
    	activity.favorited = activity.pagerAdapter.isFavorite(item.getId());
    	if (activity.actionMode != null && activity.pagerAdapter != null)
    		activity.actionMode.getMenu().findItem(R.id.mi_cloud_files_add_to_favorite).setIcon(activity.favorited ? R.drawable.ico_action_favorited : R.drawable.ico_action_unfavorite);
  
    }
}
