/*
 * Forwards activity lifecycle events to the base stub and to the AppTache and TeaAgent libraries
 * through one lazily created instance. onCreate starts SDK setup through SZYW1Wrapper after the
 * base runs. onPause and onResume notify both libraries after the base, and onDestroy tears down
 * AppTache before the base. The other lifecycle methods only call the base.
 */
package com.bririrex.game;

import android.app.Activity;
import android.content.Intent;

import com.norriria.pay.AppTache;
import com.ss.android.common.applog.TeaAgent;

public class SZYW1ActivityStubImpl extends SGActivityStubBase {
    private static final String TAG = "sg-qianmo";
    private static SZYW1ActivityStubImpl uniqueInstance;
    
    static {
        SZYW1ActivityStubImpl.uniqueInstance = null;
    }
    
    /**
     * Created on the first call and returned on every later call.
     */
    public static SZYW1ActivityStubImpl instance() {
        if (SZYW1ActivityStubImpl.uniqueInstance == null) {
            SZYW1ActivityStubImpl.uniqueInstance = new SZYW1ActivityStubImpl();
        }
        return SZYW1ActivityStubImpl.uniqueInstance;
    }
    
    @Override
    public void onBackPressed() {
    }
    
    @Override
    public void onCreate(final Activity activity) {
        super.onCreate(activity);
        // The setup outcome is reported through SGGameProxy.initCallBack from the AppTache
        // listener, not returned here.
        SZYW1Wrapper.instance().init(activity);
    }
    
    @Override
    public void onStart(final Activity activity) {
        super.onStart(activity);
    }
    
    @Override
    public void onPause(final Activity activity) {
        super.onPause(activity);
        AppTache.activityPause(activity);
        TeaAgent.onPause(activity);
    }
    
    @Override
    public void onResume(final Activity activity) {
        super.onResume(activity);
        AppTache.activityResume(activity);
        TeaAgent.onResume(activity);
    }
    
    @Override
    public void onStop(final Activity activity) {
        super.onStop(activity);
    }
    
    @Override
    public void onDestroy(final Activity activity) {
        // The float view is destroyed and AppTache.exit runs, both before the base onDestroy.
        AppTache.destoryFloat();
        AppTache.exit(activity);
        super.onDestroy(activity);
    }
    
    @Override
    public void onRestart(final Activity activity) {
        super.onRestart(activity);
    }
    
    @Override
    public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
    }
    
    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
    }
}
