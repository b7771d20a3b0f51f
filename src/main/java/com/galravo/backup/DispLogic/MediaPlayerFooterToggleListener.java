package com.galravo.backup.DispLogic;

import android.content.res.Configuration;
import android.view.View;

import com.pelephone.cloud.R;

class MediaPlayerFooterToggleListener implements View.OnClickListener {
    final MediaPlayerActivity activity;

    MediaPlayerFooterToggleListener(final MediaPlayerActivity activity) {
        this.activity = activity;
    }

    /**
     * The footer's current visibility decides the toggle; in portrait the header follows the
     * footer.
     */
    public void onClick(View view) {
        boolean visible = activity.findViewById(R.id.player_footer_bg).getVisibility() == View.VISIBLE;
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            activity.findViewById(R.id.player_footer_bg).setVisibility(visible ? View.GONE : View.VISIBLE);
            activity.findViewById(R.id.player_header_bg).setVisibility(visible ? View.GONE : View.VISIBLE);
        } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.findViewById(R.id.player_footer_bg).setVisibility(visible ? View.GONE : View.VISIBLE);
            // In landscape the header stays hidden whatever the footer does.
            activity.findViewById(R.id.player_header_bg).setVisibility(View.GONE);
        }
    }
}
