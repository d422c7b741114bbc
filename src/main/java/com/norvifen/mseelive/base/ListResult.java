package com.norvifen.mseelive.base;

import java.util.List;

/**
 * A server reply whose data is a list: {"errorcode":int,"errormsg":String,"data":[T...]}.
 */
public class ListResult<T> {

    /**
     * There is no errormsg here, so getHttpReturnMsg returns its default for these replies.
     */
    private int errorcode;

    private List<T> data;

    public int getErrorcode() {
        return errorcode;
    }

    public List<T> getData() {
        return data;
    }
}
