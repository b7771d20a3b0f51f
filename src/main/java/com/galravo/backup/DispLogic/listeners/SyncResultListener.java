/*
 * Handles the outcome of a contacts request for the contacts screen. On success it stores the
 * returned contacts on the fragment, updates the count on screen and on the selected account, and
 * shows the contacts. Cancellation shows dialog 3, and an error dismisses dialog 3 and shows
 * dialog 8.
 */
package com.galravo.backup.DispLogic.listeners;

import com.galravo.backup.AppData.SnapShot.ContactAccount;
import com.galravo.backup.Protocol.request.ContactsRequest;
import com.galravo.backup.Protocol.request.ProtocolRequest;

class SyncResultListener implements ProtocolRequest.Callback<ContactsRequest> {

    final CloudContactsFragment fragment;

    SyncResultListener (CloudContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(ContactsRequest request) {
        // Results that arrive after the fragment is detached are dropped.
        if (!fragment.isAttached())
            return;

        fragment.dismissDialog(3);
        fragment.showContactCount(request.getCount());
        ContactAccount account = fragment.selectedAccount;
        if (account != null)
            account.setCount(request.getCount());

        fragment.contacts = request.getContacts();
        fragment.showContacts(fragment.contacts);
    }

    @Override
    public void onCancelled(ContactsRequest request) {
        fragment.showDialog(3);
    }

    @Override
    public void onFinished(ContactsRequest onRequestFinishListener) { }

    @Override
    public void onError(ContactsRequest request, Exception e) {
        // Any exception from dismissing is swallowed, so the attached check and the error dialog
        // still follow.
        try {
            fragment.dismissDialog(3);
        } catch (Exception ex) {
            //ignore
        }

        if (!fragment.isAttached())
            return;

        fragment.showDialog(8);
    }
}
