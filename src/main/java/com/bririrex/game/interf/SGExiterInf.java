package com.bririrex.game.interf;

import android.app.Activity;

/**
 * A channel's exit handling: its own exit view, if it has one.
 */
public interface SGExiterInf {
    void exit(Activity activity, SGExitCallbackInf callback);

    boolean has3rdExitView(Activity activity);
}
