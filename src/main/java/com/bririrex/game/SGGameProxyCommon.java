package com.bririrex.game;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bririrex.game.interf.SGCommonResult;
import com.bririrex.game.interf.SGExitCallbackInf;
import com.bririrex.game.interf.SGExiterInf;
import com.bririrex.game.interf.SGHttpRequestDelegate;
import com.bririrex.game.interf.SGPayCallBackInf;
import com.bririrex.game.interf.SGReportDataBackInf;
import com.bririrex.game.interf.SGRoleOptCallBackInf;
import com.bririrex.game.interf.SGUserListenerInf;
import com.bririrex.game.interf.SGUserManagerInf;
import com.bririrex.game.model.SGGameConfig;
import com.bririrex.game.model.SGPayParam;
import com.bririrex.game.model.SGResult;
import com.bririrex.game.model.SGRoleParam;
import com.bririrex.game.model.SGVar;
import com.bririrex.game.utils.SGLog;
import com.bririrex.sdk.net.SGResponseJson;
import com.norriria.common.http.HttpClient;
import com.norriria.common.model.RetModel;
import com.norriria.common.request.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The game proxy: keeps the game's config and callbacks, hands each job to the channel's classes
 * (SZYW1*) and asks the proxy's own server (setting sg.server.url) for login info, orders and role
 * uploads. Server answers arrive on a background thread.
 */
public class SGGameProxyCommon {
    private static final String DEFAULT_SERVER_URL = "http://127.0.0.1:7002/";
    String platform;
    String server;
    String serverIp;
    int loginRetryCount;
    final Handler mHandler = new Handler(Looper.getMainLooper());
    SGChargerCommon charger;
    Object userManager;
    /**
     * The proxy's listener on the user manager; its onComplete answers the game's onLogin.
     */
    final UserListener loginResultCallback = new UserListener();
    private SGExiterInf exiter;
    private SGActivityStubBase activityStub;
    private SGGameConfig config;
    private SGCommonResult initCallback;
    private SGUserListenerInf userListener;
    private String serverUrl;
    private String uid;
    private Map<String, String> roleMap = new HashMap<String, String>();

    /**
     * Takes a successful channel login to the proxy's server for login info; a failed one goes to
     * the game at once.
     */
    final class UserListener implements SGUserListenerInf {
        @Override
        public void onLogin(final SGResult result) {
            if (result.isOK()) {
                requestLoginInfo(result);
            }
            else {
                onComplete(result);
            }
        }

        @Override
        public void onLogout(final SGResult result) {
            userListener.onLogout(result);
        }

        void onComplete(final SGResult result) {
            userListener.onLogin(result);
        }
    }

    /**
     * Keeps config and callback and takes this channel's user manager, charger, exiter and activity
     * stub.
     */
    public void initWithConfig(final Activity activity, final SGGameConfig config, final SGCommonResult callback) {
        this.config = config;
        this.initCallback = callback;
        this.userManager = SZYW1UserManagerImpl.instance();
        this.charger = SZYW1Charger.instance();
        this.exiter = new SZYW1Exiter();
        this.activityStub = SZYW1ActivityStubImpl.instance();
        loadSvr();
    }

    /**
     * Nothing to set up for this channel before the splash.
     */
    public void applicationInit(final Activity activity) {
    }

    public void initCallBack(final SGResult result) {
        this.initCallback.onComplete(result, new Bundle());
    }

    /**
     * Reads the proxy server's address from the setting sg.server.url.
     */
    void loadSvr() {
        this.serverUrl = System.getProperty("sg.server.url", DEFAULT_SERVER_URL);
    }

    private SGUserManagerInf users() {
        return (SGUserManagerInf) this.userManager;
    }

    public void setUserListener(final Activity activity, final SGUserListenerInf listener) {
        this.userListener = listener;
        users().setUserListener(activity, this.loginResultCallback);
    }

    public void login(final Activity activity, final Bundle bundle) {
        users().login(activity, bundle);
    }

    public void logout(final Activity activity, final Bundle bundle) {
        users().logout(activity, bundle);
    }

