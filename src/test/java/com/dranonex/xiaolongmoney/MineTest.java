/*
 * Robolectric tests cover the Mine tab and the profile screens it leads to. They check the tab's
 * user figures, banner and entries, profile edits and the avatar upload, WeChat binding, the
 * mobile change and logout, and the refusal, stale-token and network-failure paths. openMineTab
 * stores the launched MainActivity in main for started, which waits for the next Intent an
 * activity starts and checks its target class. edit drives the profile edit dialog, which is found
 * through the platform FragmentManager rather than the support one that holds the tabs.
 */
package com.dranonex.xiaolongmoney;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranonex.xiaolongmoney.activity.homepage.PlayAdActivity;
import com.dranonex.xiaolongmoney.activity.homepage.PlayAd_LotteryActivity;
import com.dranonex.xiaolongmoney.activity.homepage.PlayAd_WelfareActivity;
import com.dranonex.xiaolongmoney.activity.login.LoginActivity;
import com.dranonex.xiaolongmoney.activity.mine.AboutActivity;
import com.dranonex.xiaolongmoney.activity.mine.AccountDetailActivity;
import com.dranonex.xiaolongmoney.activity.mine.BindWechatActivity;
import com.dranonex.xiaolongmoney.activity.mine.HelpCenterActivity;
import com.dranonex.xiaolongmoney.activity.mine.ModifyMobileActivity;
import com.dranonex.xiaolongmoney.activity.mine.RankingActivity;
import com.dranonex.xiaolongmoney.activity.mine.UserMsgActivity;
import com.dranonex.xiaolongmoney.activity.mine.WithdrawActivity;
import com.dranonex.xiaolongmoney.utils.SpUtils;
import com.dranonex.xiaolongmoney.utils.StringUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.net.URL;
import java.util.concurrent.BlockingQueue;

import signin.WechatSignIn;
import stubserver.BackendServer;

public class MineTest extends AppTestBase {
    /**
     * Set by openMineTab; tests call that method first so that started and nextStarted have an
     * activity to read.
     */
    private MainActivity main;

    /**
     * Launches a new MainActivity, taps the fourth tab and returns the root view of the fragment
     * tagged fourPageFragment.
     */
    private View openMineTab() {
        main = launch(MainActivity.class);
        click(main.findViewById(R.id.ll_bottom_FourPage));
        return main.getSupportFragmentManager().findFragmentByTag("fourPageFragment").getView();
    }

