package com.bririrex.sdk.net;

/**
 * The body of an answer from the proxy's server; empty when the request failed.
 */
public class SGResponseJson {
    private final String body;

    public SGResponseJson(final String body) {
        this.body = body;
    }

    public String bodyString() {
        return this.body;
    }
}
