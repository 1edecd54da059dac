package com.bririrex.game;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bririrex.game.model.SGPayParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The scale PayDispatchTask hands LINYOUCharger for channel code "1001": from the order's data, else 0. */
@RunWith(RobolectricTestRunner.class)
public class PayDispatchTaskTest {

    @Test
    public void scaleIsReadFromTheOrderDataOrIsZero() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[][] cases = {{"{\"scale\":10}", "10"}, {"", "0"}, {"not json", "0"}};
        for (String[] c : cases) {
            SGPayParam param = new SGPayParam(null);
            param.setOtherInfo(c[0]);
            ShadowLog.clear();
            new PayDispatchTask(null, "1001", param, activity).run();
            assertTrue(c[0], ShadowLog.getLogs().stream().anyMatch(l -> ("linyou scale:" + c[1]).equals(l.msg)));
        }
    }
}
