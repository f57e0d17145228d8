/*
 * Wraps a single marquee string that is set at construction and never changed afterwards.
 */
package com.dranonex.xiaolongmoney.bean.homepage;

/**
 * One line of the home page marquee.
 */
public class MarqueeBean {

    private String txt;

    public MarqueeBean(String txt) {
        this.txt = txt;
    }

    public String getTxt() {
        return txt;
    }
}
