/*
 * Starts a token request whose result is delivered to the given listener.
 */
package com.galravo.backup.Protocol.PushToken;

import java.io.IOException;

public interface TokenProvider {
    void requestToken(TokenListener callback) throws IOException;
}
