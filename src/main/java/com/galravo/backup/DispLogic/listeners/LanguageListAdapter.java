/*
 * Lists the enabled languages as radio rows, checks the one identical to the saved current
 * language and labels each from its resource id. Checking a row saves that language, then finishes
 * the activity and starts it again from a copy of its intent.
 */
package com.galravo.backup.DispLogic.listeners;

import android.app.Activity;
import android.content.Intent;
import android.widget.CompoundButton;

import com.galravo.backup.DispLogic.RadioListAdapter;
import com.galravo.backup.devices.AppSettings;
import com.galravo.backup.devices.Language;

public class LanguageListAdapter extends RadioListAdapter<Language> {

    public LanguageListAdapter(Activity activity) {
        super(Language.getEnabledLanguages(), activity);
    }

    @Override
    public boolean isItemChecked(Language language) {
        return AppSettings.defaultProps.currentLanguage == language;
    }

    @Override
    public CharSequence getItemLabel(Language language) {
        return activity.getText(language.resourceId);
    }

    @Override
    public void onItemChecked(final Language language, final CompoundButton buttonView, final boolean isChecked) {
        AppSettings.defaultProps.currentLanguage = language;
        AppSettings.saveProperties();

        Intent intent = (Intent) activity.getIntent().clone();
        activity.getIntent().putExtra("EXTRA_LANGUAGE_CHANGED", true);
        activity.finish();
        activity.startActivity(intent);
    }
}
