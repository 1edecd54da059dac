/*
 * Registers and logs in with a one-tap account, then checks that the uid in the login answer
 * equals the saved fid, that the account is stored and that a toast names it.
 */
package com.norriria.common.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norriria.common.utils.PrefUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** One-tap register on the first screen, then login with the new account. */
public class OneTapRegisterTest extends ScreenTestCase {

    @Test
    public void registerLogsInWithTheNewAccount() throws Exception {
        loginNewAccount();
        String account = PrefUtils.getString(game, "account");
        // Two parses are needed because data is a JSON string nested inside the extra JSON.
        String uid = new JSONObject(new JSONObject(login.value.getExtra()).getString("data")).getString("uid");
        assertEquals(PrefUtils.getString(game, "fid"), uid);
        assertTrue(PrefUtils.hasAccount(game, account));
        waitFor(() -> ShadowToast.getTextOfLatestToast().contains("帐号：" + account));
    }
}
