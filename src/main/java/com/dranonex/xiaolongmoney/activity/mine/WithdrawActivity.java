/*
 * Shows the user's balance, total income and amount already withdrawn, and runs a withdrawal in
 * steps: pick WeChat or Alipay and a fixed amount, pass local eligibility checks, fetch an image
 * captcha, open a confirmation dialog, request an SMS code, then submit. Every request is enqueued
 * on one OkHttp client. Each callback posts a Message with a numeric what code to the single
 * handler, and the handler does the parsing and view updates. The fields filled by parseUserMsg
 * drive the checks in onClick, while clicks set the channel and amount. Results for the later
 * steps go to the dialog kept in withdrawConfigDialog, so that dialog must already exist when they
 * arrive.
 */
package com.dranonex.xiaolongmoney.activity.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranonex.xiaolongmoney.R;
import com.dranonex.xiaolongmoney.base.BaseActivity;
import com.dranonex.xiaolongmoney.dialog.AccountViolationDialog;
import com.dranonex.xiaolongmoney.dialog.NoBindAlipayDialog;
import com.dranonex.xiaolongmoney.dialog.NoBindWechatDialog;
import com.dranonex.xiaolongmoney.dialog.WithdrawConfigDialog;
import com.dranonex.xiaolongmoney.dialog.WithdrawResultDialog;
import com.dranonex.xiaolongmoney.event.BindWeChateSucceedEvent;
import com.dranonex.xiaolongmoney.event.ChangePageEvent;
import com.dranonex.xiaolongmoney.event.UpdateUserInfoEvent;
import com.dranonex.xiaolongmoney.listener.AccountListener;
import com.dranonex.xiaolongmoney.listener.WithdrawDialogListener;
import com.dranonex.xiaolongmoney.utils.CheckNumberUtil;
import com.dranonex.xiaolongmoney.utils.SpUtils;
import com.dranonex.xiaolongmoney.utils.StringUtil;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现
 */
public class WithdrawActivity extends BaseActivity implements WithdrawDialogListener, AccountListener {

    /**
     * The left button closes the screen and the right button opens the withdrawal history for the
     * same access token.
     */
    private TitleBar titleBar;

    /**
     * The first three views show balance figures from user info, and the next two show bind state.
     * Each of the six amount views sets one value of widthdrawCount when tapped, and
     * tv_doWidthDraw starts the checks.
     */
    private TextView
            tv_withDraw_yuer,                                   //可用余额
            tv_withDraw_incomeCount,                            //收益总计
            tv_withDrawd,                                       //已提现
            tv_wechateTxt,                                      //是否绑定微信
            tv_alipayTxt,                                       //是否绑定支付宝
            tv_withDraw_1,                                      //1元提现按钮
            tv_withDraw_10,                                     //10元提现按钮
            tv_withDraw_20,                                     //20元提现按钮
            tv_withDraw_50,                                     //50元提现按钮
            tv_withDraw_100,                                    //100元提现按钮
            tv_withDraw_200,                                    //200元提现按钮
            tv_doWidthDraw;                                     //提交提现

    /**
     * Read when submitting. The submit click is refused with a toast when
     * CheckNumberUtil.checkEditTextIsNull returns false for this field.
     */
    private EditText et_withdraw_RealName;                      //真实姓名

    /**
     * Check marks for the chosen channel. setWechateAlipayCheckStatus shows at most one of them at
     * a time, in step with checkedType.
     */
    private ImageView
            img_wechateCheck,
            img_alipayCheck;

    /**
     * Tapping a row tries to select that channel. The attempt only succeeds when that account is
     * bound.
     */
    private RelativeLayout
            rl_wechateCheck,
            rl_alipayCheck;


