package com.dranonex.xiaolongmoney.activity.homepage;

/**
 * 抽奖页：extras url, seconds, type, access_token
 */
public class PlayAd_LotteryActivity extends PlayAdActivity {
}
