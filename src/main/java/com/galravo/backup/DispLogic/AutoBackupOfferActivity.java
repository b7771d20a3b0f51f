/*
 * Offers automatic backup without binding ConnectionService. It picks one of two layouts depending
 * on whether the account type supports auto backup, and attaches listeners to that layout's
 * buttons. finishCanceled and finishOk end the screen with RESULT_CANCELED or RESULT_OK for the
 * caller.
 */
package com.galravo.backup.DispLogic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.pelephone.cloud.R;
import com.galravo.backup.devices.AppSettings;

public class AutoBackupOfferActivity extends AbstractActionBarActivity {

    @Override
    public boolean needsService() {
        return false;
    }

    public AutoBackupOfferActivity() {
    }

    final void finishCanceled() {
        setResult(RESULT_CANCELED);
        finish();
        return;
    }

    final void finishOk() {
        setResult(RESULT_OK);
        finish();
        return;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (isBlocked())
            return;

        setContentView(R.layout.autobackup_offer_activity);

        // True when the account type does not support auto backup. The screen then shows the
        // disabled layout with only a continue button.
        final boolean isAmt = !AppSettings.getPlatformChecks().getProfile().getAccountType().supportsAutoBackup();

        final FrameLayout frameLayout = (FrameLayout) findViewById(R.id.autobackupoffer_fragment_container);
        final View vw = LayoutInflater.from(this).inflate(isAmt ? R.layout.empy_content_fragment_auto_disabled : R.layout.empy_content_fragment_auto_off, null);
        frameLayout.addView(vw);

        // Both layouts must contain imageViewLogoIcon, since it is looked up in either case.
        frameLayout.findViewById(R.id.imageViewLogoIcon).setVisibility(View.VISIBLE);

        if (isAmt)
            frameLayout.findViewById(R.id.button_ec_continue).setOnClickListener(new AutoBackupOfferFirstListener(this));
        else {
            frameLayout.
                    findViewById(R.id.button_ec_enable_auto_backup).
                    setOnClickListener(new AutoBackupOfferClickListener(this));
            frameLayout.
                    findViewById(R.id.clktv_ec_ignore_auto_backup).
                    setOnClickListener(new AutoBackupCancelListener(this));
        }
    }
}
