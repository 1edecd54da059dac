/*
 * User account adapter over AppTache. login starts the AppTache login, shows the floating menu,
 * and routes login and logout outcomes to the static userListener. The fid from a successful login
 * is kept in mfid and added to the role reports that roleCreate, roleUpgrade and submitExtendData
 * send through AppTache.addData. setUserListener must run before any of these callbacks fire,
 * because they call userListener without a null check. Account switching and the user center are
 * not provided.
 */
package com.bririrex.game;

import android.app.Activity;
import android.os.Bundle;

import com.norriria.listener.OnLoginListener;
import com.norriria.listener.OnLogoutListener;
import com.norriria.pay.AppTache;
import com.bririrex.game.interf.SGUserListenerInf;
import com.bririrex.game.interf.SGUserManagerInf;
import com.bririrex.game.model.SGResult;
import com.bririrex.game.model.SGRoleParam;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SZYW1UserManagerImpl implements SGUserManagerInf {
    private static SZYW1UserManagerImpl uniqueInstance = null;
    /**
     * Static, so the last listener set is shared by every instance and used by all the listener
     * callbacks below.
     */
    public static SGUserListenerInf userListener;
    /**
     * Null until a login succeeds; JSONObject.put with a null value removes the key, so reports
     * sent before that carry no "fid".
     */
    String mfid;
    
    public SZYW1UserManagerImpl() {
        this.mfid = null;
    }
    
    public static SZYW1UserManagerImpl instance() {
        if (SZYW1UserManagerImpl.uniqueInstance == null) {
            SZYW1UserManagerImpl.uniqueInstance = new SZYW1UserManagerImpl();
        }
        return SZYW1UserManagerImpl.uniqueInstance;
    }
    
    @Override
    public void login(final Activity activity, final Bundle bundle) {
        AppTache.login(activity, new OnLoginListener() {
            @Override
            public void OnLoginSuccess(final String fid, final String account, final String token) {
                final Bundle data = new Bundle();
                data.putString("fid", fid);
                SZYW1UserManagerImpl.this.mfid = fid;
                data.putString("account", account);
                // Each "+" in the token becomes "linYouSPR"; for example, "ab+c" becomes
                // "ablinYouSPRc".
                data.putString("token", token.replace("+", "linYouSPR"));
                final String succString = SGGameProxy.instance().getLoginSuccString(data);
                // The success string that SGGameProxy builds from this bundle is passed as both
                // text arguments, with code 1000.
                final SGResult loginResult = SGResult.withCodeMsg(1000, succString, succString);
                SZYW1UserManagerImpl.userListener.onLogin(loginResult);
            }
            
            @Override
            public void OnLoginFail(final String error) {
                SZYW1UserManagerImpl.userListener.onLogin(SGResult.unknown);
            }
        });
        // The floating menu is shown right after the login request is made, and its logout
        // listener reports to the same userListener that logout() uses.
        AppTache.showFloat(activity, new OnLogoutListener() {
            @Override
            public void OnLogoutSuccess() {
                SZYW1UserManagerImpl.userListener.onLogout(SGResult.succ);
            }
            
            @Override
            public void OnLogoutFail(final String error) {
                SZYW1UserManagerImpl.userListener.onLogout(SGResult.unknown);
            }
        });
    }
    
    @Override
    public void changeAccount(final Activity activity, final Bundle bundle) {
    }
    
    @Override
    public boolean isSupportChangeAccount() {
        // false, matching the empty changeAccount.
        return false;
    }
    
    @Override
    public void userCenter(final Activity activity) {
    }
    
    @Override
    public boolean isHasUserCenter() {
        // false, matching the empty userCenter.
        return false;
    }
    
    @Override
    public void setUserListener(final Activity activity, final SGUserListenerInf userListener) {
        SZYW1UserManagerImpl.userListener = userListener;
    }
    
    @Override
    public void logout(final Activity activity, final Bundle bundle) {
        AppTache.logout(activity, new OnLogoutListener() {
            @Override
            public void OnLogoutSuccess() {
                SZYW1UserManagerImpl.userListener.onLogout(SGResult.succ);
            }
            
            @Override
            public void OnLogoutFail(final String error) {
                SZYW1UserManagerImpl.userListener.onLogout(SGResult.unknown);
            }
        });
    }
    
    @Override
    public void reportOptData(final Activity activity, final SGRoleParam sgRoleParam) {
    }
    
    @Override
    public void roleCreate(final Activity activity, final SGRoleParam sgRoleParam) {
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cpServerId", sgRoleParam.getServerId());
            jsonObject.put("cpRoleId", sgRoleParam.getRoleId());
            jsonObject.put("fid", this.mfid);
            // The three reports differ in their event string: "12" here, "14" in roleUpgrade and
            // "13" in submitExtendData.
            AppTache.addData(activity, "12", jsonObject);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void roleUpgrade(final Activity activity, final SGRoleParam sgRoleParam) {
        // The server and role ids come from the "zoneId" and "roleId" keys of the SGGameProxy role
        // map, and only the level comes from sgRoleParam; roleCreate instead takes both ids from
        // its parameter.
        final Map<String, String> roleMap = SGGameProxy.instance().getRoleMap();
        final String zoneId = roleMap.get("zoneId");
        final String roleId = roleMap.get("roleId");
        final String level = sgRoleParam.getLevel();
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cpServerId", zoneId);
            jsonObject.put("cpRoleId", roleId);
            jsonObject.put("level", level);
            jsonObject.put("fid", this.mfid);
            AppTache.addData(activity, "14", jsonObject);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void submitExtendData(final Activity activity, final Bundle bundle) {
        // A missing bundle key gives null, which drops that field from the JSON that is sent.
        final String zoneId = bundle.getString("zoneId");
        final String roleId = bundle.getString("roleId");
        final String roleLevel = bundle.getString("roleLevel");
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cpServerId", zoneId);
            jsonObject.put("cpRoleId", roleId);
            jsonObject.put("level", roleLevel);
            jsonObject.put("fid", this.mfid);
            AppTache.addData(activity, "13", jsonObject);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void showFloatMenu(final Activity activity) {
    }
    
    @Override
    public void hideFloatMenu(final Activity activity) {
        AppTache.hideFloat();
    }
}
