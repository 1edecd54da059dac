/*
 * Adapts the channel SDK reached through SGGameProxy to the CSMasterBaseSDK contract, forwarding
 * base entry points to the proxy and turning channel results back into CSMaster callbacks. Login
 * runs through userListener, which is registered in initGameActivity: it signs the channel
 * payload, has the base class verify it, then extracts the uid. Payment first asks the base class
 * for an order, then calls payFixed with that order id. The isfloatlogout flag is cleared by
 * logout and set again on each successful login, and it decides which callback a channel logout
 * reaches. initGameActivity must run before login, or login results have no listener.
 */
package com.lib.csmaster.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.cs.master.api.CSMasterBaseSDK;
import com.cs.master.callback.CSMasterCallBack;
import com.cs.master.callback.CSMasterQuitCallBack;
import com.cs.master.contacts.CSMasterGameAction;
import com.cs.master.entity.CSMasterErrorInfo;
import com.cs.master.entity.pay.CSMasterCpPayInfo;
import com.cs.master.entity.pay.CSMasterGotPayInfo;
import com.cs.master.entity.user.CSMasterGotUserInfo;
import com.cs.master.entity.user.CSMasterPlatformSubUserInfo;
import com.cs.master.utils.LogUtil;
import com.bririrex.game.SGGameProxy;
import com.bririrex.game.interf.SGCommonResult;
import com.bririrex.game.interf.SGExitCallbackInf;
import com.bririrex.game.interf.SGPayCallBackInf;
import com.bririrex.game.interf.SGReportDataBackInf;
import com.bririrex.game.interf.SGRoleOptCallBackInf;
import com.bririrex.game.interf.SGUserListenerInf;
import com.bririrex.game.model.SGGameConfig;
import com.bririrex.game.model.SGResult;
import com.bririrex.sdk.utils.SGUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CSMasterSDK extends CSMasterBaseSDK {

    /**
     * Returned by getChannelName and passed to onGotUserInfo and onGotOrderInfo with login and
     * order requests.
     */
    private final String CHANNEL_NAME = "linyou";

    /**
     * Set by logout and answered by userListener.onLogout only when isfloatlogout is false.
     */
    private CSMasterCallBack<String> logoutCallBack;

    private long registerTime;

    private String userName;
    private int pay_times = 0; // 支付的次数


    private CSMasterCpPayInfo mPayInfo;

    private CSMasterQuitCallBack quitCallBack;

    private CSMasterCallBack<CSMasterGotUserInfo> switchCallBack;

    /**
     * Stored by setFloatViewSwitchAccountListener; userListener.onLogout fails it when the logout
     * did not come from logout().
     */
    private CSMasterCallBack<CSMasterGotUserInfo> floatCallBack;

    /**
     * True means the next channel logout counts as started from the float menu; logout() clears it
     * and each successful login sets it again. It starts true, so a logout before any logout()
     * call goes to floatCallBack.
     */
    private boolean isfloatlogout = true;

    /**
     * Receives channel login and logout results once initGameActivity has registered it with the
     * proxy.
     */
    private SGUserListenerInf userListener = new SGUserListenerInf() {
        @Override
        public void onLogin(SGResult ret) {
            if (ret.isOK()) {
                final String data = ret.getMsg();
                Map<String, String> map = new HashMap<String, String>();
                map.put("cpdata", data);
                // cpsign is the MD5 of the payload with the configured signKey appended, e.g.
                // payload "abc" and key "k" hash "abck"; the base class gets both values through
                // onGotUserInfo.
                map.put("cpsign", SGUtils.md5(data + (String) configInfo.getSdkConfigMap().get("signKey")));
                CSMasterSDK.this.onGotUserInfo(mActivity, getChannelName(), map, new CSMasterCallBack<CSMasterGotUserInfo>() {

                    @Override
                    public void onSuccess(CSMasterGotUserInfo csMasterGotUserInfo) {
                        // Reset so that a later channel logout not started by logout() reaches
                        // floatCallBack.
                        isfloatlogout = true;
                        try {
                            // The verified extra must be JSON whose "data" field is itself a JSON
                            // string holding "uid", e.g. {"data":"{\"uid\":\"42\"}"} yields uid
                            // 42; a missing key or malformed text throws JSONException and ends in
                            // the catch below.
                            JSONObject object = new JSONObject(csMasterGotUserInfo.getExtra());
                            String data = object.getString("data");
                            JSONObject jsonObject = new JSONObject(data);
                            String uid = jsonObject.getString("uid");
                            Log.e("tag", "uid:" + uid);
                            // The uid goes back to the channel proxy before the float menu is
                            // shown and before the game hears of success.
                            SGGameProxy.instance().setUid(uid);
                            SGGameProxy.instance().showFloatMenu(mActivity);
                            loginCallBack.onSuccess(csMasterGotUserInfo);
                        } catch (JSONException e) {
                            // Parsing failure is reported as a login failure with code -100103
                            // after hiding the menu.
                            SGGameProxy.instance().hideFloatMenu(mActivity);
                            loginCallBack.onFailed(new CSMasterErrorInfo(-100103, "登录失败"));
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(CSMasterErrorInfo masterErrorInfo) {
                        // Verification failure from the base class is passed on unchanged.
                        loginCallBack.onFailed(masterErrorInfo);
                        SGGameProxy.instance().hideFloatMenu(mActivity);
                    }
                });
            } else {
                // A failed channel login hides the float menu and gives the game code -100103 with
                // a fixed message.
                SGGameProxy.instance().hideFloatMenu(mActivity);
                loginCallBack.onFailed(new CSMasterErrorInfo(-100103, "登录失败"));
            }
        }

        @Override
        public void onLogout(SGResult sgResult) {
            // Non-OK logout results are ignored entirely, float menu included.
            if (sgResult.isOK()) {
                // Float-menu logouts fail floatCallBack so the game can treat the user as expired;
                // logouts from logout() succeed logoutCallBack. Either callback may be unset and
                // is then skipped.
                if (isfloatlogout) {
                    if (floatCallBack != null) {
                        floatCallBack.onFailed(new CSMasterErrorInfo(-1000103, "用户失效"));
                    }
                } else {
                    if (logoutCallBack != null) {
                        logoutCallBack.onSuccess("注销成功");
                    }
                }
                SGGameProxy.instance().hideFloatMenu(mActivity);
            }
        }
    };

    /**
     * Passed to createRole and upgradeRole; both results are ignored.
     */
    private SGRoleOptCallBackInf optCallBackInf = new SGRoleOptCallBackInf() {
        @Override
        public void onCreate(SGResult sgResult) {
        }

        @Override
        public void onUpgrade(SGResult sgResult) {
        }
    };

    private static CSMasterSDK masterSDk = null;

    /**
     * Lazily creates one shared instance, checking null again inside the class lock so a thread
     * that waited on the lock reuses the instance already built.
     */
    public static CSMasterSDK getInstance() {
        if (masterSDk == null) {
            synchronized (CSMasterSDK.class) {
                if (masterSDk == null) {
                    masterSDk = new CSMasterSDK();
                }
            }
        }
        return masterSDk;
    }

    /**
     * Builds the channel config from masterConfig and the productId and signKey entries named by
     * getConfigKeys, initialises the proxy, then registers userListener; init success is only
     * logged and failure passes silently.
     */
    public void initGameActivity(Activity activity) {
        super.initGameActivity(activity);
        SGGameConfig config = new SGGameConfig();
        config.setDebugState(false); //调试模式打开debug,发布时请设置为false
        config.setLocation("cn");
        // Landscape maps to orientation value 1, anything else to 2.
        if (masterConfig.isLandscape()) {
            config.setorientation(1);
        } else {
            config.setorientation(2);
        }
        config.setProductId((String) configInfo.getSdkConfigMap().get("productId"));
        config.setSignKey((String) configInfo.getSdkConfigMap().get("signKey"));
        SGGameProxy.instance().initWithConfig(mActivity, config, new SGCommonResult() {
            @Override
            public void onComplete(SGResult result, Bundle bundle) {
                if (result != null && result.isOK()) {
                    LogUtil.e("初始化成功");
                }
            }
        });
        // Without this registration the login started in login() would never reach loginCallBack.
        SGGameProxy.instance().setUserListener(mActivity, userListener);
    }


    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        // Forwards to the proxy with mActivity rather than the given context, as every proxy call
        // here does.
        SGGameProxy.instance().onCreate(mActivity);
    }


    @Override
    public void login(Context context, CSMasterCallBack<CSMasterGotUserInfo> callBack) {
        super.login(context, callBack);
        // The result arrives later in userListener.onLogin, not through a callback passed here;
        // the game's callback goes only to super.login.
        SGGameProxy.instance().login(mActivity, null);
    }


    @Override
    public void doPayBySDK(Context context, final CSMasterCpPayInfo masterCpPayInfo, CSMasterCallBack<Bundle> masterPayCallBack) {
        // Throttled by the inherited timeOut check on startTime; a rejected call is only logged,
        // so neither the base class nor masterPayCallBack hears of it.
        if (timeOut(startTime)) {
            super.doPayBySDK(context, masterCpPayInfo, masterPayCallBack);
            channelPay(masterCpPayInfo);
        } else {
            Log.e("libMaster", "支付操作频繁");
        }
    }

    /**
     * 渠道支付
     *
     * @param masterCpPayInfo
     */
    private void channelPay(final CSMasterCpPayInfo masterCpPayInfo) {
        // No extra parameters are sent with the order request.
        Map<String, Object> paymap = new HashMap<String, Object>();
        onGotOrderInfo(mActivity, getChannelName(), masterCpPayInfo, paymap, new CSMasterCallBack<CSMasterGotPayInfo>() {
            @Override
            public void onSuccess(final CSMasterGotPayInfo csMasterGotPayInfo) {
                LogUtil.e("libMaster", "生成订单成功");
                LogUtil.e("libMaster", "getProductId:" + masterCpPayInfo.getProductId());
                // The order amount string is parsed as an integer and multiplied by 100, e.g. "6"
                // becomes 600; a non-integer string such as "6.5" throws NumberFormatException
                // here. The quantity is always 1 and the base order id goes with the payment.
                SGGameProxy.instance().payFixed(mActivity, masterCpPayInfo.getProductName(), masterCpPayInfo.getProductId(), Integer.valueOf(csMasterGotPayInfo.getAmount()) * 100, 1, csMasterGotPayInfo.getOrderId(), new SGPayCallBackInf() {
                    @Override
                    public void onPay(SGResult result) {
                        if (result.isOK()) {
                            Bundle bundle = new Bundle();
                            // Success reports only the order id, under key_order_id, through the
                            // inherited payCallBack.
                            bundle.putString("key_order_id", csMasterGotPayInfo.getOrderId());
                            payCallBack.onSuccess(bundle);
                        } else {
                            // Any non-OK channel result becomes code -100201, dropping the
                            // channel's own message.
                            payCallBack.onFailed(new CSMasterErrorInfo(-100201, "支付失败"));
                        }
                    }
                });
            }

            @Override
            public void onFailed(CSMasterErrorInfo masterErrorInfo) {
                // If order creation fails, the channel payment is never started and the base error
                // is passed on.
                payCallBack.onFailed(masterErrorInfo);
            }
        });
    }


    /**
     * After the base report, mirrors game actions to the channel: entering a server submits
     * extended data, role creation and level-up go to createRole and upgradeRole, and these plus
     * role logout and login are reported by reportOptData with type codes 4, 3, 2 and 1. Other
     * actions reach only the base class.
     */
    @Override
    public void submitUserInfo(Context context, CSMasterGameAction action, CSMasterPlatformSubUserInfo userInfo) {
        super.submitUserInfo(context, action, userInfo);
        if (action == CSMasterGameAction.ENTER_SERVER) {
            // ENTER_SERVER uses zoneId and zoneName keys, while the create and level-up maps below
            // name the same values serverId and serverName.
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("roleId", userInfo.getRoleId());
            map.put("roleName", userInfo.getRoleName());
            map.put("roleLevel", userInfo.getGameLevel());
            map.put("zoneId", userInfo.getZoneId());
            map.put("zoneName", userInfo.getZoneName());
            // The role creation time becomes a string by concatenation with an empty string.
            map.put("roleCreateTime", "" + userInfo.getRoleCTime());
            SGGameProxy.instance().submitExtendData(mActivity, map);
        } else if (action == CSMasterGameAction.CREATE_ROLE) {
            Map<String, String> map = new HashMap<String, String>();
            //创建角色提交
            map.put("serverId", userInfo.getZoneId());
            map.put("serverName", userInfo.getZoneName());
            map.put("roleId", userInfo.getRoleId());
            map.put("roleName", userInfo.getRoleName());
            map.put("roleCreateTime", "" + userInfo.getRoleCTime());
            // 当游戏调用此接口后，及完成创建角色的事件上报
            SGGameProxy.instance().createRole(mActivity, map, optCallBackInf);
            reportOptData(userInfo, "4");
        } else if (action == CSMasterGameAction.LEVEL_UP) {
            Map<String, String> map = new HashMap<String, String>();
            // 角色升级提交
            map.put("serverId", userInfo.getZoneId());
            map.put("serverName", userInfo.getZoneName());
            map.put("roleId", userInfo.getRoleId());
            map.put("roleName", userInfo.getRoleName());
            map.put("roleLevel", userInfo.getGameLevel());
            // 当游戏调用此接口后，及完成角色升级的事件上报
            SGGameProxy.instance().upgradeRole(mActivity, map, optCallBackInf);
            reportOptData(userInfo, "3");
        } else if (action == CSMasterGameAction.ROLE_LOGOUT) {
            reportOptData(userInfo, "2");
        } else if (action == CSMasterGameAction.LOGIN) {
            reportOptData(userInfo, "1");
        }
    }

    /**
     * Sends role name, id, level and the type code with two empty strings; the channel result is
     * discarded.
     */
    private void reportOptData(CSMasterPlatformSubUserInfo userInfo, String type) {
        SGGameProxy.instance().reportOptData(mActivity, userInfo.getRoleName()
                , userInfo.getRoleId(), userInfo.getGameLevel(), type, ""
                , "", new SGReportDataBackInf() {
                    @Override
                    public void onCallBack(SGResult result) {
                    }
                });
    }

    @Override
    public void setFloatViewSwitchAccountListener(Context context, CSMasterCallBack<CSMasterGotUserInfo> callBack) {
        super.setFloatViewSwitchAccountListener(context, callBack);
        // Kept for userListener.onLogout.
        floatCallBack = callBack;
    }


    /**
     * The channel decides the exit UI: with none of its own, a confirm dialog is shown.
     * Confirming, or the channel's own exit, hides the float menu and calls quit; cancelling calls
     * cancel. These handlers call the quitCallBack parameter, not the field.
     */
    @Override
    public void quit(Context context, final CSMasterQuitCallBack quitCallBack) {
        LogUtil.i("==========quit==========");
        this.quitCallBack = quitCallBack;
        SGGameProxy.instance().exit(mActivity, new SGExitCallbackInf() {
            @Override
            public void onNo3rdExiterProvide() {
                new AlertDialog.Builder(mActivity).setTitle("确认退出游戏？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                SGGameProxy.instance().hideFloatMenu(mActivity);
                                quitCallBack.quit();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                quitCallBack.cancel();
                            }
                        })
                        .show();
            }

            @Override
            public void onExit() {
                SGGameProxy.instance().hideFloatMenu(mActivity);
                quitCallBack.quit();
            }
        });
    }

    @Override
    public void onNewIntent(Context context, Intent intent) {
        super.onNewIntent(context, intent);
    }

    @Override
    public void logout(Context context, CSMasterCallBack<String> callBack) {
        LogUtil.i("==========logout==========");
        logoutCallBack = callBack;
        // Marks the coming channel logout as game-initiated so userListener.onLogout answers
        // logoutCallBack instead of floatCallBack.
        isfloatlogout = false;
        SGGameProxy.instance().logout(mActivity, null);
    }

    @Override
    public void onStart(Context context) {
        // Each lifecycle forward calls the proxy before the base class; onActivityResult below
        // does the reverse.
        SGGameProxy.instance().onStart(mActivity);
        super.onStart(context);
    }

    @Override
    public void onPause(Context context) {
        SGGameProxy.instance().onPause(mActivity);
        super.onPause(context);
    }

    @Override
    public void onResume(Context context) {
        SGGameProxy.instance().onResume(mActivity);
        super.onResume(context);
    }

    @Override
    public void onStop(Context context) {
        SGGameProxy.instance().onStop(mActivity);
        super.onStop(context);
    }

    @Override
    public void onRestart(Context context) {
        SGGameProxy.instance().onRestart(mActivity);
        super.onRestart(context);
    }

    @Override
    public void onDestroy(Context context) {
        SGGameProxy.instance().onDestroy(mActivity);
        super.onDestroy(context);
    }

    @Override
    public void onConfigurationChanged(Context context, Configuration newConfig) {
        super.onConfigurationChanged(context, newConfig);
    }

    @Override
    public void onSaveInstanceState(Context context, Bundle outState) {
        super.onSaveInstanceState(context, outState);
    }

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(context, requestCode, resultCode, data);
        // The proxy receives activity results after the base class has handled them.
        SGGameProxy.instance().onActivityResult(mActivity, requestCode, resultCode, data);
    }

    @Override
    public void destroySDK(Context context) {
        super.destroySDK(context);
    }

    @Override
    public boolean hadPlatformQuitUI() {
        // Before an activity is set, reports that the channel has no exit UI.
        if (mActivity != null) {
            return SGGameProxy.instance().has3rdExitView(mActivity);
        } else {
            return false;
        }
    }


    @Override
    public String[] getConfigKeys() {
        // These keys are read from configInfo's SDK config map in initGameActivity and in
        // userListener's signing.
        return new String[]{"productId", "signKey"};
    }

    @Override
    public String getChannelName() {
        return CHANNEL_NAME;
    }

    @Override
    public String getPlatformVersion() {
        return "v1.6.1";
    }


}
