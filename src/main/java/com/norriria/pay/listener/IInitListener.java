/*
 * Reports the SDK initialization outcome to the caller as a code and a message.
 */
package com.norriria.pay.listener;

/**
 * 描述：SDK初始化的结果处理接口
 */
public interface IInitListener {
	public static final int CODE_SUCCESS = 1;
	public static final int CODE_FAILED = 0;

	public void onInitFinish(int code, String msg);
}
