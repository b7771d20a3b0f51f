/*
 * Works like ItemClickBinder: it holds an adapter and one folder entry, and a click on the view
 * opens that entry through the adapter's openFolder.
 */
package com.galravo.backup.DispLogic.listeners;

import android.view.View;

class ItemClickBinder2 implements View.OnClickListener
{
    final FolderPickerFragment.FolderAdapter listener;
    final FolderPickerFragment.FolderEntry item;

    ItemClickBinder2(FolderPickerFragment.FolderAdapter listener, FolderPickerFragment.FolderEntry item) {
        this.listener = listener;
        this.item = item;
    }

    @Override
    public void onClick(View clickedView) {
        listener.openFolder(item);
    }
}
