package com.bririrex.game.interf;

import com.bririrex.game.model.SGResult;

/**
 * Told that a role creation or level-up was handed on.
 */
public interface SGRoleOptCallBackInf {
    void onCreate(SGResult result);

    void onUpgrade(SGResult result);
}
