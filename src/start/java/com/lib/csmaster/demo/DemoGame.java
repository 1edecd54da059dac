/*
 * Runs the example game end to end inside one JUnit test under Robolectric. It starts local
 * account and proxy servers and puts their urls in system properties. It then shows the splash and
 * follows it to the game activity. After that it waits for the init log line, calls login and
 * waits for the login dialog. main runs the test through JUnitCore, so it can be started as a
 * plain program.
 */
package com.lib.csmaster.demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stub.server.AccountServer;
import stub.server.ProxyServer;

/**
 * Starts the example game under Robolectric, the Android host here, against the server stand-ins:
 * splash, SDK init, login dialog. Run: mvn -q test-compile exec:java
 */
@RunWith(RobolectricTestRunner.class)
public class DemoGame {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(DemoGame.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit status is 0 only when the test passed, so a calling script can check the run.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Port 0 lets each server take a free port, and both urls are set before any activity is
        // built.
        System.setProperty("sdk.server.url", AccountServer.start(0).url());
        System.setProperty("sg.server.url", ProxyServer.start(0).url());

        DemoSplashActivity splash = Robolectric.buildActivity(DemoSplashActivity.class).setup().get();
        System.out.println("splash shown: " + (splash.findViewById(splash.getResources()
                .getIdentifier("iv_splash", "id", splash.getPackageName())) != null));
        // Moves the main looper's clock 2 s forward so delayed main-thread work runs. The next
        // line throws if the splash started no activity by then.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("splash finished, next: " + next.getComponent().getClassName());

        DemoGameActivity game = Robolectric.buildActivity(DemoGameActivity.class, next).setup().get();
        // Polls the captured log, idling the looper between checks. There is no time limit, so a
        // missing init line hangs the run.
        while (!logged("初始化成功")) {
            idle();
        }
        System.out.println("init callback: 初始化成功");

        game.login();
        DialogFragment dialog = null;
        while (dialog == null || dialog.getDialog() == null) {
            idle();
            dialog = (DialogFragment) game.getFragmentManager().findFragmentByTag("BSTDialogFragment");
        }
        System.out.println("login dialog shown: " + dialog.getDialog().isShowing());
    }

    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (message.equals(item.msg)) {
                return true;
            }
        }
        return false;
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
    }
}
