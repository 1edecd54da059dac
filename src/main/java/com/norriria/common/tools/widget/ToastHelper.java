package com.norriria.common.tools.widget;

import android.content.Context;
import android.widget.Toast;

/** A long toast, for messages of several lines. */
public class ToastHelper {

    public static Toast make(Context context, String text) {
        return Toast.makeText(context, text, Toast.LENGTH_LONG);
    }
}
