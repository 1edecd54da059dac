/*
 * Drives the demo splash activity under Robolectric. The test draws the splash image view into a
 * bitmap, checks its centre pixel and the requested orientation, and advances the main looper
 * clock. The game activity must not have started at 1900 ms and must have started by 2000 ms.
 * LandscapeSplash replaces the SDK's master config after the parent's onSplashBefore, so a second
 * splash requests landscape and shows the land drawable. The id helper resolves resource names at
 * runtime against the activity's package.
 */
package com.lib.csmaster.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;

import com.bririrex.game.utils.SGLog;
import com.cs.master.api.CSMasterBaseSDK;
import com.cs.master.entity.CSMasterSDKConfigInfo;
import com.lib.csmaster.demo.DemoGameActivity;
import com.lib.csmaster.demo.DemoSplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The game's splash shows the SDK's splash (portrait or landscape) and hands on to the game after 2 s. */
public class SplashTest extends GameTestCase {

    /** The game's splash where the host config says landscape (the asset config, reloaded in onSplashBefore, says portrait). */
    public static class LandscapeSplash extends DemoSplashActivity {
        /**
         * The config is rebuilt from the same map with true only after super.onSplashBefore has
         * run, so the reload done there cannot overwrite it; the landscape assertions below depend
         * on this order.
         */
        @Override
        public void onSplashBefore(Activity activity, Bundle savedInstanceState) {
            super.onSplashBefore(activity, savedInstanceState);
            CSMasterBaseSDK.masterConfig = new CSMasterSDKConfigInfo(CSMasterBaseSDK.masterConfig.getSdkConfigMap(), true);
        }
    }

    @Test
    public void splashShowsThenStartsTheGame() {
        assertTrue(SGLog.isDebug);
        DemoSplashActivity splash = Robolectric.buildActivity(DemoSplashActivity.class).setup().get();
        ImageView image = splash.findViewById(id(splash, "iv_splash", "id"));
        assertNotNull(image);
        // The bitmap has the view's laid-out size, so drawing the view into it captures what is
        // shown, and the pixel at width/2, height/2 is compared with a fixed ARGB value.
        Bitmap shot = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        image.draw(new Canvas(shot));
        assertEquals(0xFF00695C, shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, splash.getRequestedOrientation());
        // Idling 1900 ms and then 100 ms more brackets the hand-off: nothing is started at 1900
        // ms, and the game activity is started by 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(DemoGameActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        LandscapeSplash land = Robolectric.buildActivity(LandscapeSplash.class).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, land.getRequestedOrientation());
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) land.findViewById(id(land, "iv_splash", "id"))).getDrawable();
        assertTrue(shown.getBitmap().sameAs(BitmapFactory.decodeResource(land.getResources(), id(land, "bg_master_splash_land", "drawable"))));
    }

    /**
     * getIdentifier returns 0 when no resource of that name and type exists in the activity's
     * package.
     */
    private static int id(Activity a, String name, String type) {
        return a.getResources().getIdentifier(name, type, a.getPackageName());
    }
}
