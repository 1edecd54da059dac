/*
 * Keeps a process-wide holder for an external plugin apk's Resources, PackageInfo and ClassLoader,
 * replaced wholesale by each setInstance call. The three static start helpers launch the target
 * class directly through the Context while no holder is set. Once a holder exists, they
 * reflectively call the matching static method on the ContextUtils class looked up by name,
 * passing the arguments through. That class is resolved with Class.forName, so by this class's own
 * loader; the stored loader is only checked for null. A null loader throws RuntimeException, and
 * reflection failures are printed with nothing started.
 */
package com.norriria.pay.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PluginBundle {

	static final String TAG = "PluginBundle";
	/**
	 * Stays null, meaning direct launches, until setInstance is called.
	 */
	private static PluginBundle sInstance;

	private Resources mResources;
	private PackageInfo mPackageInfo;
	private ClassLoader mClassLoader;
	private static final String CN_CONTEXT_UTILS = "com.norriria.pay.plugin.ContextUtils";

	private PluginBundle(Resources resources, PackageInfo pi, ClassLoader loader) {

		mClassLoader = loader;
		mResources = resources;
		mPackageInfo = pi;

	}

	public static PluginBundle getInstance() {

		return sInstance;
	}
	
	public static void setInstance(Resources resources, PackageInfo pi, ClassLoader loader) {
		sInstance = new PluginBundle(resources, pi, loader);
	}
	/**
	 * 返回外部apk插件的ClassLoad对象
	 * 
	 * @return
	 */
	public ClassLoader getClassLoader() {

		return mClassLoader;
	}

	/**
	 * 返回外部apk的Resources
	 * 
	 * @return
	 */
	public Resources getResources() {

		return mResources;
	}

	public PackageInfo getPackageInfo() {

		return mPackageInfo;
	}

	public static void startActivity(Context context, Intent intent, Class<?> cls) {
		// Example: with no holder, the intent gets cls as its target and is started on context.
		PluginBundle pb = PluginBundle.getInstance();
		if (pb == null) {
			intent.setClass(context, cls);
			context.startActivity(intent);
		} else {
			if (pb.getClassLoader() != null) {
                try{
                    Class<?> cls_contextUtils = Class.forName(CN_CONTEXT_UTILS);
                    Method method = cls_contextUtils.getDeclaredMethod("startDexActivity", Context.class, Intent.class, Class.class);
                    // The class object is passed as the receiver; invoke ignores it for a static
                    // method.
                    method.invoke(cls_contextUtils,context,intent,cls);
                }catch (ClassNotFoundException e){
                    e.printStackTrace();
                }catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }

			} else {
				throw new RuntimeException("PluginBundle's mClassLoader is nulll");
			}
		}
	}

	/**
	 * Same dispatch as startActivity, but the request code is passed on through
	 * startDexActivityForResult, whose signature ends in int.class.
	 */
	public static void startActivityForResult(Activity context, Intent intent, Class<?> cls, int requestCode) {
		PluginBundle pb = PluginBundle.getInstance();
		if (pb == null) {
			intent.setClass(context, cls);
			context.startActivityForResult(intent, requestCode);
		} else {
			if (pb.getClassLoader() != null) {
                try{
                    Class<?> cls_contextUtils = Class.forName(CN_CONTEXT_UTILS);
                    Method method = cls_contextUtils.getDeclaredMethod("startDexActivityForResult", Context.class, Intent.class, Class.class,int.class);
                    method.invoke(cls_contextUtils,context,intent,cls,requestCode);
                }catch (ClassNotFoundException e){
                    e.printStackTrace();
                }catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
			} else {
				throw new RuntimeException("PluginBundle's mClassLoader is nulll");
			}
		}
	}

	/**
	 * Same dispatch for services, through startDexService or context.startService.
	 */
	public static void startService(Context context, Intent intent, Class<?> cls) {
		PluginBundle pb = PluginBundle.getInstance();
		if (pb == null) {
			intent.setClass(context, cls);
			context.startService(intent);
		} else {
			if (pb.getClassLoader() != null) {
                try{
                    Class<?> cls_contextUtils = Class.forName(CN_CONTEXT_UTILS);
                    Method method = cls_contextUtils.getDeclaredMethod("startDexService", Context.class, Intent.class, Class.class);
                    method.invoke(cls_contextUtils,context,intent,cls);
                }catch (ClassNotFoundException e){
                    e.printStackTrace();
                }catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
			} else {
				throw new RuntimeException("PluginBundle's mClassLoader is nulll");
			}
		}
	}

}
