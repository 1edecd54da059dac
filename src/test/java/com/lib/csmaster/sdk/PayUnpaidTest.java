/*
 * Runs pay flows with the game logged in. Two pays start back to back: the first opens the pay
 * page, and the second must never be answered. The orders kept by both servers are checked. The
 * page is then left unpaid, and the first pay must fail with -100201. After a 3 s pause a third
 * pay is marked paid and must succeed with the proxy's cpOrderId.
 */
package com.lib.csmaster.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cs.master.entity.pay.CSMasterCpPayInfo;
import com.lib.csmaster.demo.DemoGameActivity;
import com.norriria.common.account.PayFragment;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stub.server.AccountServer;

/**
 * Pay, unpaid: the game's pay through the CSMaster order, the proxy's channel check and order,
 * the channel's charger, to the pay page; leaving it unpaid ends in onFailed(-100201). A second pay
 * right after the first is dropped; a later one, paid, answers its own order.
 */
public class PayUnpaidTest extends GameTestCase {

    @Test
    public void unpaidOrderEndsInPayFailure() throws Exception {
        DemoGameActivity game = startGame();
        login(game);
        Answer<Bundle> pay = new Answer<>();
        Answer<Bundle> again = new Answer<>();
        CSMasterSDK.getInstance().doPayBySDK(game, new CSMasterCpPayInfo("gem60", "60 gems", "6"), pay);
        // Started straight after the first pay. It is checked through the log line here and
        // through again.done() staying false below, so it receives neither callback.
        CSMasterSDK.getInstance().doPayBySDK(game, new CSMasterCpPayInfo("gem60", "60 gems", "6"), again);
        assertTrue(logged("支付操作频繁"));

        PayFragment page = openedPayPage(game);
        assertTrue(ShadowToast.showedToast("为了您的帐号安全，请绑定手机号"));
        assertEquals(1, proxyServer.orders.size());
        String proxyOrderId = proxyServer.orders.keySet().iterator().next();
        Map<String, String> proxyOrder = proxyServer.orders.get(proxyOrderId);
        // Price "6" in the pay info appears as amount "600" in the proxy order, a factor of 100.
        assertEquals("", proxyOrder.get("code"));
        assertEquals("600", proxyOrder.get("amount"));
        AccountServer.Order order = accountServer.orders.values().iterator().next();
        assertEquals(proxyOrderId, order.cpOrderId);
        assertEquals("gem60", order.itemId);

        // Gives the page the account server's order id. quitBack then leaves the page while that
        // order is still unpaid.
        page.getOrderId(order.orderId);
        page.quitBack();
        waitFor(pay::done);
        assertEquals(-100201, pay.error.getCode());
        assertEquals(1, proxyServer.orders.size());
        assertFalse(again.done());

        // A real 3 s pause before the next pay, which, unlike the rapid repeat, must go through.
        Thread.sleep(3000);
        Answer<Bundle> later = new Answer<>();
        CSMasterSDK.getInstance().doPayBySDK(game, new CSMasterCpPayInfo("gem60", "60 gems", "6"), later);
        waitFor(() -> accountServer.orders.size() == 2);
        // Picks the new order by identity, since the first order is still held in the same map.
        AccountServer.Order second = accountServer.orders.values().stream().filter(o -> o != order).findFirst().get();
        page = openedPayPage(game);
        page.getOrderId(second.orderId);
        second.paid = true;
        page.quitBack();
        waitFor(later::done);
        assertEquals(proxyServer.orders.get(second.cpOrderId).get("cpOrderId"), later.value.getString("key_order_id"));
    }

    /** Waits for the pay page "PAY" to load the order page, as its script would run then. */
    static PayFragment openedPayPage(DemoGameActivity game) {
        PayFragment[] page = new PayFragment[1];
        waitFor(() -> {
            page[0] = (PayFragment) game.getFragmentManager().findFragmentByTag("PAY");
            // Until the fragment has a view, web stays null and polling goes on.
            WebView web = page[0] == null || page[0].getView() == null ? null : webView(page[0].getView());
            return web != null && shadowOf(web).getLastLoadDataWithBaseURL() != null;
        });
        return page[0];
    }

    private static WebView webView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        // Depth-first search through the view tree. The loop condition stops at once for a view
        // that is not a ViewGroup.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }
}
