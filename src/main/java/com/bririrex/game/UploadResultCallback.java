/*
 * HTTP callback for a data upload that parses the response body into an SGFrameDataJson and prints
 * "success" or "fail" to standard output. Nothing else is updated in either case.
 */
package com.bririrex.game;

import com.bririrex.game.interf.SGHttpRequestDelegate;
import com.bririrex.sdk.net.SGResponseJson;

final class UploadResultCallback extends SGHttpRequestDelegate
{
	final SGGameProxyCommon gameProxy;

	UploadResultCallback(final SGGameProxyCommon gameProxy)
	{
		this.gameProxy = gameProxy;
	}

	@Override
	public final void onComplete(final SGResponseJson sgResponseJson)
	{
		final SGFrameDataJson frame = new SGFrameDataJson().init(sgResponseJson.bodyString(), true);
		if (frame.isOK())
		{
			System.out.println("success");
		}
		else
		{
			System.out.println("fail");
		}
	}
}
