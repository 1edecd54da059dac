package com.lib.csmaster.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cs.master.callback.CSMasterCallBack;
import com.cs.master.entity.CSMasterErrorInfo;
import com.lib.csmaster.demo.DemoGameActivity;
import com.norriria.common.http.HttpClient;
import com.norriria.common.request.RequestParams;
import com.norriria.common.tools.widget.FloatMenuView;
import com.norriria.common.utils.DeviceUtil;
import com.norriria.common.utils.ResUtils;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stub.server.AccountServer;
import stub.server.ProxyServer;

/**
 * Base of the tests: the server stand-ins on this machine, the settings pointed at them, and the
 * example game started as the program starts it. The SDK keeps process-wide singletons, so each
 * test class runs in a process of its own (surefire reuseForks=false).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestCase {
    protected AccountServer accountServer;
    protected ProxyServer proxyServer;
    /** What would end the app: an exception that reached the main thread's handler. */
    private static volatile Throwable crash;

    @Before
    public void startServers() {
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crash = e);
        accountServer = AccountServer.start(0);
        proxyServer = ProxyServer.start(0);
        System.setProperty("sdk.server.url", accountServer.url());
        System.setProperty("sg.server.url", proxyServer.url());
    }

    @After
    public void stopServers() {
        accountServer.stop();
        proxyServer.stop();
    }

    /** Starts the example game and waits for the SDK's init callback. */
    protected DemoGameActivity startGame() {
        DemoGameActivity game = Robolectric.buildActivity(DemoGameActivity.class).setup().get();
        waitFor(() -> logged("初始化成功"));
        return game;
    }

    /**
     * Makes an account on this device at the account server, then logs it in through the game's
     * login dialog (once the dialog has filled in the device's account) and waits until the SDK has
     * the user id. Answers the server's account, password, fid and token.
     */
    protected JSONObject login(DemoGameActivity game) throws Exception {
        JSONObject account = server("gamesdk-register/playerRegister", new JSONObject().put("deviceId", DeviceUtil.getDeviceId(game)));
        game.login();
        waitFor(() -> account.getString("account").equals(
                ((EditText) loginDialog(game).findViewById(ResUtils.getId("et_accounts"))).getText().toString()));
        submit(game, account.getString("account"), account.getString("password"));
        waitFor(() -> logged("uid:" + account.getString("fid")));
        return account;
    }

    /** A request to the account server, made outside the screens (setup). */
    protected JSONObject server(String path, JSONObject body) throws Exception {
        RequestParams params = new RequestParams();
        params.setBody(body.toString());
        return new JSONObject(HttpClient.getInstance().post(accountServer.url() + path, params)
                .toBlocking().first().getMessage());
    }

    /** The login dialog, once it shows its first screen. */
    protected static Dialog loginDialog(DemoGameActivity game) {
        Dialog[] dialog = new Dialog[1];
        waitFor(() -> {
            DialogFragment f = (DialogFragment) game.getFragmentManager().findFragmentByTag("BSTDialogFragment");
            dialog[0] = f == null ? null : f.getDialog();
            return dialog[0] != null && dialog[0].isShowing() && dialog[0].findViewById(ResUtils.getId("tv_sure")) != null;
        });
        return dialog[0];
    }

    /** Fills the shown login dialog's account and password and taps its login button. */
    protected static void submit(DemoGameActivity game, String name, String password) {
        Dialog dialog = loginDialog(game);
        ((EditText) dialog.findViewById(ResUtils.getId("et_accounts"))).setText(name);
        ((EditText) dialog.findViewById(ResUtils.getId("et_pwd"))).setText(password);
        dialog.findViewById(ResUtils.getId("tv_sure")).performClick();
    }

    /** The float menu's button on the game, or null. */
    protected static View floatButton(Activity game) {
        ViewGroup content = game.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof FloatMenuView) {
                return content.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Runs the main looper, letting background work finish, until condition holds (10 s at most);
     * fails at once if the app crashed.
     */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("condition not reached in 10 s");
                }
                shadowOf(Looper.getMainLooper()).idle();
                if (crash != null) {
                    throw new AssertionError("the app crashed", crash);
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (message.equals(item.msg)) {
                return true;
            }
        }
        return false;
    }

    /** A CSMaster callback that keeps its answer. */
    protected static class Answer<T> implements CSMasterCallBack<T> {
        public volatile T value;
        public volatile CSMasterErrorInfo error;

        @Override
        public void onSuccess(T t) {
            value = t;
        }

        @Override
        public void onFailed(CSMasterErrorInfo errorInfo) {
            error = errorInfo;
        }

        public boolean done() {
            return value != null || error != null;
        }
    }
}
