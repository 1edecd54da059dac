/*
 * Logs in with a new one-tap account and walks the account centre's bind page step by step. A
 * wrong password and a malformed number each raise their error toast before the correct inputs
 * pass. The confirm helper enters the phone, requests the SMS code, reads it from the stub server
 * through sms and submits it. Binding stores the phone for the account; the unbind page then
 * clears it back to an empty string.
 */
package com.norriria.common.account;

import static org.junit.Assert.assertEquals;

import android.app.Fragment;
import android.view.View;

import com.norriria.common.utils.PrefUtils;

import org.junit.Test;

/** Bind a phone, then unbind it, in the account centre (SafeSetFragment). */
public class BindPhoneTest extends ScreenTestCase {

    @Test
    public void bindThenUnbindPhone() throws Exception {
        loginNewAccount();
        String account = PrefUtils.getString(game, "account");
        String password = PrefUtils.getString(game, "password");
        Fragment page = openCentrePage("ll_item2");
        View centre = page.getView();
        // Appending a character makes the entry differ from the saved password, so this submit
        // must fail.
        text(centre, "et_pwd", password + "9");
        click(centre, "btn_sure");
        toast("密码错误");
        text(centre, "et_pwd", password);
        click(centre, "btn_sure");
        // A ten-digit number is rejected before any code is sent.
        text(centre, "et_phone", "2380013800");
        click(centre, "btn_sure");
        toast("号码错误");
        confirm(page, "13900139000", "绑定成功");
        assertEquals("13900139000", PrefUtils.getPhone(game, account));

        // The unbind page is reached through a different centre item id, ll_item2_.
        page = openCentrePage("ll_item2_");
        text(page.getView(), "et_pwd", password);
        click(page.getView(), "btn_sure");
        confirm(page, "13900139000", "解绑成功");
        assertEquals("", PrefUtils.getPhone(game, account));
    }

    /** Enters the phone, sends the code, enters the SMS code and confirms. */
    private void confirm(Fragment page, String phone, String result) throws Exception {
        View v = page.getView();
        text(v, "et_phone", phone);
        click(v, "btn_sure");
        click(v, "btn_send");
        text(v, "et_verify", sms(page, phone));
        click(v, "btn_sure");
        toast(result);
    }
}
