/*
 * Timer task that finishes the tutorial viewer unless it is already finishing, and swallows any
 * exception thrown by the check or the finish.
 */
package com.galravo.backup.DispLogic;

import java.util.TimerTask;

class FinishActivityTask extends TimerTask {
    final TutorialViewerActivity activity;
    FinishActivityTask(TutorialViewerActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        try {
            if(!activity.isFinishing())
                activity.finish();
        } catch (Exception ex) {
        }
    }
}
