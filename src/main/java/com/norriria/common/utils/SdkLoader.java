package com.norriria.common.utils;

import android.content.Context;

/**
 * Holds the application context while the SDK is loaded.
 */
public class SdkLoader {
    private static final SdkLoader INSTANCE = new SdkLoader();
    private Context context;

    public static SdkLoader getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void release() {
        context = null;
    }
}
