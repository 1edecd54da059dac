/*
 * Exit handler with no channel exit screen: exit reports that through onNo3rdExiterProvide, and
 * has3rdExitView answers false to match.
 */
package com.bririrex.game;

import android.app.Activity;

import com.bririrex.game.interf.SGExitCallbackInf;
import com.bririrex.game.interf.SGExiterInf;

public class SZYW1Exiter implements SGExiterInf
{
	@Override
	public void exit(final Activity activity, final SGExitCallbackInf callback)
	{
		callback.onNo3rdExiterProvide();
	}

	@Override
	public boolean has3rdExitView(final Activity activity)
	{
		return false;
	}
}
