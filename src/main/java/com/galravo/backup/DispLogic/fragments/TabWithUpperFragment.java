/*
 * Tab container whose root transaction also places a MyCloudFragment in the upper slot of the
 * shared tab layout, a slot that onCreateView makes visible.
 */
package com.galravo.backup.DispLogic.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelephone.cloud.R;
import com.galravo.backup.DispLogic.listeners.MyCloudFragment;

/**
 * Tab fragment that also shows a fragment in its upper slot
 */
public class TabWithUpperFragment extends NavigationFragment {

    MyCloudFragment  upperFragment = null;

    @Override
    protected void configureTransaction(FragmentTransaction transaction) {
        // Created once and reused, so a later call puts the same instance back into the upper
        // slot.
        if (upperFragment == null) {
            upperFragment = new MyCloudFragment();
        }
        transaction.replace(R.id.upper_container, upperFragment);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.tab_fragemnt_content, container, false);
        View upperContainer = v.findViewById(R.id.upper_container);
        // The null check covers a layout without the upper slot; when the slot is present, it is
        // forced visible.
        if (upperContainer != null) {
            upperContainer.setVisibility(View.VISIBLE);
        }
        return v;
    }
}
