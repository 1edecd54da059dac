/*
 * Handles the reply to a payment order request. It closes the progress dialog and copies the order
 * id and any "channelRet" text from the reply bundle into the shared SGPayParam. A failed result
 * then goes to the game's pay callback when one is set; otherwise PayDispatchTask is posted on the
 * UI thread. The carried channel code decides, in PayDispatchTask, which charger receives the
 * payment.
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

final class ChannelPayResultCallback extends SGCommonResult {
    final SGGameProxyCommon gameProxy;
    private final ProgressDialog progressDialog;
    private final SGPayParam payParam;
    private final SGPayCallBackInf payCallback;
    private final Context context;
    private final String channelCode;
    
    ChannelPayResultCallback(final SGGameProxyCommon gameProxy, final ProgressDialog progressDialog, final SGPayParam payParam, final SGPayCallBackInf payCallback, final Context context, final String channelCode) {
        this.gameProxy = gameProxy;
        this.progressDialog = progressDialog;
        this.payParam = payParam;
        this.payCallback = payCallback;
        this.context = context;
        this.channelCode = channelCode;
    }
    
    @Override
    public final void onComplete(final SGResult result, final Bundle bundle) {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        // The bundle is read without a null check, so callers must supply one; the order id is
        // written even when the result is a failure, and is null if the key is absent.
        this.payParam.setOrderId(bundle.getString("orderId"));
        final String channelRet = bundle.getString("channelRet");
        // otherInfo keeps its earlier value when no "channelRet" is present; PayDispatchTask later
        // reads "scale" from it.
        if (channelRet != null) {
            this.payParam.setOtherInfo(channelRet);
        }
        if (!result.isOK() && this.payCallback != null) {
            this.payCallback.onPay(result);
        }
        else {
            ((Activity)this.context).runOnUiThread(new PayDispatchTask(this, this.channelCode, this.payParam, this.context));
        }
    }
}
