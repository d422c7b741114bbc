/*
 * Pay channel codes passed as ptype, sent as decimal text.
 */
package com.norvifen.mseelive.module.recharge.entity;

/**
 * @Description:支付渠道
 * 
 */
public interface PayChannels {

	public static final int ZHI_FU_BAO = 1;
	public static final int WEI_XIN = 2;
}
