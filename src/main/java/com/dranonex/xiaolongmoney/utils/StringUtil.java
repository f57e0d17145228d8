/*
 * The paths are appended to baseUrl. baseUrl and baseQiNiu are not final, so the tests can repoint
 * them at run time to another port or to a socket that holds requests.
 */
package com.dranonex.xiaolongmoney.utils;

/**
 * Server addresses, endpoint paths and request codes. baseUrl and baseQiNiu point at the
 * replacement backend (stubs/server) on this machine; every path starts with "/".
 */
public class StringUtil {
    public static String baseUrl = "http://localhost:18080";
    public static String baseQiNiu = "http://localhost:18080";

    /**
     * Two distinct request codes, so a result handler can tell which request a result answers.
     */
    public static final int requestCode_Install = 1001;
    public static final int requestCode_Phone_TooMee = 1002;

    /**
     * Each path begins with /api/, the same prefix that AppTestBase.api puts between baseUrl and
     * an endpoint name.
     */
    public static String userMsg = "/api/userMsg";
    public static String editUserMsg = "/api/editUserMsg";
    public static String upLoadPic = "/api/upLoadPic";
    public static String img_code = "/api/img_code";
    public static String get_code = "/api/get_code";
    public static String bindMobile = "/api/bindMobile";
    public static String bindMaster = "/api/bindMaster";
    public static String getAgreementData = "/api/getAgreementData";
    public static String poster = "/api/poster";
    public static String withdraw = "/api/withdraw";
    public static String getTaskDetail = "/api/getTaskDetail";
    public static String acceptTask = "/api/acceptTask";
    public static String giveUpTask = "/api/giveUpTask";
    public static String giveUpOldTask = "/api/giveUpOldTask";
    public static String submitTask = "/api/submitTask";
    public static String submitQuickTask = "/api/submitQuickTask";
    public static String taskList = "/api/taskList";
    public static String getMyTask = "/api/getMyTask";
    public static String invitePage = "/api/invitePage";
    public static String leaderboard = "/api/leaderboard";
    public static String getAccountDetail = "/api/getAccountDetail";
    public static String getLotteryWelfare = "/api/getLotteryWelfare";
    public static String getBannerData = "/api/getBannerData";

    public static String login = "/api/login";
    public static String homePage = "/api/homePage";
    public static String helpCenter = "/api/helpCenter";
    public static String bindWechat = "/api/bindWechat";
}
