/*
 * List screen whose rows come from a BooleanItemAdapter, which is set as the adapter when the
 * screen is created.
 */
package com.galravo.backup.DispLogic;

import android.app.ListActivity;
import android.os.Bundle;

public class AppDSettingsActivity extends ListActivity {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setListAdapter(new BooleanItemAdapter(this));
    }

}
