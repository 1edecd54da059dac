package com.bririrex.game.interf;

import com.bririrex.game.model.SGResult;

/**
 * Told the outcome of a payment.
 */
public interface SGPayCallBackInf {
    void onPay(SGResult result);
}
