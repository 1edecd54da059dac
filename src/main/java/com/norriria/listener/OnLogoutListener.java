package com.norriria.listener;

/**
 * 登出接口
 */
public interface OnLogoutListener {
    /**
     * 登出成功回调
     */
    void OnLogoutSuccess();
    /**
     * 登出失败回调
     * @param error
     */
    void OnLogoutFail(String error);
}
