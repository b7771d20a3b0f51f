package com.galravo.backup.DispLogic.fragments;

/**
 * Default implementation of {@link ExitGuard}, which never blocks leaving the fragment.
 */
class DefaultExitGuard implements ExitGuard {

    final AbstractFragment fragment;

    /**
     * Keeps the fragment it was created for; isBlocked never reads it.
     */
    DefaultExitGuard(AbstractFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Always false, so leaving the fragment is never blocked.
     */
    @Override
    public boolean isBlocked() {
        return false;
    }
}
