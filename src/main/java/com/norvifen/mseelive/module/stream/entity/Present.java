package com.norvifen.mseelive.module.stream.entity;

import com.google.gson.annotations.SerializedName;

/**
 * One gift of the gift catalogue: its id (sent with 40008), name, picture, price in coins and type.
 */
public class Present {

    @SerializedName("gift_id")
    private int giftId;

    @SerializedName("name")
    private String name;

    @SerializedName("pic")
    private String pic;

    /** 价格(金币) **/
    @SerializedName("price")
    private int price;

    @SerializedName("type")
    private int type;

    public Present() {
    }

    public Present(int giftId, String name, String pic, int price, int type) {
        this.giftId = giftId;
        this.name = name;
        this.pic = pic;
        this.price = price;
        this.type = type;
    }

    public int getGiftId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
