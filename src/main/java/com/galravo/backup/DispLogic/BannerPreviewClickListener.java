/*
 * Opens the activity's stored banner link in an app the user picks from a chooser when the banner
 * is tapped.
 */
package com.galravo.backup.DispLogic;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.galravo.backup.AppData.AppLog;

import java.util.logging.Level;

class BannerPreviewClickListener implements View.OnClickListener {
    final MainActionBarActivity activity;

    BannerPreviewClickListener(MainActionBarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW);

            // Any exception from parsing the link or starting the chooser is caught and logged
            // together with the link, so the tap then does nothing visible.
            intent.setData(Uri.parse(activity.bannerLink));
            activity.startActivity(Intent.createChooser(intent, ""));
        } catch (Exception e) {
            AppLog.logMessage(Level.WARNING, "Unable to preview banner link." + activity.bannerLink);
        }
    }
}
