/*
 * Runnable that forwards a role level-up report to the game proxy's user manager on whatever
 * thread it is posted to. It does nothing when userManager is null or is not an SGUserManagerInf,
 * so posting it before a manager is set is harmless.
 */
package com.bririrex.game;

import android.app.Activity;

import com.bririrex.game.interf.SGUserManagerInf;
import com.bririrex.game.model.SGRoleParam;

final class RoleUpgradeAltTask implements Runnable
{
	final SGGameProxyCommon gameProxy;
	private final Activity activity;
	private final SGRoleParam roleParam;

	RoleUpgradeAltTask(final SGGameProxyCommon gameProxy, final Activity activity, final SGRoleParam roleParam)
	{
		this.gameProxy = gameProxy;
		this.activity = activity;
		this.roleParam = roleParam;
	}

	@Override
	public final void run()
	{
		if (this.gameProxy.userManager == null || !(this.gameProxy.userManager instanceof SGUserManagerInf))
		{
			return;
		}
		((SGUserManagerInf) this.gameProxy.userManager).roleUpgrade(this.activity, this.roleParam);
	}
}
