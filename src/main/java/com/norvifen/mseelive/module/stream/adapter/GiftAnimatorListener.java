/*
 * A base for animator listeners that only carry state. Each of the three constructors fills one
 * set of fields: the channel, the channel and combo count, or the effect holder. The rest stay at
 * 0 or null for subclasses to read.
 */
package com.norvifen.mseelive.module.stream.adapter;

import android.animation.AnimatorListenerAdapter;

import com.norvifen.mseelive.module.stream.view.GiftEffectManager;

/**
 * 礼物动画监听: 记下动画所属的礼物通道(type)、连击数(lianCount)和礼物条(viewHolder),
 * 供子类在动画开始/结束时使用
 */
public class GiftAnimatorListener extends AnimatorListenerAdapter {

    /** 礼物通道, 1 或 2 **/
    protected int type;

    /** 连击数 **/
    protected int lianCount;

    /** 礼物条 **/
    protected GiftEffectManager.EffectViewHolder viewHolder;

    public GiftAnimatorListener(int type) {
        this.type = type;
    }

    public GiftAnimatorListener(int type, int lianCount) {
        this.type = type;
        this.lianCount = lianCount;
    }

    public GiftAnimatorListener(GiftEffectManager.EffectViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }
}
