/*
 * Payment adapter over AppTache. payFixed builds a PayParams from the order id and the "goodsId"
 * in otherInfo, requests the payment, and maps the listener's outcome onto the pay callback stored
 * in SGPayParam. payUnFixed refuses at once with an error result. One instance is created on the
 * first call to instance().
 */
package com.bririrex.game;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.norriria.listener.OnPayResultListener;
import com.norriria.model.PayParams;
import com.norriria.pay.AppTache;
import com.bririrex.game.model.SGPayParam;
import com.bririrex.game.model.SGResult;
import com.bririrex.game.utils.SGLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SZYW1Charger extends SGChargerCommon {
    private static SZYW1Charger uniqueInstance;
    
    static {
        SZYW1Charger.uniqueInstance = null;
    }
    
    public static SZYW1Charger instance() {
        if (SZYW1Charger.uniqueInstance == null) {
            SZYW1Charger.uniqueInstance = new SZYW1Charger();
        }
        return SZYW1Charger.uniqueInstance;
    }
    
    @Override
    public void payFixed(final Context context, final SGPayParam charge) {
        final PayParams params = new PayParams();
        String itemId = null;
        // otherInfo must be JSON with "goodsId", e.g. {"goodsId":"g1"}. The order id is set first,
        // so if parsing fails only the item id is missing from the request.
        params.setCpOrderId(charge.getOrderId());
        SGLog.e("\u8ba2\u5355\u53f7:" + params.getCpOrderId());
        try {
            itemId = new JSONObject(charge.getOtherInfo()).getString("goodsId");
            SGLog.e("\u5546\u54c1id:" + itemId);
            params.setItemId(itemId);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("ssss", "_linyou_pay");
        // context must be an Activity, because requestPay receives it by cast; charge must carry a
        // pay callback for any of the outcomes below.
        AppTache.requestPay((Activity)context, params, new OnPayResultListener() {
            @Override
            public void onPaySuccess() {
                charge.getPayCallback().onPay(SGResult.succ);
                Log.e("ssss", "pay_succ");
            }
            
            @Override
            public void onPayCancel() {
                charge.getPayCallback().onPay(SGResult.unknown);
                Log.e("ssss", "pay_cancel");
            }
            
            @Override
            public void onPayFailure(final String error) {
                charge.getPayCallback().onPay(SGResult.unknown);
                Log.e("ssss", "pay_fail");
            }
        });
    }
    
    @Override
    public void payUnFixed(final Context context, final SGPayParam charge) {
        // No payment is attempted: the callback gets code -990000 with a fixed message.
        charge.getPayCallback().onPay(SGResult.withCodeMsg(-990000, "\u4e0d\u652f\u6301\u975e\u5b9a\u989d\u652f\u4ed8"));
    }
}
