package com.lib.csmaster.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lib.csmaster.demo.DemoGameActivity;
import com.reyun.tracking.sdk.Tracking;
import com.ss.android.common.applog.TeaAgent;

import org.junit.Test;

/**
 * The game's activity events handed on: resume and pause to TeaAgent, restart keeps the
 * SDK going, destroy takes the float menu off and ends the SDK (AppTache.exit).
 */
public class LifecycleTest extends GameTestCase {

    @Test
    public void activityEventsAreHandedOn() throws Exception {
        DemoGameActivity game = startGame();
        CSMasterSDK sdk = CSMasterSDK.getInstance();
        sdk.onResume(game);
        assertEquals("onResume", TeaAgent.CALLS.get(TeaAgent.CALLS.size() - 1));
        sdk.onPause(game);
        assertEquals("onPause", TeaAgent.CALLS.get(TeaAgent.CALLS.size() - 1));

        login(game);
        assertNotNull(floatButton(game));
        // back from another app: the SDK goes on
        sdk.onRestart(game);
        assertNotNull(floatButton(game));
        Answer<String> logout = new Answer<>();
        sdk.logout(game, logout);
        waitFor(logout::done);
        assertFalse(Tracking.CALLS.contains("exitSdk"));
        sdk.onDestroy(game);
        assertNull(floatButton(game));
        assertTrue(Tracking.CALLS.contains("exitSdk"));
    }
}
