/*
 * Decides how a channel payment is started once a check request completes. onComplete looks at the
 * result and at the "isOk" string in the returned bundle, then posts either ChannelPaySuccessTask
 * or ChannelPayFailTask to the UI thread. Both tasks call startChannelPay on the shared game proxy
 * with the same order details and differ only in the last argument, "1001" or "". The constructor
 * captures every value those tasks need.
 */
package com.bririrex.game;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.bririrex.game.interf.SGCommonResult;
import com.bririrex.game.interf.SGPayCallBackInf;
import com.bririrex.game.model.SGResult;

final class ChannelCheckCallback extends SGCommonResult {
    final SGGameProxyCommon gameProxy;
    private final Context context;
    private final String name;
    private final String goodsId;
    private final int amount;
    private final int quantity;
    private final String cpOrderId;
    private final SGPayCallBackInf payCallback;
    
    ChannelCheckCallback(final SGGameProxyCommon gameProxy, final Context context, final String name, final String goodsId, final int amount, final int quantity, final String cpOrderId, final SGPayCallBackInf payCallback) {
        this.gameProxy = gameProxy;
        this.context = context;
        this.name = name;
        this.goodsId = goodsId;
        this.amount = amount;
        this.quantity = quantity;
        this.cpOrderId = cpOrderId;
        this.payCallback = payCallback;
    }
    
    @Override
    public final void onComplete(final SGResult result, final Bundle bundle) {
        // context must be an Activity, since both branches cast it to post to the UI thread.
        if (result.isOK() && bundle != null) {
            final String checkCode = bundle.getString("isOk");
            // Example: an OK result with "isOk" = "1001" takes the success task, while "isOk" =
            // "0", a missing key, a null bundle or a non-OK result all fall through to the fail
            // task.
            if (!TextUtils.isEmpty(checkCode) && "1001".equals(checkCode)) {
                ((Activity)this.context).runOnUiThread(new ChannelPaySuccessTask(this, this.context, this.name, this.goodsId, this.amount, this.quantity, this.cpOrderId, this.payCallback));
                return;
            }
        }
        ((Activity)this.context).runOnUiThread(new ChannelPayFailTask(this, this.context, this.name, this.goodsId, this.amount, this.quantity, this.cpOrderId, this.payCallback));
    }
}
