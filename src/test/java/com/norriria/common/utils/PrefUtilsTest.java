package com.norriria.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A saved account found and removed by its bound phone, as the login screen and its drop-down
 * (which shows the phone in place of the name) do; no job test saves a phone apart from the name.
 */
@RunWith(RobolectricTestRunner.class)
public class PrefUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void lookupAndRemoveByBoundPhone() throws Exception {
        PrefUtils.putJson(context, "accountsInfo", account("bst1", "pw1", ""));
        PrefUtils.putJson(context, "accountsInfo", account("bst2", "pw2", "13800138000"));
        assertEquals("bst2", PrefUtils.getAccountByPhone(context, "13800138000"));
        assertEquals("pw2", PrefUtils.getPassword(context, "13800138000"));
        PrefUtils.removeAccountInfo(context, "accountsInfo", "13800138000");
        assertFalse(PrefUtils.hasAccount(context, "bst2"));
        assertTrue(PrefUtils.hasAccount(context, "bst1"));
    }

    private static JSONObject account(String name, String password, String phone) throws Exception {
        return new JSONObject().put("account", name).put("password", password).put("fid", "1")
                .put("token", "t").put("phone", phone);
    }
}
