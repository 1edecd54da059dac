package com.norriria.pay.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import dalvik.system.DexClassLoader;

import java.lang.reflect.InvocationTargetException;

public class PluginUtils {
    static final String TAG = "PluginUtils";

    @SuppressWarnings("unchecked")
    public static Resources getDexResources(Context context, String dexPath)
            throws ClassNotFoundException, IllegalArgumentException,
            InstantiationException, IllegalAccessException,
            InvocationTargetException, NoSuchMethodException {
        Class<?> assetManagerClass = Class.forName("android.content.res.AssetManager");
        Object assetManager = assetManagerClass.getDeclaredConstructor((Class[]) null).newInstance((Object[]) null);
        assetManager.getClass().getDeclaredMethod("addAssetPath", String.class).invoke(assetManager, dexPath);
        Class<Resources> resourcesClass = Resources.class;
        Resources res = context.getResources();
        Resources dexResources = resourcesClass.getDeclaredConstructor(assetManager.getClass(),
                res.getDisplayMetrics().getClass(), res.getConfiguration().getClass()).newInstance(assetManager,
                res.getDisplayMetrics(), res.getConfiguration());
        return dexResources;
    }

    public static DexClassLoader getDexClassLoader(Context context, String dexPath, String optimizedDirectory, String libraryPath) {
        ClassLoader localClassLoader = context.getClassLoader();
        DexClassLoader localDexClassLoader = new DexClassLoader(dexPath, optimizedDirectory, libraryPath, localClassLoader);
        return localDexClassLoader;
    }

    public static PackageInfo getDexPackageInfo(Context context, String dexPath) {
        PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(dexPath, PackageManager.GET_ACTIVITIES);
        return packageInfo;
    }
}
