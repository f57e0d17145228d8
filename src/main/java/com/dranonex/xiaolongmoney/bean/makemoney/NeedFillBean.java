/*
 * Describes one input field. name, info and key are fixed at construction; value is the only
 * mutable part and is updated through setValue.
 */
package com.dranonex.xiaolongmoney.bean.makemoney;

/**
 * One text field of a high-price task; value is what the user typed.
 */
public class NeedFillBean {

    private String name;
    private String info;
    private String key;
    private String value;

    public NeedFillBean(String name, String info, String key, String value) {
        this.name = name;
        this.info = info;
        this.key = key;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    /**
     * Replaces the stored text in place, so any list holding this object sees the new value
     * without being rebuilt.
     */
    public void setValue(String value) {
        this.value = value;
    }
}
