package com.galravo.backup.DispLogic.fragments;

/**
 * Determines whether the fragment may be left.
 * Implemented by the hosting activity; otherwise a default that never blocks is used.
 */
public interface ExitGuard {

    /**
     * @return <tt>true</tt> if leaving the fragment is blocked otherwise <tt>false</tt>
     */
    public boolean isBlocked();

}
