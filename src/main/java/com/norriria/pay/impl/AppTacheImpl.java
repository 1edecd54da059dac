/*
 * Static entry points of a game SDK that share state through static fields. onResume stores the
 * Context, copies an asset, starts a loader and reloads the configuration on an IO thread. When
 * loading finishes it starts the tracking and analytics agents, posts a device report and
 * refreshes saved accounts one at a time. Login, account management (through a floating menu) and
 * payment show dialog fragments on the current Activity. Logout, data reports and pay-info queries
 * post JSON bodies with RxJava, running the network call on a new thread and delivering on the
 * main thread. Methods that read configParam.getAppId() need config loading to have finished
 * first.
 */
package com.norriria.pay.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.norriria.common.account.AccountFragment;
import com.norriria.common.account.LoginFragment;
import com.norriria.common.account.PayFragment;
import com.norriria.common.request.RequestParams;
import com.norriria.common.bus.EventBus;
import com.norriria.common.rx.RxHelper;
import com.norriria.common.http.HttpClient;
import com.norriria.common.http.BaseParams;
import com.norriria.common.utils.StringUtils;
import com.norriria.common.utils.LangUtils;
import com.norriria.common.utils.ResUtils;
import com.norriria.common.utils.PrefUtils;
import com.norriria.common.utils.SdkLoader;
import com.norriria.common.model.ConfigParam;
import com.norriria.common.model.RetModel;
import com.norriria.common.tools.widget.FloatMenu;
import com.norriria.common.tools.widget.FloatMenuView;
import com.norriria.common.tools.widget.FloatItem;
import com.norriria.common.tools.widget.ToastHelper;
import com.norriria.listener.OnLoginListener;
import com.norriria.listener.OnLogoutListener;
import com.norriria.listener.OnPayResultListener;
import com.norriria.model.PayParams;
import com.reyun.tracking.sdk.Tracking;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.ss.android.common.lib.AppLogNewUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AppTacheImpl {

    /**
     * Position in the saved accounts array that checkAccount sends next; updateUserInfo resets it
     * to 0 and each completed request moves it on by one.
     */
    public static int userIndex = 0;
    /**
     * Built once by showFloat and reused until destoryFloat sets it back to null.
     */
    public static FloatMenu mFloatMenu = null;
    /**
     * Set in initSD's onNext from initConfig's result. It is null after init or exit until loading
     * emits, and stays null if neither config could be read.
     */
    public static ConfigParam configParam = null;
    /**
     * Context from the most recent onResume; used by callbacks and by addReport and copySource2SD,
     * which take no context parameter. The floating-menu click handler casts it to Activity.
     */
    public static Context context;

    /**
     * Ignores its argument; all state is static and is set by onResume.
     */
    public AppTacheImpl(Context context ){

    }


    public void onResume(Context context) {
        // Stored before init because the config-loading chain that init starts later reads this
        // field through addReport.
        AppTacheImpl.context = context;
        init(context);
    }

    public void activityResume(Context context) {
        // Forwards the activity lifecycle to TeaAgent session tracking, which is only configured
        // once initSD's completion has called TeaAgent.init.
        TeaAgent.onResume(context);
    }

    public void activityPause(Context context) {
        TeaAgent.onPause(context);
    }



    public static void init(Context context) {
        // Returns before the configuration is ready, because initSD only schedules the loading on
        // an IO thread.
        ResUtils.copyAsset(context, "norriria.apk");

        SdkLoader.getInstance().init(context);
        // Clearing here means any call that needs the app id must wait until initSD's subscriber
        // stores the newly loaded value.
        configParam = null;

        initSD(context);

    }

    public static void showFloat(Context context, OnLogoutListener listener) {

        // The menu has a single account item, and a click on any position runs the same handler.
        ArrayList<FloatItem> items = new ArrayList<>();
        items.add(new FloatItem(
                "账户",
                0xFF010101,
                0x99000000,
                LangUtils.getString("e004"),
                String.valueOf(0))
        );

        // Only the first call builds the menu, so the listener given then is the one the click
        // handler keeps. Later calls only show the existing menu and ignore their listener.
        if (mFloatMenu == null) {
            mFloatMenu = new FloatMenu.Builder()
                    .activity((Activity) context)
                    .background(ResUtils.getDrawableId("bst_float_dialog_bg"))
                    .icon(ResUtils.getResId("dq_float"))
                    .draggable(true)
                    .color(android.R.color.holo_red_dark)
                    .items(items)
                    .selected(1)
                    .closeable(false)
                    .build(new FloatMenuView.ItemClickListener() {
                        @Override
                        public void onItemClick(int position, String title) {
                            // A STATUS preference of "1" opens account management; any other
                            // value, including the "0" that logout writes, shows a login prompt
                            // instead.
                            if ("1".equals(PrefUtils.getString(AppTacheImpl.context, "STATUS"))) {
                                AccountFragment.getInstance(listener).show((((Activity) AppTacheImpl.context)).getFragmentManager(), "manage");
                            } else {
                                ToastHelper.makeText(AppTacheImpl.context, Toast.LENGTH_SHORT, "请先登录").show();
                            }
                        }

                        @Override
                        public void dismiss() {

                        }
                    });
        } else {
            mFloatMenu.show();
        }
    }

    public static void hideFloat() {
        // Only logs; the menu's visibility is not changed.
        Log.d("BST_SDK_LOG", "hideFloat==");
    }

    public static void destoryFloat() {
        Log.d("BST_SDK_LOG", "destoryFloat==");
        if (mFloatMenu != null) {
            mFloatMenu.destroy();
        }
        // Nulling the field makes the next showFloat build a new menu instead of showing the
        // destroyed one.
        mFloatMenu = null;
    }

    public static void login(final Context context,final OnLoginListener listener) {

        LoginFragment loginFragment = LoginFragment.getInstance(listener);
        // The login fragment comes from getInstance, so if it is already added its dialog is shown
        // again instead of adding the same fragment a second time.
        if (!loginFragment.isAdded()) {
            loginFragment.show(((Activity) context).getFragmentManager(), "BSTDialogFragment");
        } else {
            loginFragment.getDialog().show();
        }
    }

    /**
     * Posts the stored account, password and token with the app id, so configParam must already be
     * loaded. If the request body cannot be built, the error is only printed and the listener is
     * never called.
     */
    public static void logout(final Context context, final OnLogoutListener listener) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("account", PrefUtils.getString(context, "account"));
            jo.put("password", PrefUtils.getString(context, "password"));
            jo.put("gameCode", configParam.getAppId());
            jo.put("token", PrefUtils.getString(context, "token"));

            RequestParams body = new RequestParams();
            body.setBody(jo.toString());
            HttpClient.getInstance().post("http://203.0.113.10:7001/gamesdk-login/playerLogout", body)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<RetModel>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Network failures reach the listener as OnLogoutFail with the
                            // exception message.
                            listener.OnLogoutFail(e.getMessage());

                        }

                        @Override
                        public void onNext(RetModel retModel) {
                            try {
                                JSONObject jo = new JSONObject(retModel.getMessage());
                                // The server's "success" field (1 means success) replaces whatever
                                // success flag the RetModel arrived with.
                                retModel.setSuccess(jo.optInt("success", 0) == 1);
                                if (retModel.isSuccess()) {
                                    // On success, the login status and phone are cleared and
                                    // tracked subscriptions and bus listeners are dropped before
                                    // the listener is told.
                                    PrefUtils.putString(context, "STATUS", "0");
                                    PrefUtils.putString(context, "phone", "");
                                    RxHelper.unsubscribeAll();
                                    EventBus.getInstance().clear();
                                    listener.OnLogoutSuccess();
                                } else {
                                    // If "msg" is missing, getString throws, and the catch below
                                    // reports the parse message through OnLogoutFail instead.
                                    listener.OnLogoutFail(jo.getString("msg"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                listener.OnLogoutFail(e.getMessage());
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tears down in order: floating menu, preferences, tracked subscriptions, configuration,
     * loader, event bus and tracking. TeaAgent is left as it is.
     */
    public static void exit(Context context) {
        Log.d("BST_SDK_LOG", "exit()");
        destoryFloat();
        PrefUtils.putString(context, "STATUS", "1");
        PrefUtils.putString(context, "phone", "");

        RxHelper.unsubscribeAll();

        configParam = null;

        SdkLoader.getInstance().release();
        EventBus.getInstance().clear();

        Tracking.exitSdk();
    }


    /**
     * Every branch ends by showing the same "PAY" fragment. A missing bound phone only adds a
     * warning toast first, and only if the fragment is not already added.
     */
    public static void requestPay(final Context context, final PayParams params, final OnPayResultListener listener) {

        if (StringUtils.isBlank(PrefUtils.getString(context, "phone"))) {
            // On API 25 and above a platform Toast is shown and the fragment opens at once. Below
            // that, ToastHelper is used and the fragment opens from a RxHelper.delay callback with
            // 100L.
            if (Build.VERSION.SDK_INT >= 25) {
                Toast.makeText(context, "为了您的帐号安全，请绑定手机号", Toast.LENGTH_SHORT).show();
                PayFragment newFragment = PayFragment.getInstance(params, listener);
                if (!newFragment.isAdded()) {
                    newFragment.show((((Activity) context)).getFragmentManager(), "PAY");
                }
            } else {
                ToastHelper.make(context, "为了您的帐号安全，请绑定手机号").show();
                RxHelper.delay(100L, new RxHelper.Callback() {
                    @Override
                    public void doNext(long time) {
                        PayFragment newFragment = PayFragment.getInstance(params, listener);
                        if (!newFragment.isAdded()) {
                            newFragment.show((((Activity) context)).getFragmentManager(), "PAY");
                        }
                    }
                });
            }
        } else {
            PayFragment newFragment = PayFragment.getInstance(params, listener);
            if (!newFragment.isAdded()) {
                newFragment.show((((Activity) context)).getFragmentManager(), "PAY");
            }
        }

    }

    /**
     * Sends {type, body, info}, with body and device info embedded as JSON strings. For any type
     * other than "1", gameCode is added to the caller's body object, which needs configParam
     * loaded; type "1" does not touch it.
     */
    public static void addData(final Context context, final String type, JSONObject body) {
        try {
            RequestParams params = new RequestParams();
            JSONObject json = new JSONObject();
            JSONObject deviceInfo = BaseParams.getDeviceInfo(context);
            json.put("type", type);
            if (!"1".equals(type)) {
                body.put("gameCode", configParam.getAppId());
            }
            json.put("body", body.toString());
            json.put("info", deviceInfo.toString());
            params.setBody(json.toString());
            Log.d("BST_SDK_LOG", "addData()" + "http://203.0.113.10:7001/".substring(0, "http://203.0.113.10:7001/".length() - 5) + json.toString());
            try{
                // Builds an analytics event from body's cpRoleId. Example: type "14" with level 5
                // sends ROLE_UPDATE_LEVEL with role_level 5. For any other type there is no
                // "event" key, so getString throws. That exception, a non-numeric type or a
                // missing cpRoleId all land in the empty catch, the event is skipped and the
                // upload still runs.
                JSONObject eventJson = new JSONObject();
                eventJson.put("role_id",body.get("cpRoleId"));
                switch (Integer.valueOf(type)){
                    case 12:
                        eventJson.put("event", "ROLE_CREATE");
                        break;
                    case 13:
                        eventJson.put("event", "ROLE_LOGIN");
                        break;
                    case  14:
                        eventJson.put("event", "ROLE_UPDATE_LEVEL");
                        eventJson.put("role_level",body.get("level"));
                        break;
                }
                AppLogNewUtils.onEventV3(eventJson.getString("event"), eventJson);
            }catch (Exception e){

            }

            HttpClient.getInstance().post("http://203.0.113.10:7001/gamesdk-data-record/addData", params)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<RetModel>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            Log.d("BST_SDK_LOG", e.getMessage());
                        }

                        @Override
                        public void onNext(RetModel retModel) {
                            try {

                                Log.d("BST_SDK_LOG", retModel.getMessage());
                                // ACTIVE is written as "true" only when both the RetModel flag and
                                // the server's "success" field equal 1; every other response
                                // writes the other value.
                                if (retModel.isSuccess()) {
                                    JSONObject jo = new JSONObject(retModel.getMessage());
                                    retModel.setSuccess(jo.optInt("success", 0) == 1);
                                    if (retModel.isSuccess()) {
                                        PrefUtils.putString(context, "ACTIVE", "true");
                                    } else {
                                        PrefUtils.putString(context, "ACTIVE", "fale");
                                    }
                                } else {
                                    PrefUtils.putString(context, "ACTIVE", "fale");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts the account, order id and app id; the reply is only logged and errors are ignored, so
     * callers get no result.
     */
    public static void getPayInfo(Context context, String orderId) {

        try {
            RequestParams body = new RequestParams();

            JSONObject json = new JSONObject();
            json.put("account", PrefUtils.getString(context, "account"));
            json.put("fid", orderId);
            json.put("gameCode", configParam.getAppId());

            body.setBody(json.toString());
            Log.d("BST_SDK_LOG", orderId);
            HttpClient.getInstance().post("http://203.0.113.10:7001//gamesdk-pay/getPayInfo", body)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<RetModel>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(RetModel retModel) {
                            Log.d("BST_SDK_LOG", retModel.getMessage());
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    public static void initSD(final Context context) {

        // readFile runs on the io scheduler. onNext stores the config, and onCompleted, also on an
        // io thread, does all follow-up setup. onError is empty, so a loading failure leaves
        // configParam null and skips that setup.
        Observable
                .just(context)
                .flatMap(new Func1<Context, Observable<ConfigParam>>() {
                    @Override
                    public Observable<ConfigParam> call(Context context) {
                        return readFile(context);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Subscriber<ConfigParam>() {
                    @Override
                    public void onCompleted() {
                        // A null config, when no config file could be read, skips every step
                        // below.
                        if (configParam == null) {
                            return;
                        }
                        String trackId = configParam.getTkKey();
                        Tracking.initWithKeyAndChannelId(context, trackId, configParam.getPlatform());
                        Log.d("BST_SDK_LOG", "configParam==" + configParam.toString());
                        Log.d("BST_SDK_LOG", "trackId==" + trackId);

                        TeaAgent.init(TeaConfigBuilder.create(context)
                                .setAppName(configParam.getTeaAgentAppName())
                                .setChannel(configParam.getPlatform())
                                .setAid(Integer.valueOf(configParam.getTeaAgentAppId()))
                                .setAutoActiveUser(true)
                                .createTeaConfig());
                        TeaAgent.setDebug(true);
                        Log.d("BST_SDK_LOG", "TEA_AGENT==" + configParam.toString());
                        // Setup order: tracking, TeaAgent, device report (type "1"), resources,
                        // then the saved accounts refresh.
                        addReport();
                        ResUtils.initResources(context);
                        try {
                            updateUserInfo(context);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ConfigParam configParam) {
                        try {
                            AppTacheImpl.configParam = configParam;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });


    }



    public static void copySource2SD(String data){
        // Works only when the bst/<package> directory already exists on external storage;
        // otherwise nothing is written.
        File baseFile = new File(StringUtils.getSdCardDir().getAbsolutePath() + File.separator + "bst" + File.separator + context.getPackageName());
        File sourceFile = StringUtils.getChildFile(baseFile,"SourceConfig");
        if(baseFile.exists()){
            String content = StringUtils.readText(sourceFile.getAbsolutePath(),"UTF-8");
            // An empty SourceConfig file is filled with data straight away.
            if(StringUtils.isBlank(content)){
                boolean flag = StringUtils.writeText(sourceFile.getAbsolutePath(),data,false);
                Log.d("BST_SDK_LOG",flag+content);
            }else{
                // Both texts split on CRLF. data must have at least two lines, and a colon in the
                // second, or indexing throws. Example: a second line "k:1000;" yields "1000;", so
                // the existing multi-line file is kept.
                String[] dataArr = data.split("\r\n");
                String[] contentArr = content.split("\r\n");
                if(contentArr.length > 1){
                    String platformAndChanel = dataArr[1].split(":")[1];
                    if(!"1000;".equals(platformAndChanel)){
                        StringUtils.writeText(sourceFile.getAbsolutePath(),data,false);
                    }
                }else{
                    boolean flag = StringUtils.writeText(sourceFile.getAbsolutePath(),data,false);
                    Log.d("BST_SDK_LOG",flag+content);
                }
            }
        }
    }



    /**
     * initConfig runs only when the result is subscribed, on the subscriber's scheduler; initSD
     * puts it on the io scheduler.
     */
    public static Observable<ConfigParam> readFile(final Context context) {
        return Observable
                .just(context)
                .map(new Func1<Context, ConfigParam>() {
                    @Override
                    public ConfigParam call(Context context) {
                        return initConfig(context);
                    }
                });
    }

    // Uses the "SourceConfig" file (and saves it) unless it is platform "1000" while a default config exists
    private static ConfigParam initConfig(Context context) {
        // Decides the return value: true returns the source config, false returns the default.
        boolean isSaveNew = false;
        ConfigParam config = StringUtils.readConfig(context, "SourceConfig");
        ConfigParam defaultConfig = StringUtils.readDefaultConfig(context);
        // Example cases: source present with no default, saved and returned; source present with
        // platform not "1000", saved and returned; source platform "1000" with a default present,
        // default returned; no source, default returned, which may be null.
        if (config != null && (defaultConfig == null || !"1000".equals(config.getPlatform()))) {
            try {
                File file = StringUtils.getConfigDir(context);
                // The write target is the path from getConfigDir; a failed write still sets
                // isSaveNew, so the source config is returned anyway.
                StringUtils.writeText(file.getAbsolutePath(), config.toString(), false);
                isSaveNew = true;
            }catch (Exception e){
                e.printStackTrace();
                isSaveNew =true;
            }

        }

        return isSaveNew == false ? defaultConfig : config;
    }


    /**
     * Sends the base parameters as a type "1" report, which does not add gameCode. Uses the static
     * context set by onResume.
     */
    public static void addReport() {
        try {
            JSONObject json = BaseParams.getBaseParams(context);
            addData(context, "1", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void updateUserInfo(Context context) throws JSONException {
        String accountsInfo = PrefUtils.getString(context, "accountsInfo");
        // Only a non-null accountsInfo starts the refresh, always from index 0; each element must
        // be a JSON object for the cast in checkAccount.
        if (accountsInfo != null) {
            userIndex = 0;
            JSONArray accountsInfoJsonArray = new JSONArray(accountsInfo);
            checkAccount(context, accountsInfoJsonArray, accountsInfoJsonArray.length());
        }
    }

    /**
     * Sends one request per saved account. The next request starts only from onCompleted, so they
     * run in sequence. Example: with 3 accounts, indexes 0, 1 and 2 are sent and userIndex stops
     * at 3. onError does not advance, so the chain stops at the first failed request.
     */
    private static void checkAccount(final Context context, final JSONArray jsonArray, final int size) throws JSONException {

        JSONObject jsonObject = (JSONObject) jsonArray.get(userIndex);
        JSONObject jo = new JSONObject();
        RequestParams body = new RequestParams();
        jo.put("account", jsonObject.optString("account", ""));
        jo.put("password", jsonObject.optString("password", ""));
        jo.put("token", "");
        body.setBody(jo.toString());

        HttpClient.getInstance().post("http://203.0.113.10:7001/gamesdk-account/getPlayerInfo", body)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RetModel>() {
                    @Override
                    public void onCompleted() {

                        // Incrementing before the size check ends the recursion once the last
                        // account has been sent.
                        userIndex++;
                        if (userIndex < size) {
                            try {
                                checkAccount(context, jsonArray, size);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(RetModel retModel) {
                        String phone = null;
                        try {
                            JSONObject jo = new JSONObject(retModel.getMessage());
                            retModel.setSuccess(jo.optInt("success", 0) == 1);
                            // The response's "account" field is itself a JSON string holding the
                            // player's phone and account name, which are saved through
                            // PrefUtils.saveAccount.
                            String userInfo = jo.optString("account", "");

                            if (!StringUtils.isBlank(userInfo)) {
                                JSONObject account = new JSONObject(userInfo);
                                phone = account.optString("phone", "");
                                String username = account.optString("account", "");
                                PrefUtils.saveAccount(context, username, phone);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
