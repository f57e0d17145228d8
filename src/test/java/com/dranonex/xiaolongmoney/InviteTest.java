/*
 * Robolectric tests drive the invite tab of MainActivity and the poster screen SharePicActivity
 * against the BackendServer from stubserver. They check the invite counts, each share channel, the
 * screens the tab opens, and how stale tokens, refused requests and network failures are shown.
 * openInviteTab stores the launched activity in main, which share and the started-Intent checks
 * then read, so it must run before either of them. invitee seeds recruits directly in the server's
 * user records, and share resets the toast record so each check reads only the toast of its own
 * tap.
 */
package com.dranonex.xiaolongmoney;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.dranonex.xiaolongmoney.activity.login.LoginActivity;
import com.dranonex.xiaolongmoney.activity.mine.AccountDetailActivity;
import com.dranonex.xiaolongmoney.activity.mine.RankingActivity;
import com.dranonex.xiaolongmoney.activity.mine.SharePicActivity;
import com.dranonex.xiaolongmoney.utils.SpUtils;
import com.dranonex.xiaolongmoney.utils.StringUtil;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;

import stubserver.BackendServer;

public class InviteTest extends AppTestBase {
    /**
     * Set by openInviteTab; share and every nextStarted call read it, so it stays null until the
     * tab has been opened once.
     */
    private MainActivity main;

    /**
     * Launches a fresh MainActivity on every call, taps the third bottom tab and returns the root
     * view of the fragment tagged threePageFragment.
     */
    private View openInviteTab() {
        main = launch(MainActivity.class);
        click(main.findViewById(R.id.ll_bottom_ThreedPage));
        return main.getSupportFragmentManager().findFragmentByTag("threePageFragment").getView();
    }

    /**
     * Logs openid in on the server and ties that user to masterId, with a recruit time secondsAgo
     * before now in epoch seconds; for example, 86400 puts the recruit exactly one day back.
     */
    private void invitee(String openid, String masterId, long secondsAgo) {
        BackendServer.User u = server.user(server.login(openid));
        u.masterUid = masterId;
        u.recruitTime = System.currentTimeMillis() / 1000 - secondsAgo;
    }

    /** Opens the share dialog from the "start making money" entry and taps one of its buttons. */
    private void share(View page, int button) {
        // Clearing earlier toasts means getTextOfLatestToast after the tap can only return a toast
        // from this share.
        ShadowToast.reset();
        click(page.findViewById(R.id.ll_startMakeMoney));
        Fragment dialog = main.getSupportFragmentManager().findFragmentByTag("");
        click(dialog.getView().findViewById(button));
        // Every share button is expected to dismiss the dialog once it is tapped.
        assertFalse(dialog.isAdded());
    }

    @Test
    public void inviteTabShowsFiguresSharesAndOpensDetailsAndRanking() {
        String id = signIn("inviter", "13800000013");
        // Two recruits, one now and one 86400 seconds earlier, so the total is 2 and the today and
        // yesterday counts are 1 each.
        invitee("pupil1", id, 0);
        invitee("pupil2", id, 86400);
        View page = openInviteTab();
        // The figures arrive asynchronously, so the test waits on the total before it reads the
        // other two.
        waitUntil("invite figures", () -> text(page, R.id.tv_count).equals("2"));
        assertEquals("1", text(page, R.id.tv_todayStudentCount));
        assertEquals("1", text(page, R.id.tv_yesterday));
        // The invite link carries the inviter's id as both uid and code, and every channel below
        // must hand out exactly this string.
        String url = StringUtil.baseUrl + "/invite?uid=" + id + "&code=" + id;

        // Without WeChat installed, both WeChat buttons end in the same not-installed toast.
        share(page, R.id.btn_inviteShare_wechat);
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
        share(page, R.id.btn_inviteShare_pyq);
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
        // QQ and QQ space shares go through the Tencent class, whose lastShareType and lastParams
        // hold the last request; the QQ share still ends in a failure toast.
        share(page, R.id.btn_inviteShare_qq);
        assertEquals("qq", Tencent.lastShareType);
        assertEquals(url, Tencent.lastParams.getString("targetUrl"));
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        share(page, R.id.btn_inviteShare_qzone);
        assertEquals("qzone", Tencent.lastShareType);
        assertEquals(url, Tencent.lastParams.getString("targetUrl"));
        // Copy-link puts the URL on the system clipboard as the first item of the primary clip and
        // confirms it with a toast.
        share(page, R.id.btn_inviteShare_url);
        ClipboardManager cm = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        // The picture button does not share directly: it opens SharePicActivity with the same URL
        // in invite_url.
        share(page, R.id.btn_inviteShare_pic);
        Intent poster = nextStarted(main);
        assertEquals(SharePicActivity.class.getName(), poster.getComponent().getClassName());
        assertEquals(url, poster.getStringExtra("invite_url"));

        // The details link opens AccountDetailActivity with type 1, and both it and the ranking
        // screen receive the stored access token.
        click(page.findViewById(R.id.tv_studentDetail));
        Intent detail = nextStarted(main);
        assertEquals(AccountDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("type", -1));
        assertEquals(token(), detail.getStringExtra("access_token"));
        click(page.findViewById(R.id.tv_Rank));
        Intent rank = nextStarted(main);
        assertEquals(RankingActivity.class.getName(), rank.getComponent().getClassName());
        assertEquals(token(), rank.getStringExtra("access_token"));
    }

