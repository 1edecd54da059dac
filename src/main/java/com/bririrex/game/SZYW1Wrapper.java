/*
 * Starts AppTache setup and forwards its outcome to SGGameProxy.initCallBack. init hands the call
 * to the activity's UI thread, where runOnUiThread runs it at once if it is already on that
 * thread. The listener maps CODE_SUCCESS to SGResult.succ and any other code to SGResult.unknown.
 * The single instance is created on the first instance() call, and SZYW1ActivityStubImpl.onCreate
 * calls init.
 */
package com.bririrex.game;

import android.app.Activity;

import com.norriria.pay.AppTache;
import com.norriria.pay.listener.IInitListener;
import com.bririrex.game.model.SGResult;
import com.bririrex.game.utils.SGLog;

public class SZYW1Wrapper {
    private static SZYW1Wrapper uniqueInstance;
    
    static {
        SZYW1Wrapper.uniqueInstance = null;
    }
    
    public static SZYW1Wrapper instance() {
        if (SZYW1Wrapper.uniqueInstance == null) {
            SZYW1Wrapper.uniqueInstance = new SZYW1Wrapper();
        }
        return SZYW1Wrapper.uniqueInstance;
    }
    
    void init(final Activity act) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppTache.init(act, new IInitListener() {
                    @Override
                    public void onInitFinish(final int code, final String msg) {
                        // A failure and an unrecognised code both report SGResult.unknown and
                        // differ only in what is logged.
                        if (code == IInitListener.CODE_FAILED) {
                            SGLog.e("====init===f:" + msg);
                            SGGameProxy.instance().initCallBack(SGResult.unknown);
                        }
                        else if (code == IInitListener.CODE_SUCCESS) {
                            SGLog.e("====init===s:" + msg);
                            SGGameProxy.instance().initCallBack(SGResult.succ);
                        }
                        else {
                            SGLog.e("====init===else:" + code + "   msg:" + msg);
                            SGGameProxy.instance().initCallBack(SGResult.unknown);
                        }
                    }
                });
            }
        });
    }
}
