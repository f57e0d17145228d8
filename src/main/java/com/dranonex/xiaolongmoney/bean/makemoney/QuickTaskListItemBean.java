/*
 * Immutable task record taken from a ten-argument constructor. Getters return the strings
 * unchanged, so numeric values such as price and stock need parsing by the caller.
 */
package com.dranonex.xiaolongmoney.bean.makemoney;

/**
 * One task of the task list; cid "1" quick, "2" high-price.
 */
public class QuickTaskListItemBean {

    private String id;
    private String title;
    private String stock;
    private String image;
    private String tags;
    private String cid;
    private String price;
    private String post_status;
    /**
     * weigh and is_recommend are stored but have no getter, so only the constructor touches them.
     */
    private String weigh;
    private String is_recommend;

    /**
     * All ten parameters are Strings in a fixed order, and that order differs from the home page
     * suggest bean: cid comes before price here. Swapped arguments still compile, so match this
     * order exactly.
     */
    public QuickTaskListItemBean(String id, String title, String stock, String image, String tags, String cid,
            String price, String post_status, String weigh, String is_recommend) {
        this.id = id;
        this.title = title;
        this.stock = stock;
        this.image = image;
        this.tags = tags;
        this.cid = cid;
        this.price = price;
        this.post_status = post_status;
        this.weigh = weigh;
        this.is_recommend = is_recommend;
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

    public String getCid() {
        return cid;
    }

    public String getPrice() {
        return price;
    }

    public String getPost_status() {
        return post_status;
    }
}
