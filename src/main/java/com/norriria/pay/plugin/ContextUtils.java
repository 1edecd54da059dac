/*
 * Each method points the caller's intent at the given class with setClass, then starts it from the
 * given context, so the intent passed in is changed in place.
 */
package com.norriria.pay.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Starts a plugin's activities and services; PluginBundle calls these by name.
 */
public class ContextUtils {

	public static void startDexActivity(Context context, Intent intent, Class<?> cls) {
		intent.setClass(context, cls);
		context.startActivity(intent);
	}

	/**
	 * The context must be an Activity, because the cast below throws ClassCastException for any
	 * other context.
	 */
	public static void startDexActivityForResult(Context context, Intent intent, Class<?> cls, int requestCode) {
		intent.setClass(context, cls);
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	public static void startDexService(Context context, Intent intent, Class<?> cls) {
		intent.setClass(context, cls);
		context.startService(intent);
	}
}
