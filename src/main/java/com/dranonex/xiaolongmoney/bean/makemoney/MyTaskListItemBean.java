/*
 * Immutable record of one task the user has taken, set once through the constructor and read
 * through getters. Every field stays a string, post_status and price included, so any comparison
 * or arithmetic is done by callers.
 */
package com.dranonex.xiaolongmoney.bean.makemoney;

/**
 * One row of the user's own task list.
 */
public class MyTaskListItemBean {

    private String uid;
    private String post_status;
    private String task_id;
    private String title;
    private String image;
    private String price;
    private String cid;
    /**
     * id and task_id are kept side by side, each with its own getter, so callers must pick the
     * right one.
     */
    private String id;

    public MyTaskListItemBean(String uid, String post_status, String task_id, String title, String image,
            String price, String cid, String id) {
        this.uid = uid;
        this.post_status = post_status;
        this.task_id = task_id;
        this.title = title;
        this.image = image;
        this.price = price;
        this.cid = cid;
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public String getPost_status() {
        return post_status;
    }

    public String getTask_id() {
        return task_id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getPrice() {
        return price;
    }

    public String getCid() {
        return cid;
    }

    public String getId() {
        return id;
    }
}
