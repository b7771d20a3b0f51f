/*
 * Turns a tap on a grid of snapshots into a call that makes the cloud computers fragment load that
 * snapshot's type. The click is ignored when the source is not a GridView, when the grid has no
 * adapter, or when the tapped item is null.
 */
package com.galravo.backup.DispLogic.listeners;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.galravo.backup.AppData.SnapShot.SnapShot;

class GridItemClickListener implements AdapterView.OnItemClickListener {
        GridItemClickListener(CloudComputersFragment cloudComputersFragment) {
            this.cloudComputersFragment = cloudComputersFragment;
        }

        final CloudComputersFragment cloudComputersFragment;

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view,
                                int i, long l) {
            SnapShot snapshot;
            GridView gridView;

            if ((adapterView == null) || (!(adapterView instanceof GridView)))
                return;
            gridView = (GridView) adapterView;
            if (gridView.getAdapter() == null)
                return;
            // The grid's adapter must hold SnapShot items, because the item is cast without a type
            // check.
            snapshot = (SnapShot) gridView.getAdapter().getItem(i);
            if (snapshot == null)
                return;
            this.cloudComputersFragment.loadSnapShotType(snapshot.getType());
        }
    }
