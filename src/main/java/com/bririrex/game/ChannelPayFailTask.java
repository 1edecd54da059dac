/*
 * Runnable posted by ChannelCheckCallback when the check does not pass. It starts the channel
 * payment through the owner's game proxy with the channel from SGVar.channel and an empty last
 * argument, so the payment still goes ahead but without the "1001" value that the success path
 * passes.
 */
package com.bririrex.game;

import android.content.Context;

import com.bririrex.game.interf.SGPayCallBackInf;
import com.bririrex.game.model.SGVar;

final class ChannelPayFailTask implements Runnable
{
	final ChannelCheckCallback owner;
	private final Context context;
	private final String name;
	private final String goodsId;
	private final int amount;
	private final int quantity;
	private final String cpOrderId;
	private final SGPayCallBackInf payCallback;

	ChannelPayFailTask(final ChannelCheckCallback owner, final Context context, final String name, final String goodsId, final int amount, final int quantity, final String cpOrderId, final SGPayCallBackInf payCallback)
	{
		this.owner = owner;
		this.context = context;
		this.name = name;
		this.goodsId = goodsId;
		this.amount = amount;
		this.quantity = quantity;
		this.cpOrderId = cpOrderId;
		this.payCallback = payCallback;
	}

	@Override
	public final void run()
	{
		this.owner.gameProxy.startChannelPay(this.context, SGVar.channel, this.name, this.goodsId, this.amount, this.quantity, this.cpOrderId, this.payCallback, "");
	}
}
