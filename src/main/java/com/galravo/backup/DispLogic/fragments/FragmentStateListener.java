package com.galravo.backup.DispLogic.fragments;

/**
 * Provides handler(s) for fragment state changes.
 * Implemented by the hosting activity; otherwise a no-op listener is used.
 */
public interface FragmentStateListener {

    /**
     * Reports a fragment to be shown
     */
    public void onShowFragment(AbstractFragment fragment, boolean addToBack, boolean replace, boolean newTask);


    /**
     * Reports transition from action mode to normal or vice versa
     */
    public void onActionModeChanged(boolean mayReload);

    /**
     * Reports that the fragment has finished
     */
    public void onFragmentFinished(AbstractFragment f);

}
