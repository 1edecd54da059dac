/*
 * HTTP callback that parses the response and calls gameProxy.uploadData with the activity and the
 * response's "t" string, but only when the frame is OK and its "allowUpload" flag is true. Any
 * other response ends here without further action.
 */
package com.bririrex.game;

import android.app.Activity;

import com.bririrex.game.interf.SGHttpRequestDelegate;
import com.bririrex.sdk.net.SGResponseJson;

final class UploadRoleCallback extends SGHttpRequestDelegate
{
	final SGGameProxyCommon gameProxy;
	private final Activity activity;

	UploadRoleCallback(final SGGameProxyCommon gameProxy, final Activity activity)
	{
		this.gameProxy = gameProxy;
		this.activity = activity;
	}

	@Override
	public final void onComplete(final SGResponseJson sgResponseJson)
	{
		final SGFrameDataJson sgFrameDataJson = new SGFrameDataJson().init(sgResponseJson.bodyString(), true);
		if (sgFrameDataJson.isOK() && sgFrameDataJson.getBoolean("allowUpload"))
		{
			this.gameProxy.uploadData(this.activity, sgFrameDataJson.getString("t"));
		}
	}
}
