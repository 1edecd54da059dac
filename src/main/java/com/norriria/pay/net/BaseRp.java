package com.norriria.pay.net;

/**
 * Base of the plugin server's answers; subclasses name their fields with AttrInject.
 */
public class BaseRp {
	static final String TAG = "BaseRp";
	private int backCode;

	/** IHttpCallback.RESULT_SUCCEED for an HTTP 2xx answer, else RESULT_FAILED. */
	public int getBackCode() {
		return backCode;
	}

	public void setBackCode(int backCode) {
		this.backCode = backCode;
	}
}
