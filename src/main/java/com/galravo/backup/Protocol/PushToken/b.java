package com.galravo.backup.Protocol.PushToken;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

/**
 * Asks FirebaseInstanceId for the token asynchronously.
 */
public class b implements TokenProvider {
    public b() {
    }

    /**
     * Throws while Firebase has no default app, so the caller falls back to its mock provider.
     */
    public static b getInstance(Context context) {
        FirebaseInstanceId.getInstance();
        return new b();
    }

    @Override
    public void requestToken(TokenListener callback) throws IOException {
        final FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
        instanceId.getInstanceId().addOnCompleteListener(new TokenCallback(this, callback));
    }
}
