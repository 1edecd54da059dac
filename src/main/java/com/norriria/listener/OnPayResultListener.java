package com.norriria.listener;

/**
 * 支付接口
 */
public interface OnPayResultListener {
    /**
     * 支付成功回调
     */
    void onPaySuccess();
    /**
     * 支付失败回调
     * @param error
     */
    void onPayFailure(String error);
    /**
     * 支付取消回调
     */
    void onPayCancel();
}
