/*
 * On continue, turns off the new-features welcome flag and saves settings only if it was still
 * set. Then opens LoginActivity with this screen's intent extras and finishes the welcome screen.
 */
package com.galravo.backup.DispLogic;

import android.content.Intent;
import android.view.View;

import com.galravo.backup.devices.AppProperties;
import com.galravo.backup.devices.AppSettings;

class WelcomeContinueListener implements View.OnClickListener {
    final AppNewFeaturesWelcomeActivity activity;

    WelcomeContinueListener(AppNewFeaturesWelcomeActivity appNewFeaturesWelcomeActivity) {
        this.activity = appNewFeaturesWelcomeActivity;
    }

    @Override
    public void onClick(View view) {
        AppProperties appProperties = AppSettings.defaultProps;
        if (appProperties.isToShowAppNewFeaturesWelcome) {
            appProperties.isToShowAppNewFeaturesWelcome = false;
            AppSettings.writeProperties(false);
        }
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.setFlags(65536);
        // Extras are copied only when the welcome intent has some.
        if (activity.getIntent().getExtras() != null) {
            intent.putExtras(activity.getIntent().getExtras());
        }
        activity.startActivity(intent);
        // Passing 0 for both animation resources drops the transition animation between the two
        // screens.
        activity.overridePendingTransition(0, 0);
        activity.finish();
    }
}
