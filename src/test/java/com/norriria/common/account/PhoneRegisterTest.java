/*
 * On the login dialog's phone-register screen, a seven-digit number is refused with an error
 * toast. An eleven-digit number gets an SMS code, which is read from the stub server and typed
 * into et_pwd while the send button shows its countdown. Registering then logs in and saves the
 * number as both the account and its bound phone.
 */
package com.norriria.common.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.view.View;

import com.norriria.common.utils.PrefUtils;

import org.junit.Test;

/** Phone register (RegisterFragment): number check, code with countdown, register, login. */
public class PhoneRegisterTest extends ScreenTestCase {

    @Test
    public void registerWithTheSmsCodeLogsIn() throws Exception {
        click(openLogin(), "tv_phone_register");
        Fragment dialog = game.getFragmentManager().findFragmentByTag("BSTDialogFragment");
        View page = screen(dialog.getChildFragmentManager(), "RegThirdFragment");
        Fragment register = dialog.getChildFragmentManager().findFragmentByTag("RegThirdFragment");
        text(page, "et_accounts", "1380013");
        click(page, "btn_send");
        toast("号码错误");

        text(page, "et_accounts", "13800138000");
        click(page, "btn_send");
        text(page, "et_pwd", sms(register, "13800138000"));
        // Both 60 and 59 are accepted because the countdown may tick once before the text is read.
        assertTrue(text(page, "btn_send").matches("剩余(60|59)秒"));
        click(page, "tv_register");
        waitFor(() -> login.value != null);
        assertEquals("13800138000", PrefUtils.getString(game, "account"));
        assertEquals("13800138000", PrefUtils.getPhone(game, "13800138000"));
    }
}
