/*
 * Fallback TokenProvider held as one lazily created shared instance. requestToken reports success
 * immediately with an empty token, and skips a null listener.
 */
package com.galravo.backup.Protocol.PushToken;

import android.content.Context;

import java.io.IOException;

final class MockTokenProvider implements TokenProvider {
    private static TokenProvider instance= null;

    public static TokenProvider create(Context context){
        if (instance== null){
            instance = new MockTokenProvider(context);
        }
        return instance;
    }

    private MockTokenProvider(Context context){
    }

    @Override
    public void requestToken(TokenListener callback) throws IOException {
        if (callback != null) callback.onSuccess("");
    }
}
