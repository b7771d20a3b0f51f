/*
 * Opens the snapshot behind a tapped grid cell in the cloud computers fragment, taking the item
 * from the grid's adapter at the tapped position.
 */
package com.galravo.backup.DispLogic.listeners;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.galravo.backup.AppData.SnapShot.SnapShot;

class GridItemClickListener2 implements AdapterView.OnItemClickListener
{
    final CloudComputersFragment owner;

    GridItemClickListener2(CloudComputersFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> paramAdapterView,
                            View paramAnonymousView, int paramInt, long paramAnonymousLong) {
        // Clicks from a null or non-GridView parent, or from a grid without an adapter, are
        // ignored. The item is cast to SnapShot, so the adapter must hold SnapShot items.
        if (null != paramAdapterView && paramAdapterView instanceof GridView) {
            GridView gridView = (GridView) paramAdapterView;
            if (null != gridView.getAdapter())
                owner.showSnapShot(
                        (SnapShot) gridView.getAdapter().getItem(
                                paramInt));
        }
    }
}
