package com.lib.csmaster.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bririrex.game.SGGameProxy;
import com.bririrex.sdk.utils.SGUtils;
import com.cs.master.entity.user.CSMasterGotUserInfo;
import com.lib.csmaster.demo.DemoGameActivity;
import com.norriria.common.tools.widget.FloatMenuView;
import com.norriria.common.utils.ResUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stub.server.AccountServer;

/**
 * Job 3: login with account and password, from the game's login to its callback: empty password,
 * wrong password (onFailed -100103), then the right one (uid = fid, float menu on the game); a
 * login string with a wrong sign is refused.
 */
public class LoginTest extends GameTestCase {

    @Test
    public void wrongThenRightPassword() throws Exception {
        DemoGameActivity game = startGame();
        JSONObject account = register(accountServer);
        String name = account.getString("account");

        Answer<CSMasterGotUserInfo> wrong = new Answer<>();
        CSMasterSDK.getInstance().login(game, wrong);
        submit(game, name, "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        submit(game, name, account.getString("password") + "x");
        waitFor(wrong::done);
        assertEquals(-100103, wrong.error.getCode());
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());

        Answer<CSMasterGotUserInfo> right = new Answer<>();
        CSMasterSDK.getInstance().login(game, right);
        submit(game, name, account.getString("password"));
        waitFor(right::done);
        JSONObject data = new JSONObject(new JSONObject(right.value.getExtra()).getString("data"));
        assertEquals(account.getString("fid"), data.getString("uid"));
        assertTrue(floatShown(game));

        Bundle user = new Bundle();
        user.putString("fid", account.getString("fid"));
        user.putString("account", name);
        user.putString("token", account.getString("token"));
        Map<String, String> forged = new HashMap<>();
        forged.put("cpdata", SGGameProxy.instance().getLoginSuccString(user));
        forged.put("cpsign", SGUtils.md5(forged.get("cpdata") + "another-key"));
        Answer<CSMasterGotUserInfo> refused = new Answer<>();
        CSMasterSDK.getInstance().onGotUserInfo(game, CSMasterSDK.getInstance().getChannelName(), forged, refused);
        assertEquals(-100101, refused.error.getCode());
    }

    /** A one-tap account made straight at the account server: account, password, fid, token. */
    static JSONObject register(AccountServer server) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "gamesdk-register/playerRegister").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write("{}".getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Fills the shown login dialog's account and password and taps its login button. */
    static void submit(DemoGameActivity game, String name, String password) {
        Dialog[] dialog = new Dialog[1];
        waitFor(() -> {
            DialogFragment f = (DialogFragment) game.getFragmentManager().findFragmentByTag("BSTDialogFragment");
            dialog[0] = f == null ? null : f.getDialog();
            return dialog[0] != null && dialog[0].isShowing() && dialog[0].findViewById(ResUtils.getId("tv_sure")) != null;
        });
        ((EditText) dialog[0].findViewById(ResUtils.getId("et_accounts"))).setText(name);
        ((EditText) dialog[0].findViewById(ResUtils.getId("et_pwd"))).setText(password);
        dialog[0].findViewById(ResUtils.getId("tv_sure")).performClick();
    }

    static boolean floatShown(DemoGameActivity game) {
        ViewGroup content = game.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof FloatMenuView) {
                return true;
            }
        }
        return false;
    }
}
