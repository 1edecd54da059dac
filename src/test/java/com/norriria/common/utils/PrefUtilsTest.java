package com.norriria.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The saved-accounts list under accountsInfo: add, update, remove, lookups by name or phone. */
@RunWith(RobolectricTestRunner.class)
public class PrefUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void saveTwo() throws Exception {
        PrefUtils.putJson(context, "accountsInfo", account("bst1", "pw1", ""));
        PrefUtils.putJson(context, "accountsInfo", account("bst2", "pw2", "13800138000"));
    }

    @Test
    public void lookupByNameOrPhone() throws Exception {
        assertTrue(PrefUtils.hasAccount(context, "bst1"));
        assertTrue(PrefUtils.hasAccount(context, "13800138000"));
        assertFalse(PrefUtils.hasAccount(context, "bst3"));
        assertEquals("bst2", PrefUtils.getAccountByPhone(context, "13800138000"));
        assertEquals("pw2", PrefUtils.getPassword(context, "13800138000"));
        assertEquals("13800138000", PrefUtils.getPhone(context, "bst2"));
        assertEquals("", PrefUtils.getPhone(context, "bst1"));
        assertNull(PrefUtils.getAccountInfo(context, "bst3"));
    }

    @Test
    public void updateReplacesTheSameAccount() throws Exception {
        PrefUtils.updateJson(context, "accountsInfo", account("bst1", "new1", "13900139000"));
        assertEquals("new1", PrefUtils.getPassword(context, "bst1"));
        assertEquals("bst1", PrefUtils.getAccountByPhone(context, "13900139000"));
        assertEquals("pw2", PrefUtils.getPassword(context, "bst2"));
        assertEquals(2, new JSONArray(PrefUtils.getString(context, "accountsInfo")).length());
    }

    @Test
    public void removeByNameOrPhone() throws Exception {
        PrefUtils.removeAccountInfo(context, "accountsInfo", "13800138000");
        assertFalse(PrefUtils.hasAccount(context, "bst2"));
        assertTrue(PrefUtils.hasAccount(context, "bst1"));
        PrefUtils.removeAccountInfo(context, "accountsInfo", "bst1");
        assertEquals("[]", PrefUtils.getString(context, "accountsInfo"));
    }

    private static JSONObject account(String name, String password, String phone) throws Exception {
        return new JSONObject().put("account", name).put("password", password).put("fid", "1")
                .put("token", "t").put("phone", phone);
    }
}
