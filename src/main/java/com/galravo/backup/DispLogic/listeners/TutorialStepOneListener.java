/*
 * Help item action that opens the tutorial viewer at step 1. The third flag passed is true for any
 * carrier but the one compared, and the last flag is the inverse of the keepOpen value given at
 * construction.
 */
package com.galravo.backup.DispLogic.listeners;

import com.galravo.backup.DispLogic.TutorialViewerActivity;
import com.galravo.backup.config.DeviceInfo;

class TutorialStepOneListener implements HelpFragment.ItemAction {
    final HelpFragment fragment;
    final boolean keepOpen;

    TutorialStepOneListener(HelpFragment fragment, boolean keepOpen) {
        this.fragment = fragment;
        this.keepOpen = keepOpen;
    }

    @Override
    public void run() {
        fragment.startActivity(TutorialViewerActivity.createIntent(
                fragment.getActivity(),
                1, false,
                DeviceInfo.carrier != DeviceInfo.Carrier.PELE,
                !keepOpen));
    }
}
