/*
 * Internal callback that carries a status code and a message, including codes for the start and
 * end of an update.
 */
package com.norriria.pay.listener.inner;

/**
 * 描述：回调接口
 */
public interface ICallback {
	int CODE_SUCCESS = 1;
	int CODE_FAILED = 0;
	int CODE_START_UPDATE = 2;
	int CODE_END_UPDATE = 3;
	int CODE_RUNNING = 9;
	void callback(int code, String msg);
}
