package com.bririrex.game;

import android.app.Activity;
import android.content.Intent;

/**
 * Base of a channel's activity stub: SGGameProxy hands the game activity's lifecycle to it. Each
 * method does nothing here; a channel overrides those it needs.
 */
public abstract class SGActivityStubBase {
    public void onBackPressed() {
    }

    public void onCreate(final Activity activity) {
    }

    public void onStart(final Activity activity) {
    }

    public void onPause(final Activity activity) {
    }

    public void onResume(final Activity activity) {
    }

    public void onStop(final Activity activity) {
    }

    public void onDestroy(final Activity activity) {
    }

    public void onRestart(final Activity activity) {
    }

    public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
    }

    public void onNewIntent(final Intent intent) {
    }
}
