/*
 * Receives the result of a network request, tagged with its request code, as a response object or
 * as error text.
 */
package com.norriria.pay.listener.inner;

/**
 * 描述：网络请求回调接口
 */
public interface IHttpCallback {
	int RESULT_SUCCEED = 200;
	int RESULT_NET_FAILED = 401;
	int RESULT_FAILED = 400;
	void onSuccess(int requestCode, final Object rp);
	void onFailed(int requestCode, String errorInfo);
}
