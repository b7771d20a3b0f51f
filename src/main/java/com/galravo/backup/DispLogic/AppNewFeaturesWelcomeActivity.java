/*
 * Welcome screen for new features that does not bind ConnectionService. It wires its continue
 * button to WelcomeContinueListener.
 */
package com.galravo.backup.DispLogic;

import android.os.Bundle;

import com.pelephone.cloud.R;

public class AppNewFeaturesWelcomeActivity extends AbstractActionBarActivity {

    @Override
    public boolean needsService() {
        return false;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The base onCreate returns early when blocked, but control comes back here, so the check
        // is repeated before the layout is set.
        if (isBlocked()) return;

        setContentView(R.layout.appnewfeatureswelcome_activity);

        findViewById(R.id.button_nf_continue).setOnClickListener(new WelcomeContinueListener(this));
    }

}
