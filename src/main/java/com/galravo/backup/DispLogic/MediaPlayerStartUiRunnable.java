package com.galravo.backup.DispLogic;

import com.pelephone.cloud.R;

class MediaPlayerStartUiRunnable implements Runnable {
    final MediaPlayerActivity activity;

    MediaPlayerStartUiRunnable(final MediaPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        // Skips all UI changes if the activity was paused before this ran.
        if (activity.paused) {
            return;
        }

        final String title = activity.mediaTitle;
        // A null title is shown as empty text.
        activity.titleView.setText(title == null ? "" : title);
        activity.playButton.setImageResource(R.drawable.btn_pause);
        activity.playButton.setContentDescription(activity.getString(R.string.acc_cd_mediaplayer_pause));

        // Progress restarts at 0 on a 0–100 scale before progress dialog 3 closes.
        activity.progressBar.setProgress(0);
        activity.progressBar.setMax(100);

        activity.showCalendar();
        activity.closeDialog(3);
    }
}
