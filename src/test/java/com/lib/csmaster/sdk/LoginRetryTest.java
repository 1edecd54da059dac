/*
 * Registers an account and stops the proxy server, then logs in through the dialog. It checks the
 * failure code, the elapsed looper time and the count of failed login/info log lines.
 */
package com.lib.csmaster.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.cs.master.entity.user.CSMasterGotUserInfo;
import com.lib.csmaster.demo.DemoGameActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * Login, retry branch: the proxy's server cannot be reached for the login info; the proxy asks 3
 * times, 3 s apart, then the game's login fails with -100103.
 */
public class LoginRetryTest extends GameTestCase {

    @Test
    public void loginInfoFailsThreeTimes() throws Exception {
        DemoGameActivity game = startGame();
        JSONObject account = server("gamesdk-register/playerRegister", new JSONObject());
        proxyServer.stop();
        Answer<CSMasterGotUserInfo> answer = new Answer<>();
        CSMasterSDK.getInstance().login(game, answer);
        submit(game, account.getString("account"), account.getString("password"));
        long start = SystemClock.uptimeMillis();
        waitFor(() -> {
            // Each check moves the looper clock 500 ms forward, so retries spaced 3 s apart happen
            // without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return answer.done();
        });
        // Three tries 3 s apart run at 0, 3 and 6 s, so at least 6000 ms must pass between the
        // first and the failure.
        assertTrue(SystemClock.uptimeMillis() - start >= 6000);
        assertEquals(3, failedLoginInfos());
        assertEquals(-100103, answer.error.getCode());
    }

    private static long failedLoginInfos() {
        return ShadowLog.getLogs().stream().filter(l -> l.msg.startsWith("proxy request login/info failed")).count();
    }
}