    /**
     * Used as the context for intents, dialogs and SpUtils.
     */
    private Context context = this;
    /**
     * One client per activity instance, so that onDestroy's cancelAll reaches every request this
     * screen started. Reads may wait 100 seconds; writes and connects may wait 60.
     */
    private OkHttpClient client = new OkHttpClient.Builder()
            .readTimeout(100, TimeUnit.SECONDS)//设置读取超时时间
            .writeTimeout(60, TimeUnit.SECONDS)//设置写的超时时间
            .connectTimeout(60, TimeUnit.SECONDS)//设置连接超时时间
            .build();
    /**
     * These defaults hold until parseUserMsg replaces them. checkedType stays null until a channel
     * is chosen, and widthdrawCount "0" means no amount is picked yet. The submit click tests both
     * of these first. commission is kept as text and may contain commas, which are stripped before
     * it is parsed as a number.
     */
    private String
            access_token = "",                                  //用户密钥
            commission = "0.00",                                //可用余额
            sum_income = "0.00",                                //收益总额
            withdraw_commission = "0.00",                       //已提现
            is_attention = "0",                                 //是否绑定微信
            checkedType = null,                                 //提现到微信：0、支付宝：1
            widthdrawCount = "0",                               //提现金额（默认选择）
            IDCard = "",                                        //身份证号码
            alipayCount = "",                                   //支付宝账号
            weixinCount = "",                                   //微信账号
            status = "normal",                                  //异常账号限制
            mobile = "";                                        //绑定手机号
    /**
     * is_one 1 keeps the 1-yuan option disabled and routes submission through the first-withdrawal
     * rules. is_task must be 1 before any withdrawal proceeds.
     */
    private int
            is_one = 0,                                         //首次提现（1:首次、0：否）
            is_task = 0;                                        //是否完成过任务

