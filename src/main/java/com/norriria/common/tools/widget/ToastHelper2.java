package com.norriria.common.tools.widget;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper2 {

    /** duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG. */
    public static Toast makeText(Context context, int duration, String text) {
        return Toast.makeText(context, text, duration);
    }
}
