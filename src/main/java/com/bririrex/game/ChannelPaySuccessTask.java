package com.bririrex.game;

import android.content.Context;

import com.bririrex.game.interf.SGPayCallBackInf;
import com.bririrex.game.model.SGVar;

/**
 * Restarts channel pay with the stored arguments and code "1001". SGVar.channel is read when the
 * task runs, not when it was created.
 */
final class ChannelPaySuccessTask implements Runnable
{
	final ChannelCheckCallback owner;
	private final Context context;
	private final String channelName;
	private final String channelDesc;
	private final int amount;
	private final int quantity;
	private final String extraInfo;
	private final SGPayCallBackInf payCallback;

	ChannelPaySuccessTask(final ChannelCheckCallback owner, final Context context, final String channelName, final String channelDesc, final int amount, final int quantity, final String extraInfo, final SGPayCallBackInf payCallback)
	{
		this.owner = owner;
		this.context = context;
		this.channelName = channelName;
		this.channelDesc = channelDesc;
		this.amount = amount;
		this.quantity = quantity;
		this.extraInfo = extraInfo;
		this.payCallback = payCallback;
	}

	@Override
	public final void run()
	{
		this.owner.gameProxy.startChannelPay(this.context, SGVar.channel, this.channelName, this.channelDesc, this.amount, this.quantity, this.extraInfo, this.payCallback, "1001");
	}
}
