package com.norriria.pay.constants;

import android.os.Environment;

import java.io.File;

/**
 * 常量.
 */

public class Const {

    static final String TAG = "Const";

    /**app版本. */
    public static final int VERSION = 1;

    /**插件包名*/
    public static final String APK_NAME = "norriria";

    /**API经常请求ACTION.*/
    public static final int HTTP_ACTION_CHECK_VERSION = 1000;

    /**API经常请求ACTION.*/
    public static final int HTTP_ACTION_UPDATE_PLUGIN = 1001;


    /**sd卡路径. */
    public static final String SDCARD_PATH = "norriria";

    /**
     * Evaluated once, when Const is first loaded: the external storage root followed by a
     * separator and "norriria".
     */
    public static final String SD_CACHE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + SDCARD_PATH;

    /**检查插件是否需要更新URL.*/
    public static final String URL_CHECK_UPDATE = "";

    /**插件de名字. */
    public static final String PLUGIN_NAME = APK_NAME + ".apk";

    /**dex.*/
    public static final String CN_DEX_PLUGIN_BUNDLE = "com.norriria.pay.impl.PluginBundle";

    /**
     * Must name a class in the plugin dex that has a public (Context) constructor and declares the
     * methods AppTache looks up by name. If either side is renamed, the calls silently do nothing.
     */
    public static final String CN_DEX_APPTACHE = "com.norriria.pay.impl.AppTacheImpl";

    /**sdk元数据. */
    /**创建角色日志*/
    public static final String CREATEROLE="12";
    /**角色登录日志*/
    public static final String ROLELOGIN="13";
    /**角色升级日志*/
    public static final String UPGRADE="14";

}
