// Stand-in for the CSMaster host SDK's LogUtil: logging under the host's tag.
package com.cs.master.utils;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "CSMaster";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
