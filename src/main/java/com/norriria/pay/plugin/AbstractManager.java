/*
 * Base class for network request managers. A subclass supplies the URL and an empty response
 * object. sendRequest cancels any earlier thread, then builds a ProtocolThread with the stored
 * callback and request type. Each instance tracks one request thread at a time, and destroy
 * cancels it.
 */
package com.norriria.pay.plugin;

import android.content.Context;

import com.norriria.pay.listener.inner.IHttpCallback;
import com.norriria.pay.net.BaseR;
import com.norriria.pay.net.BaseRp;
import com.norriria.pay.thread.BaseThread;
import com.norriria.pay.thread.ProtocolThread;

public abstract class AbstractManager {
	static final String TAG = "AbstractManager";
	private IHttpCallback mCallback;
	private int mRequestType;
	protected BaseThread mThread;
		public AbstractManager(IHttpCallback pCallback, int pRequestType) {
		mCallback = pCallback;
		mRequestType = pRequestType;
	}
	public void sendRequest(Context context, BaseR req){
		cancel();
		mThread = new ProtocolThread(context, mCallback, getConnUrl(), mRequestType, req, createResponse());
	}
	
    private final void cancel(){
    	if(mThread!=null) mThread.cancel();
    }
    
	public abstract String getConnUrl();
	public abstract BaseRp createResponse();
	public void destroy(){
		cancel();
	}
}
