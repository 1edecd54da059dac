/*
 * Passes its activity to the CSMasterSDK singleton in onCreate. On login it gives the SDK a
 * callback that prints either the user's extra data or the error message.
 */
package com.lib.csmaster.demo;

import android.app.Activity;
import android.os.Bundle;

import com.cs.master.callback.CSMasterCallBack;
import com.cs.master.entity.CSMasterErrorInfo;
import com.cs.master.entity.user.CSMasterGotUserInfo;
import com.lib.csmaster.sdk.CSMasterSDK;

/**
 * The example game: hands its activity to the SDK and logs in.
 */
public class DemoGameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CSMasterSDK.getInstance().initGameActivity(this);
        CSMasterSDK.getInstance().onCreate(this);
    }

    /** The game's login button. */
    public void login() {
        // The callback only prints. DemoGame checks that the dialog appears, not which branch ran.
        CSMasterSDK.getInstance().login(this, new CSMasterCallBack<CSMasterGotUserInfo>() {
            @Override
            public void onSuccess(CSMasterGotUserInfo info) {
                System.out.println("login: " + info.getExtra());
            }

            @Override
            public void onFailed(CSMasterErrorInfo error) {
                System.out.println("login failed: " + error.getMsg());
            }
        });
    }
}
