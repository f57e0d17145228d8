package com.dranonex.xiaolongmoney.activity.homepage;

/**
 * 福利页：extras url, seconds, type, access_token
 */
public class PlayAd_WelfareActivity extends PlayAdActivity {
}
