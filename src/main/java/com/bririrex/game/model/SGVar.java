package com.bririrex.game.model;

/**
 * Process-wide proxy settings. channel is the pay channel code sent with the channel check; the
 * server answers "1001" for the linyou pay (LINYOUCharger), anything else for the channel's own
 * charger.
 */
public class SGVar {
    public static String channel = "";
}
