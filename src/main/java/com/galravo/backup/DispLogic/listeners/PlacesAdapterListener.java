/*
 * Turns a tap on a place into a viewer launch. It looks the place up in the recycler's adapter and
 * filters every group of the fragment's loader down to the items in that place's city. It then
 * passes those groups and the place's id to CloudImagesViewerActivity. Long taps are not consumed.
 */
package com.galravo.backup.DispLogic.listeners;

import android.view.View;

import com.galravo.backup.AppData.SnapShot.SnapShotGroups;
import com.galravo.backup.AppData.SnapShot.SnapShotItem2;
import com.galravo.backup.DispLogic.CloudImagesViewerActivity;

import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * A tapped place opens the viewer on the loaded photos taken in that city, starting at the
 * place's photo.
 */
class PlacesAdapterListener implements PlacesFragment.PlacesAdapter.PlaceItemListener {
    final PlacesFragment owner;

    PlacesAdapterListener(PlacesFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(View parent, int position, PlacesFragment.PlacesAdapter.PlaceViewHolder holder) {
        PlacesFragment.PlacesAdapter adapter = (PlacesFragment.PlacesAdapter) owner.recycler.getAdapter();
        // A missing adapter or a negative position, as RecyclerView gives for a row without one,
        // ends the tap with nothing opened.
        SnapShotItem2 place = adapter == null || position < 0 ? null : adapter.getItem(position);
        if (place == null || !owner.isAttached()) return;
        // The TreeMap hands the groups to the viewer in GroupKey order.
        TreeMap<SnapShotGroups.GroupKey, Vector<SnapShotItem2>> photos = new TreeMap<SnapShotGroups.GroupKey, Vector<SnapShotItem2>>();
        for (Map.Entry<SnapShotGroups.GroupKey, Vector<SnapShotItem2>> group : owner.loader.getGroups().entrySet()) {
            Vector<SnapShotItem2> inCity = new Vector<SnapShotItem2>();
            for (SnapShotItem2 item : group.getValue()) {
                if (place.getCity().equals(item.getCity())) inCity.add(item);
            }
            // Groups with no photo in the city are left out. A group of three photos with one in
            // the city is passed with just that one.
            if (!inCity.isEmpty()) photos.put(group.getKey(), inCity);
        }
        owner.getActivity().startActivity(CloudImagesViewerActivity.createIntent(owner.getActivity(),
                owner.snapShot.getSnapshotId(), false, photos, place.getId(), owner.album, true, false, false));
    }

    @Override
    public boolean onItemLongClick(View parent, int position, PlacesFragment.PlacesAdapter.PlaceViewHolder holder) {
        return false;
    }
}
