/*
 * Base splash screen that loads the productId and signKey config, initialises the channel proxy
 * and shows a full-screen splash layout. onSplashBefore runs just before the layout is set, and
 * onSplashFinish runs 2000 ms later on a Handler. Landscape mode, read from CSMasterSDK's
 * masterConfig, locks the orientation and swaps in a landscape image.
 */
package com.lib.csmaster.sdk;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cs.master.api.CSMasterActivity;
import com.cs.master.entity.CSMasterSDKConfigInfo;
import com.cs.master.utils.ConfigUtil;
import com.cs.master.utils.LogUtil;
import com.bririrex.game.SGGameProxy;
import com.bririrex.game.interf.SGCommonResult;
import com.bririrex.game.model.SGGameConfig;
import com.bririrex.game.model.SGResult;

public abstract class CSMasterSplashActivity extends CSMasterActivity {

    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initConfig must run first, because initSDK reads configInfo and would throw
        // NullPointerException without it.
        initConfig();
        initSDK();
        SGGameProxy.instance().applicationInit(CSMasterSplashActivity.this);
        // Android requires requestWindowFeature before setContentView, so the title and
        // full-screen settings come before the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        onSplashBefore(this, savedInstanceState);
        // Layout and view ids are looked up by name at run time; getIdentifier returns 0 when a
        // name is missing.
        setContentView(getResources().getIdentifier("csmaster_splash_9377", "layout", getPackageName()));
        imageView = (ImageView) findViewById(getResources().getIdentifier("iv_splash", "id", getPackageName()));
        // Only landscape changes anything: orientation is locked and the landscape bitmap replaces
        // the layout's image; portrait keeps the layout as it is.
        if (CSMasterSDK.getInstance().masterConfig.isLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), getResources()
                    .getIdentifier("bg_master_splash_land", "drawable", getPackageName())));
        }
        // The Handler is bound to the thread running onCreate, so onSplashFinish runs there after
        // the delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onSplashFinish();
            }
        }, 2000);
    }

    /*************************************************************************
     * 初始化
     *
     ************************************************************************/
    private CSMasterSDKConfigInfo configInfo;

    private void initConfig() {
        configInfo = ConfigUtil.loadConfig(this, getConfigKeys());
    }

    /**
     * Unlike CSMasterSDK.initGameActivity, always passes orientation 2 and registers no user
     * listener.
     */
    private void initSDK() {
        SGGameConfig config = new SGGameConfig();
        config.setDebugState(false); //调试模式打开debug,发布时请设置为false
        config.setLocation("cn");
        config.setorientation(2);
        config.setProductId((String) configInfo.getSdkConfigMap().get("productId"));
        config.setSignKey((String) configInfo.getSdkConfigMap().get("signKey"));
        SGGameProxy.instance().initWithConfig(CSMasterSplashActivity.this, config, new SGCommonResult() {
            @Override
            public void onComplete(SGResult result, Bundle bundle) {
                if (result != null && result.isOK()) {
                    LogUtil.e("初始化成功");

                }
            }
        });
    }

    /*************************************************************************
     * 渠道实现
     * 非渠道的生命周期方法无需实现
     *
     ************************************************************************/

    @Override
    protected void onNewIntent(Intent intent) {
        // The channel proxy sees the new intent before the base activity.
        SGGameProxy.instance().onNewIntent(intent);
        super.onNewIntent(intent);
    }

    /**
     * Same two keys as CSMasterSDK.getConfigKeys, so both read the same config entries.
     */
    public String[] getConfigKeys() {
        return new String[]{"productId", "signKey"};
    }
}
