package com.norriria.common.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

public class DeviceUtil {

    /**
     * The Android id, or when there is none an id derived from the build fingerprint.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (StringUtils.isEmpty(id)) {
            id = UUID.nameUUIDFromBytes(Build.FINGERPRINT.getBytes()).toString();
        }
        return id;
    }
}
