package com.lib.csmaster.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.cs.master.entity.user.CSMasterGotUserInfo;
import com.lib.csmaster.demo.DemoGameActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Login with account and password, from the game's login to its callback: a dialog closed at
 * once, empty password, wrong password and no server (onFailed -100103), then the right one
 * (uid = fid, float menu on the game).
 */
public class LoginTest extends GameTestCase {

    @Test
    public void wrongThenRightPassword() throws Exception {
        DemoGameActivity game = startGame();
        JSONObject account = server("gamesdk-register/playerRegister", new JSONObject());
        String name = account.getString("account");

        // closed at once: the page's delayed load does not run on the closed page
        CSMasterSDK.getInstance().login(game, new Answer<>());
        loginDialog(game).cancel();
        Thread.sleep(600);
        waitFor(() -> game.getFragmentManager().findFragmentByTag("BSTDialogFragment") == null);

        Answer<CSMasterGotUserInfo> wrong = new Answer<>();
        CSMasterSDK.getInstance().login(game, wrong);
        submit(game, name, "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        submit(game, name, account.getString("password") + "x");
        waitFor(wrong::done);
        assertEquals(-100103, wrong.error.getCode());
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());

        // no answer from the server: the failure reaches the game
        System.setProperty("sdk.server.url", "http://127.0.0.1:1/");
        Answer<CSMasterGotUserInfo> offline = new Answer<>();
        CSMasterSDK.getInstance().login(game, offline);
        submit(game, name, account.getString("password"));
        waitFor(offline::done);
        assertEquals(-100103, offline.error.getCode());
        System.setProperty("sdk.server.url", accountServer.url());

        Answer<CSMasterGotUserInfo> right = new Answer<>();
        CSMasterSDK.getInstance().login(game, right);
        submit(game, name, account.getString("password"));
        waitFor(right::done);
        JSONObject data = new JSONObject(new JSONObject(right.value.getExtra()).getString("data"));
        assertEquals(account.getString("fid"), data.getString("uid"));
        assertNotNull(floatButton(game));

    }
}
