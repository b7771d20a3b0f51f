/*
 * Loads the media backup grid in the background while dialog 3 is shown. The worker thread checks
 * whether the media scan has finished and sorts the fragment's lists. The UI thread then either
 * shows dialog 20111 when the scan is still running, or builds the selection and adapter, wires
 * them to the grid and shows the file count.
 */
package com.galravo.backup.DispLogic.listeners;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.widget.GridView;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.AppData.DBconstans;
import com.galravo.backup.devices.AppSettings;

import java.util.logging.Level;

class LoadMediaTask extends AsyncTask<Void, Void, Boolean> {
    final MediaBackupFragment fragment;

    LoadMediaTask(MediaBackupFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        fragment.showDialog(3);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean showScanning = false;
        long start = System.currentTimeMillis();

        try {
            // An exception here or in the sort is logged, and showScanning keeps whatever value it
            // had reached by then.
            showScanning = !AppSettings.scanTracker.isScanCompleted();
            fragment.sortMediaLists();
        } catch (Exception e) {
            AppLog.logWithThrowable(Level.SEVERE, "scanmedia", e);
        } finally {
            // keep the progress dialog up for at least half a second
            if (System.currentTimeMillis() - start < 500) {
                // The task sleeps a full 500 ms rather than the remainder, e.g. 120 ms of work
                // gives about 620 ms in all.
                SystemClock.sleep(500);
            }
        }
        return showScanning;
    }

    @Override
    protected void onPostExecute(Boolean showScanning) {
        fragment.dismissDialog(3);
        if (showScanning) {
            fragment.showDialog(20111);
        } else {
            // A fragment no longer attached to an activity gets no adapter.
            if (fragment.getActivity() == null)
                return;
            // Images, videos and audio are combined into one bit mask for the item query.
            int backupSet = DBconstans.ContentType.Image_File.bitWise |
                    DBconstans.ContentType.Video_File.bitWise |
                    DBconstans.ContentType.Audio_File.bitWise;

            // The selection must exist before the adapter, which is built on it.
            fragment.selection = fragment.new ItemSelection(
                    AppSettings.scanTracker.getItems(backupSet, true), true);

            fragment.adapter = fragment.new MediaAdapter(fragment.getActivity(), fragment.selection, fragment.selectionListener);
            fragment.gridView.setAdapter(fragment.adapter);

            fragment.gridView.setOnKeyListener(fragment.adapter);

            fragment.subtitleView.setText(String.format((String) fragment.getText(R.string.MediaBackup_x_files), fragment.adapter.getCount()));

            fragment.setHasOptionsMenu(true);
        }
    }
}
