/*
 * Holds one upload slot. title, example and key are fixed; img_add starts as passed and is
 * replaced through setImg_add.
 */
package com.dranonex.xiaolongmoney.bean.makemoney;

/**
 * One screenshot to upload: example image, uploaded path and form key.
 */
public class ScreenItemBean {

    private String title;
    private String img_example;
    private String img_add;
    private String key;

    public ScreenItemBean(String title, String img_example, String img_add, String key) {
        this.title = title;
        this.img_example = img_example;
        this.img_add = img_add;
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public String getImg_example() {
        return img_example;
    }

    public String getImg_add() {
        return img_add;
    }

    public String getKey() {
        return key;
    }

    /**
     * Mutates this object in place, so the list that holds it sees the new path without being
     * rebuilt.
     */
    public void setImg_add(String img_add) {
        this.img_add = img_add;
    }
}
