/*
 * Builds the launch intent for one tutorial page and, on first creation, puts the matching image
 * and text into tutorial_container as a TutorialImageFragment. The two extras that createIntent
 * writes, extra_tutorial and extra_close_on_tap, are the only state passed in. onCreate reads the
 * first and onClick the second.
 */
package com.galravo.backup.DispLogic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.pelephone.cloud.R;
import com.galravo.backup.DispLogic.listeners.TutorialImageFragment;

import java.util.Timer;

/**
 * Shows one tutorial page (1: automatic backup, 2: manual backup) as a TutorialImageFragment. A
 * tap on the page closes the viewer.
 */
public class TutorialViewerActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Same as the five-argument form with closeOnTap set to true.
     */
    public static Intent createIntent(Context context, int tutorial, boolean autoOpened, boolean limitedAccount) {
        return createIntent(context, tutorial, autoOpened, limitedAccount, true);
    }

    public static Intent createIntent(Context context, int tutorial, boolean autoOpened, boolean limitedAccount,
                                      boolean closeOnTap) {
        Intent intent = new Intent(context, TutorialViewerActivity.class);
        intent.putExtra("extra_tutorial", tutorial);
        intent.putExtra("extra_close_on_tap", closeOnTap);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_viewer_activity);
        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only when there is no saved state.
        if (savedInstanceState == null) {
            // Any tutorial number other than 1 picks the manual page, and a missing extra counts
            // as 1. For example, 2 gives the manual-backup image and text, and no extra gives the
            // automatic one.
            boolean auto = getIntent().getIntExtra("extra_tutorial", 1) == 1;
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.tutorial_container, TutorialImageFragment.newInstance(
                            auto ? R.drawable.tutorial_auto_backup : R.drawable.tutorial_manual_backup,
                            auto ? R.string.tutorial_auto_backup : R.string.tutorial_manual_backup))
                    .commit();
        }
    }

    @Override
    public void onClick(View v) {
        if (getIntent().getBooleanExtra("extra_close_on_tap", true)) {
            // The task runs at once on the Timer's own thread, not on the main thread.
            new Timer().schedule(new FinishActivityTask(this), 0);
        }
    }
}
