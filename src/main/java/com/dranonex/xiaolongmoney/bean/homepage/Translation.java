/*
 * With no constructor or setter, msg stays null unless it is set reflectively.
 */
package com.dranonex.xiaolongmoney.bean.homepage;

/**
 * Reply of the polling call, filled by Gson.
 */
public class Translation {

    private String msg;

    public String getMsg() {
        return msg;
    }
}
