// Stand-in for the AppLog analytics SDK's AppLogNewUtils: records each event in CALLS and the log; sends nothing.
package com.ss.android.common.lib;

import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppLogNewUtils {

    /** The calls made, in order. */
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    public static void onEventV3(String event, JSONObject params) {
        String call = "onEventV3 " + event + " " + params;
        CALLS.add(call);
        Log.d("AppLogNewUtils", call);
    }
}
