/*
 * Drives the withdraw screen end to end under Robolectric against a local BackendServer. Each test
 * signs a user in, gives the account a balance through the server and opens WithdrawActivity. It
 * then clicks through the WeChat choice, the confirm dialog with its image and SMS codes, and the
 * result dialog, and checks both the screen and the server's user record. The helpers open() and
 * withdraw() do the waiting: nothing is read until the balance text shows, and each step waits for
 * its dialog or toast before the next.
 */
package com.dranonex.xiaolongmoney;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.dranonex.xiaolongmoney.activity.mine.AboutActivity;
import com.dranonex.xiaolongmoney.activity.mine.AccountDetailActivity;
import com.dranonex.xiaolongmoney.activity.mine.BindWechatActivity;
import com.dranonex.xiaolongmoney.activity.mine.UserMsgActivity;
import com.dranonex.xiaolongmoney.activity.mine.WithdrawActivity;
import com.dranonex.xiaolongmoney.fragment.mine.Fg_WidthDrawDetail;
import com.dranonex.xiaolongmoney.utils.StringUtil;
import com.hjq.bar.TitleBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.Socket;
import java.util.concurrent.BlockingQueue;

import stubserver.BackendServer;

public class WithdrawTest extends AppTestBase {
    /**
     * Every test signs in with this number; withdraw() checks that the confirm dialog shows it and
     * looks the SMS code up by it.
     */
    private static final String MOBILE = "13800001111";

