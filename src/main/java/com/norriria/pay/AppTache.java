/*
 * Loads a plugin through PluginManager, builds an implementation object from a class inside it by
 * reflection, and forwards login, floating-window, logout, pay, exit and data calls to that object
 * by method name. init must run first and succeed, since every forwarding call reads mImpl; init
 * results reach the listener through a Handler post. Activity resume and pause go straight to
 * TeaAgent and do not touch the plugin. Exceptions in the forwarding calls are printed and
 * swallowed, so callers get no error back.
 */
package com.norriria.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.norriria.listener.OnLoginListener;
import com.norriria.listener.OnLogoutListener;
import com.norriria.listener.OnPayResultListener;
import com.norriria.model.PayParams;
import com.norriria.pay.constants.Const;
import com.norriria.pay.listener.IInitListener;
import com.norriria.pay.listener.inner.ICallback;
import com.norriria.pay.plugin.PluginManager;
import com.norriria.pay.util.Utils;
import com.ss.android.common.applog.TeaAgent;

import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * BST SDK业务层.
 */

public class AppTache {

	static final String TAG = "AppTache";

	public static final int REQUEST_PAY = 0x1;
	
	/**
	 * Eagerly created single instance; every static entry point delegates to it, so all callers
	 * share the fields below.
	 */
	private static AppTache sInstance = new AppTache();

	/**
	 * Application context, used only to initialise the plugin manager.
	 */
	private Context mAppContext;

    /**
     * Context exactly as passed to init, possibly an Activity; it is handed to the
     * implementation's constructor and to its onResume.
     */
    private Context mContext;

	/**
	 * Instance of the class named by Const.CN_DEX_APPTACHE, loaded from the plugin; null until
	 * initImpl succeeds, then kept and reused.
	 */
	private Object mImpl;

	private PluginManager mPluginManager;
	
	/**
	 * Set only after onResume has been invoked on mImpl; it gates implExit and chooses which
	 * message a successful init reports.
	 */
	private boolean initialized = false;

	private AppTache() {}
	
	public static Context getContext() {
        return sInstance.mContext;
    }

	/**
	 * 初始化
	 *
	 * @param context
	 */
	public static void init(Context context, IInitListener listener) {
		// A null handler makes implInit create a Handler on the calling thread, so that thread
		// needs a Looper and receives the listener callbacks.
		sInstance.implInit(context, listener, null);
	}

	/**
	 * 登录
	 * 
	 * @param context
	 * @param loginListener
	 */
	public static void login(Context context, OnLoginListener loginListener) {
		sInstance.impLogin(context, loginListener);
	}

	/**显示悬浮窗*/
	public static void showFloat(Context context, OnLogoutListener logoutListener) {
		sInstance.imShowFloat(context, logoutListener);
	}

	/**隐藏悬浮窗*/
	public static void hideFloat() {
		sInstance.imHideFloat();
	}

	/**销毁悬浮窗*/
	public static void destoryFloat() {
		sInstance.imDestoryFloat();
	}
	/**
	 * 登出
	 * @param context
	 * @param logoutListener
     */
	public static void logout(Context context, OnLogoutListener logoutListener) {
		sInstance.impLogout(context, logoutListener);
	}
	/** 退出. */
	public static void exit(Context context) {
		sInstance.implExit(context);
	}

	public static void requestPay(Activity activity, PayParams payParams, OnPayResultListener listener) {
		sInstance.implRequestPay(activity, payParams, listener);
	}

	public static void addData(Context context,String action, JSONObject paramsJson) {
		sInstance.implAddData(context,action, paramsJson);
	}

	public static void activityResume(Context context) {
		sInstance.implActivityResume(context);
	}

	public static void activityPause(Context context) {
		sInstance.implActivityPause(context);
	}

	// ///////////////// implement //////////////
	private void implInit(final Context context, final IInitListener listener, Handler handler) {
		mAppContext = context.getApplicationContext();
        mContext = context;
		final Handler callbackHandler;
		if (handler == null) {
			// The no-argument Handler binds to the current thread's Looper, so the posted result
			// runs on the thread that called init.
			callbackHandler = new Handler();
		} else {
			callbackHandler = handler;
		}
		// Created once; repeated init calls reuse the same manager.
		if (mPluginManager == null) {
			mPluginManager = PluginManager.createInstance(Const.APK_NAME);
		}
		mPluginManager.init(mAppContext, new ICallback() {
			@Override
			public void callback(final int code, final String desc) {
				callbackHandler.post(new Runnable() {
					@Override
					public void run() {
						// Codes other than these two are ignored, and the listener is then never
						// called.
						switch (code) {
						// 插件加载失败
						case ICallback.CODE_FAILED:
							listener.onInitFinish(IInitListener.CODE_FAILED, desc);
							break;

						// 插件加载成功
						case ICallback.CODE_SUCCESS:
							// The first success runs initSDK and reports "ok"; later successes,
							// with initialized already true, report the manager's desc instead.
							if (initImpl()) {
								if (!initialized) {
									initSDK();
									listener.onInitFinish(IInitListener.CODE_SUCCESS, "ok");
								} else {
									listener.onInitFinish(IInitListener.CODE_SUCCESS, desc);
								}
								
							} else {
								listener.onInitFinish(IInitListener.CODE_FAILED, desc);
							}
							break;
						}
					}
				});
			}
		});
	}

