/*
 * Runnable that opens the user center through the game proxy's user manager; userManager must
 * already be an SGUserManagerInf, because it is cast without a check.
 */
package com.bririrex.game;

import android.app.Activity;

import com.bririrex.game.interf.SGUserManagerInf;

final class UserCenterTask implements Runnable
{
	final SGGameProxyCommon gameProxy;
	private final Activity activity;

	UserCenterTask(final SGGameProxyCommon gameProxy, final Activity activity)
	{
		this.gameProxy = gameProxy;
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		((SGUserManagerInf) this.gameProxy.userManager).userCenter(this.activity);
	}
}
