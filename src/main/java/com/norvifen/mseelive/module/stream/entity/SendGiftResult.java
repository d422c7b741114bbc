package com.norvifen.mseelive.module.stream.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to sending a gift (40008): the sender's coin balance after paying for it.
 */
public class SendGiftResult {

    @SerializedName("num_coins")
    private int numCoins = -1;

    public int getNumCoins() {
        return numCoins;
    }

    public void setNumCoins(int numCoins) {
        this.numCoins = numCoins;
    }
}
