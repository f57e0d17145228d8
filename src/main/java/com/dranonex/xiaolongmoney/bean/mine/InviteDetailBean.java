/*
 * Immutable record of one invited user, set once by the constructor. Getters hand back the raw
 * strings, so time formatting and commission arithmetic are left to callers.
 */
package com.dranonex.xiaolongmoney.bean.mine;

/**
 * One invited user; recruit_time is unix seconds.
 */
public class InviteDetailBean {

    private String id;
    private String nickname;
    private String head_img;
    private String avatar;
    /**
     * Multiply by 1000 before building a Date from this value; for example, 1600000000 s is
     * 1600000000000 ms.
     */
    private String recruit_time;
    private String commission;

    public InviteDetailBean(String id, String nickname, String head_img, String avatar, String recruit_time,
            String commission) {
        this.id = id;
        this.nickname = nickname;
        this.head_img = head_img;
        this.avatar = avatar;
        this.recruit_time = recruit_time;
        this.commission = commission;
    }

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHead_img() {
        return head_img;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getRecruit_time() {
        return recruit_time;
    }

    public String getCommission() {
        return commission;
    }
}
