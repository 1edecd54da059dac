package com.lib.csmaster.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cs.master.contacts.CSMasterGameAction;
import com.cs.master.entity.user.CSMasterPlatformSubUserInfo;
import com.lib.csmaster.demo.DemoGameActivity;
import com.ss.android.common.lib.AppLogNewUtils;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Role data: without a user id the proxy shows its missing-id toast; logged in, role creation,
 * entering the server (with the proxy's role upload) and level-up reach the account server as data
 * types "12", "13" and "14" with the role's ids, and the analytics get the ROLE_* events.
 */
public class RoleDataTest extends GameTestCase {

    @Test
    public void roleEventsReachTheServersOnceLoggedIn() throws Exception {
        DemoGameActivity game = startGame();
        CSMasterPlatformSubUserInfo role = new CSMasterPlatformSubUserInfo("r7", "Hero", "1", "s2", "Server 2", 1700000000L);
        CSMasterSDK.getInstance().submitUserInfo(game, CSMasterGameAction.ENTER_SERVER, role);
        waitFor(() -> "没有配置用户ID或服务器ID".equals(ShadowToast.getTextOfLatestToast()));

        String fid = login(game).getString("fid");
        CSMasterSDK.getInstance().submitUserInfo(game, CSMasterGameAction.CREATE_ROLE, role);
        assertRoleData("12", fid, null);
        CSMasterSDK.getInstance().submitUserInfo(game, CSMasterGameAction.ENTER_SERVER, role);
        assertRoleData("13", fid, "1");
        waitFor(() -> proxyServer.roles.containsKey(fid + "/s2/r7"));
        Map<String, String> uploaded = proxyServer.roles.get(fid + "/s2/r7");
        assertEquals("Hero", uploaded.get("roleName"));
        assertEquals("1", uploaded.get("roleLevel"));
        CSMasterSDK.getInstance().submitUserInfo(game, CSMasterGameAction.LEVEL_UP,
                new CSMasterPlatformSubUserInfo("r7", "Hero", "2", "s2", "Server 2", 1700000000L));
        assertRoleData("14", fid, "2");

        String calls = String.join("\n", AppLogNewUtils.CALLS);
        assertTrue(calls, calls.contains("onEventV3 ROLE_CREATE") && calls.contains("onEventV3 ROLE_LOGIN")
                && calls.contains("onEventV3 ROLE_UPDATE_LEVEL"));
    }

    /** Waits for the account server's report of this type for the logged-in user and checks its role. */
    private void assertRoleData(String type, String fid, String level) throws Exception {
        JSONObject[] body = new JSONObject[1];
        waitFor(() -> {
            for (JSONObject report : accountServer.reports) {
                JSONObject b = new JSONObject(report.getString("body"));
                if (type.equals(report.getString("type")) && fid.equals(b.optString("fid"))) {
                    body[0] = b;
                }
            }
            return body[0] != null;
        });
        assertEquals("s2", body[0].getString("cpServerId"));
        assertEquals("r7", body[0].getString("cpRoleId"));
        assertEquals(level, body[0].optString("level", null));
    }
}
