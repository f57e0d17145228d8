/*
 * Immutable ranking record set by the constructor and read through getters; every value stays a
 * string, the numeric ones included.
 */
package com.dranonex.xiaolongmoney.bean.mine;

/**
 * One ranking row; commission is the earned sum, ranking "1".."n".
 */
public class RankingBean {

    private String id;
    private String avatar;
    private String head_img;
    private String nickname;
    private String commission;
    private String recruit_sum;
    /**
     * Because ranking is a string, sorting on it compares text: "10" sorts before "2" unless it is
     * parsed to an int first.
     */
    private String ranking;

    /**
     * Seven String parameters in a fixed order; swapping commission and recruit_sum would still
     * compile and mislabel both.
     */
    public RankingBean(String id, String avatar, String head_img, String nickname, String commission,
            String recruit_sum, String ranking) {
        this.id = id;
        this.avatar = avatar;
        this.head_img = head_img;
        this.nickname = nickname;
        this.commission = commission;
        this.recruit_sum = recruit_sum;
        this.ranking = ranking;
    }

    public String getId() {
        return id;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getHead_img() {
        return head_img;
    }

    public String getNickname() {
        return nickname;
    }

    public String getCommission() {
        return commission;
    }

    public String getRecruit_sum() {
        return recruit_sum;
    }

    public String getRanking() {
        return ranking;
    }
}
