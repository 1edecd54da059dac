/*
 * Runnable that shows a toast on the given context. It needs no input beyond that context, because
 * the message text is fixed.
 */
package com.bririrex.game;

import android.content.Context;

import com.bririrex.sdk.utils.SGToast;

final class MissingIdToastTask implements Runnable
{
	final SGGameProxyCommon gameProxy;
	private final Context context;

	MissingIdToastTask(final SGGameProxyCommon gameProxy, final Context context)
	{
		this.gameProxy = gameProxy;
		this.context = context;
	}

	@Override
	public final void run()
	{
		SGToast.showMessage(this.context, "\u6ca1\u6709\u914d\u7f6e\u7528\u6237ID\u6216\u670d\u52a1\u5668ID");
	}
}