    /**
     * Runs the whole happy path in one test: the unbound state, binding WeChat from the dialog, a
     * withdrawal of 10 out of 30, the history page it leads to, and the Alipay prompt.
     */
    @Test
    public void withdrawToWechatAfterBindingWithImageAndSmsCodes() throws Exception {
        String uid = signIn("wd", MOBILE);
        earn();
        // The server keeps "30" as 3000 in commission, and the screen shows it as 30.00.
        server.setBalance(uid, "30");
        WithdrawActivity a = open();
        assertTrue(shown(a.findViewById(android.R.id.content)).contains("30.00|1.50|0.00|未绑定微信|未绑定支付宝|"));
        assertFalse(a.findViewById(R.id.tv_withDraw_1).isClickable());
        click(a.findViewById(R.id.rl_wechateCheck));
        click(dialog(a, "").getView().findViewById(R.id.btn_noBindWechat_bind));
        Intent bind = nextStarted(a);
        assertEquals(BindWechatActivity.class.getName(), bind.getComponent().getClassName());
        // Going to bind closes the withdraw screen, so a fresh one is opened after binding.
        assertTrue(a.isFinishing());
        BindWechatActivity b = launch(BindWechatActivity.class, bind);
        click(b.findViewById(R.id.tv_bindWechat));
        waitUntil("wechat bound", b::isFinishing);
        assertFalse(user().weixin.isEmpty());

        a = open();
        assertEquals("已绑定微信", text(a.findViewById(android.R.id.content), R.id.tv_wechateTxt));
        View result = withdraw(a, "10", null);
        assertEquals("提现成功！", text(result, R.id.tv_result_title));
        // Taking 10 out of 30 leaves 2000 on the server; the record keeps type 0 for WeChat, money
        // 1000 and the name typed in choose().
        assertEquals(2000, user().commission);
        BackendServer.Withdrawal w = user().withdrawals.get(0);
        assertEquals("0|1000|张三", w.type + "|" + w.money + "|" + w.realname);
        click(result.findViewById(R.id.tv_result_sure));
        // The lambda below needs an effectively final variable, and a is reassigned above.
        WithdrawActivity shownA = a;
        // The balance is re-read after the result dialog is closed, so the test waits for 20.00
        // (30.00 less 10).
        waitUntil("balance refreshed", () -> text(shownA.findViewById(android.R.id.content), R.id.tv_withDraw_yuer).equals("20.00"));

        click(((TitleBar) a.findViewById(R.id.tb_withDraw)).getRightView());
        Intent history = nextStarted(a);
        // The right title-bar button opens account details with type 2, which holds the withdrawal
        // history fragment.
        assertEquals(2, history.getIntExtra("type", -1));
        AccountDetailActivity d = launch(AccountDetailActivity.class, history);
        View page = fragment(d, Fg_WidthDrawDetail.class).getView();
        // The new withdrawal is listed as under review.
        waitUntil("history", () -> rows(page.findViewById(R.id.rv_withdraw_detail)).contains("10.00元|审核中|"));
        assertTrue(rows(page.findViewById(R.id.rv_withdraw_detail)).contains("提现到微信|账户：张三|"));
        assertEquals("1", text(page, R.id.tv_withdraw_times));

        // Alipay is not bound from here: its dialog sends the user to UserMsgActivity instead.
        click(a.findViewById(R.id.rl_alipayCheck));
        click(dialog(a, "NoBindAlipayDialog").getView().findViewById(R.id.btn_noBindAlipay_bind));
        assertEquals(UserMsgActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    /**
     * Covers two refusals, neither of which may touch the balance: one made by the screen before
     * any request, and one made by the server on a wrong SMS code.
     */
    @Test
    public void refusedWithdrawalsLeaveTheBalance() throws Exception {
        String uid = withWechatAndBalance("low", "5");
        WithdrawActivity a = open();
        choose(a, "10");
        click(a.findViewById(R.id.tv_doWidthDraw));
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        // No confirm dialog is shown and no image code is fetched: with 5 against 10 the screen
        // stops before any server call.
        assertNull(dialog(a, "WithdrawConfigDialog"));
        assertNull(server.lastCaptchaCode());

        server.setBalance(uid, "30");
        a = open();
        View result = withdraw(a, "10", "000000");
        assertEquals("提现失败！|短信验证码错误", text(result, R.id.tv_result_title) + "|" + text(result, R.id.tv_result_content));
        click(result.findViewById(R.id.tv_result_sure));
        // The balance stays at 3000 (30 yuan) and no withdrawal is recorded.
        assertEquals(3000, user().commission);
        assertTrue(user().withdrawals.isEmpty());
    }

    @Test
    public void bannedAccountGetsViolationDialogThatLeadsToService() throws Exception {
        withWechatAndBalance("ban", "30");
        WithdrawActivity a = open();
        // The status changes after the screen has loaded, so only the reply to the withdraw
        // request can reveal it.
        user().status = "hidden";
        // withdraw() returns null here, because the violation dialog ends its wait instead of a
        // result dialog.
        withdraw(a, "10", null);
        Fragment ban = a.getSupportFragmentManager().findFragmentByTag("showAccountViolationDialog");
        assertEquals(3000, user().commission);
        click(ban.getView().findViewById(R.id.btn_accountViolation_kefu));
        assertEquals(AboutActivity.class.getName(), nextStarted(a).getComponent().getClassName());

        // A screen opened after the status change refuses at once: the violation dialog shows and
        // no new image code is fetched, so the last captcha code stays the same object.
        String captcha = server.lastCaptchaCode();
        WithdrawActivity b = open();
        choose(b, "10");
        click(b.findViewById(R.id.tv_doWidthDraw));
        assertNotNull(b.getSupportFragmentManager().findFragmentByTag("showAccountViolationDialog"));
        assertSame(captcha, server.lastCaptchaCode());
    }

    /**
     * Checks that replies arriving at awkward lifecycle moments neither get lost nor reach a
     * destroyed screen.
     */
    @Test
    public void repliesThatComeWhileTheUserIsAwayReachNoDeadScreen() throws Exception {
        withWechatAndBalance("away", "30");
        Intent intent = new Intent(context(), WithdrawActivity.class).putExtra("access_token", token());
        // Built by hand rather than with open(), so that the test holds the controller and can
        // drive the lifecycle.
        ActivityController<WithdrawActivity> c = Robolectric.buildActivity(WithdrawActivity.class, intent).setup();
        WithdrawActivity a = c.get();
        waitUntil("user info", () -> !text(a.findViewById(android.R.id.content), R.id.tv_withDraw_yuer).isEmpty());
        choose(a, "10");
        // The image code comes back after the app went to the background and its state was saved.
        a.findViewById(R.id.tv_doWidthDraw).performClick();
        c.saveInstanceState(new Bundle());
        waitUntil("confirm dialog", () -> dialog(a, "WithdrawConfigDialog") != null);
        c.pause().stop().restart().start().resume();
        View d = dialog(a, "WithdrawConfigDialog").getView();
        assertNotNull(d);

        // A reply cut off midway gives the get-code button back; the next code is sent after the
        // dialog was cancelled.
        BlockingQueue<Socket> held = holdRequests();
        ((EditText) d.findViewById(R.id.et_Config_imgCode)).setText("abcd");
        View getCode = d.findViewById(R.id.tv_Config_getCode);
        click(getCode);
        answer(next(held, "/api/get_code"), "{\"code\":0,\"msg\":\"验证码已发送\",\"data\":\"\"}", false);
        waitUntil("get-code offered again", getCode::isEnabled);
        // Reset so that the toast awaited below must come from the second request's reply.
        ShadowToast.reset();
        click(getCode);
        Socket sms = next(held, "/api/get_code");
        click(d.findViewById(R.id.tv_Config_cancle));
        assertNull(dialog(a, "WithdrawConfigDialog"));
        // This reply arrives after the dialog is gone; the toast shows it was still handled.
        answer(sms, "{\"code\":0,\"msg\":\"验证码已发送\",\"data\":\"\"}", true);
        waitUntil("sms sent", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));

        // Leaving with a request in flight gives it up.
        c.pause().stop().destroy();
        ActivityController<WithdrawActivity> gone = Robolectric.buildActivity(WithdrawActivity.class, intent).setup();
        // The new screen's user-info request is held unanswered, so it is still in flight when the
        // screen is destroyed.
        Socket userMsg = next(held, "/api/userMsg");
        gone.pause().stop().destroy();
        assertTrue(cancelled(userMsg));
        runArrivedReply();
        // Whatever reply arrived must not come up as a network-error toast from the dead screen.
        assertFalse(ShadowToast.showedToast("检查网络连接"));
    }

    /**
     * A filled balance text marks the user info as loaded; callers read the screen only after
     * that.
     */
    private WithdrawActivity open() {
        WithdrawActivity a = launch(WithdrawActivity.class);
        waitUntil("user info", () -> !text(a.findViewById(android.R.id.content), R.id.tv_withDraw_yuer).isEmpty());
        return a;
    }

    private static void choose(WithdrawActivity a, String yuan) {
        click(a.findViewById(R.id.rl_wechateCheck));
        assertEquals(View.VISIBLE, a.findViewById(R.id.img_wechateCheck).getVisibility());
        // The amount button is found by its id name, so "10" picks tv_withDraw_10; only amounts
        // that have such an id can be chosen.
        click(a.findViewById(a.getResources().getIdentifier("tv_withDraw_" + yuan, "id", a.getPackageName())));
        ((EditText) a.findViewById(R.id.et_withdraw_RealName)).setText("张三");
    }

    /** Chooses WeChat and the amount, submits, types the image code and the SMS code (or a wrong one); returns what follows. */
    private View withdraw(WithdrawActivity a, String yuan, String wrongSms) {
        choose(a, yuan);
        click(a.findViewById(R.id.tv_doWidthDraw));
        waitUntil("confirm dialog", () -> dialog(a, "WithdrawConfigDialog") != null
                && dialog(a, "WithdrawConfigDialog").getView() != null);
        View d = dialog(a, "WithdrawConfigDialog").getView();
        // The confirm dialog fills in the signed-in user's mobile.
        assertEquals(MOBILE, text(d, R.id.et_Config_mobile));
        ((EditText) d.findViewById(R.id.et_Config_imgCode)).setText(server.lastCaptchaCode());
        // The image code typed above is the server's last captcha. The toast is reset so that the
        // wait below sees this request's toast, not an older one with the same text.
        ShadowToast.reset();
        click(d.findViewById(R.id.tv_Config_getCode));
        waitUntil("sms sent", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) d.findViewById(R.id.et_Config_code)).setText(wrongSms == null ? server.lastSmsCode(MOBILE) : wrongSms);
        // A null wrongSms types the code the server sent to MOBILE.
        click(d.findViewById(R.id.tv_Config_sure));
        // Waits for either outcome: a result dialog, or the account-violation dialog for a banned
        // user.
        waitUntil("withdraw reply", () -> dialog(a, "") != null && dialog(a, "").getView() != null
                || a.getSupportFragmentManager().findFragmentByTag("showAccountViolationDialog") != null);
        // Null when only the violation dialog came.
        return dialog(a, "") == null ? null : dialog(a, "").getView();
    }

    /**
     * The server's record for the current token; tests read balance and withdrawals from it and
     * change status on it directly.
     */
    private BackendServer.User user() {
        return server.user(token());
    }

    /** A signed-in user who has done a task, bound WeChat and holds the balance; returns the user's id. */
    private String withWechatAndBalance(String name, String yuan) throws Exception {
        String uid = signIn(name, MOBILE);
        earn();
        // WeChat is bound through the API, skipping the binding screen that the first test covers.
        api("bindWechat", "access_token", token(), "code", "wx_" + name);
        server.setBalance(uid, yuan);
        return uid;
    }

    private void earn() throws Exception {
        api("acceptTask", "access_token", token(), "task_id", "1");
        api("submitQuickTask", "access_token", token(), "task_id", "1");
    }

    /**
     * Looks in the platform fragment manager, where the confirm and result dialogs live; the
     * violation dialog sits in the support manager instead. Gives null when no fragment has the
     * tag.
     */
    static DialogFragment dialog(Activity a, String tag) {
        return (DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
    }

}
