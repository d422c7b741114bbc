package com.norvifen.mseelive.module.stream.entity;

import com.google.gson.annotations.SerializedName;

/**
 * One gift of the gift catalogue: its id (sent with 40008), name and price in coins.
 */
public class Present {

    /**
     * An int here, while StreamApi.givePresent takes the gift id as a String.
     */
    @SerializedName("gift_id")
    private int giftId;

    @SerializedName("name")
    private String name;

    /** 价格(金币) **/
    @SerializedName("price")
    private int price;

    /**
     * All three fields are fixed at construction; there are no setters.
     */
    public Present(int giftId, String name, int price) {
        this.giftId = giftId;
        this.name = name;
        this.price = price;
    }

    public int getGiftId() {
        return giftId;
    }

    public String getName() {
        return name;
    }

    public int getPrice() {
        return price;
    }
}
