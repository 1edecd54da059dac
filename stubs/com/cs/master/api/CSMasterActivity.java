// Stand-in for the CSMaster host SDK's CSMasterActivity: the splash Activity a channel's splash extends.
package com.cs.master.api;

import android.app.Activity;
import android.os.Bundle;

import com.cs.master.utils.ConfigUtil;

public abstract class CSMasterActivity extends Activity {

    /** Loads the host config (landscape) before the splash is shown. */
    public void onSplashBefore(Activity activity, Bundle savedInstanceState) {
        CSMasterBaseSDK.masterConfig = ConfigUtil.loadConfig(activity, new String[0]);
    }

    /** Runs when the splash is over; the game's splash implements it. */
    public abstract void onSplashFinish();
}
