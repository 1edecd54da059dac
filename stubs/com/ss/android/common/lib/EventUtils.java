// Stand-in for the AppLog analytics SDK's EventUtils: records each event in CALLS and the log; sends nothing.
package com.ss.android.common.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventUtils {

    /** The calls made, in order. */
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    public static void setRegister(String method, boolean success) {
        record("setRegister " + method + " " + success);
    }

    public static void setPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                   String paymentChannel, String currency, boolean success, int currencyAmount) {
        record("setPurchase " + contentType + " " + contentName + " " + contentId + " " + contentNumber + " "
                + paymentChannel + " " + currency + " " + success + " " + currencyAmount);
    }

    private static void record(String call) {
        CALLS.add(call);
        Log.d("EventUtils", call);
    }
}
