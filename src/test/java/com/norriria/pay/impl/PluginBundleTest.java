/*
 * Checks that PluginBundle.startActivity, startActivityForResult and startService launch the given
 * class in two cases. The first launches from a plain Activity while PluginBundle.getInstance() is
 * null, and the second from the DemoGameActivity that startGame opens, once an instance exists.
 */
package com.norriria.pay.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;

import com.lib.csmaster.demo.DemoGameActivity;
import com.lib.csmaster.sdk.GameTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Plugin-side starts of activities and services, before and after the plugin is loaded. */
public class PluginBundleTest extends GameTestCase {

    @Test
    public void startsBeforeAndAfterThePluginIsLoaded() {
        // Nothing has loaded the plugin yet, so the first startAll covers the path with no
        // instance.
        assertNull(PluginBundle.getInstance());
        startAll(Robolectric.buildActivity(Activity.class).setup().get());
        DemoGameActivity game = startGame();
        assertNotNull(PluginBundle.getInstance());
        startAll(game);
    }

    private static void startAll(Activity from) {
        ShadowActivity shadow = shadowOf(from);
        // Robolectric's getNextStartedActivity and its kin take the oldest queued start off the
        // queue. Each check must therefore follow its own call, or a stray start in between would
        // shift the comparison.
        PluginBundle.startActivity(from, new Intent(), DemoGameActivity.class);
        assertEquals(DemoGameActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        PluginBundle.startActivityForResult(from, new Intent(), DemoGameActivity.class, 7);
        ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
        assertEquals(7, forResult.requestCode);
        assertEquals(DemoGameActivity.class.getName(), forResult.intent.getComponent().getClassName());
        PluginBundle.startService(from, new Intent(), IntentService.class);
        assertEquals(IntentService.class.getName(), shadow.getNextStartedService().getComponent().getClassName());
    }
}
