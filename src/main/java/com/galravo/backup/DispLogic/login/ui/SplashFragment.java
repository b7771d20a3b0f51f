/*
 * Shows the static splash layout. canPop refreshes the activity and allows the pop only when the
 * activity is a ConnectionView; otherwise the pop is refused and nothing is refreshed.
 */
package com.galravo.backup.DispLogic.login.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelephone.cloud.R;
import com.galravo.backup.DispLogic.fragments.AbstractFragment;
import com.galravo.backup.ReceiversServices.ConnectionView;

public class SplashFragment extends AbstractFragment
{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.splash_screen_fragment, container, false);
    }

    @Override
    public boolean canPop()
    {
        if (getActivity() instanceof ConnectionView)
        {
            ConnectionView connectionActivity = (ConnectionView) getActivity();
            connectionActivity.refresh();
            return true;
        }
        return false;
    }

}
