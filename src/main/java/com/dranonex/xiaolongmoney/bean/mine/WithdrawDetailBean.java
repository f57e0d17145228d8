/*
 * Immutable withdrawal record filled through the constructor. Getters return the strings
 * unchanged, so status checks compare text such as "2" rather than numbers.
 */
package com.dranonex.xiaolongmoney.bean.mine;

/**
 * One withdrawal record; post_status 1 review, 2 paid, 3 failed.
 */
public class WithdrawDetailBean {

    private String createtime;
    private String money;
    private String post_status;
    private String type;
    private String realname;
    /**
     * alipay and wechat are separate account fields, each with its own getter; which one applies
     * is not decided here.
     */
    private String alipay;
    private String wechat;
    private String remarks;

    /**
     * Eight String parameters in a fixed order; createtime comes first here, unlike the id-first
     * order of the other beans.
     */
    public WithdrawDetailBean(String createtime, String money, String post_status, String type,
            String realname, String alipay, String wechat, String remarks) {
        this.createtime = createtime;
        this.money = money;
        this.post_status = post_status;
        this.type = type;
        this.realname = realname;
        this.alipay = alipay;
        this.wechat = wechat;
        this.remarks = remarks;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getMoney() {
        return money;
    }

    public String getPost_status() {
        return post_status;
    }

    public String getType() {
        return type;
    }

    public String getRealname() {
        return realname;
    }

    public String getAlipay() {
        return alipay;
    }

    public String getWechat() {
        return wechat;
    }

    public String getRemarks() {
        return remarks;
    }
}
