/*
 * Declares the login operations a login screen can ask of its host. They cover sending, resending
 * or resetting a code; reading registered, ready, cancelled, connected, verified and retry flags;
 * setting busy, enabled, visible and retry count; showing a dialog by id with a builder; applying
 * a request result; and requesting agreement.
 */
package com.galravo.backup.DispLogic.login.contract;

import com.galravo.backup.DispLogic.SyncBarController;
import com.galravo.backup.DispLogic.VayoDialogFragment;

public interface LoginServiceCommunicate {
    public void sendCode();
    public void resend();
    public void resetState();

    public void setStateListener(SyncBarController.SyncBarMode mode);

    public boolean isRegistered();

    public void setBusy(boolean b);
    public void setEnabled2(boolean enabled2);

    public void setVisible(boolean isVisible);
    public boolean canRetry();
    public void setRetryCount(int count);

    public boolean setRegistered(boolean registered);

    public boolean isReady();
    public boolean isCancelled();
    public boolean isConnected();
    public boolean isVerified();

    public void showDialog(int dialogId, VayoDialogFragment.VayoDialogBuilder builder);

    public boolean applyResult(int requested, boolean isSuccessful);

    public void requestAgreement();
}
