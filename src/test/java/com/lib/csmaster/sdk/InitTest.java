/*
 * Starts the game and checks three effects of init. The account server's first report must have
 * type "1". Tracking and TeaAgent must each have recorded an init call carrying the sample keys
 * and channel 2001.
 */
package com.lib.csmaster.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.reyun.tracking.sdk.Tracking;
import com.ss.android.common.applog.TeaAgent;

import org.junit.Test;

/** SDK init from the game's activity to the game's init callback. */
public class InitTest extends GameTestCase {

    @Test
    public void initLoadsThePluginAndReportsTheStart() throws Exception {
        startGame();
        waitFor(() -> !accountServer.reports.isEmpty());
        assertEquals("1", accountServer.reports.get(0).getString("type"));
        assertTrue(Tracking.CALLS.contains("initWithKeyAndChannelId sampletrackingkey 2001"));
        assertTrue(TeaAgent.CALLS.get(0), TeaAgent.CALLS.get(0).startsWith("init appName=sample_game channel=2001 aid=100001"));
    }
}
