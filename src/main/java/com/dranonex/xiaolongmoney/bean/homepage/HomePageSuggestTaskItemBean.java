/*
 * Immutable value object, filled once through its eight-argument constructor and read through
 * getters. Every value stays the string that was passed, including price and stock, so any number
 * parsing is up to callers.
 */
package com.dranonex.xiaolongmoney.bean.homepage;

/**
 * One suggested task on the home page.
 */
public class HomePageSuggestTaskItemBean {

    private String id;
    private String title;
    private String stock;
    private String image;
    private String tags;
    private String price;
    /**
     * is_old is kept but has no getter, so nothing outside the class can read it.
     */
    private String is_old;
    private String cid;

    /**
     * Every parameter is a String, so swapping two of them, say price and tags, still compiles and
     * silently mislabels the data; match this order exactly.
     */
    public HomePageSuggestTaskItemBean(String id, String title, String stock, String image, String tags,
            String price, String is_old, String cid) {
        this.id = id;
        this.title = title;
        this.stock = stock;
        this.image = image;
        this.tags = tags;
        this.price = price;
        this.is_old = is_old;
        this.cid = cid;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getStock() {
        return stock;
    }

    public String getImage() {
        return image;
    }

    public String getTags() {
        return tags;
    }

    public String getPrice() {
        return price;
    }

    public String getCid() {
        return cid;
    }
}