    /**
     * Stays null until showWithdrawConfigDialog first runs. Handler cases 3, 4 and 5 call methods
     * on it.
     */
    private WithdrawConfigDialog withdrawConfigDialog;
    /**
     * Created lazily by getImgCodeFirst and reused afterwards. Handler cases 6 and 7 dismiss it.
     */
    private ZLoadingDialog zLoadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The base setup runs before the layout is inflated, and the layout must be set before
        // initView looks up views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_withdrwaw);
        // The token from the launching intent is kept for every later request and for the screens
        // opened from here.
        access_token = getIntent().getStringExtra("access_token");
        initView();
    }

    /**
     * Binds views and listeners, resets the channel marks, then starts loading user info. The
     * listeners are set up before the load starts, so taps may arrive before the data does.
     */
    @Override
    public void initView() {
        super.initView();
        titleBar = findViewById(R.id.tb_withDraw);
        tv_withDraw_yuer = findViewById(R.id.tv_withDraw_yuer);
        tv_withDraw_incomeCount = findViewById(R.id.tv_withDraw_incomeCount);
        tv_withDrawd = findViewById(R.id.tv_withDrawd);
        rl_wechateCheck = findViewById(R.id.rl_wechateCheck);
        tv_wechateTxt = findViewById(R.id.tv_wechateTxt);
        img_wechateCheck = findViewById(R.id.img_wechateCheck);
        rl_alipayCheck = findViewById(R.id.rl_alipayCheck);
        tv_alipayTxt = findViewById(R.id.tv_alipayTxt);
        img_alipayCheck = findViewById(R.id.img_alipayCheck);
        tv_withDraw_1 = findViewById(R.id.tv_withDraw_1);
        tv_withDraw_10 = findViewById(R.id.tv_withDraw_10);
        tv_withDraw_20 = findViewById(R.id.tv_withDraw_20);
        tv_withDraw_50 = findViewById(R.id.tv_withDraw_50);
        tv_withDraw_100 = findViewById(R.id.tv_withDraw_100);
        tv_withDraw_200 = findViewById(R.id.tv_withDraw_200);
        et_withdraw_RealName = findViewById(R.id.et_withdraw_RealName);
        tv_doWidthDraw = findViewById(R.id.tv_doWidthDraw);

        titleBar.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onTitleClick(View v) {
            }

            @Override
            public void onRightClick(View v) {
                go2WithdrawHistory(access_token);
            }
        });

        rl_wechateCheck.setOnClickListener(this);
        rl_alipayCheck.setOnClickListener(this);
        tv_withDraw_1.setOnClickListener(this);
        tv_withDraw_10.setOnClickListener(this);
        tv_withDraw_20.setOnClickListener(this);
        tv_withDraw_50.setOnClickListener(this);
        tv_withDraw_100.setOnClickListener(this);
        tv_withDraw_200.setOnClickListener(this);
        tv_doWidthDraw.setOnClickListener(this);

        // Must come after setOnClickListener, because setting a listener makes the view clickable
        // again. Until parseUserMsg decides, the 1-yuan option does not respond to taps.
        tv_withDraw_1.setClickable(false);

        // Any value other than 1 or 2 only hides both marks, so checkedType stays null.
        setWechateAlipayCheckStatus(0);
        // The reply comes back as handler message 1.
        getUserMsg(access_token);
    }

    /**
     * Receives every request outcome as a what code and runs parsing and dialogs on the thread the
     * activity was created on, the main thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Calls cancelled by onDestroy still report here; a closed screen takes no result.
            if (isDestroyed()) {
                return;
            }
            // The codes come in pairs: 0/1 for user info, 2/3 for a refreshed captcha, 4/5 for the
            // SMS code, 6/7 for the first captcha, and 8/9 for the withdrawal. The even code is
            // the network failure; the odd code carries the body as a String.
            switch (msg.what) {
                case 0:
                    //网络连接异常
                    showToast("检查网络连接");
                    break;
                case 1:
                    //解析用户信息
                    String dataMsg = (String) msg.obj;
                    parseUserMsg(dataMsg);
                    break;
                case 2:
                    //获取图片验证码失败
                    showToast("获取图片验证码失败");
                    break;
                case 3:
                    //解析图片验证码
                    String dataCodeMsg = (String) msg.obj;
                    parseImgCode(dataCodeMsg);
                    break;
                case 4:
                    //获取验证码失败
                    showToast("获取验证码失败");
                    // Assumes the confirmation dialog is already open, since the SMS request is
                    // only made from that step.
                    withdrawConfigDialog.sendMsgFaild();
                    break;
                case 5:
                    //解析验证码
                    String dataCode = (String) msg.obj;
                    parseCode(dataCode);
                    break;
                case 6:
                    //站位
                    if (zLoadingDialog != null)
                        zLoadingDialog.dismiss();
                    // If the first captcha fails on the network, the confirmation dialog still
                    // opens, with id "000" and no image.
                    showWithdrawConfigDialog("000", "");
                    break;
                case 7:
                    //获取到提现图片验证码
                    if (zLoadingDialog != null)
                        zLoadingDialog.dismiss();
                    String firstImgCode = (String) msg.obj;
                    parseImgCodeFirst(firstImgCode);
                    break;
                case 8:
                    //提现失败
                    showToast("提现失败");
                    break;
                case 9:
                    //提现结果
                    String result = (String) msg.obj;
                    parseWithdrawResult(result);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles the channel rows, the six amounts and submit. Submit checks, in order: channel
     * chosen, amount chosen, real name filled, account status, then the rules for first-time or
     * repeat withdrawal. Only when all pass does getImgCodeFirst start the captcha step.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_wechateCheck:
                setWechateAlipayCheckStatus(1);
                break;
            case R.id.rl_alipayCheck:
                setWechateAlipayCheckStatus(2);
                break;

            case R.id.tv_withDraw_1:
                setMoneyChecked(1);
                break;
            case R.id.tv_withDraw_10:
                setMoneyChecked(10);
                break;
            case R.id.tv_withDraw_20:
                setMoneyChecked(20);
                break;
            case R.id.tv_withDraw_50:
                setMoneyChecked(50);
                break;
            case R.id.tv_withDraw_100:
                setMoneyChecked(100);
                break;
            case R.id.tv_withDraw_200:
                setMoneyChecked(200);
                break;
            case R.id.tv_doWidthDraw:
                // checkedType is null only before any successful channel selection.
                if (checkedType == null) {
                    showToast("请选择提现方式");
                } else if (widthdrawCount.equals("0")) {
                    showToast("请选择提现金额");
                } else {
                    if (!CheckNumberUtil.checkEditTextIsNull(et_withdraw_RealName)) {
                        showToast("请输入真实姓名");
                        return;
                    }
                    // Any status other than "normal" goes straight to the violation dialog, before
                    // any balance check.
                    if (status.equals("normal")) {
                        // Commas are removed first, so "1,234.50" becomes 1234.5.
                        Double userDouble = Double.parseDouble(commission.replace(",", ""));
                        // First-time path: WeChat must be bound, whichever channel is selected.
                        // There is no branch for "1" here; that amount's button is unclickable
                        // while is_one is 1.
                        if (is_one == 1) {
                            //微信提现，且是首次提现：限制条件，2个金额及以上可以提现，且10元提现金额，人民币余额大于十元提现
                            if (is_attention.equals("1")) {
                                //是否完成过一个任务：如果有才能提现
                                if (is_task == 1) {
                                    // Each amount needs a balance at least that large. With
                                    // commission "15.00" and "20" chosen, 15.0 >= 20 fails and the
                                    // low-balance toast is shown.
                                    if (widthdrawCount.equals("10")) {
                                        if (userDouble >= 10) {
                                            getImgCodeFirst();
                                        } else {
                                            showToast("余额不足");
                                        }
                                    } else if (widthdrawCount.equals("20")) {
                                        if (userDouble >= 20) {
                                            getImgCodeFirst();
                                        } else {
                                            showToast("余额不足");
                                        }
                                    } else if (widthdrawCount.equals("50")) {
                                        if (userDouble >= 50) {
                                            getImgCodeFirst();
                                        } else {
                                            showToast("余额不足");
                                        }
                                    } else if (widthdrawCount.equals("100")) {
                                        if (userDouble >= 100) {
                                            getImgCodeFirst();
                                        } else {
                                            showToast("余额不足");
                                        }
                                    } else if (widthdrawCount.equals("200")) {
                                        if (userDouble >= 200) {
                                            getImgCodeFirst();
                                        } else {
                                            showToast("余额不足");
                                        }
                                    }
                                } else {
                                    showToast("必须完成过一个任务才能提现");
                                }
                            } else {
                                showNoBindWechatDialog();
                            }
                        } else {
                            //不是首次提现：限制条件，余额大于1元以上
                            if (userDouble >= 1) {
                                if (is_attention.equals("1")) {
                                    //是否完成过一个任务：如果有才能提现
                                    if (is_task == 1) {
                                        // The 1-yuan amount is accepted only when checkedType is
                                        // "0", the WeChat choice. With "1" it is refused. It needs
                                        // no further balance check, because the balance is already
                                        // at least 1.
                                        if (widthdrawCount.equals("1") && checkedType.equals("0")) {
                                            getImgCodeFirst();
                                        } else if (widthdrawCount.equals("1") && checkedType.equals("1")) {
                                            showToast("提现一元提现方式只能微信");
                                        } else if (widthdrawCount.equals("10")) {
                                            // With commission "8.50" and "10" chosen, 8.5 passes
                                            // the 1-yuan gate, then 8.5 >= 10 fails, so only the
                                            // low-balance toast appears.
                                            if (userDouble >= 10) {
                                                getImgCodeFirst();
                                            } else {
                                                showToast("余额不足");
                                            }
                                        } else if (widthdrawCount.equals("20")) {
                                            if (userDouble >= 20) {
                                                getImgCodeFirst();
                                            } else {
                                                showToast("余额不足");
                                            }
                                        } else if (widthdrawCount.equals("50")) {
                                            if (userDouble >= 50) {
                                                getImgCodeFirst();
                                            } else {
                                                showToast("余额不足");
                                            }
                                        } else if (widthdrawCount.equals("100")) {
                                            if (userDouble >= 100) {
                                                getImgCodeFirst();
                                            } else {
                                                showToast("余额不足");
                                            }
                                        } else if (widthdrawCount.equals("200")) {
                                            if (userDouble >= 200) {
                                                getImgCodeFirst();
                                            } else {
                                                showToast("余额不足");
                                            }
                                        }
                                    } else {
                                        showToast("必须完成一个任务才能提现");
                                    }
                                } else {
                                    showNoBindWechatDialog();
                                }
                            } else {
                                showToast("余额不足");
                            }

                        }
                    } else {
                        showAccountViolationDialog();
                    }
                    break;
            }
        }
    }

    /**
     * Only the local flag changes. The WeChat label keeps its text until the next parseUserMsg.
     */
    @Subscribe
    public void bindWechateSucceed(BindWeChateSucceedEvent event) {
        is_attention = "1";
    }

    /**
     * wechat==1:微信
     * wechat==2:支付宝
     * wechat==others:都不选择
     */
    private void setWechateAlipayCheckStatus(int wechat) {
        // When selection fails, a bind dialog appears and checkedType keeps whatever value it had
        // before. The default case hides both marks but leaves checkedType untouched.
        switch (wechat) {
            case 1:
                if (is_attention.equals("1")) {
                    img_wechateCheck.setVisibility(View.VISIBLE);
                    img_alipayCheck.setVisibility(View.GONE);
                    checkedType = "0";
                } else {
                    //没有绑定微信时要求绑定微信
                    showNoBindWechatDialog();
                }
                break;
            case 2:
                // An Alipay account counts as bound only when the loaded text is non-null and
                // non-empty.
                if (alipayCount != null && !alipayCount.equals("")) {
                    img_wechateCheck.setVisibility(View.GONE);
                    img_alipayCheck.setVisibility(View.VISIBLE);
                    checkedType = "1";
                } else {
                    showNoBindAlipayDialog();
                }
                break;
            default:
                img_wechateCheck.setVisibility(View.GONE);
                img_alipayCheck.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 清除button选中状态
     */

    private void cleanMountStatus() {
        // Repaints all six amounts as unselected. The 1-yuan option takes the cannot-select
        // background while is_one is 1. This only changes the look, not clickability.
        if (is_one == 1) {
            //如果没有提现一元不可用，
            tv_withDraw_1.setTextColor(Color.parseColor("#666666"));
            tv_withDraw_1.setBackgroundResource(R.drawable.bg_withdraw_cantselect);
        } else {
            //如果提现过一元可用
            tv_withDraw_1.setTextColor(Color.parseColor("#666666"));
            tv_withDraw_1.setBackgroundResource(R.drawable.bg_withdraw_unselect);
        }
        tv_withDraw_10.setTextColor(Color.parseColor("#666666"));
        tv_withDraw_10.setBackgroundResource(R.drawable.bg_withdraw_unselect);
        tv_withDraw_20.setTextColor(Color.parseColor("#666666"));
        tv_withDraw_20.setBackgroundResource(R.drawable.bg_withdraw_unselect);
        tv_withDraw_50.setTextColor(Color.parseColor("#666666"));
        tv_withDraw_50.setBackgroundResource(R.drawable.bg_withdraw_unselect);
        tv_withDraw_100.setTextColor(Color.parseColor("#666666"));
        tv_withDraw_100.setBackgroundResource(R.drawable.bg_withdraw_unselect);
        tv_withDraw_200.setTextColor(Color.parseColor("#666666"));
        tv_withDraw_200.setBackgroundResource(R.drawable.bg_withdraw_unselect);
    }

    /**
     * 设置提现金额
     *
     * @param count
     */
    private void setMoneyChecked(int count) {
        // Clearing first leaves exactly one amount highlighted. A count outside the six listed
        // values clears every highlight but keeps the old widthdrawCount.
        cleanMountStatus();
        switch (count) {
            case 1:
                tv_withDraw_1.setTextColor(Color.parseColor("#FFFFFF"));
                tv_withDraw_1.setBackgroundResource(R.drawable.bg_withdraw_select);
                widthdrawCount = "1";
                break;
            case 10:
                tv_withDraw_10.setTextColor(Color.parseColor("#FFFFFF"));
                tv_withDraw_10.setBackgroundResource(R.drawable.bg_withdraw_select);
                widthdrawCount = "10";
                break;
            case 20:
                tv_withDraw_20.setTextColor(Color.parseColor("#FFFFFF"));
                tv_withDraw_20.setBackgroundResource(R.drawable.bg_withdraw_select);
                widthdrawCount = "20";
                break;
            case 50:
                tv_withDraw_50.setTextColor(Color.parseColor("#FFFFFF"));
                tv_withDraw_50.setBackgroundResource(R.drawable.bg_withdraw_select);
                widthdrawCount = "50";
                break;
            case 100:
                tv_withDraw_100.setTextColor(Color.parseColor("#FFFFFF"));
                tv_withDraw_100.setBackgroundResource(R.drawable.bg_withdraw_select);
                widthdrawCount = "100";
                break;
            case 200:
                tv_withDraw_200.setTextColor(Color.parseColor("#FFFFFF"));
                tv_withDraw_200.setBackgroundResource(R.drawable.bg_withdraw_select);
                widthdrawCount = "200";
                break;
            default:
                break;
        }
    }

    /**
     * 跳转到提现列表
     *
     * @param access
     */
    private void go2WithdrawHistory(String access) {
        // The history screen receives the same token plus a type extra of 2.
        Intent intent = new Intent(context, AccountDetailActivity.class);
        intent.putExtra("access_token", access);
        intent.putExtra("type", 2);
        startActivity(intent);
    }

    //********************************************DIALOG

    /**
     * 没有绑定微信时显示的弹窗
     */
    private void showNoBindWechatDialog() {
        // Shown through the framework fragment manager with an empty tag.
        NoBindWechatDialog dialog = new NoBindWechatDialog(WithdrawActivity.this);
        dialog.show(getFragmentManager(), "");
    }

    /**
     * 显示提现确认弹窗
     */
    private void showWithdrawConfigDialog(String id, String img_code) {
        // The dialog is kept in a field because later image-code and SMS results are delivered to
        // this instance. Each call replaces the reference. mobile is the bound number from user
        // info and stays empty until that info is loaded. The image code may come back after the
        // app went to the background, so the dialog is added allowing state loss.
        withdrawConfigDialog = new WithdrawConfigDialog(context, this, id, img_code, mobile);
        getFragmentManager().beginTransaction().add(withdrawConfigDialog, "WithdrawConfigDialog").commitAllowingStateLoss();

    }

    /**
     * 提现结果
     */
    private void showWithdrawResult(boolean isSucceed, String txt) {
        // Added with commitAllowingStateLoss, so it can appear after a response that arrives while
        // the screen is in the background.
        WithdrawResultDialog dialog = new WithdrawResultDialog(WithdrawActivity.this, isSucceed, txt);
        getFragmentManager().beginTransaction().add(dialog, "").commitAllowingStateLoss();
    }

    /**
     * 没有绑定支付宝时显示的弹窗
     */
    private void showNoBindAlipayDialog() {
        // Shown when the Alipay row is tapped with no account loaded.
        NoBindAlipayDialog dialog = new NoBindAlipayDialog(WithdrawActivity.this);
        dialog.show(getFragmentManager(), "NoBindAlipayDialog");
    }

    /**
     * 获取用户余额相关数据
     *
     * @param access_token
     */
    private void getUserMsg(String access_token) {
        // The thread only builds the request. enqueue then runs the call on OkHttp's own threads,
        // and the callbacks also run off the main thread. That is why both outcomes go through the
        // handler instead of touching views.
        new Thread() {
            @Override
            public void run() {
                super.run();
                FormBody requestBody = new FormBody.Builder()
                        .add("access_token", access_token + "")
                        .build();
                Request request = new Request.Builder()
                        .post(requestBody)
                        .url(StringUtil.baseUrl + StringUtil.userMsg)
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read whatever the HTTP status is. parseUserMsg judges
                        // success by the JSON code field.
                        String json = response.body().string();
                        Message message = handler.obtainMessage();
                        message.what = 1;
                        message.obj = json;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();

    }

    /**
     * 解析用户数据
     *
     * @param json
     */
    @SuppressLint("SetTextI18n")
    private void parseUserMsg(String json) {
        // If any key read below is missing, getString or getInt throws. The rest is then skipped,
        // but fields assigned before the failing key keep their new values.
        try {
            JSONObject jsonObject = new JSONObject(json);
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("msg");
            if (code == 0) {
                // On success, the whole raw JSON is stored under "userMsg" through SpUtils.
                SpUtils.put(context, "userMsg", json);
                JSONObject dataObject = jsonObject.getJSONObject("data");
                String id = dataObject.getString("id");
                commission = dataObject.getString("commission");
                sum_income = dataObject.getString("sum_income");
                withdraw_commission = dataObject.getString("withdraw_commission");
                is_attention = dataObject.getString("is_attention");
                mobile = dataObject.getString("mobile");
                String alipay = dataObject.getString("alipay");
                String weixin = dataObject.getString("weixin");
                String card = dataObject.getString("card");
                String userStatus = dataObject.getString("status");
                int one = dataObject.getInt("is_one");
                int task = dataObject.getInt("is_task");
                sLog("status===" + userStatus);
                sLog("is_one===" + one);
                status = userStatus;
                is_one = one;
                is_task = task;
                IDCard = card;
                alipayCount = alipay;
                weixinCount = weixin;
                // The labels show the server strings exactly as received. The comma-stripping
                // happens only when submit parses the balance.
                tv_withDraw_yuer.setText(commission + "");
                tv_withDraw_incomeCount.setText(sum_income + "");
                tv_withDrawd.setText(withdraw_commission + "");
                if (is_attention.equals("1")) {
                    tv_wechateTxt.setText("已绑定微信");
                } else {
                    tv_wechateTxt.setText("未绑定微信");
                }
                if (alipay == null || alipay.equals("")) {
                    tv_alipayTxt.setText("未绑定支付宝");
                } else {
                    tv_alipayTxt.setText(alipay + "");
                }
                // The server flag alone decides whether the 1-yuan option can be tapped. This
                // undoes or confirms the disabled state set in initView.
                if (one == 1) {
                    tv_withDraw_1.setClickable(false);
                    tv_withDraw_1.setBackgroundResource(R.drawable.bg_withdraw_cantselect);
                } else {
                    tv_withDraw_1.setClickable(true);
                    tv_withDraw_1.setBackgroundResource(R.drawable.bg_withdraw_unselect);
                }
            } else if (code == 130) {
                showToast(msg + "");
                doLogout(context);
            } else {
                showToast(msg + "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels both queued and running calls on this instance's client. A cancelled call
        // reports through onFailure, which is why the handler checks isDestroyed.
        client.dispatcher().cancelAll();
    }

    /**
     * 获取提现图片验证码
     */
    private void getImgCodeFirst() {
        // The loader is built once, then shown again on each attempt, and stays up until case 6 or
        // 7 dismisses it.
        if (zLoadingDialog == null)
            zLoadingDialog = initLoading(context, "waiting...", Z_TYPE.ROTATE_CIRCLE);
        if (zLoadingDialog != null)
            zLoadingDialog.show();
        new Thread() {
            @Override
            public void run() {
                super.run();
                // A plain GET with no token. The failure goes to case 6 and the body to case 7.
                Request imgCodeRequest = new Request.Builder()
                        .url(StringUtil.baseUrl + StringUtil.img_code)
                        .build();
                client.newCall(imgCodeRequest).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(6);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String imgCode = response.body().string();
                        Message message = handler.obtainMessage();
                        message.what = 7;
                        message.obj = imgCode;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    /**
     * Every outcome opens the confirmation dialog. Success passes the captcha id and baseUrl
     * joined directly to imgurl with no separator. A non-zero code or bad JSON passes id "000" and
     * no image.
     */
    private void parseImgCodeFirst(String imgCode) {
        try {
            JSONObject jsonObject = new JSONObject(imgCode);
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("msg");
            if (code == 0) {
                JSONObject dataObject = jsonObject.getJSONObject("data");
                String img = dataObject.getString("imgurl");
                String id = dataObject.getString("id");
                showWithdrawConfigDialog(id, StringUtil.baseUrl + img);
            } else {
                //站位
                showWithdrawConfigDialog("000", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
            //站位
            showWithdrawConfigDialog("000", "");
        }
    }

    /**
     * Closes this screen after opening the bind screen, so returning later builds a new instance
     * that reloads user info.
     */
    @Override
    public void go2BindWechat() {
        Intent intent = new Intent(context, BindWechatActivity.class);
        intent.putExtra("access_token", access_token);
        startActivity(intent);
        finish();
    }

    /**
     * Alipay binding is handled on the user profile screen, which also receives the token. This
     * screen is closed the same way as for WeChat.
     */
    @Override
    public void go2BindAlipay() {
        Intent intent = new Intent(context, UserMsgActivity.class);
        intent.putExtra("access_token", access_token);
        startActivity(intent);
        finish();
    }

    /**
     * Only a true result reloads this screen's figures and posts UpdateUserInfoEvent on the
     * default EventBus for any subscribers.
     */
    @Override
    public void resultClick(boolean isStatus) {
        if (isStatus) {
            getUserMsg(access_token);
            EventBus.getDefault().post(new UpdateUserInfoEvent());
        }
    }

    /**
     * Fetches a fresh captcha for the dialog that is already open, without the loading indicator.
     * The results go to cases 2 and 3.
     */
    @Override
    public void getImgCode() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                Request imgCodeRequest = new Request.Builder()
                        .url(StringUtil.baseUrl + StringUtil.img_code)
                        .build();
                client.newCall(imgCodeRequest).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String imgCode = response.body().string();
                        Message message = handler.obtainMessage();
                        message.what = 3;
                        message.obj = imgCode;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    /**
     * On success the new id and image URL replace the old ones in the existing dialog. A non-zero
     * code only shows the message, and the dialog keeps its old captcha.
     */
    private void parseImgCode(String img) {
        try {
            JSONObject jsonObject = new JSONObject(img);
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("msg");
            if (code == 0) {
                JSONObject dataObject = jsonObject.getJSONObject("data");
                String url = dataObject.getString("imgurl");
                String id = dataObject.getString("id");
                withdrawConfigDialog.refreshImgCode(id, StringUtil.baseUrl + url);
            } else {
                showToast(msg + "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }
    }

    /**
     * Posts the mobile number together with the captcha id and the text the user typed. The
     * results go to cases 4 and 5.
     */
    @Override
    public void getCode(String mobile, String id, String imgCode) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                FormBody requestBody = new FormBody.Builder()
                        .add("mobile", mobile)
                        .add("id", id)
                        .add("img_code", imgCode)
                        .build();
                Request codeRequest = new Request.Builder()
                        .url(StringUtil.baseUrl + StringUtil.get_code)
                        .post(requestBody)
                        .build();
                client.newCall(codeRequest).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(4);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // A body cut off midway fails like the network, which gives the button back.
                        String msg;
                        try {
                            msg = response.body().string();
                        } catch (IOException e) {
                            // Passes the same call and exception on, so the handler gets message 4
                            // just as for a network failure.
                            onFailure(call, e);
                            return;
                        }
                        Message message = handler.obtainMessage();
                        message.what = 5;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    /**
     * Every path except a network failure ends here, with one of the two outcome calls on the
     * dialog.
     */
    private void parseCode(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("msg");
            if (code == 0) {
                showToast(msg + "");
                // The dialog is told the outcome on success, on a server error, on an unparsable
                // body and, through code 4, on a failed network call.
                withdrawConfigDialog.sendMsgSucceed();
            } else {
                showToast(msg + "");
                withdrawConfigDialog.sendMsgFaild();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
            withdrawConfigDialog.sendMsgFaild();
        }
    }

    /**
     * The real name is read at call time, on the caller's thread, before the worker starts.
     * checkedType and widthdrawCount are read later, when the worker runs.
     */
    @Override
    public void sendConfigRequest(String mobile, String code) {
        String realName = et_withdraw_RealName.getText().toString();
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Sends the token, the channel code ("0" or "1"), the phone number, the SMS code,
                // the amount as text such as "20", and the real name.
                FormBody requestBody = new FormBody.Builder()
                        .add("access_token", access_token)
                        .add("type", checkedType)
                        .add("mobile", mobile)
                        .add("mobile_code", code)
                        .add("money", widthdrawCount)
                        .add("realname", realName)
                        .build();
                Request withdrawRequest = new Request.Builder()
                        .url(StringUtil.baseUrl + StringUtil.withdraw)
                        .post(requestBody)
                        .build();
                // A network failure only shows a toast through case 8. A body goes to case 9,
                // whatever its content.
                client.newCall(withdrawRequest).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(8);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String withdrawMsg = response.body().string();
                        Message message = handler.obtainMessage();
                        message.what = 9;
                        message.obj = withdrawMsg;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    /**
     * Code 0 shows the success dialog. 132 shows the violation dialog, 130 calls doLogout, and any
     * other code shows a failure dialog with the server message. Bad JSON shows no dialog at all.
     */
    private void parseWithdrawResult(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("msg");
            if (code == 0) {
                showToast(msg + "");
                //提现成功
                showWithdrawResult(true, "约1-2个工作日到账，请耐心等待。");
            } else if (code == 132) {
                showAccountViolationDialog();
            } else if (code == 130) {
                showToast(msg + "");
                doLogout(context);
            } else {
                showToast(msg + "");
                //提现失败
                showWithdrawResult(false, msg + "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }
    }

    private void showAccountViolationDialog() {
        // Uses the support fragment manager, while the other dialogs here go through the framework
        // one. The activity passes itself in as the listener.
        AccountViolationDialog dialog = new AccountViolationDialog("", context, this);
        getSupportFragmentManager().beginTransaction().add(dialog, "showAccountViolationDialog").commitAllowingStateLoss();
    }

    @Override
    public void connectKefu() {
        Intent intent = new Intent(context, AboutActivity.class);
        startActivity(intent);
    }

    @Subscribe
    public void changePage(ChangePageEvent event) {
        finish();
    }

}