    /**
     * Waits for the next Intent started from a, fails unless that Intent targets type, and returns
     * it so callers can check its extras; the wait is named after the class.
     */
    private static Intent started(Activity a, Class<?> type) {
        Intent[] got = new Intent[1];
        waitUntil(type.getSimpleName(), () -> (got[0] = nextStarted(a)) != null);
        assertEquals(type.getName(), got[0].getComponent().getClassName());
        return got[0];
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Opens the profile's edit dialog from a row and confirms the given text. */
    private static void edit(Activity a, int row, String value) {
        // The row tap opens the dialog, which is then found through getFragmentManager, the
        // platform manager.
        click(a.findViewById(row));
        View dialog = a.getFragmentManager().findFragmentByTag("").getView();
        ((EditText) dialog.findViewById(R.id.et_modifyUserMsg_value)).setText(value);
        click(dialog.findViewById(R.id.btn_modifyUserMsg_sure));
    }

    @Test
    public void mineTabShowsUserAndBannerAndOpensEveryEntry() {
        String id = signIn("mine", "13800000015");
        // A server balance of 12.5 is shown with two decimals, as 12.50.
        server.setBalance(id, "12.5");
        View page = openMineTab();
        waitUntil("user", () -> text(page, R.id.tv_mine_yuer).equals("12.50"));
        assertEquals("用户" + id, text(page, R.id.tv_mine_userName));
        Banner banner = page.findViewById(R.id.banner_mine);
        // The banner carries one page here, and tapping it opens PlayAdActivity with the daily
        // page URL.
        waitUntil("banner", () -> banner.getPages().size() == 1);
        click(banner.getPages().get(0));
        assertEquals(StringUtil.baseUrl + "/page/daily", started(main, PlayAdActivity.class).getStringExtra("url"));

        // Each pair holds an entry view and the activity its tap must start. Every target except
        // AboutActivity receives the access token, and the account detail opens with type 0.
        Object[][] entries = {{R.id.img_setting, UserMsgActivity.class}, {R.id.img_mine_icon, UserMsgActivity.class},
                {R.id.tv_mine_userName, UserMsgActivity.class}, {R.id.tv_mine_withDraw, WithdrawActivity.class},
                {R.id.ll_accountDetail, AccountDetailActivity.class}, {R.id.ll_mine_rank, RankingActivity.class},
                {R.id.ll_mine_help, HelpCenterActivity.class}, {R.id.ll_mine_about, AboutActivity.class}};
        for (Object[] e : entries) {
            click(page.findViewById((Integer) e[0]));
            Intent i = started(main, (Class<?>) e[1]);
            if (e[1] != AboutActivity.class) assertEquals(token(), i.getStringExtra("access_token"));
            if (e[1] == AccountDetailActivity.class) assertEquals(0, i.getIntExtra("type", -1));
        }

        // The lottery and welfare entries open their play screens with URL, seconds and type
        // extras: 15 and 3 for the lottery, 30 and 4 for welfare.
        click(page.findViewById(R.id.ll_lottery));
        Intent lottery = started(main, PlayAd_LotteryActivity.class);
        assertEquals(StringUtil.baseUrl + "/page/lottery", lottery.getStringExtra("url"));
        assertEquals(15, lottery.getIntExtra("seconds", 0));
        assertEquals(3, lottery.getIntExtra("type", 0));
        click(page.findViewById(R.id.ll_mine_welfare));
        Intent welfare = started(main, PlayAd_WelfareActivity.class);
        assertEquals(StringUtil.baseUrl + "/page/welfare", welfare.getStringExtra("url"));
        assertEquals(30, welfare.getIntExtra("seconds", 0));
        assertEquals(4, welfare.getIntExtra("type", 0));

        FragmentManager fm = main.getSupportFragmentManager();
        // The my-task and invite entries switch tabs in place instead of starting a screen,
        // showing the second or third tab and hiding Mine.
        click(page.findViewById(R.id.ll_mine_myTask));
        assertFalse(fm.findFragmentByTag("secondPageFragment").isHidden());
        assertTrue(fm.findFragmentByTag("fourPageFragment").isHidden());
        click(page.findViewById(R.id.ll_invitePerson));
        assertFalse(fm.findFragmentByTag("threePageFragment").isHidden());
    }

    @Test
    public void staleTokenOnMineClearsSessionOpensLoginAndGatesEntries() {
        // An unknown token expires the session when the tab loads: login opens, the token is
        // emptied and MainActivity finishes.
        SpUtils.put(context(), "access_token", "stale");
        View page = openMineTab();
        started(main, LoginActivity.class);
        assertTrue(ShadowToast.showedToast("登录已失效，请重新登录"));
        assertEquals("", token());
        assertTrue(main.isFinishing());
        // Once the session is gone, even the help entry leads to the login screen.
        click(page.findViewById(R.id.ll_mine_help));
        started(main, LoginActivity.class);
    }

    @Test
    public void failedMineRequestsShowNetworkToastAndPlaceholders() throws Exception {
        // With the server down, the tab keeps its placeholders: the login prompt as the name and
        // 0.00 as the balance.
        server.stop();
        View page = openMineTab();
        waitUntil("network toast", () -> ShadowToast.showedToast("检查网络连接"));
        assertEquals("登录/注册", text(page, R.id.tv_mine_userName));
        assertEquals("0.00", text(page, R.id.tv_mine_yuer));
        ShadowToast.reset();
        // While the lottery request is pending the welfare entry is not clickable. Once the
        // request fails, the lottery entry is clickable again and no screen is started.
        page.findViewById(R.id.ll_lottery).performClick();
        assertFalse(page.findViewById(R.id.ll_mine_welfare).isClickable());
        waitUntil("lottery failure", () -> ShadowToast.showedToast("检查网络连接"));
        assertTrue(page.findViewById(R.id.ll_lottery).isClickable());
        assertNull(nextStarted(main));

        // Replies cut off midway end the same way.
        BlockingQueue<Socket> held = holdRequests();
        SmartRefreshLayout refresh = page.findViewById(R.id.refresh_mine);
        ShadowToast.reset();
        refresh.autoRefresh();
        // The user request gets a reply cut off midway, and the refresh must still end and show
        // the network toast.
        answer(next(held, "/api/userMsg"), "{\"code\":0,\"msg\":\"获取成功\",\"data\":{}}", false);
        waitUntil("refresh ended", () -> !refresh.isRefreshing() && ShadowToast.showedToast("检查网络连接"));
        ShadowToast.reset();
        page.findViewById(R.id.ll_lottery).performClick();
        // The same cut-off reply to the lottery request makes the entry clickable again and shows
        // the network toast.
        answer(next(held, "/api/getLotteryWelfare"), "{\"code\":0,\"msg\":\"获取成功\",\"data\":{}}", false);
        waitUntil("lottery offered again", () -> page.findViewById(R.id.ll_lottery).isClickable()
                && ShadowToast.showedToast("检查网络连接"));
    }

    @Test
    public void profileEditsNicknameGenderAndAvatarThenSaves() throws Exception {
        String id = signIn("profile", "13800000016");
        // Gender 2 gives the female label the darker #333333 and the male label #666666; tapping
        // male later is saved as 1.
        server.user(token()).gender = 2;
        UserMsgActivity a = launch(UserMsgActivity.class);
        View root = a.getWindow().getDecorView();
        waitUntil("profile", () -> text(root, R.id.tv_userMsg_userID).equals("ID:" + id));
        assertEquals("用户" + id, text(root, R.id.tv_userMsg_nickName));
        assertEquals("13800000016", text(root, R.id.tv_userMsg_mobile));
        TextView female = a.findViewById(R.id.tv_userMsg_sexFemale), male = a.findViewById(R.id.tv_userMsg_sexMale);
        assertEquals(Color.parseColor("#333333"), female.getCurrentTextColor());
        assertEquals(Color.parseColor("#666666"), male.getCurrentTextColor());
        edit(a, R.id.ll_userMsg_nickName, "小明");
        assertEquals("小明", text(root, R.id.tv_userMsg_nickName));
        click(a.findViewById(R.id.img_userMsg_sexMale));

        // A 3200 by 2000 PNG written to the cache directory is returned below as the pick result.
        File picked = new File(context().getCacheDir(), "camera.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(3200, 2000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(a.findViewById(R.id.rl_userMsg_icon));
        Intent pick = nextStarted(a);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked file's Uri comes back as the result of the ACTION_PICK Intent, which starts
        // the upload.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The private head_img field is read by reflection, and the wait ends once it no longer
        // equals the empty string.
        Field headImg = UserMsgActivity.class.getDeclaredField("head_img");
        headImg.setAccessible(true);
        waitUntil("upload", () -> {
            try { return !"".equals(headImg.get(a)); } catch (IllegalAccessException e) { throw new RuntimeException(e); }
        });

        click(a.findViewById(R.id.tv_saveUserMsg));
        BackendServer.User u = server.user(token());
        // One save stores all three edits on the server: nickname, gender and the uploaded image
        // path.
        waitUntil("save", () -> ShadowToast.showedToast("保存成功"));
        assertEquals("小明", u.nickname);
        assertEquals(1, u.gender);
        assertTrue(u.headImg.startsWith("/files/upload/"));
        Bitmap sent = BitmapFactory.decodeStream(new URL(StringUtil.baseUrl + u.headImg).openStream());
        // The upload is scaled down but keeps the 8:5 shape of 3200 by 2000; for example, 1600 by
        // 1000 passes, since 1600 × 5 = 1000 × 8 = 8000.
        assertTrue(sent.getWidth() < 3200 && sent.getWidth() * 5 == sent.getHeight() * 8);
    }

    @Test
    public void profileBindsWechatChangesMobileAndLogsOut() {
        signIn("binder", "13800000017");
        UserMsgActivity a = launch(UserMsgActivity.class);
        waitUntil("profile", () -> text(a.getWindow().getDecorView(), R.id.tv_userMsg_Wechat).equals("未绑定"));
        // Tapping the WeChat row finishes the profile screen and starts BindWechatActivity.
        click(a.findViewById(R.id.ll_userMsg_Wechat));
        assertTrue(a.isFinishing());
        BindWechatActivity bind = launch(BindWechatActivity.class, started(a, BindWechatActivity.class));
        // The bind screen uses the open id set through WechatSignIn, and the server then stores it
        // as weixin.
        WechatSignIn.setOpenId(context(), "wx-binder");
        click(bind.findViewById(R.id.tv_bindWechat));
        waitUntil("bound", bind::isFinishing);
        assertEquals("wx-binder", server.user(token()).weixin);

        // A fresh profile screen must show the binding once its data loads.
        UserMsgActivity b = launch(UserMsgActivity.class);
        View root = b.getWindow().getDecorView();
        waitUntil("bound shown", () -> text(root, R.id.tv_userMsg_Wechat).equals("已绑定"));
        click(b.findViewById(R.id.ll_userMsg_mobile));
        ModifyMobileActivity m = launch(ModifyMobileActivity.class, started(b, ModifyMobileActivity.class));
        assertEquals("当前手机号：13800000017", text(m.getWindow().getDecorView(), R.id.tv_modifyMobile_old));
        ImageView captcha = m.findViewById(R.id.img_modifyMobile_imgCode);
        waitUntil("image code shown", () -> captcha.getDrawable() != null);
        type(m, R.id.et_modifyMobile_phone, "13900000017");
        // The image code is the server's last captcha, and the SMS code is read once the server
        // has recorded one for the new number.
        type(m, R.id.et_modifyMobile_imgCode, server.lastCaptchaCode());
        click(m.findViewById(R.id.tv_modifyMobile_getCode));
        waitUntil("sms", () -> server.lastSmsCode("13900000017") != null);
        type(m, R.id.et_modifyMobile_code, server.lastSmsCode("13900000017"));
        type(m, R.id.et_modifyMobile_psd, "secret1");
        click(m.findViewById(R.id.tv_modifyMobile_sure));
        waitUntil("mobile changed", m::isFinishing);
        assertEquals("13900000017", server.user(token()).mobile);
        // After the change finishes, the profile screen reloads and shows the new number.
        waitUntil("profile reload", () -> text(root, R.id.tv_userMsg_mobile).equals("13900000017"));

        click(b.findViewById(R.id.tv_logout));
        // Logout opens login with type token_invalid, empties the token and finishes the profile
        // screen.
        assertEquals("token_invalid", started(b, LoginActivity.class).getStringExtra("type"));
        assertEquals("", token());
        assertTrue(b.isFinishing());
    }

    @Test
    public void profileRefusalsAndFailures() {
        signIn("refusals", "13800000019");
        UserMsgActivity a = launch(UserMsgActivity.class);
        View root = a.getWindow().getDecorView();
        waitUntil("profile", () -> text(root, R.id.tv_userMsg_Wechat).equals("未绑定"));
        // A blank nickname is refused with a prompt, and the name shown stays as it was.
        edit(a, R.id.ll_userMsg_nickName, " ");
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        click(a.findViewById(R.id.rl_userMsg_icon));
        // Picking a file that does not exist ends in the upload failure toast.
        shadowOf(a).receiveResult(nextStarted(a), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(context().getCacheDir(), "gone.png"))));
        assertEquals("上传图片失败", ShadowToast.getTextOfLatestToast());
        assertEquals("用户" + server.user(token()).id, text(root, R.id.tv_userMsg_nickName));

        ModifyMobileActivity m = launch(ModifyMobileActivity.class);
        waitUntil("image code", () -> server.lastCaptchaCode() != null);
        // The checks run in order, new number first and then the image code, so each tap prompts
        // for the first field still missing.
        click(m.findViewById(R.id.tv_modifyMobile_sure));
        assertEquals("请输入新手机号码", ShadowToast.getTextOfLatestToast());
        type(m, R.id.et_modifyMobile_phone, "13900000019");
        click(m.findViewById(R.id.tv_modifyMobile_getCode));
        assertEquals("请输入图片验证码", ShadowToast.getTextOfLatestToast());
        type(m, R.id.et_modifyMobile_imgCode, "????");
        click(m.findViewById(R.id.tv_modifyMobile_getCode));
        // The server refuses a wrong image code: the get-code button stays enabled and no SMS is
        // recorded for the number.
        waitUntil("wrong code", () -> ShadowToast.showedToast("图形验证码错误"));
        assertTrue(m.findViewById(R.id.tv_modifyMobile_getCode).isEnabled());
        assertNull(server.lastSmsCode("13900000019"));

        // A stale token opens login with type token_invalid and empties the token; with the server
        // stopped, the profile screen shows its load failure toast.
        SpUtils.put(context(), "access_token", "stale");
        UserMsgActivity stale = launch(UserMsgActivity.class);
        assertEquals("token_invalid", started(stale, LoginActivity.class).getStringExtra("type"));
        assertEquals("", token());
        server.stop();
        launch(UserMsgActivity.class);
        waitUntil("network toast", () -> ShadowToast.showedToast("获取信息失败"));
    }
}
