package com.bririrex.game.interf;

/**
 * Told whether the channel showed an exit view (onExit) or leaves exiting to the game.
 */
public interface SGExitCallbackInf {
    void onNo3rdExiterProvide();

    void onExit();
}
