/*
 * Application subclass whose onCreate adds nothing beyond SGApplication's own onCreate.
 */
package com.lib.csmaster.sdk;

import com.bririrex.game.SGApplication;

public class CSMasterApplication extends SGApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
