/*
 * Base type for the request objects passed to AbstractManager.sendRequest.
 */
package com.norriria.pay.net;

public class BaseR {
	static final String TAG = "BaseR";
}
