/*
 * Application subclass that turns on SGLog debug output before the base onCreate runs;
 * attachBaseContext only forwards to the base.
 */
package com.bririrex.game;

import android.app.Application;
import android.content.Context;

import com.bririrex.game.utils.SGLog;

public class SGApplication extends Application
{
	@Override
	public void onCreate()
	{
		SGLog.isDebug = true;
		super.onCreate();
	}

	@Override
	protected void attachBaseContext(final Context base)
	{
		super.attachBaseContext(base);
	}
}
