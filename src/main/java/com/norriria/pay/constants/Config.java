package com.norriria.pay.constants;

/**
 * 配置变量.
 */

public class Config {

    /**
     * The flags below are compile-time constants that get inlined into callers, so changing one
     * needs a full rebuild.
     */
    static final String TAG = "Config";

    /** 开发版本.
     * DEBUG ： 内部测试版本
     * DEV ： 提供外面测试的版本
     * !DEBUG && !Dev:必须为正式版
     */
    public static final boolean DEV = false;

    /** Debug模式. */
    public static final boolean DEBUG = false;

    /** 是否需要热更新机制 .*/
    public static final boolean HOT_UPDATE = false;
}
