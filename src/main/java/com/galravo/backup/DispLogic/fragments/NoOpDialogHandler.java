/*
 * Fallback DialogHandler used when the hosting activity does not implement the interface.
 * Notifications are ignored, every request and query answers false, and createDialogHolder gives
 * null, so id-based show calls on the fragment report that nothing was shown.
 */
package com.galravo.backup.DispLogic.fragments;

import android.content.DialogInterface;

import com.galravo.backup.DispLogic.CustomDialog;
import com.galravo.backup.DispLogic.VayoDialogFragment;
import com.galravo.backup.DispLogic.VayoDialogFragment.VayoDialogBuilder;

/**
 * Default no-op implementation of {@link DialogHandler}.
 */
class NoOpDialogHandler implements DialogHandler {

    final AbstractFragment fragment;

    NoOpDialogHandler(AbstractFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBeforeShow(AbstractFragment fragment) {

    }

    @Override
    public void onDialogShown(AbstractFragment fragment, DialogInterface dialog) {

    }

    @Override
    public boolean onOptionSelected(AbstractFragment fragment, int option, VayoDialogBuilder optionsBuilder) {
        return false;
    }

    @Override
    public boolean onDialogRequested(AbstractFragment fragment, CustomDialog.Builder builder, int dialogId) {
        return false;
    }

    @Override
    public void onDialogDismissed(AbstractFragment fragment, int dialogId) {

    }

    @Override
    public void onDialogHidden(AbstractFragment fragment, DialogInterface dialog) {

    }

    @Override
    public void onDialogAction(AbstractFragment fragment, int itemId) {

    }

    /**
     * False here makes AbstractFragment.showDialog and its aliases report failure for every id.
     */
    @Override
    public boolean isDialogHandled(AbstractFragment fragment, int dialogId) {
        return false;
    }

    @Override
    public VayoDialogFragment createDialogHolder(AbstractFragment fragment, int dialogId) {
        // Null means no dialog fragment exists for any id.
        return null;
    }
}
