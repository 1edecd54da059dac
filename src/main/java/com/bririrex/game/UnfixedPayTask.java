/*
 * Runnable posted by PayResultCallback. It hands the pay parameters, which by then hold the
 * returned order id, to the game proxy's charger as a non-fixed payment on the UI thread.
 */
package com.bririrex.game;

import android.content.Context;

import com.bririrex.game.model.SGPayParam;

final class UnfixedPayTask implements Runnable
{
	final PayResultCallback owner;
	private final Context context;
	private final SGPayParam payParam;

	UnfixedPayTask(final PayResultCallback owner, final Context context, final SGPayParam payParam)
	{
		this.owner = owner;
		this.context = context;
		this.payParam = payParam;
	}

	@Override
	public final void run()
	{
		this.owner.gameProxy.charger.payUnFixed(this.context, this.payParam);
	}
}
