/*
 * Processes a login reply on the main thread. On success it stores platform, server and ip from
 * the reply extras on the game proxy and reports to the login callback. On failure it counts
 * attempts in the proxy's shared loginRetryCount and schedules LoginRetryTask through the proxy's
 * handler until the limit is reached.
 */
package com.bririrex.game;

import android.os.Bundle;
import android.text.TextUtils;

import com.bririrex.game.model.SGResult;

import org.json.JSONException;
import org.json.JSONObject;

final class LoginResultTask implements Runnable
{
	final ResultPoster owner;
	private final SGResult loginResult;
	private final Bundle extras;
	private final SGResult callbackResult;

	LoginResultTask(final ResultPoster owner, final SGResult loginResult, final Bundle extras, final SGResult callbackResult)
	{
		this.owner = owner;
		this.loginResult = loginResult;
		this.extras = extras;
		this.callbackResult = callbackResult;
	}

	@Override
	public final void run()
	{
		if (this.loginResult.isOK())
		{
			// extras must be non-null on success; platform is assigned before loadSvr() runs, and
			// server and ip after it.
			this.owner.gameProxy.platform = this.extras.getString("platform");
			this.owner.gameProxy.loadSvr();
			this.owner.gameProxy.server = this.extras.getString("server");
			this.owner.gameProxy.serverIp = this.extras.getString("ip");
			if (!TextUtils.isEmpty(this.owner.gameProxy.server))
			{
				final JSONObject obj = new JSONObject();
				try
				{
					obj.put("server", this.owner.gameProxy.server);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				// With server "s1" the callback gets code 1000 and the message {"server":"s1"};
				// with no server it gets the fallback result that was given to ResultPoster.
				this.owner.gameProxy.loginResultCallback.onComplete(SGResult.withCodeMsg(1000, obj.toString()));
			}
			else
			{
				this.owner.gameProxy.loginResultCallback.onComplete(this.callbackResult);
			}
		}
		else
		{
			// retry up to 3 times, 3 seconds apart
			++this.owner.gameProxy.loginRetryCount;
			// Trace from 0: failures one and two raise the count to 1 and 2 and each schedules a
			// retry; failure three reaches 3, resets the counter to 0 and passes the failed result
			// on.
			if (this.owner.gameProxy.loginRetryCount < 3)
			{
				this.owner.gameProxy.mHandler.postDelayed(new LoginRetryTask(this, this.callbackResult), 3000L);
			}
			else
			{
				this.owner.gameProxy.loginRetryCount = 0;
				this.owner.gameProxy.loginResultCallback.onComplete(this.loginResult);
			}
		}
	}
}
