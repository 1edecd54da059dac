package com.bririrex.game;

import android.content.Context;

import com.bririrex.game.model.SGPayParam;

/**
 * A channel's charger: pays an order of a fixed or an unfixed amount and tells the param's callback.
 */
public abstract class SGChargerCommon {
    public abstract void payFixed(Context context, SGPayParam charge);

    public abstract void payUnFixed(Context context, SGPayParam charge);
}
