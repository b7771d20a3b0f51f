/*
 * Creates a CustomDialog in onCreateDialog from up to three sources and hosts it as a
 * DialogFragment. Static helpers find, count and dismiss these fragments by their
 * owner-and-request-code tag. Callers set the builders before the fragment is shown.
 * onCreateDialog picks the builder, creates the dialog, applies the overlay, then copies the
 * builder's cancel listener and cancelable flag onto the fragment.
 */
package com.galravo.backup.DispLogic;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog fragment that shows a {@link CustomDialog}. The dialog comes from a CustomDialog.Builder
 * (setDialogBuilder/setBuilder); a {@link VayoDialogBuilder} then lays the caller's message,
 * listeners and button texts over it. The fragment is tagged with buildTag(owner class, request
 * code), so the owner finds and dismisses its dialogs by id.
 */
public class VayoDialogFragment extends DialogFragment {

    /**
     * Used in the tag, passed to the fallback builder when none is set, and returned by
     * dismissAll.
     */
    public int requestCode;
    private CustomDialog.Builder dialogBuilder;
    private VayoDialogBuilder overlay;
    /**
     * Copied from the chosen builder in onCreateDialog and called from onCancel.
     */
    private DialogInterface.OnCancelListener cancelListener;

    /**
     * Caller's changes laid over the dialog's own builder when the dialog is created.
     */
    public static class VayoDialogBuilder {
        private CustomDialog.Builder dialogBuilder;
        private CharSequence message;
        private DialogInterface.OnClickListener clickListener;
        private DialogInterface.OnCancelListener cancelListener;
        /**
         * Button text resources by button: index 0 positive, 1 negative, 2 neutral. A value of 0
         * means not set.
         */
        private final int[] buttonTexts = new int[3];

        /**
         * Replaces the fragment's own builder.
         */
        public VayoDialogBuilder setDialogBuilder(CustomDialog.Builder builder) {
            dialogBuilder = builder;
            return this;
        }

        public VayoDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public VayoDialogBuilder setClickListener(DialogInterface.OnClickListener listener) {
            clickListener = listener;
            return this;
        }

        public VayoDialogBuilder setCancelListener(DialogInterface.OnCancelListener listener) {
            cancelListener = listener;
            return this;
        }

        /**
         * @param whichButton DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL
         */
        public VayoDialogBuilder setButtonTextResource(int whichButton, int textResId) {
            // Android's button constants are -1, -2 and -3, so BUTTON_POSITIVE (-1) maps to index
            // 0 and BUTTON_NEUTRAL (-3) to index 2. Any other value falls outside the array and
            // throws.
            buttonTexts[-whichButton - 1] = textResId;
            return this;
        }

        /**
         * Only the values that were set overwrite what the builder produced. Null fields and zero
         * button texts leave the dialog as created.
         */
        void applyTo(CustomDialog dialog) {
            if (message != null) {
                dialog.setMessage(message);
            }
            if (clickListener != null) {
                dialog.setButtonClickListener(clickListener);
            }
            if (cancelListener != null) {
                dialog.setOnCancelListener(cancelListener);
            }
            for (int i = 0; i < buttonTexts.length; i++) {
                if (buttonTexts[i] > 0) {
                    // Turns the index back into the button constant: index 1 gives -2,
                    // BUTTON_NEGATIVE.
                    dialog.setButtonTextResource(-i - 1, buttonTexts[i]);
                }
            }
        }
    }

    public void setDialogBuilder(CustomDialog.Builder builder) {
        dialogBuilder = builder;
    }

    public void setBuilder(CustomDialog.Builder builder) {
        setDialogBuilder(builder);
    }

    /**
     * A null overlay keeps the dialog as its own builder makes it.
     */
    public void setDialogBuilder(VayoDialogBuilder builder) {
        overlay = builder;
    }

    public int getRequestCode() {
        return requestCode;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builder precedence: the overlay's builder first, then the fragment's, then a fresh one
        // keyed by requestCode.
        CustomDialog.Builder builder = dialogBuilder;
        if (overlay != null && overlay.dialogBuilder != null) {
            builder = overlay.dialogBuilder;
        }
        if (builder == null) {
            builder = new CustomDialog.Builder(requestCode);
        }
        CustomDialog dialog = builder.create(getActivity());
        if (overlay != null) {
            overlay.applyTo(dialog);
        }
        // DialogFragment puts itself in as the dialog's cancel listener and sets the dialog's
        // cancelable flag from its own, so both are taken over here.
        cancelListener = builder.getCancelListener();
        setCancelable(builder.isCancelable());
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The builder's listener, when there is one, runs after DialogFragment's own cancel
        // handling.
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    /**
     * The additional view embedded in the dialog, or null.
     */
    public View getDialogView() {
        // Null when there is no dialog yet or it is not a CustomDialog.
        return getDialog() instanceof CustomDialog ? ((CustomDialog) getDialog()).getAdditionalView() : null;
    }

    /**
     * The state of the dialog's checkbox (its "don't show again" / option box).
     */
    public boolean isDialogShown() {
        // Also false when there is no CustomDialog.
        return getDialog() instanceof CustomDialog && ((CustomDialog) getDialog()).isSaveChecked();
    }

    /**
     * For example, owner class a.b.Owner with request code 7 gives the tag a.b.Owner:7.
     */
    public static String buildTag(Class<?> owner, int requestCode) {
        return owner.getName() + ":" + requestCode;
    }

    public static VayoDialogFragment findByTag(FragmentManager fm, Class<?> owner, int requestCode) {
        Fragment f = fm.findFragmentByTag(buildTag(owner, requestCode));
        return f instanceof VayoDialogFragment ? (VayoDialogFragment) f : null;
    }

    public static void dismissDialog(FragmentManager fm, Class<?> owner, int requestCode) {
        VayoDialogFragment f = findByTag(fm, owner, requestCode);
        if (f != null) {
            // dismissAllowingStateLoss does not throw when the fragment manager's state is already
            // saved.
            f.dismissAllowingStateLoss();
        }
    }

    /**
     * Dismisses every dialog of the owner and returns their request codes.
     */
    public static int[] dismissAll(FragmentManager fm, Class<?> owner) {
        // Request codes come back in the fragment manager's order. An owner with no dialogs gets
        // an empty array.
        List<VayoDialogFragment> found = ownedBy(fm, owner);
        int[] ids = new int[found.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = found.get(i).requestCode;
            found.get(i).dismissAllowingStateLoss();
        }
        return ids;
    }

    public static boolean hasActiveDialog(FragmentManager fm, Class<?> owner) {
        return !ownedBy(fm, owner).isEmpty();
    }

    private static List<VayoDialogFragment> ownedBy(FragmentManager fm, Class<?> owner) {
        List<VayoDialogFragment> found = new ArrayList<VayoDialogFragment>();
        // The colon keeps owner a.b.Owner from matching the tags of a.b.OwnerTwo.
        String prefix = owner.getName() + ":";
        for (Fragment f : fm.getFragments()) {
            // instanceof also skips null entries in the list, and fragments without a tag never
            // match.
            if (f instanceof VayoDialogFragment && f.getTag() != null && f.getTag().startsWith(prefix)) {
                found.add((VayoDialogFragment) f);
            }
        }
        return found;
    }
}
