package com.norriria.common.account;

import static org.junit.Assert.assertEquals;

import android.app.DialogFragment;
import android.view.View;

import com.cs.master.entity.user.CSMasterGotUserInfo;
import com.lib.csmaster.sdk.CSMasterSDK;
import com.norriria.common.utils.PrefUtils;

import org.junit.Test;

/** The float menu's account item opens the account centre; its logout reaches the game. */
public class AccountCentreTest extends ScreenTestCase {

    @Test
    public void accountCentreShowsTheAccountAndLogsOut() {
        loginNewAccount();
        Answer<CSMasterGotUserInfo> floatAnswer = new Answer<CSMasterGotUserInfo>() { };
        CSMasterSDK.getInstance().setFloatViewSwitchAccountListener(game, floatAnswer);
        View centre = openAccountCentre();
        waitFor(() -> text(centre, "tv_name").equals("帐号：" + PrefUtils.getString(game, "account")));
        click(centre, "ll_item3");
        // closed before the answer comes: the logout still reaches the game
        ((DialogFragment) game.getFragmentManager().findFragmentByTag("manage")).getDialog().cancel();
        waitFor(floatAnswer::done);
        assertEquals(-1000103, floatAnswer.error.getCode());

        openFloatItem();
        toast("请先登录");
    }
}
