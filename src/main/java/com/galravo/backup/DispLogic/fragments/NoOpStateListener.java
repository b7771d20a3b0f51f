/*
 * Fallback FragmentStateListener for activities that don't implement it; its three callbacks do
 * nothing, so show, finish and action-mode changes requested by an AbstractFragment have no
 * effect.
 */
package com.galravo.backup.DispLogic.fragments;

/**
 * Default no-op implementation of {@link FragmentStateListener}.
 */
class NoOpStateListener implements FragmentStateListener {

    final AbstractFragment fragment;

    NoOpStateListener(AbstractFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onShowFragment(AbstractFragment fragment, boolean push, boolean pop, boolean clear) {

    }

    @Override
    public void onActionModeChanged(boolean reload) {

    }

    @Override
    public void onFragmentFinished(AbstractFragment fragment) {

    }
}
