/*
 * Picks the text for a message id and writes it into the fragment's own arguments, under
 * IN_DATA_STRING, plus IN_DATA_SUBTITLE for id 2. This happens before SimpleTextFragment's
 * onCreateView runs.
 */
package com.galravo.backup.DispLogic.listeners;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelephone.cloud.R;

/**
 * Shows a status message in place of a list that has nothing to show. Message 0: the phone's
 * snapshot is empty; 1: another snapshot is empty; 2: no contacts are backed up in the cloud.
 */
public class StatusMessageFragment extends SimpleTextFragment {

    public static StatusMessageFragment newInstance(int messageId) {
        StatusMessageFragment fragment = new StatusMessageFragment();
        Bundle args = new Bundle();
        args.putInt("IN_MESSAGE_ID", messageId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The strings are looked up again each time the view is created, so they follow the
        // current resources.
        if (args.getInt("IN_MESSAGE_ID") == 2) {
            args.putString("IN_DATA_STRING", getString(R.string.restore_no_contacts_message));
            args.putString("IN_DATA_SUBTITLE", getString(R.string.restore_c_by_selection_title));
        } else if (args.getInt("IN_MESSAGE_ID") < 2) {
            args.putString("IN_DATA_STRING", getString(args.getInt("IN_MESSAGE_ID") == 0
                    ? R.string.My_Cloud_SnapItem_Type_MOBILE_empty : R.string.My_Cloud_SnapItem_Type_PC_empty));
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
