/*
 * Follows the terms-of-use text request for TermsOfUseFragment. On success the text comes from the
 * fragment's stored request, and on error failure dialog 10111 opens. Each close of dialog 3 is
 * wrapped so that a failure there does not stop the steps after it.
 */
package com.galravo.backup.DispLogic.listeners;

import com.galravo.backup.Protocol.AsyncRequest;

class TermsFetchCallback implements AsyncRequest.RequestListener
{
    final TermsOfUseFragment owner;

    TermsFetchCallback(TermsOfUseFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(AsyncRequest protocolRequest) {
        try {
            owner.closeDialog(3);
        } catch (Exception ignored) { }
        if(!owner.isAttached()) {
            return;
        }

        // Reads the text from the fragment's own protocolRequest field, not from the request
        // passed to this callback.
        owner.showText(owner.protocolRequest.getResponseString());
    }

    @Override
    public void onAbort(AsyncRequest protocolRequest) {
        try {
            owner.closeDialog(3);
        } catch (Exception ignored) { }
    }

    @Override
    public void onStart(AsyncRequest protocolRequest) {
        // Dialog 3 is shown when the request starts and closed on success, cancel and error.
        owner.showDialog(3);
    }

    @Override
    public void onError(AsyncRequest protocolRequest, Exception e) {
        try {
            owner.closeDialog(3);
        } catch (Exception ignored) { }
        if(!owner.isAttached()) {
            return;
        }

        owner.showDialog(10111);
    }
}
