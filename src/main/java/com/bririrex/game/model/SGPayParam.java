package com.bririrex.game.model;

import com.bririrex.game.interf.SGPayCallBackInf;

/**
 * One payment as the charger sees it: the proxy's order id, the channel's data for it (otherInfo,
 * JSON such as {"goodsId":"g1"}) and the callback that gets the outcome.
 */
public class SGPayParam {
    private final SGPayCallBackInf payCallback;
    private String orderId;
    private String otherInfo;

    public SGPayParam(final SGPayCallBackInf payCallback) {
        this.payCallback = payCallback;
    }

    public String getOrderId() {
        return this.orderId;
    }

    public void setOrderId(final String orderId) {
        this.orderId = orderId;
    }

    public String getOtherInfo() {
        return this.otherInfo;
    }

    public void setOtherInfo(final String otherInfo) {
        this.otherInfo = otherInfo;
    }

    public SGPayCallBackInf getPayCallback() {
        return this.payCallback;
    }
}
