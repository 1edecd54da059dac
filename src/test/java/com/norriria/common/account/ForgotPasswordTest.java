/*
 * Registers a phone account directly on the stub server, then runs forgot-password from the login
 * screen. The page is opened, its first code is read and the dialog is cancelled, then the page is
 * opened again. The reopened page's captcha bitmap must contain one fixed colour, which needs
 * native graphics. A bad captcha, a wrong phone and a short password each raise their error toast
 * before valid values and an SMS code complete the reset. Finally the login screen must hold the
 * phone and new password, and logging in with them must succeed.
 */
package com.norriria.common.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import java.util.stream.IntStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Forgot password from the login screen, opened a second time: captcha drawn from the
 * server's code, account, phone, new password, SMS code; the new password fills the login fields.
 * Native graphics: the captcha bitmap holds real pixels.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForgotPasswordTest extends ScreenTestCase {

    @Test
    public void resetPasswordFillsTheLoginFields() throws Exception {
        String phone = "13700137000";
        // The serialNo and verificationCode from this call are passed to playerRegister, so the
        // account exists before any screen opens.
        JSONObject code = server("gamesdk-verify/getVerificationCode", new JSONObject().put("phone", phone));
        server("gamesdk-register/playerRegister", new JSONObject().put("type", 1).put("phone", phone)
                .put("password", "666666").put("serialNo", code.getString("serialNo"))
                .put("verificationCode", code.getString("verificationCode")));
        View loginPage = openLogin();
        text(loginPage, "et_accounts", phone);
        click(loginPage, "tv_forget_pwd");
        // closed once, then opened again
        Fragment closed = body(game.getFragmentManager(), "forget_pwd");
        // Reading this code adds it to sms's read set, so the sms call on the reopened page waits
        // for a new code instead of returning this one.
        sms(closed, phone);
        ((DialogFragment) closed.getParentFragment()).getDialog().cancel();
        waitFor(() -> game.getFragmentManager().findFragmentByTag("forget_pwd") == null);
        click(loginPage, "tv_forget_pwd");
        Fragment reset = body(game.getFragmentManager(), "forget_pwd");
        View page = reset.getView();
        // The value returned is the code the server issued for this page's serial number, and it
        // is also what et_image_verify must accept below.
        String captcha = sms(reset, phone);
        waitFor(() -> ((ImageView) view(page, "img_verify")).getDrawable() instanceof BitmapDrawable);
        Bitmap image = ((BitmapDrawable) ((ImageView) view(page, "img_verify")).getDrawable()).getBitmap();
        // getPixels fills one int per pixel, row by row, with the stride equal to the bitmap
        // width.
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        assertTrue("captcha text drawn", IntStream.of(pixels).anyMatch(p -> p == 0xFFFF8400));

        text(page, "et_accounts", phone);
        // Appending a digit makes the captcha wrong, so the first submit must raise the error
        // toast.
        text(page, "et_image_verify", captcha + "0");
        click(page, "btn_sure");
        toast("验证码错误");
        text(page, "et_image_verify", captcha);
        click(page, "btn_sure");
        text(page, "et_phone", "13700137001");
        click(page, "btn_sure");
        toast("号码错误");
        text(page, "et_phone", phone);
        click(page, "btn_sure");
        waitFor(() -> view(page, "ll_setpwd").getVisibility() == View.VISIBLE);
        // A five-character password is refused as too short; reset123 has eight characters.
        text(page, "et_newpwd", "12345");
        click(page, "btn_sure");
        toast("密码过于简单，请大于6位数");
        text(page, "et_newpwd", "reset123");
        click(page, "btn_sure");
        click(page, "btn_send");
        text(page, "et_verify", sms(reset, phone));
        click(page, "btn_sure");

        // A successful reset fills the login screen's fields, so the test waits for et_pwd before
        // checking the account and logging in.
        waitFor(() -> text(loginPage, "et_pwd").equals("reset123"));
        assertEquals(phone, text(loginPage, "et_accounts"));
        click(loginPage, "tv_sure");
        waitFor(() -> login.value != null);
    }
}
