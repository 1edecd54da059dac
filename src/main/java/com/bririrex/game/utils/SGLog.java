package com.bririrex.game.utils;

import android.util.Log;

/**
 * The proxy's log: writes only while isDebug is on (SGApplication switches it on).
 */
public class SGLog {
    private static final String TAG = "SGLog";
    public static boolean isDebug = false;

    public static void e(final String msg) {
        if (isDebug) {
            Log.e(TAG, msg);
        }
    }
}
