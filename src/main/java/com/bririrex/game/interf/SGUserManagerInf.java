/*
 * Declares a channel's account operations; SGGameProxyCommon casts its userManager to this type
 * and forwards login, logout, float menu and role calls to it.
 */
package com.bririrex.game.interf;

import android.app.Activity;
import android.os.Bundle;

import com.bririrex.game.model.SGRoleParam;

/**
 * A channel's account side: login, logout, float menu and role data.
 */
public interface SGUserManagerInf {
    void login(Activity activity, Bundle bundle);

    void changeAccount(Activity activity, Bundle bundle);

    boolean isSupportChangeAccount();

    void userCenter(Activity activity);

    boolean isHasUserCenter();

    /**
     * Receives the proxy's own listener, not the game's, so a successful login first goes to the
     * proxy's server for login info.
     */
    void setUserListener(Activity activity, SGUserListenerInf userListener);

    void logout(Activity activity, Bundle bundle);

    void reportOptData(Activity activity, SGRoleParam roleParam);

    void roleCreate(Activity activity, SGRoleParam roleParam);

    void roleUpgrade(Activity activity, SGRoleParam roleParam);

    void submitExtendData(Activity activity, Bundle bundle);

    void showFloatMenu(Activity activity);

    void hideFloatMenu(Activity activity);
}
