/*
 * Opens the login dialog, moves to phone registration and fires the first ClickableSpan in the
 * service-agreement text. It then checks that the WebView on the screen tagged ARGEE loaded the
 * contract URL. The find helper walks the view tree to reach the WebView without needing its id.
 */
package com.norriria.common.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;

/** The service agreement link on the phone-register screen opens the contract page. */
public class AgreementLinkTest extends ScreenTestCase {

    @Test
    public void linkOpensTheContract() {
        click(openLogin(), "tv_phone_register");
        // The agreement text sits in a fragment nested inside the login dialog, so the dialog's
        // child fragment manager is searched for the register screen.
        TextView link = (TextView) view(screen(game.getFragmentManager().findFragmentByTag("BSTDialogFragment")
                .getChildFragmentManager(), "RegThirdFragment"), "tvServiceAgreement");
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        View page = screen(game.getFragmentManager(), "ARGEE");
        WebView web = find(page, WebView.class);
        assertEquals("http://web.sdkhost.example/readme/contract.html", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Depth-first, pre-order search: the root is tested first, then each child in index order. It
     * returns the first match, or null when none is found.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) {
                return t;
            }
        }
        return null;
    }
}
