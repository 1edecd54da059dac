/*
 * Login-reply callback that moves handling onto the main thread. onComplete wraps the incoming
 * result and bundle, together with the fallback result given at construction, in a LoginResultTask
 * and posts it to the main looper, so the gameProxy fields are updated there.
 */
package com.bririrex.game;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.bririrex.game.interf.SGCommonResult;
import com.bririrex.game.model.SGResult;

final class ResultPoster extends SGCommonResult {
    final SGGameProxyCommon gameProxy;
    private final SGResult result;
    
    ResultPoster(final SGGameProxyCommon gameProxy, final SGResult result) {
        this.gameProxy = gameProxy;
        this.result = result;
    }
    
    @Override
    public final void onComplete(final SGResult result, final Bundle bundle) {
        new Handler(Looper.getMainLooper()).post(new LoginResultTask(this, result, bundle, this.result));
    }
}
