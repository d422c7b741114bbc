package com.norvifen.mseelive.base;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a list, the data of a BaseResult: {"total":int,"list":[T...]}.
 */
public class BaseListResult<T> {

    private int total;

    /**
     * Gson fills this field from the JSON key "list".
     */
    @SerializedName("list")
    private List<T> listContent;

    public int getTotal() {
        return total;
    }

    public List<T> getListContent() {
        return listContent;
    }
}
