package com.bririrex.game.linyou;

import android.content.Context;

import com.bririrex.game.SZYW1Charger;
import com.bririrex.game.model.SGPayParam;
import com.bririrex.game.utils.SGLog;

/**
 * The linyou pay, chosen by PayDispatchTask for channel code "1001". The channel's charger already
 * is the linyou pay, so the order goes on to SZYW1Charger.payFixed; it prices by goodsId, so the
 * scale is only logged.
 */
public class LINYOUCharger {
    private static LINYOUCharger uniqueInstance;

    public static LINYOUCharger getInstance() {
        if (LINYOUCharger.uniqueInstance == null) {
            LINYOUCharger.uniqueInstance = new LINYOUCharger();
        }
        return LINYOUCharger.uniqueInstance;
    }

    public void pay(final Context context, final SGPayParam charge, final int scale) {
        SGLog.e("linyou scale:" + scale);
        SZYW1Charger.instance().payFixed(context, charge);
    }
}
