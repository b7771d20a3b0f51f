package com.galravo.backup.DispLogic;

import android.view.View;

import com.pelephone.cloud.R;
import com.galravo.backup.utils.player.AbstractPlayer;

class MediaPlayerViewModeListener implements View.OnClickListener {
    final MediaPlayerActivity activity;

    MediaPlayerViewModeListener(final MediaPlayerActivity activity) {
        this.activity = activity;
    }

    /**
     * Flips between ORIGINAL and FIT, passing the current orientation along; any other scale mode
     * is left as it is.
     */
    public void onClick(View view) {
        final int orientation = activity.getResources().getConfiguration().orientation;
        // player must be set before this button is clicked.
        if (activity.player.getScaleMode() == AbstractPlayer.ScaleMode.ORIGINAL) {
            activity.player.setScaleMode(AbstractPlayer.ScaleMode.FIT, orientation);
            activity.viewModeButton.setImageResource(R.drawable.btn_view_mode_full);
            activity.viewModeButton.setContentDescription(activity.getString(R.string.acc_cd_mediaplayer_view_mode_full));
        } else if (activity.player.getScaleMode() == AbstractPlayer.ScaleMode.FIT) {
            activity.player.setScaleMode(AbstractPlayer.ScaleMode.ORIGINAL, orientation);
            activity.viewModeButton.setImageResource(R.drawable.btn_view_mode_original);
            activity.viewModeButton.setContentDescription(activity.getString(R.string.acc_cd_mediaplayer_view_mode_original));
        }
    }
}
