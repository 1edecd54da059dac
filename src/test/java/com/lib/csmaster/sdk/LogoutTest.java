/*
 * Logs in through the dialog and checks that no "hideFloat==" line has been logged yet. It then
 * logs out and expects the success text and that line.
 */
package com.lib.csmaster.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cs.master.entity.user.CSMasterGotUserInfo;
import com.lib.csmaster.demo.DemoGameActivity;

import org.json.JSONObject;
import org.junit.Test;

/** The game's logout after a login: playerLogout, onSuccess("注销成功"), the float hidden. */
public class LogoutTest extends GameTestCase {

    @Test
    public void logoutAfterLogin() throws Exception {
        DemoGameActivity game = startGame();
        JSONObject account = server("gamesdk-register/playerRegister", new JSONObject());
        // submit fills the dialog directly, unlike the base class login helper, so the dialog's
        // own account prefill is not awaited.
        Answer<CSMasterGotUserInfo> login = new Answer<>();
        CSMasterSDK.getInstance().login(game, login);
        submit(game, account.getString("account"), account.getString("password"));
        waitFor(login::done);
        // Asserted before logout, so the check after logout shows the hide came from logout and
        // not from login.
        assertFalse(logged("hideFloat=="));

        Answer<String> logout = new Answer<>();
        CSMasterSDK.getInstance().logout(game, logout);
        waitFor(logout::done);
        assertEquals("注销成功", logout.value);
        assertTrue(logged("hideFloat=="));
    }
}
