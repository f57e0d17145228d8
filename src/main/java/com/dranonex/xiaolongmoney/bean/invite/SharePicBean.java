/*
 * Immutable holder whose one path is fixed at construction and read back unchanged.
 */
package com.dranonex.xiaolongmoney.bean.invite;

/**
 * One share poster; pic is a server-relative image path.
 */
public class SharePicBean {

    private String pic;

    public SharePicBean(String pic) {
        this.pic = pic;
    }

    public String getPic() {
        return pic;
    }
}
