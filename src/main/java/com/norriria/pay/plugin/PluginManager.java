/*
 * Loads a plugin APK and exposes its class loader, resources and package info through a
 * process-wide singleton. init runs the work on a background thread. installPlug copies the plugin
 * from assets into the app's files directory, or falls back to a version request when no asset
 * matches. initDexContext then builds the class loader and resources from that file, and
 * setPluginBundle passes them into the plugin by reflection. The result and any update progress
 * reach the caller through ICallback. createInstance must run before getInstance, and the getters
 * return null until initDexContext has run.
 */
package com.norriria.pay.plugin;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import com.norriria.pay.listener.inner.ICallback;
import com.norriria.pay.plugin.version.VersionManager;
import com.norriria.pay.util.PluginUtils;
import com.norriria.pay.util.Utils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 描述：插件加载管理工具
 */
public class PluginManager {
	static final String TAG = "PluginManager";
	/**
	 * Replaced on each createInstance call; getInstance returns null before the first call.
	 */
	private static PluginManager sInstance;
	private Resources mResources;
	private DexClassLoader mDexClassLoader;
	private PackageInfo mPackageInfo;

	/**
	 * Both flags are volatile because the worker thread writes them while callers read them from
	 * other threads.
	 */
	private volatile boolean initialized = false;
	private volatile boolean running = false;
	/**
	 * Message sent with the final init callback; it keeps its last value if no step assigns a new
	 * one.
	 */
	private String resultMsg;
	private String mPluginName;//插件名
	private ICallback mICallback;//插件加载过程中的回调，通知上层业务
	private VersionManager mVersionManager;

	private PluginManager(String pluginName) {
		mPluginName = pluginName;
		mVersionManager = VersionManager.getInstance();
	}

	/**
	 * Replaces any earlier instance, and that instance's loaded state is dropped.
	 */
	public static PluginManager createInstance(String pluginName) {
		sInstance = new PluginManager(pluginName);
		return sInstance;
	}

	public static PluginManager getInstance() {
		return sInstance;
	}

	public Resources getResources() {
		return mResources;
	}

	public DexClassLoader getDexClassLoader() {
		return mDexClassLoader;
	}

	/**
	 * 获取清单文件的信息
	 * 
	 * @return
	 */
	public PackageInfo getPackageInfo() {
		return mPackageInfo;
	}

	/**
	 * 是否已经初始化
	 * @return
	 */
	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * 加载Dex文件，并返回已加载的类
	 * 
	 * @param name
	 *            类全名
	 * @return
	 * @throws ClassNotFoundException
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public Class<?> loadClassForDex(String name)
			throws ClassNotFoundException {
		// Returns null instead of throwing while the plugin class loader has not been built.
		if (mDexClassLoader == null) {
			return null;
		} else {
			return mDexClassLoader.loadClass(name);
		}
	}

