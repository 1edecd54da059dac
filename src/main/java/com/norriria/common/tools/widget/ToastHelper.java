package com.norriria.common.tools.widget;

import android.content.Context;
import android.widget.Toast;

/** Toasts of the SDK's screens. */
public class ToastHelper {

    /** A long toast, for messages of several lines. */
    public static Toast make(Context context, String text) {
        return Toast.makeText(context, text, Toast.LENGTH_LONG);
    }

    /** duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG. */
    public static Toast makeText(Context context, int duration, String text) {
        return Toast.makeText(context, text, duration);
    }
}