	private boolean initImpl() {
		if (null != mPluginManager && mPluginManager.isInitialized()) {
			// Checking mImpl inside the lock means concurrent callers build only one instance.
			synchronized (this) {
				if (null == mImpl) {
					try {
						Class<?> implClass = mPluginManager.loadClassForDex(Const.CN_DEX_APPTACHE);
						// The implementation class must have a public constructor taking a single
						// Context.
						Constructor<?> constructor = implClass.getConstructor(new Class<?>[] {Context.class });
						mImpl = constructor.newInstance(new Object[] { mContext });
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		// True whenever an instance exists, including one built by an earlier call.
		return null != mImpl;
	}

	private void initSDK() {
		if (!initialized) {
			if (initImpl()) {
				try {
					Utils.debug(TAG, "impl onReume");
					// getDeclaredMethod finds only methods declared on the implementation class
					// itself, not inherited ones, and the parameter types must match exactly.
					Method sdk_init = mImpl.getClass().getDeclaredMethod("onResume", Context.class);
					sdk_init.invoke(mImpl,mContext);
					// Reached only if the invoke did not throw; otherwise a later init retries
					// this step.
					initialized = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void impLogin(final Context context, final OnLoginListener loginListener) {
		try {
			// Called before a successful init, mImpl is null; the resulting exception is caught
			// and only printed.
			Method login = mImpl.getClass().getDeclaredMethod("login", Context.class, OnLoginListener.class);
			login.invoke(mImpl, context, loginListener);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void imShowFloat(final Context context, final OnLogoutListener logoutListener) {
		try {
			Method method = mImpl.getClass().getDeclaredMethod("showFloat", Context.class, OnLogoutListener.class);
			method.invoke(mImpl, context, logoutListener);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void imHideFloat() {
		try {
			Method method = mImpl.getClass().getDeclaredMethod("hideFloat");
			method.invoke(mImpl);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void imDestoryFloat() {
		try {
			Method method = mImpl.getClass().getDeclaredMethod("destoryFloat");
			method.invoke(mImpl);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void impLogout(final Context context, final OnLogoutListener logoutListener) {
		try {
			Method method = mImpl.getClass().getDeclaredMethod("logout", Context.class, OnLogoutListener.class);
			method.invoke(mImpl, context, logoutListener);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	private void implRequestPay(final Activity activity, final PayParams payParams, final OnPayResultListener listener) {
		try {
			// The lookup uses Context.class to match the implementation's declared signature,
			// while the Activity is passed as the argument.
			Method request = mImpl.getClass().getDeclaredMethod("requestPay", Context.class, PayParams.class, OnPayResultListener.class);
			request.invoke(mImpl, activity, payParams, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void implExit(Context context) {
		// Skipped until initSDK has completed, so exit does nothing after a failed or missing
		// init.
		if (initialized) {
			try {
				Utils.debug(TAG, "impl exit");
				Method sdk_exit = mImpl.getClass().getDeclaredMethod("exit", Context.class);
				sdk_exit.invoke(mImpl, context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void implFloatView(Activity activity) {
		if (initialized) {
			try {
				Utils.debug(TAG, "impl exit");
				Method method = mImpl.getClass().getDeclaredMethod("unlockFloatView", Context.class);
				method.invoke(mImpl, activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void implAddData(Context context,String action, JSONObject paramsJson) {
		try {
			Method method = mImpl.getClass().getDeclaredMethod("addData", Context.class, String.class, JSONObject.class);
			method.invoke(mImpl, context, action, paramsJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void implActivityResume(Context context) {
		try {
			// Works without plugin initialisation, because TeaAgent is called directly rather than
			// through mImpl.
			TeaAgent.onResume(context);
			Log.i("TeaAgent","onResume");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void implActivityPause(Context context) {
		try {
			TeaAgent.onPause(context);
			Log.i("TeaAgent","onPause");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
