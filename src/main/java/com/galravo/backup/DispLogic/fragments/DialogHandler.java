package com.galravo.backup.DispLogic.fragments;

import android.content.DialogInterface;

import com.galravo.backup.DispLogic.CustomDialog;
import com.galravo.backup.DispLogic.VayoDialogFragment;
import com.galravo.backup.DispLogic.VayoDialogFragment.VayoDialogBuilder;

/**
 * Defines the behavior of dialogs handling.
 * Implemented by the hosting activity; otherwise a no-op handler is used.
 */
public interface DialogHandler {
    /**
     * Called before another fragment is shown or the fragment finishes.
     *
     * @param f fragment initiating request
     */
    public void onBeforeShow(AbstractFragment f);

    /**
     * Called with a dialog the fragment has shown.
     *
     * @param f fragment initiating request
     */
    public void onDialogShown(AbstractFragment f, DialogInterface dialog);

    /**
     * Asks to show the dialog described by the builder.
     *
     * @param f fragment initiating request
     */
    boolean onDialogRequested(AbstractFragment f, CustomDialog.Builder builder, int id);

    /**
     * A dialog button has been pressed or the dialog has been cancelled.
     *
     * @param f fragment initiating request
     */
    void onDialogDismissed(AbstractFragment f, int id);

    /**
     * Asks to handle the options dialog for the given item.
     *
     * @param f fragment initiating request
     */
    boolean onOptionSelected(AbstractFragment f, int itemId, VayoDialogBuilder optionsBuilder);

    /**
     * Called with a dialog the fragment has hidden.
     *
     * @param f fragment initiating request
     */
    void onDialogHidden(AbstractFragment f, DialogInterface alert);

    /**
     * Handles an action for the dialog with the given id.
     *
     * @param f fragment initiating request
     */
    void onDialogAction(AbstractFragment f, int id);

    /**
     * Whether the dialog with the given id is handled.
     *
     * @param f fragment initiating request
     */
    boolean isDialogHandled(AbstractFragment f, int id);

    /**
     * Returns the dialog fragment for the given dialog id, or null.
     *
     * @param f fragment initiating request
     */
    VayoDialogFragment createDialogHolder(AbstractFragment f, int id);
}
