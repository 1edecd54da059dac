package com.bririrex.game.interf;

import com.bririrex.game.model.SGResult;

/**
 * Told that reported role data was handed on.
 */
public interface SGReportDataBackInf {
    void onCallBack(SGResult result);
}
