/*
 * Opens a details fragment for a tapped contact. The item at the tapped position is read from the
 * list's adapter and put in a Bundle under EXTRA_CONTACT_INFO. The Bundle becomes the arguments of
 * a new ContactFieldsFragment, which the contacts fragment shows.
 */
package com.galravo.backup.DispLogic.listeners;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galravo.backup.AppData.SnapShot.ContactInfo;

class ContactClickListener implements AdapterView.OnItemClickListener {

    final CloudContactsFragment fragment;

    ContactClickListener(CloudContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Nothing happens when the parent or its adapter is null, and the cast requires the parent
        // to be a ListView.
        if (parent != null) {
            ListView list = (ListView) parent;
            if (list.getAdapter() != null) {
                ContactInfo contact = (ContactInfo) list.getAdapter().getItem(position);
                Bundle args = new Bundle();
                args.putParcelable("EXTRA_CONTACT_INFO", contact);
                ContactFieldsFragment dialog = new ContactFieldsFragment();
                dialog.setArguments(args);

                fragment.showFragment(dialog, true);
            }
        }
    }
}
