/*
 * Runs one HTTP exchange on its own thread. It gathers the request object's AttrInject fields into
 * RequestParams, keyed by each annotation's name, and posts them, blocking for the first answer.
 * It then copies the matching keys of the JSON answer into the response object's AttrInject fields
 * and passes the response to onSuccess with the request type. Any exception from reflection, the
 * post or JSON parsing goes to onFailed instead. Neither callback runs once the thread is
 * cancelled.
 */
package com.norriria.pay.thread;

import android.content.Context;

import com.norriria.common.http.HttpClient;
import com.norriria.common.model.RetModel;
import com.norriria.common.request.RequestParams;
import com.norriria.pay.listener.inner.IHttpCallback;
import com.norriria.pay.net.AttrInject;
import com.norriria.pay.net.BaseR;
import com.norriria.pay.net.BaseRp;

import org.json.JSONObject;

import java.lang.reflect.Field;

/**
 * Posts a request's AttrInject fields to the url and fills the response's AttrInject fields from
 * the JSON answer.
 */
public class ProtocolThread extends BaseThread {
	static final String TAG = "ProtocolThread";
	private IHttpCallback mCallback;
	private String mUrl;
	private int mRequestType;
	private BaseR mRequest;
	private BaseRp mResponse;

	public ProtocolThread(Context context, IHttpCallback callback, String url, int requestType, BaseR req, BaseRp rp) {
		mCallback = callback;
		mUrl = url;
		mRequestType = requestType;
		mRequest = req;
		mResponse = rp;
	}

	@Override
	public void run() {
		try {
			RequestParams params = new RequestParams();
			// getDeclaredFields lists only the request's own class, so annotated fields inherited
			// from a superclass are not sent.
			for (Field field : mRequest.getClass().getDeclaredFields()) {
				AttrInject attr = field.getAnnotation(AttrInject.class);
				if (attr != null) {
					field.setAccessible(true);
					params.put(attr.name(), field.get(mRequest));
				}
			}
			RetModel ret = HttpClient.getInstance().post(mUrl, params).toBlocking().first();
			mResponse.setBackCode(ret.isSuccess() ? IHttpCallback.RESULT_SUCCEED : IHttpCallback.RESULT_FAILED);
			JSONObject answer = new JSONObject(ret.getMessage());
			for (Field field : mResponse.getClass().getDeclaredFields()) {
				AttrInject attr = field.getAnnotation(AttrInject.class);
				// A key missing from the answer leaves its field unchanged. field.set throws when
				// the JSON value's type does not fit the field, and that ends in onFailed.
				if (attr != null && answer.has(attr.name())) {
					field.setAccessible(true);
					field.set(mResponse, answer.get(attr.name()));
				}
			}
			if (!isCancel()) {
				mCallback.onSuccess(mRequestType, mResponse);
			}
		} catch (Exception e) {
			if (!isCancel()) {
				mCallback.onFailed(mRequestType, String.valueOf(e.getMessage()));
			}
		}
	}
}