    @Test
    public void staleTokenOnInvitePageClearsSessionAndOpensLogin() {
        // The server does not know this token, so the tab's request is treated as expired: the
        // activity finishes, the login screen starts and the stored token is emptied.
        SpUtils.put(context(), "access_token", "stale");
        openInviteTab();
        waitUntil("login", () -> main.isFinishing());
        assertTrue(ShadowToast.showedToast("登录已失效，请重新登录"));
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertEquals("", token());
    }

    @Test
    public void failedInviteRequestShowsToastAndTheCachedFigures() {
        String id = signIn("cached", "13800000113");
        invitee("pupil3", id, 0);
        // The first load succeeds and is waited for, so its figures exist before the server stops.
        View first = openInviteTab();
        waitUntil("invite figures", () -> text(first, R.id.tv_count).equals("1"));
        server.stop();
        // A second, new MainActivity with the server down still shows a total of 1 beside the
        // failure toast, so the figures outlive the activity that fetched them.
        View page = openInviteTab();
        waitUntil("network toast", () -> ShadowToast.showedToast("获取数据失败"));
        assertEquals("1", text(page, R.id.tv_count));
    }

    @Test
    public void posterPagesWithIndicatorSaveAndShareTheCurrentPoster() throws Exception {
        String id = signIn("poster", "13800000014");
        String url = StringUtil.baseUrl + "/invite?uid=" + id + "&code=" + id;
        SharePicActivity a = launch(SharePicActivity.class, new Intent(context(), SharePicActivity.class)
                .putExtra("access_token", token()).putExtra("invite_url", url));
        ViewPager pager = a.findViewById(R.id.vp_sharePic);
        // The poster list is fetched after launch; two posters give two indicator dots.
        waitUntil("posters", () -> pager.getAdapter().getCount() == 2);
        LinearLayout dots = a.findViewById(R.id.ll_indicate);
        assertEquals(2, dots.getChildCount());
        // Moving to page 1 must move the selection to the second dot and clear it from the first.
        pager.setCurrentItem(1);
        assertTrue(dots.getChildAt(1).isSelected() && !dots.getChildAt(0).isSelected());

        // A plain save writes exactly one image into the app's external pictures directory.
        click(a.findViewById(R.id.ll_pic_Share2Pic));
        waitUntil("saved", () -> ShadowToast.showedToast("保存海报成功"));
        File[] saved = context().getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        // The reference is the second poster, file id_2.png, because page index 1 is current.
        // Widths must match, and the pixel at (5,5) must agree in the top four bits of each colour
        // channel; the 0xF0F0F0 mask keeps those bits and drops alpha and the low bits that
        // re-encoding may change.
        Bitmap current = BitmapFactory.decodeStream(
                new URL(StringUtil.baseUrl + "/files/poster/" + id + "_2.png").openStream());
        Bitmap kept = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(current.getWidth(), kept.getWidth());
        assertEquals(current.getPixel(5, 5) & 0xF0F0F0, kept.getPixel(5, 5) & 0xF0F0F0);

        // Clearing the recorded share type first means the wait below can only be met by this tap.
        Tencent.lastShareType = null;
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(a.findViewById(R.id.ll_pic_share2QQZome));
        waitUntil("qzone share", () -> "qzone".equals(Tencent.lastShareType));
        assertEquals(url, Tencent.lastParams.getString("targetUrl"));
        // The image handed to QQ space is a path to a file that exists on disk.
        assertTrue(new File(Tencent.lastParams.getStringArrayList("imageUrl").get(0)).isFile());
        click(a.findViewById(R.id.ll_pic_share2Wechat));
        waitUntil("wechat toast", () -> ShadowToast.showedToast("您还没有安装微信"));
        // Each tap saved the poster once: the plain save and the two shares.
        assertEquals(3, context().getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles().length);
        assertFalse(ShadowToast.showedToast("保存海报失败，请稍后重试"));

        // Pointing the base URL at localhost port 1 makes the poster download fail, so the save
        // reports its failure toast.
        StringUtil.baseUrl = "http://localhost:1";
        click(a.findViewById(R.id.ll_pic_Share2Pic));
        waitUntil("save failure", () -> ShadowToast.showedToast("保存海报失败，请稍后重试"));
    }

    @Test
    public void posterRequestRefusedWithoutLoginAndOnNetworkFailure() {
        // With an empty token the poster request is refused before any poster loads, which leaves
        // the pager empty.
        SharePicActivity a = launch(SharePicActivity.class, new Intent(context(), SharePicActivity.class)
                .putExtra("access_token", "").putExtra("invite_url", ""));
        waitUntil("refusal", () -> ShadowToast.showedToast("请先登录"));
        assertEquals(0, ((ViewPager) a.findViewById(R.id.vp_sharePic)).getAdapter().getCount());
        server.stop();
        // With a token but the server stopped, the request fails on the network and a different
        // toast appears.
        launch(SharePicActivity.class, new Intent(context(), SharePicActivity.class).putExtra("access_token", "x"));
        waitUntil("network toast", () -> ShadowToast.showedToast("获取海报失败"));
    }
}
