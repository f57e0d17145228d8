/*
 * Shows the signed-in user's profile and lets the user edit it. On creation it takes the access
 * token from the launching intent and posts it to the profile endpoint. Pull-to-refresh and a
 * UserMsgChangeEvent both repeat that request. Fetching, saving and avatar upload all use the
 * shared OkHttpClient and report back to one Handler through message codes, so parsing and view
 * updates run on the main thread. The fields gender, head_img, mobile and is_attention keep the
 * last fetched or edited values, and the save button sends them together with the nickname and
 * Alipay text shown on screen. A response code of 130 logs the user out.
 */
package com.dranonex.xiaolongmoney.activity.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranonex.xiaolongmoney.R;
import com.dranonex.xiaolongmoney.activity.login.LoginActivity;
import com.dranonex.xiaolongmoney.base.BaseActivity;
import com.dranonex.xiaolongmoney.dialog.ModifyUserMsgDialog;
import com.dranonex.xiaolongmoney.event.LogoutEvent;
import com.dranonex.xiaolongmoney.event.UserMsgChangeEvent;
import com.dranonex.xiaolongmoney.utils.FileUtil;
import com.dranonex.xiaolongmoney.utils.GlideImageLoader;
import com.dranonex.xiaolongmoney.utils.ImageUtil;
import com.dranonex.xiaolongmoney.utils.SpUtils;
import com.dranonex.xiaolongmoney.utils.StringUtil;
import com.dranonex.xiaolongmoney.utils.ToastUtil;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.gyf.barlibrary.ImmersionBar;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class UserMsgActivity extends BaseActivity {
    /**
     * Activity context used for intents, dialogs, the image loader and the compressor.
     */
    private Context context = UserMsgActivity.this;
    private SmartRefreshLayout refreshLayout;//刷新
    /**
     * One client serves all three requests, the avatar upload included: reads may take up to 100
     * seconds, and connects and writes up to 60.
     */
    private OkHttpClient client = new OkHttpClient.Builder().readTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)
            .build();
    private TitleBar titleBar;
    private RelativeLayout rl_userMsg_icon;
    private CircularImageView img_userMsg_userIcon;
    private TextView tv_userMsg_userID, tv_masteId;
    private LinearLayout ll_userMsg_nickName;
    private TextView tv_userMsg_nickName;
    private LinearLayout ll_userMsg_sex;
    private ImageView img_userMsg_sexMale, img_userMsg_sexFemale;
    private TextView tv_userMsg_sexMale, tv_userMsg_sexFemale;
    private LinearLayout ll_userMsg_mobile;
    private TextView tv_userMsg_mobile;
    private LinearLayout ll_userMsg_Alipay;
    private TextView tv_userMsg_Alipay;
    private LinearLayout ll_userMsg_Wechat;
    private TextView tv_userMsg_Wechat;
    private LinearLayout ll_userMsg_RealeName;
    private TextView tv_userMsg_RealeName;
    private LinearLayout ll_userMsg_IDCard;
    private TextView tv_userMsg_IDCard;
    private GlideImageLoader imageLoader = new GlideImageLoader();
    private TextView tv_saveUserMsg, tv_logout;
    /**
     * The darker colour marks the selected sex label; cleanSexStatus resets both labels to the
     * lighter one.
     */
    private String checkedColor = "#333333";
    private String uncheckedColor = "#666666";
    /**
     * Sent with the fetch and save requests, but not with the avatar upload.
     */
    private String access_token = "";
    /**
     * Shown only for the first load, but dismissed on every fetch result, pull-to-refresh
     * included.
     */
    private ZLoadingDialog zLoadingDialog;
    /**
     * Local encoding once setCheckedSex has run: 1 is male and 0 is female. It holds the raw
     * server value only during parsing.
     */
    private int gender = 0;
    /**
     * Server path of the custom avatar. Empty means the plain avatar URL is shown. An upload
     * replaces it, and it is sent with every save.
     */
    private String head_img = "";
    /**
     * Passed to ModifyMobileActivity; the mobile number is not part of the save request.
     */
    private String mobile = "";
    /**
     * Stays null until a profile parse succeeds. "1" means WeChat is bound and "0" means it is
     * not; the WeChat row reacts only to "0".
     */
    private String is_attention=null;

    @Override
    @SuppressLint("ResourceType")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .statusBarColor(R.color.yello_end)
                .statusBarDarkFont(false, 0.2f)
                .fitsSystemWindows(true)
                .statusBarDarkFont(false)
                .navigationBarDarkIcon(false)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        setContentView(R.layout.layout_user_msg);
        // Must be read before initView, which fetches the profile with this token straight away.
        access_token = getIntent().getStringExtra("access_token");
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        titleBar = findViewById(R.id.tb_userMsg);
        refreshLayout = findViewById(R.id.refresh_userMsg);
        // The override below also turns off load-more and sends pull-to-refresh to doRefresh.
        initRefresh(refreshLayout, context);
        rl_userMsg_icon = findViewById(R.id.rl_userMsg_icon);
        img_userMsg_userIcon = findViewById(R.id.img_userMsg_userIcon);
        tv_userMsg_userID = findViewById(R.id.tv_userMsg_userID);
        ll_userMsg_nickName = findViewById(R.id.ll_userMsg_nickName);
        tv_userMsg_nickName = findViewById(R.id.tv_userMsg_nickName);
        ll_userMsg_sex = findViewById(R.id.ll_userMsg_sex);
        img_userMsg_sexMale = findViewById(R.id.img_userMsg_sexMale);
        tv_userMsg_sexMale = findViewById(R.id.tv_userMsg_sexMale);
        img_userMsg_sexFemale = findViewById(R.id.img_userMsg_sexFemale);
        tv_userMsg_sexFemale = findViewById(R.id.tv_userMsg_sexFemale);
        ll_userMsg_mobile = findViewById(R.id.ll_userMsg_mobile);
        tv_userMsg_mobile = findViewById(R.id.tv_userMsg_mobile);
        ll_userMsg_Alipay = findViewById(R.id.ll_userMsg_Alipay);
        tv_userMsg_Alipay = findViewById(R.id.tv_userMsg_Alipay);
        ll_userMsg_Wechat = findViewById(R.id.ll_userMsg_Wechat);
        tv_userMsg_Wechat = findViewById(R.id.tv_userMsg_Wechat);
        ll_userMsg_RealeName = findViewById(R.id.ll_userMsg_RealeName);
        tv_userMsg_RealeName = findViewById(R.id.tv_userMsg_RealeName);
        ll_userMsg_IDCard = findViewById(R.id.ll_userMsg_IDCard);
        tv_userMsg_IDCard = findViewById(R.id.tv_userMsg_IDCard);
        tv_saveUserMsg = findViewById(R.id.tv_saveUserMsg);
        tv_logout = findViewById(R.id.tv_logout);
        tv_masteId = findViewById(R.id.tv_masteId);

        // Only the left button has an action, and it closes the screen.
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

            }
        });

        // Every listener here routes to onClick. The ll_userMsg_sex row has no case there, so only
        // the two sex icons react.
        rl_userMsg_icon.setOnClickListener(this);
        ll_userMsg_nickName.setOnClickListener(this);
        ll_userMsg_sex.setOnClickListener(this);
        img_userMsg_sexMale.setOnClickListener(this);
        img_userMsg_sexFemale.setOnClickListener(this);
        ll_userMsg_mobile.setOnClickListener(this);
        ll_userMsg_Alipay.setOnClickListener(this);
        ll_userMsg_Wechat.setOnClickListener(this);
        tv_saveUserMsg.setOnClickListener(this);
        tv_logout.setOnClickListener(this);

        // The dialog is shown only here; later fetches rely on the refresh header instead.
        zLoadingDialog = initLoading(context, "loading...", Z_TYPE.ROTATE_CIRCLE);
        zLoadingDialog.show();
        getUserMsg(access_token);
    }

    @Override
    public void initRefresh(SmartRefreshLayout refreshLayout, Context context) {
        super.initRefresh(refreshLayout, context);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                doRefresh();
            }
        });
    }

    @Override
    public void doRefresh() {
        super.doRefresh();
        getUserMsg(access_token);
    }

    /**
     * parseSave posts this event after a successful save, so the profile is fetched again and the
     * screen matches the server.
     */
    @Subscribe
    public void userMsgChange(UserMsgChangeEvent event) {
        doRefresh();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_userMsg_icon:
                openAlbum();
                break;
            case R.id.ll_userMsg_nickName:
                // The dialog gets the current text and the TextView itself; getAllData later reads
                // the nickname from that TextView.
                changNickName("" + tv_userMsg_nickName.getText().toString());
                break;
            // Choosing a sex only changes the local gender field; nothing reaches the server until
            // the user saves.
            case R.id.img_userMsg_sexMale:
                setCheckedSex(true);
                break;
            case R.id.img_userMsg_sexFemale:
                setCheckedSex(false);
                break;
            case R.id.ll_userMsg_Alipay:
                modifyAlipay("" + tv_userMsg_Alipay.getText().toString());
                break;
            case R.id.ll_userMsg_mobile:
                // The mobile number is changed on a separate screen with its own request, outside
                // doSave.
                modifyMobile(access_token, mobile);
                break;
            case R.id.ll_userMsg_Wechat:
                //跳转绑定微信页面
                if (is_attention==null) return;
                if (is_attention!=null&&is_attention.equals("1")) return;
                if (is_attention!=null&&is_attention.equals("0")){
                    go2BindWechat();
                }
                break;
            case R.id.tv_saveUserMsg:
                //保存用户信息
                getAllData();
                break;
            case R.id.tv_logout:
                //退出登录
                doLogout();
                break;
        }
    }

    /**
     * Passes the token on and closes this screen, so the profile is not on the back stack behind
     * the binding screen.
     */
    public void go2BindWechat() {
        Intent intent = new Intent(context, BindWechatActivity.class);
        intent.putExtra("access_token", access_token);
        startActivity(intent);
        finish();
    }

    /**
     * Posts the token as a form field. The OkHttp callbacks do not run on the main thread, so
     * results go to the handler: code 0 for a network failure, code 1 with the raw body otherwise.
     */
    private void getUserMsg(String access_token) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                FormBody formBody = new FormBody.Builder()
                        .add("access_token", access_token)
                        .build();
                Request request = new Request.Builder()
                        .post(formBody)
                        .url(StringUtil.baseUrl + StringUtil.userMsg)
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read whatever the HTTP status, so error pages also reach
                        // parseUserMsg and usually end in its JSONException branch.
                        String result = response.body().string();
                        Message message = handler.obtainMessage();
                        message.what = 1;
                        message.obj = result;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    /**
     * Expects code and msg at the top level. With code 0 every listed data key must be present,
     * because getString and getInt throw when a key is missing. A missing key after head_img has
     * been read leaves some fields updated while no view changes.
     */
    private void parseUserMsg(String result) {
        Log.i("testtest", "user:" + result);
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("msg");
            if (code == 0) {
                JSONObject dataObject = jsonObject.getJSONObject("data");
                String id = dataObject.getString("id");
                String nickname = dataObject.getString("nickname");
                String avatar = dataObject.getString("avatar");
                String face = dataObject.getString("head_img");
                head_img=face;
                // These values are discarded, but they must still exist or the whole parse fails.
                dataObject.getString("commission");
                dataObject.getString("sum_income");
                gender = dataObject.getInt("gender");
                mobile = dataObject.getString("mobile");
                String alipay = dataObject.getString("alipay");
                dataObject.getString("weixin");
                String card = dataObject.getString("card");
                dataObject.getString("withdraw_commission");
                is_attention = dataObject.getString("is_attention");
                String realname = dataObject.getString("realname");
                String masterUid=dataObject.getString("master_uid");


                // With no custom head_img the avatar value is used as the URL unchanged. Otherwise
                // head_img is treated as a path and appended to baseUrl.
                if (face==null||face.equals("")) {
                    imageLoader.displayImage_round(context, avatar, img_userMsg_userIcon);
                } else {
                    imageLoader.displayImage_round(context, StringUtil.baseUrl + face, img_userMsg_userIcon);
                }

                tv_userMsg_userID.setText("ID:" + id);
                tv_userMsg_nickName.setText("" + nickname);
                // The server's 2 is female, as doSave sends it; any other value selects male.
                // setCheckedSex also rewrites gender to the local 0 or 1.
                if (gender == 2) {
                    setCheckedSex(false);
                } else {
                    setCheckedSex(true);
                }
                tv_userMsg_mobile.setText("" + mobile);
                tv_userMsg_Alipay.setText("" + alipay);
                // getString never returns null here, so these equals calls cannot throw once the
                // parse has reached this line.
                if (is_attention.equals("1")) {
                    tv_userMsg_Wechat.setText("已绑定");
                } else if (is_attention.equals("0")) {
                    tv_userMsg_Wechat.setText("未绑定");
                } else {
                    tv_userMsg_Wechat.setText("");
                }
                tv_userMsg_RealeName.setText("" + realname);
                tv_userMsg_IDCard.setText("" + card);
                tv_masteId.setText(masterUid);

            } else if (code == 130) {
                showToast("" + msg);
                //token失效
                doLogout();
            } else {
                showToast("" + msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }
    }

    /**
     * actualImage is the picked file and compressedImage the smaller copy that is uploaded.
     */
    private File actualImage;
    private File compressedImage;
    /**
     * Request code of the picker, matched in onActivityResult.
     */
    private int IMAGE = 100;

    /**
     * Asks for any image type; the result arrives in onActivityResult under request code IMAGE.
     */
    private void openAlbum() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a null intent stops the method; resultCode is not checked.
        if (data == null) {
            return;
        }
        if (requestCode == IMAGE) {
            // Get the uri of the image from data
            final Uri selectedUri = data.getData();
            // The returned path is not used; the upload works from the file FileUtil creates.
            ImageUtil.getImageAbsolutePath(this, selectedUri);
            try {
                // If this throws, nothing is compressed or uploaded and the user is told.
                actualImage = FileUtil.from(UserMsgActivity.this, selectedUri);
                compressImage();
            } catch (IOException e) {
                e.printStackTrace();
                showToast("上传图片失败");
            }
        }
    }

    /**
     * Called from onActivityResult, so compression runs on the main thread before the upload
     * thread starts.
     */
    public void compressImage() {
        if (actualImage == null) {
            ToastUtil.showToast_S(UserMsgActivity.this, "没有选择图片");
        } else {


            try {
                compressedImage = new Compressor(context).compressToFile(actualImage);
                doUploadPic(compressedImage);
            } catch (IOException e) {
                e.printStackTrace();
                showToast("上传图片失败");
            }
        }
    }

    /**
     * Same dialog pattern as modifyAlipay: title, current value, hint, and the TextView that holds
     * the edited value.
     */
    private void changNickName(String nickname) {
        ModifyUserMsgDialog modifyUserMsgDialog = new ModifyUserMsgDialog(context, "昵称", nickname, "请输入昵称", tv_userMsg_nickName);
        modifyUserMsgDialog.show(getFragmentManager(), "");
    }

    /**
     * Resets both icons and labels, so after setCheckedSex exactly one option is highlighted.
     */
    private void cleanSexStatus() {
        img_userMsg_sexMale.setImageResource(R.drawable.male);
        tv_userMsg_sexMale.setTextColor(Color.parseColor(uncheckedColor));
        img_userMsg_sexFemale.setImageResource(R.drawable.female);
        tv_userMsg_sexFemale.setTextColor(Color.parseColor(uncheckedColor));
    }

    /**
     * Sets gender to the local value: true gives 1 and false gives 0. doSave converts it to the
     * server's value.
     */
    private void setCheckedSex(boolean isMale) {
        cleanSexStatus();
        if (isMale) {
            img_userMsg_sexMale.setImageResource(R.drawable.male_clicked);
            tv_userMsg_sexMale.setTextColor(Color.parseColor(checkedColor));
            gender = 1;
        } else {
            img_userMsg_sexFemale.setImageResource(R.drawable.female_clicked);
            tv_userMsg_sexFemale.setTextColor(Color.parseColor(checkedColor));
            gender = 0;
        }
    }

    private void modifyMobile(String access_token, String mobile) {
        Intent intent = new Intent(context, ModifyMobileActivity.class);
        intent.putExtra("access_token", access_token);
        intent.putExtra("mobile", mobile);
        startActivity(intent);
    }

    private void modifyRealName() {

    }

    private void modifyIDCard() {

    }

    private void modifyWechat() {

    }

    private void modifyAlipay(String Alipay) {
        ModifyUserMsgDialog modifyUserMsgDialog = new ModifyUserMsgDialog(context, "支付宝账号", Alipay, "请输入支付宝账号", tv_userMsg_Alipay);
        modifyUserMsgDialog.show(getFragmentManager(), "");
    }

    /**
     * Built when the activity is constructed on the main thread, so handleMessage runs there.
     * Codes 0/1 belong to the fetch, 2/3 to the save and 4/5 to the upload; the even code of each
     * pair means a network failure.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The dialog is dismissed and the refresh finished on failure and success
                    // alike, so neither stays on screen.
                    zLoadingDialog.dismiss();
                    refreshLayout.finishRefresh(false);
                    showToast("获取信息失败");
                    break;
                case 1:
                    zLoadingDialog.dismiss();
                    refreshLayout.finishRefresh(true);
                    String result = (String) msg.obj;
                    parseUserMsg(result);
                    break;
                // Save and upload results leave the loading dialog and refresh header alone.
                case 2:
                    showToast("保存失败!");
                    break;
                case 3:
                    String result3 = (String) msg.obj;
                    parseSave(result3);
                    break;
                case 4:
                    showToast("上传图片失败");
                    break;
                case 5:
                    String result5 = (String) msg.obj;
                    parseUploadPic(result5);
                    break;
            }
        }
    };

    /**
     * Nickname and Alipay come from the TextViews as they are currently shown, including edits
     * made in the dialogs. head_img and gender come from the fields.
     */
    private void getAllData() {
        String nickNameStr = "" + tv_userMsg_nickName.getText().toString();
        String AlipayStr = "" + tv_userMsg_Alipay.getText().toString();
        doSave(access_token, head_img, nickNameStr, gender, AlipayStr);
    }

    /**
     * Posts the whole editable profile in one form. The handler gets code 2 for a network failure
     * and code 3 with the body otherwise.
     */
    private void doSave(String access_token, String head_img, String nickname, int gender, String alipay) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                FormBody.Builder formBodyBuilder = new FormBody.Builder()
                        .add("access_token", access_token)
                        .add("head_img", head_img)
                        .add("nickname", nickname)
                        .add("alipay", alipay);
                // Example: choosing female sets gender to 0, so "2" is sent, and the next fetch
                // returns 2, which selects female again.
                if (gender == 0) {
                    formBodyBuilder.add("gender", "2");
                } else {
                    formBodyBuilder.add("gender", "1");
                }
                FormBody formBody = formBodyBuilder.build();
                Request request = new Request.Builder()
                        .url(StringUtil.baseUrl + StringUtil.editUserMsg)
                        .post(formBody).build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        Message message = handler.obtainMessage();
                        message.what = 3;
                        message.obj = result;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    /**
     * Same envelope as parseUserMsg: code 0 is success and 130 is an invalid token; any other code
     * only shows msg.
     */
    private void parseSave(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("msg");
            if (code == 0) {
                showToast("" + msg);
                // userMsgChange in this class handles the event and fetches the profile again.
                EventBus.getDefault().post(new UserMsgChangeEvent());
            } else if (code == 130) {
                showToast("" + msg);
                //token失效
                doLogout(context);
            } else {
                showToast("" + msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }
    }

    /**
     * Serves both the logout button and an invalid token from parseUserMsg, so the login screen
     * always gets type "token_invalid".
     */
    private void doLogout() {
        // The keys are overwritten with empty strings, not removed.
        SpUtils.put(context, "access_token", "");
        SpUtils.put(context, "userID", "");
        SpUtils.put(context, "userMsg", "");
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("type", "token_invalid");
        startActivity(intent);
        // Lets other screens that listen for LogoutEvent react before this one finishes.
        EventBus.getDefault().post(new LogoutEvent());
        finish();
    }

    /**
     * Sends one multipart part named "filename" declared as image/png, whatever format the
     * compressor wrote. Code 4 means a network failure and code 5 carries the body.
     */
    private void doUploadPic(File file) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                RequestBody body = RequestBody.create(MediaType.parse("image/png"), file);
                MultipartBody mBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("filename", file.getName(), body).build();
                Request request = new Request.Builder()
                        .post(mBody)
                        .url(StringUtil.baseUrl + StringUtil.upLoadPic)
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(4);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        Message message = handler.obtainMessage();
                        message.what = 5;
                        message.obj = result;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    /**
     * On code 0, data holds the stored path. It is kept in head_img and only becomes part of the
     * profile when the user taps save.
     */
    private void parseUploadPic(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("msg");
            if (code == 0) {
                head_img = jsonObject.getString("data");
                // Uses displayImage, not the displayImage_round used when the profile loads.
                imageLoader.displayImage(context, StringUtil.baseUrl+head_img, img_userMsg_userIcon);
            } else {
                showToast("" + msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Unlike the other parsers, this one logs the raw body through sLog instead of calling
            // dateErr.
            sLog("数据异常");
            sLog(result);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
