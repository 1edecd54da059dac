package com.bririrex.sdk.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts for the proxy's messages.
 */
public class SGToast {
    public static void showMessage(final Context context, final String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
