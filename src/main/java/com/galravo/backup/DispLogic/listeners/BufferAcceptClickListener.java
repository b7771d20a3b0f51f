/*
 * Writes into AppSettings.protocol whether the fragment's small-buffer radio is checked at tap
 * time, then calls finishFragment, so the choice is saved before the screen closes.
 */
package com.galravo.backup.DispLogic.listeners;

import android.view.View;

import com.galravo.backup.devices.AppSettings;

/**
 * Saves the buffer size the user picked and leaves the screen.
 */
class BufferAcceptClickListener implements View.OnClickListener {
    final FileBufferSettingFragment fragment;

    BufferAcceptClickListener(FileBufferSettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AppSettings.protocol.setUseSmallBufferSize(fragment.smallBufferRadio.isChecked());
        fragment.finishFragment();
    }
}
