package com.lib.csmaster.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.bririrex.game.model.SGVar;
import com.cs.master.entity.pay.CSMasterCpPayInfo;
import com.lib.csmaster.demo.DemoGameActivity;
import com.norriria.common.account.PayFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import stub.server.AccountServer;

/**
 * Pay, paid, on channel code "1001": the channel check gives "1001", the proxy's order goes
 * through LINYOUCharger (no scale in the order's data: 0) to the same pay page; a paid order ends in
 * onSuccess with the CSMaster order id, and the SDK asks for the pay info.
 */
public class PayPaidLinyouTest extends GameTestCase {

    @Test
    public void paidLinyouOrderAnswersTheCsMasterOrderId() throws Exception {
        DemoGameActivity game = startGame();
        login(game);
        SGVar.channel = "1001";
        Answer<Bundle> pay = new Answer<>();
        CSMasterSDK.getInstance().doPayBySDK(game, new CSMasterCpPayInfo("gem300", "300 gems", "30"), pay);

        PayFragment page = PayUnpaidTest.openedPayPage(game);
        String proxyOrderId = proxyServer.orders.keySet().iterator().next();
        assertEquals("1001", proxyServer.orders.get(proxyOrderId).get("code"));
        assertTrue(logged("linyou scale:0"));
        AccountServer.Order order = accountServer.orders.values().iterator().next();
        assertEquals(proxyOrderId, order.cpOrderId);
        assertEquals("gem300", order.itemId);

        page.getOrderId(order.orderId);
        order.paid = true;
        order.payMethodCode = "wx";
        page.quitBack();
        waitFor(pay::done);
        assertEquals(proxyServer.orders.get(proxyOrderId).get("cpOrderId"), pay.value.getString("key_order_id"));
        waitFor(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("\"cpOrderId\":\"" + proxyOrderId + "\"")));
    }
}
