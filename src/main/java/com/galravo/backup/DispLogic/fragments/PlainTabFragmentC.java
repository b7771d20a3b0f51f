/*
 * Plain tab container inflating the shared content layout; only its class identity separates it
 * from the other plain tabs when the NavigationFragment constructor looks up its MainTab.
 */
package com.galravo.backup.DispLogic.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelephone.cloud.R;

public class PlainTabFragmentC extends NavigationFragment {


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.tab_fragemnt_content, container, false);
    }

    /**
     * Leaves the root transaction unchanged.
     */
    @Override
    protected void configureTransaction(FragmentTransaction transaction) {

    }
}
