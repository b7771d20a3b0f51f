/*
 * Calls zoomIn on the given PinchToZoomImageView for each click and does nothing when that view is
 * null; the activity is only stored.
 */
package com.galravo.backup.DispLogic;

import android.view.View;

import com.galravo.backup.utils.PinchToZoomImageView;

class ZoomImageClickListener implements View.OnClickListener {

    final MediaPlayerActivity activity;
    final PinchToZoomImageView zoomImageView;

    ZoomImageClickListener(MediaPlayerActivity activity, PinchToZoomImageView zoomImageView) {
        this.activity = activity;
        this.zoomImageView = zoomImageView;
    }

    @Override
    public void onClick(View view) {
        if (this.zoomImageView != null) {
            this.zoomImageView.zoomIn();
        }
    }

}
