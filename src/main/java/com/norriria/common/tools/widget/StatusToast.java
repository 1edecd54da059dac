package com.norriria.common.tools.widget;

import android.content.Context;
import android.widget.Toast;

/** A toast for a state the user must change first, such as not being logged in. */
public class StatusToast {

    /** duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG. */
    public static Toast make(Context context, int duration, String text) {
        return ToastHelper2.makeText(context, duration, text);
    }
}
