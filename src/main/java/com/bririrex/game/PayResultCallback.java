/*
 * Handles the reply to a payment order request on the non-fixed path. It closes the progress
 * dialog and stores the returned order id and any "channelRet" text in the shared SGPayParam. It
 * then either hands a failed result to the game's pay callback or posts UnfixedPayTask to the UI
 * thread. It follows ChannelPayResultCallback but carries no channel code, so the charger's
 * payUnFixed is its only route.
 */
package com.bririrex.game;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.bririrex.game.interf.SGCommonResult;
import com.bririrex.game.interf.SGPayCallBackInf;
import com.bririrex.game.model.SGPayParam;
import com.bririrex.game.model.SGResult;

final class PayResultCallback extends SGCommonResult {
    final SGGameProxyCommon gameProxy;
    private final ProgressDialog progressDialog;
    private final SGPayParam payParam;
    private final SGPayCallBackInf payCallback;
    private final Context context;
    
    PayResultCallback(final SGGameProxyCommon gameProxy, final ProgressDialog progressDialog, final SGPayParam payParam, final SGPayCallBackInf payCallback, final Context context) {
        this.gameProxy = gameProxy;
        this.progressDialog = progressDialog;
        this.payParam = payParam;
        this.payCallback = payCallback;
        this.context = context;
    }
    
    @Override
    public final void onComplete(final SGResult result, final Bundle bundle) {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        // The bundle must be non-null; the order id is overwritten even on failure, with null if
        // the key is absent.
        this.payParam.setOrderId(bundle.getString("orderId"));
        final String channelRet = bundle.getString("channelRet");
        if (channelRet != null) {
            this.payParam.setOtherInfo(channelRet);
        }
        if (!result.isOK() && this.payCallback != null) {
            this.payCallback.onPay(result);
        }
        else {
            ((Activity)this.context).runOnUiThread(new UnfixedPayTask(this, this.context, this.payParam));
        }
    }
}
