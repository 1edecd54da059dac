/*
 * Logs in with a new one-tap account and opens the account centre's change-password page. A wrong
 * old password and a five-character new password each raise an error toast before a valid change
 * succeeds. The new password must then be saved for the account on the device and accepted by the
 * server's login.
 */
package com.norriria.common.account;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.norriria.common.utils.PrefUtils;

import org.json.JSONObject;
import org.junit.Test;

/** Change password in the account centre: old password check, new password check, update. */
public class ModifyPasswordTest extends ScreenTestCase {

    @Test
    public void changePasswordUpdatesTheSavedAccount() throws Exception {
        loginNewAccount();
        String account = PrefUtils.getString(game, "account");
        String old = PrefUtils.getString(game, "password");
        View page = openCentrePage("ll_item1").getView();
        text(page, "et_oldP", old + "9");
        click(page, "btn_sure");
        toast("输入错误");
        text(page, "et_oldP", old);
        click(page, "btn_sure");
        text(page, "et_newpwd", "12345");
        click(page, "btn_sure");
        toast("密码设置错误");
        text(page, "et_newpwd", "newpass1");
        click(page, "btn_sure");
        toast("密码重置成功");
        assertEquals("newpass1", PrefUtils.getPassword(game, account));
        // The password is checked directly against the stub server, whose success field is 1, so
        // the test covers the server's update and not only the saved copy.
        assertEquals(1, server("gamesdk-login/playerLogin", new JSONObject()
                .put("account", account).put("password", "newpass1")).getInt("success"));
    }
}
