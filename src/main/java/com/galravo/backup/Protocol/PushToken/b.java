package com.galravo.backup.Protocol.PushToken;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

/**
 * Asks FirebaseInstanceId for the token asynchronously.
 */
public class b implements TokenProvider {
    public b() {
    }

    @Override
    public void requestToken(TokenListener callback) throws IOException {
        final FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
        instanceId.getInstanceId().addOnCompleteListener(new TokenCallback(this, callback));
    }
}
