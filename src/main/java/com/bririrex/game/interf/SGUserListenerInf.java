package com.bririrex.game.interf;

import com.bririrex.game.model.SGResult;

/**
 * Told the outcome of each login and logout.
 */
public interface SGUserListenerInf {
    void onLogin(SGResult result);

    void onLogout(SGResult result);
}
