/*
 * Declares position-indexed operations to add, read, check, remove, select and set items, taking
 * builders from two dialog types.
 */
package com.galravo.backup.DispLogic;

public interface ItemSelectionCallbacks {
    boolean addItem(int i, VayoDialogFragment.VayoDialogBuilder dialogBuilder);

    VayoDialogFragment getItem2(int i);

    boolean isSelected(int i);

    void removeItem(int i);

    void select(int i);

    boolean setItem(CustomDialog.Builder builder, int i);
}
