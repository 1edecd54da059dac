package com.bririrex.game.interf;

import com.bririrex.sdk.net.SGResponseJson;

/**
 * Receives the raw answer of a request to the proxy's server.
 */
public abstract class SGHttpRequestDelegate {
    public abstract void onComplete(SGResponseJson response);
}
