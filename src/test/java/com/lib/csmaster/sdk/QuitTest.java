/*
 * Checks that the SDK's quit, when there is no platform quit screen, shows a confirmation dialog
 * and reports the player's choice to the game's callback. Each answerOfQuit call starts a new quit
 * and takes the newest alert dialog. It checks the dialog's title, taps one button and idles the
 * main looper before returning the recorded answer. The negative button must give cancel and the
 * positive button quit.
 */
package com.lib.csmaster.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.cs.master.callback.CSMasterQuitCallBack;
import com.lib.csmaster.demo.DemoGameActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The game's quit asks for confirmation (no platform quit screen): cancel, then quit. */
public class QuitTest extends GameTestCase {

    @Test
    public void quitAsksFirst() {
        DemoGameActivity game = startGame();
        assertFalse(CSMasterSDK.getInstance().hadPlatformQuitUI());
        assertEquals("cancel", answerOfQuit(game, DialogInterface.BUTTON_NEGATIVE));
        assertEquals("quit", answerOfQuit(game, DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * The answer is a one-element array so the anonymous callback can write to it; it stays null
     * if neither callback method runs.
     */
    private static String answerOfQuit(DemoGameActivity game, int button) {
        String[] answer = new String[1];
        CSMasterSDK.getInstance().quit(game, new CSMasterQuitCallBack() {
            @Override
            public void quit() {
                answer[0] = "quit";
            }

            @Override
            public void cancel() {
                answer[0] = "cancel";
            }
        });
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认退出游戏？", shadowOf(dialog).getTitle().toString());
        dialog.getButton(button).performClick();
        // Idling the main looper runs whatever the click posted, so the callback has fired before
        // answer[0] is read.
        shadowOf(Looper.getMainLooper()).idle();
        return answer[0];
    }
}
