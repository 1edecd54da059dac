package com.norriria.common.account;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cs.master.entity.user.CSMasterGotUserInfo;
import com.lib.csmaster.demo.DemoGameActivity;
import com.lib.csmaster.sdk.CSMasterSDK;
import com.lib.csmaster.sdk.GameTestCase;
import com.norriria.common.utils.ResUtils;

import java.lang.reflect.Field;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.AccountServer;

/** Screen tests: the game, its login dialog, the float menu, and taps on a screen's views. */
public abstract class ScreenTestCase extends GameTestCase {
    protected DemoGameActivity game;
    protected Answer<CSMasterGotUserInfo> login = new Answer<CSMasterGotUserInfo>() { };
    private final Set<String> readCodes = new HashSet<>();

    /** Starts the game and opens the login dialog as the game's login button does; its first screen. */
    protected View openLogin() {
        game = startGame();
        CSMasterSDK.getInstance().login(game, login);
        return screen(game.getFragmentManager(), "BSTDialogFragment");
    }

    /** Opens the login dialog and logs in with a new one-tap account. */
    protected void loginNewAccount() {
        click(openLogin(), "tv_register");
        waitFor(() -> login.value != null);
    }

    /** The view of the fragment with this tag, once it is shown. */
    protected static View screen(FragmentManager fm, String tag) {
        waitFor(() -> {
            Fragment f = fm.findFragmentByTag(tag);
            return f != null && f.isResumed() && f.getView() != null
                    && (!(f instanceof DialogFragment) || ((DialogFragment) f).getDialog() != null);
        });
        return fm.findFragmentByTag(tag).getView();
    }

    /** The page in the body of the dialog with this tag, once it is shown. */
    protected static Fragment body(FragmentManager fm, String dialogTag) {
        screen(fm, dialogTag);
        FragmentManager child = fm.findFragmentByTag(dialogTag).getChildFragmentManager();
        waitFor(() -> {
            Fragment f = child.findFragmentById(ResUtils.getId("flBody"));
            return f != null && f.isResumed() && f.getView() != null;
        });
        return child.findFragmentById(ResUtils.getId("flBody"));
    }

    /** Opens the account centre from the float menu's item; its view. */
    protected View openAccountCentre() {
        openFloatItem();
        return screen(game.getFragmentManager(), "manage");
    }

    /** Opens the account centre, then its item's page once the player info has come; the page. */
    protected Fragment openCentrePage(String item) {
        View centre = openAccountCentre();
        waitFor(() -> view(centre, item).hasOnClickListeners());
        click(centre, item);
        return body(game.getFragmentManager(), "manage");
    }

    /** Taps the float menu, then its account item. */
    protected void openFloatItem() {
        View button = floatButton(game);
        assertNotNull("float menu", button);
        button.performClick();
        ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                .getChildAt(0).performClick();
    }

    protected static View view(View root, String id) {
        View v = root.findViewById(ResUtils.getId(id));
        assertNotNull(id, v);
        return v;
    }

    protected static void click(View root, String id) {
        view(root, id).performClick();
    }

    protected static void text(View root, String id, String value) {
        ((TextView) view(root, id)).setText(value);
    }

    protected static String text(View root, String id) {
        return ((TextView) view(root, id)).getText().toString();
    }

    /** Waits for a toast with this text. */
    protected static void toast(String text) {
        try {
            waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            throw new AssertionError("no toast " + text + ", last: " + ShadowToast.getTextOfLatestToast(), e);
        }
    }

    /**
     * The code the server sent to phone that was not read before (the SMS the user reads), once the
     * screen has the code's serial number.
     */
    @SuppressWarnings("unchecked")
    protected String sms(Fragment screen, String phone) throws Exception {
        Field f = AccountServer.class.getDeclaredField("codes");
        f.setAccessible(true);
        Map<String, String[]> codes = (Map<String, String[]>) f.get(accountServer);
        String[] code = new String[2];
        waitFor(() -> {
            try {
                for (Map.Entry<String, String[]> e : Map.copyOf(codes).entrySet()) {
                    if (phone.equals(e.getValue()[1]) && readCodes.add(e.getKey())) {
                        code[0] = e.getKey();
                        code[1] = e.getValue()[0];
                    }
                }
            } catch (ConcurrentModificationException e) {
                // the server is adding a code: look again
            }
            return code[0] != null;
        });
        Field serial = screen.getClass().getDeclaredField("serialNo");
        serial.setAccessible(true);
        waitFor(() -> code[0].equals(serial.get(screen)));
        return code[1];
    }
}
