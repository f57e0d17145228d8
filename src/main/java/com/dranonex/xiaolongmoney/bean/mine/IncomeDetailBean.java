/*
 * Immutable income record built from twelve strings and read back through getters. None of the
 * getters parse or convert, so time formatting and money arithmetic happen in callers.
 */
package com.dranonex.xiaolongmoney.bean.mine;

/**
 * One income record; createtime is unix seconds.
 */
public class IncomeDetailBean {

    private String id;
    private String uid;
    private String task_id;
    private String type;
    /**
     * The value is in seconds, not milliseconds: multiply by 1000 before building a Date, so
     * "1600000000" becomes 1600000000000 ms.
     */
    private String createtime;
    private String sum;
    private String cid;
    private String nickname;
    /**
     * avatar and head_img are two separate image fields, each with its own getter; the class does
     * not choose between them.
     */
    private String avatar;
    private String head_img;
    private String title;
    private String is_apprentice;

    /**
     * Twelve String parameters in a fixed order. A swapped pair such as sum and cid still
     * compiles, so match the order exactly when building from a reply.
     */
    public IncomeDetailBean(String id, String uid, String task_id, String type, String createtime, String sum,
            String cid, String nickname, String avatar, String head_img, String title, String is_apprentice) {
        this.id = id;
        this.uid = uid;
        this.task_id = task_id;
        this.type = type;
        this.createtime = createtime;
        this.sum = sum;
        this.cid = cid;
        this.nickname = nickname;
        this.avatar = avatar;
        this.head_img = head_img;
        this.title = title;
        this.is_apprentice = is_apprentice;
    }

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getTask_id() {
        return task_id;
    }

    public String getType() {
        return type;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getSum() {
        return sum;
    }

    public String getCid() {
        return cid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getHead_img() {
        return head_img;
    }

    public String getTitle() {
        return title;
    }

    public String getIs_apprentice() {
        return is_apprentice;
    }
}
