/*
 * Registers two accounts on the stub server under this device's id, so the login screen's saved
 * list holds both and the first fills the account field. The test toggles the password eye and
 * then uses the drop-down. Row 0 is the second account; deleting row 1, the first account, empties
 * the field and leaves one row. After a login with the second account, a new login call must
 * answer without any taps.
 */
package com.norriria.common.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lib.csmaster.sdk.CSMasterSDK;
import com.norriria.common.utils.DeviceUtil;
import com.norriria.common.utils.PrefUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The first run fills the accounts of this device; the drop-down selects and deletes saved
 * accounts, and after a delete one tap opens it again; the eye shows the password; after a login
 * the next login dialog logs in by itself.
 */
public class SavedAccountsTest extends ScreenTestCase {

    @Test
    public void savedAccountsOnTheLoginScreen() throws Exception {
        // Both registrations use the id DeviceUtil reports for this application, tying the
        // accounts to this device.
        JSONObject device = new JSONObject().put("deviceId", DeviceUtil.getDeviceId(RuntimeEnvironment.getApplication()));
        String first = server("gamesdk-register/playerRegister", device).getString("account");
        JSONObject second = server("gamesdk-register/playerRegister", device);
        View page = openLogin();
        waitFor(() -> text(page, "et_accounts").equals(first));
        assertTrue(PrefUtils.hasAccount(game, second.getString("account")));

        TextView pwd = (TextView) view(page, "et_pwd");
        click(page, "tv_pwd_visible");
        assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        click(page, "tv_pwd_visible");
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);

        click(page, "tv_select_accounts");
        assertEquals(second.getString("account"), row(0, 0).getText().toString());
        row(0, 0).performClick();
        assertEquals(second.getString("account"), text(page, "et_accounts"));
        click(page, "tv_select_accounts");
        // Tapping the second row's delete mark removes the first account and also clears the
        // account field, as the next assertions require.
        row(1, 1).performClick();
        assertFalse(PrefUtils.hasAccount(game, first));
        assertEquals("", text(page, "et_accounts"));
        // Idling the main looper runs whatever the delete posted before the drop-down is opened
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        click(page, "tv_select_accounts");
        // Climbing two parents from the row's title reaches the list of rows; one child means only
        // the second account remains.
        assertEquals(1, ((ViewGroup) row(0, 0).getParent().getParent()).getChildCount());
        row(0, 0).performClick();
        assertEquals(second.getString("account"), text(page, "et_accounts"));
        text(page, "et_pwd", second.getString("password"));
        click(page, "tv_sure");
        waitFor(() -> login.value != null);
        // Clearing the value lets the next wait detect the answer to the second login call.
        login.value = null;
        CSMasterSDK.getInstance().login(game, login);
        waitFor(() -> login.value != null);
    }

    /** The shown drop-down's row (last saved first): its title (0) or its delete mark (1). */
    private static TextView row(int row, int part) {
        // Reads the application's latest popup window, so a row is only meaningful right after the
        // drop-down has been opened.
        ViewGroup list = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        return (TextView) ((ViewGroup) list.getChildAt(row)).getChildAt(part);
    }
}
