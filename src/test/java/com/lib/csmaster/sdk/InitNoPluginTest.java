/*
 * Runs the example game with an AssetManager shadow that hides every asset whose name starts with
 * "norriria". It waits for the init failure log line, then checks that the success line was never
 * logged.
 */
package com.lib.csmaster.sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

import com.lib.csmaster.demo.DemoGameActivity;

/** Init, error path: without the built-in plugin asset, init ends in the game's init callback with SGResult.unknown. */
@Config(shadows = InitNoPluginTest.NoPluginAssets.class)
public class InitNoPluginTest extends GameTestCase {

    /** The app's assets without the plugin ("norriria..."). */
    @Implements(value = AssetManager.class, minSdk = 34)
    public static class NoPluginAssets extends ShadowArscAssetManager14 {
        /**
         * Replaces the native asset listing from API 34 up. The real listing is filtered rather
         * than rebuilt, so all other assets stay visible.
         */
        @Implementation
        protected static String[] nativeList(long ptr, String path) throws IOException {
            return Arrays.stream(ShadowArscAssetManager14.nativeList(ptr, path))
                    .filter(name -> !name.startsWith("norriria")).toArray(String[]::new);
        }
    }

    @Test
    public void initWithoutPluginFails() {
        Robolectric.buildActivity(DemoGameActivity.class).setup();
        waitFor(() -> logged("====init===f:SDK初始化异常，请检测网络并重新启动"));
        // Checked after the failure line appears, so a success logged at any earlier point in the
        // run also fails the test.
        assertFalse(logged("初始化成功"));
    }
}
