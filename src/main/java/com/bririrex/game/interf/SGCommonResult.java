package com.bririrex.game.interf;

import android.os.Bundle;

import com.bririrex.game.model.SGResult;

/**
 * Answer of an asynchronous proxy job: the result and the values that came with it.
 */
public abstract class SGCommonResult {
    public abstract void onComplete(SGResult result, Bundle bundle);
}
