// Stand-in for the CSMaster host SDK's CSMasterBaseSDK: the base a channel's CSMasterSDK extends.
package com.cs.master.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.cs.master.callback.CSMasterCallBack;
import com.cs.master.callback.CSMasterQuitCallBack;
import com.cs.master.contacts.CSMasterGameAction;
import com.cs.master.entity.CSMasterErrorInfo;
import com.cs.master.entity.CSMasterSDKConfigInfo;
import com.cs.master.entity.pay.CSMasterCpPayInfo;
import com.cs.master.entity.pay.CSMasterGotPayInfo;
import com.cs.master.entity.user.CSMasterGotUserInfo;
import com.cs.master.entity.user.CSMasterPlatformSubUserInfo;
import com.cs.master.utils.ConfigUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.UUID;

public abstract class CSMasterBaseSDK {

    /** Shortest time between two pays, in ms. */
    private static final long PAY_INTERVAL = 3000;

    /** Host config (landscape); loaded by the splash's onSplashBefore or by initGameActivity. */
    public static CSMasterSDKConfigInfo masterConfig;

    public Activity mActivity;
    public CSMasterSDKConfigInfo configInfo;
    protected CSMasterCallBack<CSMasterGotUserInfo> loginCallBack;
    protected CSMasterCallBack<Bundle> payCallBack;
    protected CSMasterCallBack<CSMasterGotUserInfo> switchAccountCallBack;
    protected long startTime;

    public abstract String[] getConfigKeys();

    public abstract String getChannelName();

    public abstract String getPlatformVersion();

    public abstract boolean hadPlatformQuitUI();

    public abstract void quit(Context context, CSMasterQuitCallBack callBack);

    public abstract void logout(Context context, CSMasterCallBack<String> callBack);

    public void initGameActivity(Activity activity) {
        mActivity = activity;
        configInfo = ConfigUtil.loadConfig(activity, getConfigKeys());
        masterConfig = configInfo;
    }

    public void login(Context context, CSMasterCallBack<CSMasterGotUserInfo> callBack) {
        loginCallBack = callBack;
    }

    public void doPayBySDK(Context context, CSMasterCpPayInfo payInfo, CSMasterCallBack<Bundle> callBack) {
        payCallBack = callBack;
        startTime = System.currentTimeMillis();
    }

    /** True when the pay started at {@code start} is long enough ago to allow another. */
    public boolean timeOut(long start) {
        return System.currentTimeMillis() - start >= PAY_INTERVAL;
    }

    /** Checks cpsign = md5(cpdata + signKey) and answers the uid (cpdata's fid) as extra {"data":"{\"uid\":..}"}. */
    public void onGotUserInfo(Activity activity, String channel, Map<String, String> params,
                              CSMasterCallBack<CSMasterGotUserInfo> callBack) {
        String cpdata = params.get("cpdata");
        String signKey = (String) configInfo.getSdkConfigMap().get("signKey");
        if (!md5(cpdata + signKey).equals(params.get("cpsign"))) {
            callBack.onFailed(new CSMasterErrorInfo(-100101, "签名错误"));
            return;
        }
        try {
            JSONObject data = new JSONObject().put("uid", new JSONObject(cpdata).getString("fid"));
            callBack.onSuccess(new CSMasterGotUserInfo(new JSONObject().put("data", data.toString()).toString()));
        } catch (JSONException e) {
            callBack.onFailed(new CSMasterErrorInfo(-100102, "用户数据错误"));
        }
    }

    /** Answers a new order id for the amount of the pay info. */
    public void onGotOrderInfo(Activity activity, String channel, CSMasterCpPayInfo payInfo, Map<String, Object> params,
                               CSMasterCallBack<CSMasterGotPayInfo> callBack) {
        String orderId = UUID.randomUUID().toString().replace("-", "");
        callBack.onSuccess(new CSMasterGotPayInfo(orderId, payInfo.getAmount()));
    }

    public void setFloatViewSwitchAccountListener(Context context, CSMasterCallBack<CSMasterGotUserInfo> callBack) {
        switchAccountCallBack = callBack;
    }

    public void submitUserInfo(Context context, CSMasterGameAction action, CSMasterPlatformSubUserInfo userInfo) {
    }

    public void onCreate(Context context) {
    }

    public void onNewIntent(Context context, Intent intent) {
    }

    public void onStart(Context context) {
    }

    public void onPause(Context context) {
    }

    public void onResume(Context context) {
    }

    public void onStop(Context context) {
    }

    public void onRestart(Context context) {
    }

    public void onDestroy(Context context) {
    }

    public void onConfigurationChanged(Context context, Configuration newConfig) {
    }

    public void onSaveInstanceState(Context context, Bundle outState) {
    }

    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
    }

    public void destroySDK(Context context) {
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
