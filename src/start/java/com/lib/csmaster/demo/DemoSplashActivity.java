package com.lib.csmaster.demo;

import android.content.Intent;

import com.lib.csmaster.sdk.CSMasterSplashActivity;

/**
 * The example game's splash: when the SDK's splash is over, the game starts.
 */
public class DemoSplashActivity extends CSMasterSplashActivity {

    @Override
    public void onSplashFinish() {
        startActivity(new Intent(this, DemoGameActivity.class));
        finish();
    }
}
