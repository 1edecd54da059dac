package com.norriria.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.view.Window;
import android.view.WindowManager;

public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Makes a dialog window 360 dp wide, or as wide as the screen when that is narrower, and as
     * high as its content.
     */
    public static void adjustWindow(Window window) {
        Context context = window.getContext();
        window.setLayout(Math.min(getScreenWidth(context), dp2px(context, 360)),
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The platform's status bar height, or 0 where the platform names none. */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : resources.getDimensionPixelSize(id);
    }
}
