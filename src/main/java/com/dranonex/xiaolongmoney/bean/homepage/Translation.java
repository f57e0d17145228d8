package com.dranonex.xiaolongmoney.bean.homepage;

/**
 * Reply of the polling call, filled by Gson.
 */
public class Translation {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
