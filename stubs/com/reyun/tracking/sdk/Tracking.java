// Stand-in for the Reyun tracking SDK's Tracking: records each call in CALLS and the log; sends nothing.
package com.reyun.tracking.sdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tracking {

    /** The calls made, in order. */
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
        record("initWithKeyAndChannelId " + appKey + " " + channelId);
    }

    public static void exitSdk() {
        record("exitSdk");
    }

    public static void setLoginSuccessBusiness(String accountId) {
        record("setLoginSuccessBusiness " + accountId);
    }

    public static void setRegisterWithAccountID(String accountId) {
        record("setRegisterWithAccountID " + accountId);
    }

    public static void setPaymentStart(String transactionId, String paymentType, String currencyType, float currencyAmount) {
        record("setPaymentStart " + transactionId + " " + paymentType + " " + currencyType + " " + currencyAmount);
    }

    public static void setPayment(String transactionId, String paymentType, String currencyType, float currencyAmount) {
        record("setPayment " + transactionId + " " + paymentType + " " + currencyType + " " + currencyAmount);
    }

    /**
     * Only adds to CALLS and logcat; the real tracking SDK sends these events to its servers
     * instead.
     */
    private static void record(String call) {
        CALLS.add(call);
        Log.d("Tracking", call);
    }
}