	/**
	 * 在后台线程中安装并加载插件，结果通过回调返回
	 */
	public synchronized void init(final Context context, final ICallback callback) {
		mICallback = callback;
		// A call after success reports success at once, on the calling thread. A call while a load
		// is running does nothing except overwrite mICallback, so update progress goes to the
		// latest callback while the final result goes to the first one.
		if (initialized) {
			resultMsg = "SDK已经初始化过了";
			callback.callback(ICallback.CODE_SUCCESS, resultMsg);
		} else if(!running){
			running = true;
			new Thread(new Runnable(){
				@Override
				public void run() {
					// Dex setup runs only if installation passed. Any exception from it leaves
					// initialized false, and the caller then gets CODE_FAILED.
					if(installPlug(context)) {
						try {
							initDexContext(context);
							 setPluginBundle(mResources, mPackageInfo, context.getClassLoader(), mDexClassLoader);
							 initialized = true;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (initialized) {
						callback.callback(ICallback.CODE_SUCCESS, resultMsg);
					} else {
						callback.callback(ICallback.CODE_FAILED, resultMsg);
					}
					// Cleared only after the final callback, so an init call made inside that
					// callback without success is ignored.
					running = false;
				}
			}).start();
		}
	}

	/**
	 * 把资源、清单信息和宿主ClassLoader存入插件内的PluginBundle
	 * @param pResources
	 * @param pPackage
	 * @param pClassLoader
	 * @param pDexLoader
	 * @throws ClassNotFoundException
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 * @throws NoSuchMethodException
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void setPluginBundle(Resources pResources, PackageInfo pPackage, ClassLoader pClassLoader, ClassLoader pDexLoader ) throws ClassNotFoundException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, NoSuchMethodException
	{
		// Calls the plugin's PluginBundle.setInstance by reflection and passes the host class
		// loader, so plugin code can reach host classes.
		Class<?> pluginBundleClass = pDexLoader.loadClass("com.norriria.pay.impl.PluginBundle");
		Method setInstanceMethod = pluginBundleClass.getDeclaredMethod("setInstance", new Class[]{Resources.class, PackageInfo.class, ClassLoader.class});
		setInstanceMethod.invoke(pluginBundleClass, new Object[]{pResources, pPackage, pClassLoader});
	}
	/**
	 * 复制插件并检测更新
	 * @param context
	 * @return
	 */
	private boolean installPlug(Context context) {
		boolean isPass = true;
		// initDexContext later loads from this same fixed path, so the two names must stay in
		// sync.
		File pluginFile = new File(context.getFilesDir(), "norriria.apk");
		pluginFile.delete();
		if (!pluginFile.exists()) {
			InputStream in = null;
			try {
				String[] apks = context.getAssets().list("");

				// Asset names are matched by the mPluginName prefix; when several match, the last
				// one listed is the one used.
				for (String apk : apks) {
					if (apk.startsWith(mPluginName)) {
						in = context.getAssets().open(apk);
					}
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			if (in!=null) {
				try {
					Utils.debug(TAG, "copy plugin");
					// A successful copy returns true at once and skips the version request below.
					Utils.copy(in, pluginFile);
					return true;
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			// With no usable asset, the plugin has to come from a version request with version 0,
			// CRC 0 and no local path. A false result fails init with a network message.
			mICallback.callback(ICallback.CODE_START_UPDATE, "SDK开始更新");
			mVersionManager.request(context, 0, 0, null);
			mICallback.callback(ICallback.CODE_END_UPDATE, "SDK结束更新");
			if (!mVersionManager.getResult()) {
				isPass = false;
				resultMsg = "SDK初始化异常，请检测网络并重新启动";
			}
		} else {// 已经有插件了
			Utils.debug(TAG, "plugin is exsit");
			// For an existing file, its version code and CRC are sent in an update request, but
			// only when needCheckUpdate allows it.
			if (mVersionManager.needCheckUpdate(context)) {
				String path = context.getFilesDir() + "/norriria.apk";
				mPackageInfo = PluginUtils.getDexPackageInfo(context, path);
				if (mPackageInfo == null) {
					isPass = false;
					resultMsg = "SDK初始化异常，内置包错误";
				} else {
					// Uses a stored CRC for this version code; if that lookup gives 0, the CRC is
					// computed from the file. A CRC that is still 0 fails init.
					long crc = Utils.getPluginCRC32(context, mPackageInfo.versionCode);
					if(crc == 0){
						try {
							crc = Utils.getCRC32(path);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if(crc == 0){
						isPass = false;
						resultMsg = "SDK初始化异常，内置包错误";
					}else{
						mICallback.callback(ICallback.CODE_START_UPDATE, "SDK开始更新");
						Log.d(TAG, " mPackageInfo.versionCode:"+ mPackageInfo.versionCode);
						mVersionManager.request(context, mPackageInfo.versionCode, crc, path);
						if (!mVersionManager.getResult()) {
							isPass = true;
							resultMsg = "SDK更新异常，请检测网络与SD卡";
						}
						mICallback.callback(ICallback.CODE_END_UPDATE, "SDK结束更新");
					}
				}
			}
		}

		return isPass;
	}

	/**
	 * 初始化 Dex 上下文
	 * @param context
	 * @throws NoSuchMethodException 
	 * @throws InvocationTargetException 
	 * @throws IllegalAccessException 
	 * @throws InstantiationException 
	 * @throws ClassNotFoundException 
	 * @throws IllegalArgumentException 
	 */
	private void initDexContext(Context context) throws IllegalArgumentException, ClassNotFoundException, InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
		// The path and cacheFolder both come from getFilesDir, which matches installPlug's copy
		// target. The host's nativeLibraryDir is passed along for native libraries.
		String cacheFolder = context.getFilesDir() + "/";
		String path = cacheFolder + "norriria.apk";
		mPackageInfo = PluginUtils.getDexPackageInfo(context, path);
		mDexClassLoader = PluginUtils.getDexClassLoader(context, path, cacheFolder, context.getApplicationInfo().nativeLibraryDir);
		mResources = PluginUtils.getDexResources(context , path);
	}

	/**
	 * Alternative setup that takes resources and package info from the host app itself instead of
	 * a plugin file.
	 */
	private void initDevContext(Context context)
			throws PackageManager.NameNotFoundException {
		mResources = context.getResources();
		PackageManager pm = context.getPackageManager();
		mPackageInfo = pm.getPackageInfo(context.getPackageName(),
				PackageManager.GET_ACTIVITIES);
	}
}
