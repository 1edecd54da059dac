/*
 * Runnable that requests login info again through the game proxy after the delay. It passes along
 * the same fallback result, so a later success without a server still reports it.
 */
package com.bririrex.game;

import com.bririrex.game.model.SGResult;

final class LoginRetryTask implements Runnable
{
	final LoginResultTask loginTask;
	private final SGResult result;

	LoginRetryTask(final LoginResultTask loginTask, final SGResult result)
	{
		this.loginTask = loginTask;
		this.result = result;
	}

	@Override
	public final void run()
	{
		this.loginTask.owner.gameProxy.requestLoginInfo(this.result);
	}
}
