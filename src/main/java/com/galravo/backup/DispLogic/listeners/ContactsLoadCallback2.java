/*
 * Handles the snapshot list request for the cloud computers fragment. Finishing or failing hides
 * dialog 3. A failure also builds dialog 8, whose cancel listener hides it again. Success stores
 * the response in the fragment class's static cache, then fills the grid with a snapshot adapter
 * and marks the fragment loaded, but only while the fragment still has an activity.
 */
package com.galravo.backup.DispLogic.listeners;

import com.galravo.backup.DispLogic.VayoDialogFragment;
import com.galravo.backup.Protocol.request.ProtocolRequest;
import com.galravo.backup.Protocol.request.SnapshotsRequest;

class ContactsLoadCallback2 implements ProtocolRequest.Callback<SnapshotsRequest> {
    final CloudComputersFragment owner;

    ContactsLoadCallback2(CloudComputersFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onFinished(SnapshotsRequest request) {
        // The exception is swallowed, so that hiding the dialog cannot stop the callback, for
        // instance after the fragment has been detached.
        try {
            owner.hideDialog( 3 );
        } catch (Exception ex) {
            //ignore
        }
    }

    @Override
    public void onError(SnapshotsRequest request, Exception ex) {
        try {
            owner.hideDialog(3);
        } catch (Exception ex2) {
            //ignore
        }
        // Dialog 8 is given both a cancel listener and a click listener, and each refers back to
        // this callback to reach the fragment.
        VayoDialogFragment.VayoDialogBuilder dialogBuilder = new VayoDialogFragment.VayoDialogBuilder();
        dialogBuilder.setCancelListener( new DialogCancelListener2(this) );
        dialogBuilder.setClickListener( new DialogCloseListener(this) );
        owner.buildDialog( 8, dialogBuilder );
    }

    @Override
    public void onCancelled(SnapshotsRequest request) {
        owner.showDialog( 3 );
    }

    @Override
    public void onSuccess(SnapshotsRequest request) {
        // The response is cached before the activity check, so it is kept even when the grid can
        // no longer be filled.
        CloudComputersFragment.cache = request.getResponse();
        owner.hideDialog( 3 );
        if (owner.getActivity() == null) {
            return;
        }
        owner.gridView.setAdapter( owner.new SnapShotAdapter( owner.getActivity(), CloudComputersFragment.cache ) );
        owner.gridView.setOnItemClickListener( owner.secondaryItemClickListener );
        // loaded is set only after the adapter and the click listener are both installed.
        owner.loaded = true;
    }
}
