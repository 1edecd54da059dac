/*
 * Helpers that load classes, resources and package metadata from an APK or dex archive at a given
 * path, each tied to the host Context.
 */
package com.norriria.pay.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import dalvik.system.DexClassLoader;

import java.lang.reflect.InvocationTargetException;

public class PluginUtils {
    static final String TAG = "PluginUtils";

    /**
     * Builds a Resources over the archive by reflection: it creates a new AssetManager, calls
     * addAssetPath with dexPath, then constructs Resources with the host's display metrics and
     * configuration, so archive resources resolve under the host's screen and locale settings.
     * Reflection failures surface as the declared exceptions.
     */
    @SuppressWarnings("unchecked")
    public static Resources getDexResources(Context context, String dexPath)
            throws ClassNotFoundException, IllegalArgumentException,
            InstantiationException, IllegalAccessException,
            InvocationTargetException, NoSuchMethodException {
        Class<?> assetManagerClass = Class.forName("android.content.res.AssetManager");
        Object assetManager = assetManagerClass.getDeclaredConstructor((Class[]) null).newInstance((Object[]) null);
        assetManager.getClass().getDeclaredMethod("addAssetPath", String.class).invoke(assetManager, dexPath);
        Resources res = context.getResources();
        return Resources.class.getDeclaredConstructor(assetManager.getClass(),
                res.getDisplayMetrics().getClass(), res.getConfiguration().getClass()).newInstance(assetManager,
                res.getDisplayMetrics(), res.getConfiguration());
    }

    /**
     * The parent is the host's class loader, so with parent-first delegation any class the host
     * already has is taken from there.
     */
    public static DexClassLoader getDexClassLoader(Context context, String dexPath, String optimizedDirectory, String libraryPath) {
        return new DexClassLoader(dexPath, optimizedDirectory, libraryPath, context.getClassLoader());
    }

    /**
     * Parses the archive's manifest including its activities; the framework returns null if the
     * file can't be parsed.
     */
    public static PackageInfo getDexPackageInfo(Context context, String dexPath) {
        return context.getPackageManager().getPackageArchiveInfo(dexPath, PackageManager.GET_ACTIVITIES);
    }
}
