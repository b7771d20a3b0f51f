/*
 * Fills the contact fields list once a ContactDetailRequest succeeds: it closes dialog 3, builds a
 * ContactFieldAdapter over the returned contacts, and uses that adapter as the list's click
 * handler. Cancellation shows dialog 3, and an error closes it and, if attached, shows dialog 8.
 */
package com.galravo.backup.DispLogic.listeners;

import com.galravo.backup.Protocol.request.ContactDetailRequest;
import com.galravo.backup.Protocol.request.ProtocolRequest;

class PagedListCallback implements ProtocolRequest.Callback<ContactDetailRequest>
{
    final ContactFieldsFragment owner;

    PagedListCallback(ContactFieldsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(ContactDetailRequest resp) {
        owner.closeDialog(3);
        if (!owner.isAttached()) {
            return;
        }

        // The new adapter is stored in fieldsAdapter inside this call, so the next line registers
        // that same object as the item click listener.
        owner.contactFieldsList
                .setAdapter(owner.fieldsAdapter = owner.new ContactFieldAdapter(owner.getActivity(), resp
                        .getContacts()));
        owner.contactFieldsList.setOnItemClickListener(owner.fieldsAdapter);
    }

    @Override
    public void onCancelled(ContactDetailRequest data) {
        owner.showDialog(3);
    }

    @Override
    public void onError(ContactDetailRequest data, Exception e) {
        owner.closeDialog(3);
        if (!owner.isAttached()) {
            return;
        }
        owner.showDialog(8);

    }

    @Override
    public void onFinished(ContactDetailRequest data) {

    }
}
