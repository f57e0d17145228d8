/*
 * Declares an empty activity whose behavior comes entirely from BaseActivity.
 */
package com.dranonex.xiaolongmoney.activity.mine;

import com.dranonex.xiaolongmoney.base.BaseActivity;

public class WithdrawHistoryActivity extends BaseActivity {
}
