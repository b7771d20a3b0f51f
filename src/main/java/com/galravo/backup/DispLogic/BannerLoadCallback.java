/*
 * Handles the result of a banner request for the main activity by showing the returned bitmap in
 * its banner view and storing the banner URL for the click listener. Only success has any effect;
 * abort, error and start are no-ops.
 */
package com.galravo.backup.DispLogic;

import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.Protocol.AsyncRequest;
import com.galravo.backup.Protocol.request.BannerRequest;

import java.util.logging.Level;

class BannerLoadCallback implements AsyncRequest.RequestListener<BannerRequest> {
    final MainActionBarActivity activity;

    BannerLoadCallback(final MainActionBarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(BannerRequest request) {
        // The image is set only when both the view and the bitmap exist, but the link below is
        // updated either way.
        if (null != activity.bannerView && null != request.getBitmap()) {
            try {
                activity.bannerView.setImageBitmap(request.getBitmap());
            } catch (Exception e) {
                AppLog.logWithThrowable(Level.WARNING, "failed to set banner image", e);
            }
        }
        activity.bannerLink = request.getBannerUrl();
        activity.updateBannerClickListener();
    }

    @Override
    public void onAbort(BannerRequest request) {
    }

    @Override
    public void onError(BannerRequest request, Exception ex) {
    }

    @Override
    public void onStart(BannerRequest request) {
    }
}
