/*
 * Binds one folder entry to a view so that a click on the view makes the folder adapter open that
 * entry, and the clicked view itself is not used.
 */
package com.galravo.backup.DispLogic.listeners;

import android.view.View;

class ItemClickBinder implements View.OnClickListener
{
    final FolderPickerFragment.FolderAdapter listener;
    final FolderPickerFragment.FolderEntry item;

    ItemClickBinder(FolderPickerFragment.FolderAdapter listener, FolderPickerFragment.FolderEntry item) {
        this.listener = listener;
        this.item = item;
    }

    @Override
    public void onClick(View clickedView) {
        listener.openFolder(item);
    }
}
