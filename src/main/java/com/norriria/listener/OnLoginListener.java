package com.norriria.listener;

/**
 * 登录接口
 */
public interface OnLoginListener {
    /**
     * 登录成功回调
     * @param userName
     * @param userID
     * @param token
     */
    void OnLoginSuccess(String userName, String userID, String token);
    /**
     * 登录失败回调
     * @param error
     */
    void OnLoginFail(String error);
}
