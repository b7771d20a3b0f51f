/*
 * Screen whose only own behaviour is inflating the holder layout into its container without
 * attaching it; navigation and dialog logic come from AbstractFragment.
 */
package com.galravo.backup.DispLogic.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelephone.cloud.R;

/**
 * Placeholder fragment that only inflates the fragment holder layout.
 */
public class FragmentHolderFragment extends AbstractFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_fragment_holder, container, false);
    }
}
