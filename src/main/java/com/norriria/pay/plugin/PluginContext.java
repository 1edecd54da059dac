/*
 * Context wrapper that returns a plugin's class loader, resources and assets in place of the
 * host's, and hands all other requests to the wrapped base context. Its theme is built on first
 * use from the plugin resources, layered over the base theme. Its layout inflater is a clone bound
 * to this wrapper, so inflated layouts resolve plugin resources.
 */
package com.norriria.pay.plugin;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;

import com.norriria.pay.util.Utils;

/**
 * 描述：调用插件类时所用的Context，通过这个Context，可以获取到插件内的Assets和Resource
 */
public class PluginContext extends ContextWrapper {
	static final String TAG = "PluginContext";
	private ClassLoader mClassLoader;
	private Resources mResources;
	private Resources.Theme mTheme;
	private PackageInfo mPackageInfo;
	private LayoutInflater mInflater;
	private Context mBase;
	public PluginContext(Context base , Resources res, PackageInfo info, ClassLoader classLoader) {
		super(base);
		Utils.debug(TAG, "create 1");
		mBase = base;
		mResources = res;
		mPackageInfo = info;
		mClassLoader = classLoader;
	}

	@Override
	public final ClassLoader getClassLoader() {
		return mClassLoader;
	}

	@Override
	public final AssetManager getAssets() {
		return mResources.getAssets();
	}

	@Override
	public final Resources getResources() {
		return mResources;
	}

	/**
	 * Caches the theme. The first call copies the base context's theme into a new theme built from
	 * the plugin resources, then applies the plugin's application theme over it.
	 */
	@Override
	public final Resources.Theme getTheme() {
		Log.d(TAG, "PluginContext getTheme:"+(mTheme!=null));
		if (mTheme != null)
			return mTheme;
		if (mTheme == null || mPackageInfo.applicationInfo.theme == 0) {
			mTheme = mResources.newTheme();
			mTheme.setTo(mBase.getTheme());
			mTheme.applyStyle(mPackageInfo.applicationInfo.theme, true);
		} else {
			mTheme = mResources.newTheme();
			mTheme.setTo(mBase.getTheme());
			mTheme.applyStyle(mPackageInfo.applicationInfo.theme, true);
		}

return mTheme;
	}

	@Override
	public final void setTheme(int resid) {
		Log.d(TAG, "PluginContext setTheme:"+resid);
		// Builds a fresh theme from the current one plus resid. Earlier styles are kept, and with
		// force set to true this style wins wherever the two conflict.
		Resources.Theme theme = mResources.newTheme();
		theme.setTo(getTheme());
		theme.applyStyle(resid, true);
		mTheme = theme;
	}

	@Override
	public final Object getSystemService(String name) {
		if (LAYOUT_INFLATER_SERVICE.equals(name)) {
			if (mInflater == null) {
				// cloneInContext ties the inflater to this wrapper so layouts inflate against
				// plugin resources. The inflater is cached after the first request.
				mInflater = LayoutInflater.from(mBase).cloneInContext(this);
			}
			return mInflater;
		}
		return mBase.getSystemService(name);
	}
}
