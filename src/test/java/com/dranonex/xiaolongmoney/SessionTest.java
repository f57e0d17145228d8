/*
 * Covers the main screen's back-key dialog, the periodic session report, WeChat sign-in with
 * mobile binding, and logout, all against the stub BackendServer. Polling is made deterministic by
 * routing RxJava's computation scheduler to a TestScheduler, so five-minute rounds pass only when
 * the test advances the clock. The login-screen test holds requests open and answers them late,
 * broken or cut off, to show the screens survive replies that arrive after destroy.
 * WechatSignIn.setOpenId picks which account the stub's WeChat login returns.
 */
package com.dranonex.xiaolongmoney;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;

import com.dranonex.xiaolongmoney.activity.homepage.PlayAd_LotteryActivity;
import com.dranonex.xiaolongmoney.activity.login.AgreementActivity;
import com.dranonex.xiaolongmoney.activity.login.BindMobileActivity;
import com.dranonex.xiaolongmoney.activity.login.LoginActivity;
import com.dranonex.xiaolongmoney.activity.mine.UserMsgActivity;
import com.dranonex.xiaolongmoney.event.PlayAdFinishEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import signin.WechatSignIn;
import stubserver.BackendServer;

/** Jobs 2, 4, 5 and 6: exit dialog, session polling, login with mobile binding, session end. */
public class SessionTest extends AppTestBase {

    /**
     * Sends a back key-down, then flushes pending transactions so the dialog is attached before it
     * is looked up. The lookup uses the framework fragment manager with an empty tag.
     */
    private android.view.View logoutDialog(MainActivity main) {
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.getFragmentManager().executePendingTransactions();
        return ((android.app.DialogFragment) main.getFragmentManager().findFragmentByTag("")).getView();
    }

