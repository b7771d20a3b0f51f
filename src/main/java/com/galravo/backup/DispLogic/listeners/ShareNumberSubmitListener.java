/*
 * Reads the number typed into the share-with field of the given view, adds it to the users
 * adapter, and then empties the field.
 */
package com.galravo.backup.DispLogic.listeners;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.pelephone.cloud.R;

class ShareNumberSubmitListener implements View.OnClickListener
{
    final AlbumsFragment owner;
    final View view;
    final AlbumsFragment.UsersAdapter callback;

    ShareNumberSubmitListener(AlbumsFragment owner, View view, AlbumsFragment.UsersAdapter callback) {
        this.owner = owner;
        this.view = view;
        this.callback = callback;
    }

    @Override
    public void onClick(View arg0) {
        EditText numberFeild = (EditText) view.findViewById(R.id.manage_users_person_number_to_share_with);
        String number = numberFeild.getText().toString();
        // The length check counts characters, so exactly ten are needed. Shorter, longer or empty
        // input stays in the field and nothing is added.
        if (!TextUtils.isEmpty(number) && number.length() == 10) {
            callback.addItem(number);
            numberFeild.setText("");
        }
    }
}
