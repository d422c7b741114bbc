package com.norvifen.mseelive.base;

import java.util.List;

/**
 * A server reply whose data is a list: {"errorcode":int,"errormsg":String,"data":[T...]}.
 */
public class ListResult<T> {

    private int errorcode;

    private String errormsg;

    private List<T> data;

    public int getErrorcode() {
        return errorcode;
    }

    public void setErrorcode(int errorcode) {
        this.errorcode = errorcode;
    }

    public String getErrormsg() {
        return errormsg;
    }

    public void setErrormsg(String errormsg) {
        this.errormsg = errormsg;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
