package com.galravo.backup.DispLogic;

import android.view.View;

import com.pelephone.cloud.R;

class MediaPlayerPlayPauseListener implements View.OnClickListener {
    final MediaPlayerActivity activity;

    MediaPlayerPlayPauseListener(final MediaPlayerActivity activity) {
        this.activity = activity;
    }

    /**
     * Toggles playback; after a tap the button image and accessibility text name the other action.
     */
    public void onClick(View view) {
        if (activity.player != null && activity.player.isPlaying()) {
            activity.player.pause();
            activity.playButton.setImageResource(R.drawable.btn_play);
            activity.playButton.setContentDescription(activity.getString(R.string.acc_cd_mediaplayer_play));
        } else {
            // With no player a tap does nothing, and the button is left as it was.
            if (activity.player != null) {
                activity.player.play();
                activity.playButton.setImageResource(R.drawable.btn_pause);
                activity.playButton.setContentDescription(activity.getString(R.string.acc_cd_mediaplayer_pause));
            }
        }
    }
}
