/*
 * Runs the version-check request: it supplies a CheckVersionRp to hold the reply and makes
 * sendRequest block until its worker thread ends.
 */
package com.norriria.pay.plugin.version;

import android.content.Context;

import com.norriria.pay.listener.inner.IHttpCallback;
import com.norriria.pay.net.BaseR;
import com.norriria.pay.net.BaseRp;
import com.norriria.pay.plugin.AbstractManager;
import com.norriria.pay.vo.CheckVersionRp;

public class CheckVersionManager extends AbstractManager {
    static final String TAG = "VersionUpdateManager";
    public CheckVersionManager(IHttpCallback callback,int requestType) {
        super(callback,requestType);
    }

    @Override
    public BaseRp createResponse() {
        return new CheckVersionRp();
    }


    @Override
    public String getConnUrl() {
        return "";
    }

    @Override
    public void sendRequest(Context context, BaseR bodyR) {
        super.sendRequest(context, bodyR);
        // Starts the inherited mThread and joins it, so sendRequest returns only once that thread
        // has ended; if interrupted, the trace is printed and the wait is given up.
        try {
            mThread.start();
            mThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