    /**
     * The login string the game gets: a JSON object of the bundle's fid, account and token.
     */
    public String getLoginSuccString(final Bundle bundle) {
        final JSONObject obj = new JSONObject();
        try {
            obj.put("fid", bundle.getString("fid"));
            obj.put("account", bundle.getString("account"));
            obj.put("token", bundle.getString("token"));
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * Asks the proxy's server for the login info of result's login string; ResultPoster answers.
     */
    void requestLoginInfo(final SGResult result) {
        final RequestParams params = new RequestParams();
        params.put("channel", SGVar.channel);
        params.put("loginData", result.getMsg());
        postForResult("login/info", params, new ResultPoster(this, result), "platform", "server", "ip");
    }

    public void setUid(final String uid) {
        this.uid = uid;
    }

    public void showFloatMenu(final Activity activity) {
        users().showFloatMenu(activity);
    }

    public void hideFloatMenu(final Activity activity) {
        users().hideFloatMenu(activity);
    }

    /**
     * Pays a fixed amount (in cents) for the game's order cpOrderId through SGVar.channel.
     */
    public void payFixed(final Activity activity, final String name, final String goodsId, final int amount, final int count, final String cpOrderId, final SGPayCallBackInf payCallback) {
        startChannelPay(activity, SGVar.channel, name, goodsId, amount, count, cpOrderId, payCallback, null);
    }

    /**
     * With no code yet, asks the server for the channel's pay code (ChannelCheckCallback starts
     * again with it); with a code ("1001" or ""), asks for an order, which ChannelPayResultCallback
     * hands to a charger. context must be an Activity; with a code this runs on the UI thread.
     */
    void startChannelPay(final Context context, final String channel, final String name, final String goodsId, final int amount, final int count, final String cpOrderId, final SGPayCallBackInf payCallback, final String code) {
        final RequestParams params = new RequestParams();
        params.put("channel", channel);
        if (code == null) {
            postForResult("pay/check", params, new ChannelCheckCallback(this, context, name, goodsId, amount, count, cpOrderId, payCallback), "isOk");
            return;
        }
        params.put("code", code);
        params.put("name", name);
        params.put("goodsId", goodsId);
        params.put("amount", amount);
        params.put("count", count);
        params.put("cpOrderId", cpOrderId);
        final ProgressDialog dialog = ProgressDialog.show(context, null, "\u6b63\u5728\u521b\u5efa\u8ba2\u5355...");
        postForResult("pay/order", params, new ChannelPayResultCallback(this, dialog, new SGPayParam(payCallback), payCallback, context, code), "orderId", "channelRet");
    }

    /**
     * Keeps the role (zoneId, roleId, roleLevel, ...) and hands it to the user manager; with the
     * user and server ids known, asks the server whether to upload it.
     */
    public void submitExtendData(final Activity activity, final Map<String, String> data) {
        this.roleMap = data;
        final Bundle bundle = new Bundle();
        for (final Map.Entry<String, String> entry : data.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        users().submitExtendData(activity, bundle);
        if (TextUtils.isEmpty(this.uid) || TextUtils.isEmpty(data.get("zoneId"))) {
            activity.runOnUiThread(new MissingIdToastTask(this, activity));
            return;
        }
        post("role/check", roleParams(), new UploadRoleCallback(this, activity));
    }

    /**
     * Uploads the kept role with the server's permission t.
     */
    void uploadData(final Activity activity, final String t) {
        final RequestParams params = roleParams();
        params.put("t", t);
        post("role/upload", params, new UploadResultCallback(this));
    }

    private RequestParams roleParams() {
        final RequestParams params = new RequestParams();
        params.put("uid", this.uid);
        for (final Map.Entry<String, String> entry : this.roleMap.entrySet()) {
            params.put(entry.getKey(), entry.getValue());
        }
        return params;
    }

    public Map<String, String> getRoleMap() {
        return this.roleMap;
    }

    public void createRole(final Activity activity, final Map<String, String> data, final SGRoleOptCallBackInf callback) {
        users().roleCreate(activity, new SGRoleParam(data.get("serverId"), data.get("roleId"), data.get("roleLevel")));
        callback.onCreate(SGResult.succ);
    }

    public void upgradeRole(final Activity activity, final Map<String, String> data, final SGRoleOptCallBackInf callback) {
        this.mHandler.post(new RoleUpgradeTask(this, activity, new SGRoleParam(data.get("serverId"), data.get("roleId"), data.get("roleLevel"))));
        callback.onUpgrade(SGResult.succ);
    }

    /**
     * Hands the role's state change (type) to the user manager; the server id is the kept role's.
     */
    public void reportOptData(final Activity activity, final String roleName, final String roleId, final String level, final String type, final String extra1, final String extra2, final SGReportDataBackInf callback) {
        users().reportOptData(activity, new SGRoleParam(this.roleMap.get("zoneId"), roleId, level));
        callback.onCallBack(SGResult.succ);
    }

    public void exit(final Activity activity, final SGExitCallbackInf callback) {
        this.exiter.exit(activity, callback);
    }

    public boolean has3rdExitView(final Activity activity) {
        return this.exiter.has3rdExitView(activity);
    }

    public void onCreate(final Activity activity) {
        this.activityStub.onCreate(activity);
    }

    public void onStart(final Activity activity) {
        this.activityStub.onStart(activity);
    }

    public void onPause(final Activity activity) {
        this.activityStub.onPause(activity);
    }

    public void onResume(final Activity activity) {
        this.activityStub.onResume(activity);
    }

    public void onStop(final Activity activity) {
        this.activityStub.onStop(activity);
    }

    public void onRestart(final Activity activity) {
        this.activityStub.onRestart(activity);
    }

    public void onDestroy(final Activity activity) {
        this.activityStub.onDestroy(activity);
    }

    public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        this.activityStub.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onNewIntent(final Intent intent) {
        this.activityStub.onNewIntent(intent);
    }

    /**
     * Posts params and the product id to the proxy's server at path on a background thread; the
     * delegate gets the body, or an empty one when the request failed.
     */
    private void post(final String path, final RequestParams params, final SGHttpRequestDelegate delegate) {
        params.put("productId", this.config.getProductId());
        HttpClient.getInstance().post(this.serverUrl + path, params).subscribeOn(Schedulers.io()).subscribe(new Action1<RetModel>() {
            @Override
            public void call(final RetModel ret) {
                delegate.onComplete(new SGResponseJson(ret.getMessage()));
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(final Throwable e) {
                SGLog.e("proxy request " + path + " failed: " + e);
                delegate.onComplete(new SGResponseJson(""));
            }
        });
    }

    /**
     * Like post, and hands callback the framed answer's outcome with its data values under keys.
     */
    private void postForResult(final String path, final RequestParams params, final SGCommonResult callback, final String... keys) {
        post(path, params, new SGHttpRequestDelegate() {
            @Override
            public void onComplete(final SGResponseJson response) {
                final SGFrameDataJson frame = new SGFrameDataJson().init(response.bodyString(), true);
                final Bundle bundle = new Bundle();
                for (final String key : keys) {
                    bundle.putString(key, frame.getString(key));
                }
                callback.onComplete(frame.isOK() ? SGResult.succ : SGResult.unknown, bundle);
            }
        });
    }
}
