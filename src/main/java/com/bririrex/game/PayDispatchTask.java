/*
 * Runs on the UI thread after ChannelPayResultCallback accepts a reply, and picks the charger.
 * Channel code "1001" goes to LINYOUCharger with a scale read from the otherInfo JSON in the pay
 * parameters. Any other code goes to the proxy's charger as a fixed-amount payment.
 */
package com.bririrex.game;

import android.content.Context;
import android.text.TextUtils;

import com.bririrex.game.linyou.LINYOUCharger;
import com.bririrex.game.model.SGPayParam;

import org.json.JSONException;
import org.json.JSONObject;

final class PayDispatchTask implements Runnable
{
	final ChannelPayResultCallback owner;
	private final String channelCode;
	private final SGPayParam payParam;
	private final Context context;

	PayDispatchTask(final ChannelPayResultCallback owner, final String channelCode, final SGPayParam payParam, final Context context)
	{
		this.owner = owner;
		this.channelCode = channelCode;
		this.payParam = payParam;
		this.context = context;
	}

	@Override
	public final void run()
	{
		if ("1001".equals(this.channelCode))
		{
			// scale stays 0 when otherInfo is empty or has no integer "scale"; {"scale":10} yields
			// 10.
			int scale = 0;
			final String otherInfo = this.payParam.getOtherInfo();
			if (!TextUtils.isEmpty(otherInfo))
			{
				try
				{
					scale = new JSONObject(otherInfo).getInt("scale");
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			LINYOUCharger.getInstance().pay(this.context, this.payParam, scale);
		}
		else
		{
			this.owner.gameProxy.charger.payFixed(this.context, this.payParam);
		}
	}
}
