package com.bririrex.game;

/**
 * The game's entry to the proxy: one shared SGGameProxyCommon for the whole process.
 */
public class SGGameProxy extends SGGameProxyCommon {
    private static SGGameProxy uniqueInstance;

    public static SGGameProxy instance() {
        if (SGGameProxy.uniqueInstance == null) {
            SGGameProxy.uniqueInstance = new SGGameProxy();
        }
        return SGGameProxy.uniqueInstance;
    }
}
