package com.norriria.common.http;

import android.content.Context;
import android.os.Build;

import com.norriria.common.utils.DeviceUtil;
import com.norriria.pay.impl.AppTacheImpl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields every account request carries, and the device description sent with reports.
 */
public class BaseParams {

    /**
     * The device id, plus the game code and platform once the channel config is loaded.
     */
    public static JSONObject getBaseParams(Context context) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("deviceId", DeviceUtil.getDeviceId(context));
        if (AppTacheImpl.configParam != null) {
            json.put("gameCode", AppTacheImpl.configParam.getAppId());
            json.put("platform", AppTacheImpl.configParam.getPlatform());
        }
        return json;
    }

    public static JSONObject getDeviceInfo(Context context) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("deviceId", DeviceUtil.getDeviceId(context));
        json.put("brand", Build.BRAND);
        json.put("model", Build.MODEL);
        json.put("osVersion", Build.VERSION.RELEASE);
        return json;
    }
}
