// Stand-in for the AppLog analytics SDK's TeaAgent: records each call in CALLS and the log; sends nothing.
package com.ss.android.common.applog;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TeaAgent {

    /** The calls made, in order. */
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    public static void init(String config) {
        record("init " + config);
    }

    public static void setDebug(boolean debug) {
        record("setDebug " + debug);
    }

    public static void onResume(Context context) {
        record("onResume");
    }

    public static void onPause(Context context) {
        record("onPause");
    }

    private static void record(String call) {
        CALLS.add(call);
        Log.d("TeaAgent", call);
    }
}
