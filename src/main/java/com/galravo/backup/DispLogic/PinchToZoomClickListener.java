/*
 * Resets zoom on click: a tap on the bound view zooms the given image view back out, and does
 * nothing when no image view was supplied.
 */
package com.galravo.backup.DispLogic;

import android.view.View;

import com.galravo.backup.utils.PinchToZoomImageView;

class PinchToZoomClickListener implements View.OnClickListener {
    final MediaPlayerActivity activity;

    final PinchToZoomImageView imageView;

    PinchToZoomClickListener(MediaPlayerActivity activity, PinchToZoomImageView imageView) {
        this.activity = activity;
        this.imageView = imageView;
    }

    public void onClick(View v) {
        if (imageView != null) {
            imageView.zoomOut();
        }
    }
}
