package com.bririrex.game.model;

/**
 * The game's settings given to SGGameProxy.initWithConfig. Only the product id is used (it goes
 * with each request to the proxy's server); debug state, location, orientation and sign key are
 * accepted and not kept, since nothing in this channel reads them.
 */
public class SGGameConfig {
    private String productId;

    public void setDebugState(final boolean debugState) {
    }

    public void setLocation(final String location) {
    }

    public void setorientation(final int orientation) {
    }

    public String getProductId() {
        return this.productId;
    }

    public void setProductId(final String productId) {
        this.productId = productId;
    }

    public void setSignKey(final String signKey) {
    }
}
