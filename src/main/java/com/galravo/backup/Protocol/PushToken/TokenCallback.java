/*
 * Adapts the completion of a Firebase instance-id task to a TokenListener. A failed task forwards
 * its exception to onError, and a successful one passes the token string to onSuccess. The
 * provider reference is stored but not read here.
 */
package com.galravo.backup.Protocol.PushToken;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;

class TokenCallback implements OnCompleteListener<InstanceIdResult> {

    final b provider;
    final TokenListener callback;

    TokenCallback(b provider, TokenListener callback) {
        this.provider = provider;
        this.callback = callback;
    }

    @Override
    public void onComplete(@NonNull Task<InstanceIdResult> task) {
        if (!task.isSuccessful()) {
            callback.onError(task.getException());
            return;
        }
        callback.onSuccess(task.getResult().getToken());
    }
}