    @Test
    public void backKeyAsksToLeaveOrOpensTheLottery() {
        signIn("exit", "13800000001");
        MainActivity main = launch(MainActivity.class);
        click(logoutDialog(main).findViewById(R.id.btn_logout_lottery));
        // The lottery page is started asynchronously, so the test waits for it before reading the
        // intent.
        waitUntil("the lottery page", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent lottery = nextStarted(main);
        assertEquals(PlayAd_LotteryActivity.class.getName(), lottery.getComponent().getClassName());
        assertEquals(PlayAdFinishEvent.Type_Lottery_home, lottery.getIntExtra("type", -1));
        // The lottery URL points at the local stub server.
        assertTrue(lottery.getStringExtra("url").startsWith("http://localhost:"));
        assertFalse(main.isFinishing());

        // Back again opens a new dialog; its leave button finishes the main activity.
        click(logoutDialog(main).findViewById(R.id.btn_logout_leave));
        assertTrue(main.isFinishing());
    }

    @Test
    public void pollingReportsTheSessionEveryFiveMinutesWithTheStoredTokenUntilTheAppCloses() throws Exception {
        TestScheduler clock = new TestScheduler();
        // Every computation scheduler RxJava hands out is now the test clock. The finally block
        // resets this so other tests get real schedulers.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        try {
            signIn("poll", "13800000002");
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            // The server sets lastSeen when a polling call reaches it.
            waitUntil("the polling call", () -> server.user(token()).lastSeen > 0);

            // One round finds the backend down; the next goes out with the token stored since.
            int port = Integer.getInteger("backend.port", 18080);
            server.stop();
            // This round runs while the backend is down and must not stop later rounds.
            clock.advanceTimeBy(5, TimeUnit.MINUTES);
            server = BackendServer.start(port);
            // The new server instance starts empty, so signing in again creates the user and
            // stores a new token.
            signIn("poll", "13800000002");
            // Each check advances another five minutes until a round arrives with the new token.
            // This shows every round reads the stored token, not one kept from before.
            waitUntil("the next round", () -> {
                clock.advanceTimeBy(5, TimeUnit.MINUTES);
                return server.user(token()).lastSeen > 0;
            });

            // After the activity is destroyed, lastSeen is cleared and ten minutes, two rounds,
            // pass. It must stay 0, so polling stopped with the app.
            main.pause().stop().destroy();
            server.user(token()).lastSeen = 0;
            clock.advanceTimeBy(10, TimeUnit.MINUTES);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(0, server.user(token()).lastSeen);
        } finally {
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void loginScreensTakeLateOrBrokenRepliesAndStrayClipboardText() throws Exception {
        ((ClipboardManager) context().getSystemService(ClipboardManager.class))
                .setPrimaryClip(ClipData.newPlainText("", "邀请码*bj*"));
        // Requests are held here so that each reply is sent by hand.
        BlockingQueue<Socket> held = holdRequests();
        ActivityController<AgreementActivity> agreement = Robolectric.buildActivity(AgreementActivity.class).setup();
        Socket protocol = next(held, "/api/getAgreementData");
        // The agreement page is destroyed before its reply is answered. Running the arrived reply
        // must not crash the finished page.
        agreement.pause().stop().destroy();
        answer(protocol, "{\"code\":0,\"msg\":\"获取成功\",\"data\":{\"protocol\":\"<p>协议</p>\"}}", true);
        runArrivedReply();

        ActivityController<BindMobileActivity> c = Robolectric.buildActivity(BindMobileActivity.class,
                new Intent(context(), BindMobileActivity.class).putExtra("access_token", "t")).setup();
        ((EditText) c.get().findViewById(R.id.et_bindMobile_phone)).setText("13912345678");
        ((EditText) c.get().findViewById(R.id.et_imgCode)).setText("abcd");
        android.widget.TextView getCode = c.get().findViewById(R.id.tv_bindMobile_getCode);
        click(getCode);
        // A non-JSON body must still re-enable the get-code button.
        answer(next(held, "/api/get_code"), "<html>502 Bad Gateway</html>", true);
        waitUntil("get-code offered again", getCode::isEnabled);
        click(getCode);
        // The last argument false gives a cut-off reply; the button must be offered again after it
        // too.
        answer(next(held, "/api/get_code"), "{\"code\":0,\"msg\":\"验证码已发送\",\"data\":\"\"}", false);
        waitUntil("get-code offered after a cut-off reply", getCode::isEnabled);
        click(getCode);
        Socket sms = next(held, "/api/get_code");
        // The screen is destroyed before the SMS reply. The late success reply still ends in a
        // toast of its message.
        c.pause().stop().destroy();
        answer(sms, "{\"code\":0,\"msg\":\"验证码已发送\",\"data\":\"\"}", true);
        waitUntil("the late reply", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void newAccountSignsInThroughMobileBindingWithInviterFromClipboard() {
        // The inviter account is created through the stub login; its id goes into both the uid and
        // code parameters of the clipboard link.
        String inviter = server.user(server.login("inviter")).id;
        ((ClipboardManager) context().getSystemService(ClipboardManager.class))
                .setPrimaryClip(ClipData.newPlainText("", "http://x/invite?uid=" + inviter + "&code=" + inviter));
        WechatSignIn.setOpenId(context(), "newcomer");
        LoginActivity login = launch(LoginActivity.class, new Intent(context(), LoginActivity.class));
        click(login.findViewById(R.id.tv_login_agreement));
        assertEquals(AgreementActivity.class.getName(), nextStarted(login).getComponent().getClassName());

        click(login.findViewById(R.id.btn_login_wechat));
        waitUntil("the binding screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent bind = nextStarted(login);
        assertEquals(BindMobileActivity.class.getName(), bind.getComponent().getClassName());
        // No token is stored yet: a new account must bind a mobile number first.
        assertEquals("", token());

        BindMobileActivity screen = launch(BindMobileActivity.class, bind);
        ImageView captcha = screen.findViewById(R.id.img_imgCode);
        waitUntil("the image code shown", () -> captcha.getDrawable() != null);
        ((EditText) screen.findViewById(R.id.et_bindMobile_phone)).setText("13912345678");
        ((EditText) screen.findViewById(R.id.et_imgCode)).setText(server.lastCaptchaCode());
        android.widget.TextView getCode = screen.findViewById(R.id.tv_bindMobile_getCode);
        String label = getCode.getText().toString();
        click(getCode);
        waitUntil("the SMS code", () -> server.lastSmsCode("13912345678") != null);
        // During the countdown the label ends with the seconds suffix and the button is disabled.
        waitUntil("the countdown", () -> getCode.getText().toString().endsWith("s后重新获取"));
        assertFalse(getCode.isEnabled());
        // After 61 seconds of main-looper time the button is enabled again and shows its original
        // label.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        assertTrue(getCode.isEnabled());
        assertEquals(label, getCode.getText().toString());
        ((EditText) screen.findViewById(R.id.et_bindMobile_code)).setText(server.lastSmsCode("13912345678"));
        ((EditText) screen.findViewById(R.id.et_bindMobile_psd)).setText("secret1");
        click(screen.findViewById(R.id.tv_bindMoblie));
        waitUntil("the sign-in", () -> screen.isFinishing());

        // The token the stub issued travels in the bind intent; after binding it is the stored
        // token.
        String newToken = bind.getStringExtra("access_token");
        assertEquals(newToken, token());
        assertEquals(server.user(newToken).id, com.dranonex.xiaolongmoney.utils.SpUtils.get(context(), "userID", ""));
        assertEquals("13912345678", server.user(newToken).mobile);
        // masterUid equal to the inviter shows that the clipboard invite was sent along with the
        // binding.
        assertEquals(inviter, server.user(newToken).masterUid);
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void knownAccountIsSavedAtOnceAndBindingRefusesMissingFields() {
        WechatSignIn.setOpenId(context(), "known");
        // An account that already has a mobile number is saved at once; no binding screen is
        // needed.
        server.user(server.login("known")).mobile = "13700000000";
        LoginActivity login = launch(LoginActivity.class, new Intent(context(), LoginActivity.class));
        click(login.findViewById(R.id.btn_login_wechat));
        waitUntil("the sign-in", () -> login.isFinishing());
        assertEquals("13700000000", server.user(token()).mobile);
        assertEquals(server.user(token()).id, com.dranonex.xiaolongmoney.utils.SpUtils.get(context(), "userID", ""));

        BindMobileActivity screen = launch(BindMobileActivity.class,
                new Intent(context(), BindMobileActivity.class).putExtra("access_token", token()));
        ((EditText) screen.findViewById(R.id.et_bindMobile_phone)).setText("13912345678");
        // With only a phone number, binding asks for the SMS code. Get-code without an image code
        // is refused, and no SMS is sent.
        click(screen.findViewById(R.id.tv_bindMoblie));
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        click(screen.findViewById(R.id.tv_bindMobile_getCode));
        assertEquals("请输入图片验证码", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastSmsCode("13912345678"));
    }

    @Test
    public void logoutClearsTheSessionAndOpensLogin() {
        signIn("leaver", "13800000003");
        MainActivity main = launch(MainActivity.class);
        UserMsgActivity profile = launch(UserMsgActivity.class);
        // Logout clears the stored token, starts LoginActivity and finishes the MainActivity
        // opened earlier.
        click(profile.findViewById(R.id.tv_logout));
        assertEquals("", token());
        assertEquals(LoginActivity.class.getName(), nextStarted(profile).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
