/*
 * Feeds a snapshots request result into the cloud computers fragment. A successful response is
 * stored in the static cache. When the fragment is visible, the grid gets a new SnapShotAdapter
 * over that cache, and a snapshot pending in selectedType is opened. The loaded flag is set true
 * only after a successful response; cancel, error and finish reset it to false. Cancellation shows
 * dialog 3, and the other paths close it.
 */
package com.galravo.backup.DispLogic.listeners;

import com.galravo.backup.AppData.SnapShot.SnapShot;
import com.galravo.backup.Protocol.request.ProtocolRequest;
import com.galravo.backup.Protocol.request.SnapshotsRequest;

class SnapShotListCallback implements ProtocolRequest.Callback<SnapshotsRequest>
{
    final CloudComputersFragment owner;

    SnapShotListCallback(CloudComputersFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(SnapshotsRequest snapRequest) {
        if (snapRequest.isSuccess()) {
            // Stored before the visibility check, so a hidden fragment still keeps the response in
            // the static field.
            CloudComputersFragment.cache = snapRequest.getResponse();
            if (owner.isVisible()) {
                owner.dismissDialog(3);
                owner.gridView.setAdapter(owner.new SnapShotAdapter(
                        owner.getActivity(), CloudComputersFragment.cache));
                owner.gridView.setOnItemClickListener(owner.secondaryItemClickListener);
                if (owner.selectedType != null) {
                    SnapShot snapShot = owner.findSnapShot(owner.selectedType);
                    // Cleared before the lookup result is used, so a pending selection is acted on
                    // once. If no snapshot matches, the selection is dropped without notice.
                    owner.selectedType = null;
                    if (snapShot != null)
                        owner.showSnapShot(snapShot);
                }
            }
            owner.loaded = true;
        }

        // Dialog 3 is closed here for every result, including an unsuccessful response, in
        // addition to the close in the visible branch.
        owner.dismissDialog(3);
    }

    @Override
    public void onCancelled(SnapshotsRequest snapRequest) {
        owner.loaded = false;
        owner.showDialog(3);
    }

    @Override
    public void onError(SnapshotsRequest snapRequest, Exception e) {
        owner.loaded = false;
        // Closing is tried only while visible, and any failure of the close is swallowed so the
        // error callback cannot throw.
        if (owner.isVisible()) {
            try {
                owner.dismissDialog(3);
            } catch (Exception ignored) { }
        }
    }

    @Override
    public void onFinished(SnapshotsRequest snapRequest) {
        owner.loaded = false;
        if (owner.isVisible()) {
            try {
                owner.dismissDialog(3);
            } catch (Exception ignored) { }
        }
    }
}
