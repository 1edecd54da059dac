package com.norriria.common.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.norriria.pay.util.Utils;

import java.io.File;
import java.io.IOException;

/**
 * Looks the SDK's resources up by name in the app's package. It keeps the application context
 * given to copyAsset or initResources, so one of them must run first.
 */
public class ResUtils {
    private static Context context;

    public static void initResources(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /**
     * Copies the asset into the app's files folder under the same name. A missing asset is only
     * logged.
     */
    public static void copyAsset(Context ctx, String name) {
        initResources(ctx);
        try {
            Utils.copy(ctx.getAssets().open(name), new File(ctx.getFilesDir(), name));
        } catch (IOException e) {
            Log.e("ResUtils", "copyAsset " + name, e);
        }
    }

    private static int getIdentifier(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static XmlResourceParser getLayout(String name) {
        return context.getResources().getLayout(getIdentifier(name, "layout"));
    }

    public static int getId(String name) {
        return getIdentifier(name, "id");
    }

    public static int getDrawableId(String name) {
        return getIdentifier(name, "drawable");
    }

    public static int getResId(String name) {
        return getDrawableId(name);
    }

    public static Drawable getDrawable(String name) {
        return context.getDrawable(getDrawableId(name));
    }

    public static int getStyleId(String name) {
        return getIdentifier(name, "style");
    }

    /**
     * A declare-styleable is no resource of its own, so the array and its indices are read from
     * the generated R class of the app's package.
     */
    public static int[] getStyleable(String name) {
        return (int[]) getStyleableField(name);
    }

    /** The index of an attribute in its array, by its R name such as "BSTToolbar_titleText". */
    public static int getStyleableId(String name) {
        return (Integer) getStyleableField(name);
    }

    private static Object getStyleableField(String name) {
        try {
            return Class.forName(context.getPackageName() + ".R$styleable").getField(name).get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no styleable " + name, e);
        }
    }
}
