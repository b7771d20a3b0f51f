/*
 * Acts as a trampoline. As task root, it copies its launch intent, retargets the copy to
 * LauncherActivity as a MAIN/LAUNCHER intent, starts it, and finishes. When it is not task root,
 * it only finishes.
 */
package com.galravo.backup.DispLogic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Forwards the launch intent to LauncherActivity when started as the task root.
 */
public class BackupActivity extends Activity {

    public BackupActivity() {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (!isTaskRoot()) {
            finish();
            return;
        }

        final Intent intent = new Intent(getIntent());
        intent.setClass(this, LauncherActivity.class);
        intent.addCategory("android.intent.category.LAUNCHER");
        // Keeps every launch flag except FLAG_ACTIVITY_RESET_TASK_IF_NEEDED.
        intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.setAction("android.intent.action.MAIN");
        startActivity(intent);
        finish();
        return;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
