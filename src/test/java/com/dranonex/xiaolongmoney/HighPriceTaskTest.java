/*
 * Drives HighPriceTaskDetailActivity against the stub BackendServer through accepting, screenshot
 * upload, filling the required field, submitting, resubmitting after rejection, giving up, and the
 * session and ban checks. Each test signs in and launches the page with the extras detail builds;
 * open then waits for the step card. pickScreenshot answers the gallery pick itself with a PNG
 * written to the files directory. Results are checked both on screen and in the server's orders,
 * which orders flattens to taskId:status pairs.
 */
package com.dranonex.xiaolongmoney;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dranonex.xiaolongmoney.activity.login.LoginActivity;
import com.dranonex.xiaolongmoney.activity.mine.AboutActivity;
import com.dranonex.xiaolongmoney.activity.task.HighPriceTaskDetailActivity;
import com.dranonex.xiaolongmoney.utils.StringUtil;
import com.hjq.bar.TitleBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.BackendServer;

public class HighPriceTaskTest extends AppTestBase {

    /** Opens the page with the extras Fg_Task puts (id: the failed record's id, else ""). */
    private Intent detail(String taskId, String id) {
        // The price, title and image extras are read from the server's task, so the page gets the
        // same values the list passes.
        BackendServer.Task t = server.tasks().get(taskId);
        return new Intent(context(), HighPriceTaskDetailActivity.class).putExtra("access_token", token()).putExtra("taskID", taskId)
                .putExtra("taskPrice", t.price).putExtra("taskTitle", t.title).putExtra("taskImage", t.image).putExtra("id", id);
    }

    private HighPriceTaskDetailActivity open(String taskId, String id) {
        HighPriceTaskDetailActivity a = launch(HighPriceTaskDetailActivity.class, detail(taskId, id));
        // The step card appears only once the task detail has been applied, so its presence marks
        // the page as loaded.
        waitUntil("task detail", () -> a.findViewById(R.id.item_card_step) != null);
        return a;
    }

    /** Taps the screenshot slot and answers the gallery pick with a PNG made here; waits for the upload. */
    private void pickScreenshot(HighPriceTaskDetailActivity a) throws Exception {
        ImageView slot = a.findViewById(R.id.img_screen_add);
        click(slot);
        // Tapping the slot must start a gallery pick (ACTION_PICK); its result is delivered by
        // hand below.
        Intent pick = nextStarted(a);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File png = new File(context().getFilesDir(), "shot.png");
        // The image is solid blue and 900x1600, so a later check can tell the uploaded screenshot
        // from any default image by its colour.
        Bitmap bmp = Bitmap.createBitmap(900, 1600, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The drawable shown before the result is kept, so the wait needs a new image, not
        // whatever the slot already held.
        Object before = slot.getDrawable();
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        waitUntil("uploaded screenshot shown", () -> slot.getDrawable() != null && slot.getDrawable() != before);
    }

    @Test
    public void acceptPickScreenshotFillFieldAndSubmitForReview() throws Exception {
        String uid = signIn("high", "13800000021");
        synchronized (server) {
            // The first screenshot slot and the first field number stay unused.
            BackendServer.Task t = server.tasks().get("12");
            // Screenshot slot 1 and field number 2 are the ones used, so the submission is stored
            // under images2 and value2.
            t.titles = List.of("", "上传关注成功截图");
            t.title_images = List.of("", "/files/example/t12_1.png");
            t.info = List.of("2");
        }
        HighPriceTaskDetailActivity a = open("12", "");
        assertEquals("返回|任务详情|关注公众号|+3.00|1|+3.00元|进行中||1|上传关注成功截图|微信昵称||我要做任务|",
                shown(a.getWindow().getDecorView()));

        click(a.findViewById(R.id.tv_highPrice_acceptTask));
        waitUntil("submit offered", () -> a.findViewById(R.id.tv_bottom_submit).isShown());
        // Accepting creates an order for task 12 in the doing status (0).
        assertEquals("12:0", orders(uid));
        click(a.findViewById(R.id.tv_bottom_makeMoney));
        // The make-money button opens the task's page under baseUrl.
        assertEquals(StringUtil.baseUrl + "/page/follow", nextStarted(a).getDataString());

        pickScreenshot(a);
        ((EditText) a.findViewById(R.id.et_item_needFill_right)).setText("小龙");
        click(a.findViewById(R.id.tv_bottom_submit));
        assertEquals("提交成功，请耐心等待审核", text(supportDialog(a, "TaskSucceedDialog"), R.id.tv_taskSucceed_content));
        BackendServer.Order o = server.users().get(uid).orders.get(0);
        // Submitting moves the order to checking (1) and stores the field text under value2. The
        // screenshot path under images2, fetched back from the server, is served as JPEG although
        // a PNG was picked.
        assertEquals(1, o.status);
        assertEquals("小龙", o.values.get("value2"));
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(StringUtil.baseUrl + o.values.get("images2")).build()).execute()) {
            assertEquals("image/jpeg", r.header("Content-Type"));
        }

        // Opened again it shows the checking state with what was submitted.
        HighPriceTaskDetailActivity again = open("12", "");
        assertEquals("审核中", text(again.getWindow().getDecorView(), R.id.tv_highPrice_acceptTask));
        assertEquals("小龙", text(again.getWindow().getDecorView(), R.id.tv_item_needFill_right));
        ImageView shot = again.findViewById(R.id.img_screen_add);
        // A blue channel above 200 at pixel (5, 5) shows that the submitted blue image was loaded.
        waitUntil("the submitted screenshot", () -> shot.getDrawable() instanceof BitmapDrawable
                && Color.blue(((BitmapDrawable) shot.getDrawable()).getBitmap().getPixel(5, 5)) > 200);
    }

    @Test
    public void rejectedTaskShowsNoPassAndIsResubmittedWithItsFailId() throws Exception {
        String uid = signIn("redo", "13800000022");
        // server.review rejects a checking order with a reason, so task 12 has a failed record
        // whose id, 9001, is passed as the id extra.
        BackendServer.Order o = new BackendServer.Order();
        o.id = "9001";
        o.taskId = "12";
        o.status = 1;
        server.users().get(uid).orders.add(o);
        assertTrue(server.review(uid, "12", false, "截图不清晰"));

        HighPriceTaskDetailActivity a = open("12", o.id);
        // Confirming the not-passed dialog offers submit again without a new accept.
        click(supportDialog(a, "TaskNoPassedDialog").findViewById(R.id.btn_taskNoPassed_sure));
        assertTrue(a.findViewById(R.id.tv_bottom_submit).isShown());
        pickScreenshot(a);
        ((EditText) a.findViewById(R.id.et_item_needFill_right)).setText("小龙2");
        click(a.findViewById(R.id.tv_bottom_submit));
        supportDialog(a, "TaskSucceedDialog");
        // The same order object goes back to checking (1). With info left at its default, the
        // field is stored under value1.
        assertEquals("12:1", orders(uid));
        assertEquals("小龙2", o.values.get("value1"));
    }

    @Test
    public void missingScreenshotOrFieldIsRefusedBeforeAnyRequest() throws Exception {
        String uid = signIn("hasty", "13800000023");
        HighPriceTaskDetailActivity a = open("12", "");
        click(a.findViewById(R.id.tv_highPrice_acceptTask));
        waitUntil("submit offered", () -> a.findViewById(R.id.tv_bottom_submit).isShown());

        // Each missing input is refused with a toast naming it. The screenshot comes first, named
        // from the task's titles.
        click(a.findViewById(R.id.tv_bottom_submit));
        assertEquals("请上传上传关注成功截图", ShadowToast.getTextOfLatestToast());
        click(a.findViewById(R.id.img_screen_add));
        // A picked file that doesn't exist fails the upload.
        shadowOf(a).receiveResult(nextStarted(a), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(context().getFilesDir(), "gone.png"))));
        assertEquals("上传图片失败", ShadowToast.getTextOfLatestToast());
        pickScreenshot(a);
        click(a.findViewById(R.id.tv_bottom_submit));
        assertEquals("请输入微信昵称", ShadowToast.getTextOfLatestToast());
        // Half a second plus draining the main looper gives any stray submit time to reach the
        // server before the checks that none did.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("12:0", orders(uid));
        assertTrue(server.users().get(uid).orders.get(0).values.isEmpty());
        assertNull(a.getSupportFragmentManager().findFragmentByTag("TaskSucceedDialog"));
    }

    @Test
    public void acceptWithAnActiveTaskGivesUpTheOldOneAndGiveUpDropsTheTask() {
        String uid = signIn("busy", "13800000024");
        // Accepting task 13 first leaves an active order, so accepting 12 must ask to drop it.
        click(open("13", "").findViewById(R.id.tv_highPrice_acceptTask));
        waitUntil("first task accepted", () -> orders(uid).equals("13:0"));

        HighPriceTaskDetailActivity a = open("12", "");
        click(a.findViewById(R.id.tv_highPrice_acceptTask));
        View old = supportDialog(a, "TaskGiveupOldDialog");
        // The server is unchanged until the old task is given up in the dialog.
        assertEquals("13:0", orders(uid));
        click(old.findViewById(R.id.btn_taskGiveupOld_sure));
        waitUntil("switched to the new task", () -> orders(uid).equals("12:0"));
        waitUntil("submit offered", () -> a.findViewById(R.id.tv_bottom_submit).isShown());

        TitleBar bar = a.findViewById(R.id.tb_taskDetail);
        // The title bar's right view gives up the current task. Afterwards the order is gone and
        // task 12's stock reads 40.
        click(bar.getRightView());
        click(supportDialog(a, "TaskGiveupDialog").findViewById(R.id.btn_taskGiveup_sure));
        waitUntil("task given up", () -> orders(uid).isEmpty());
        waitUntil("accept offered again", () -> a.findViewById(R.id.tv_highPrice_acceptTask).isShown());
        assertEquals(40, server.tasks().get("12").stock);

        // Taken again, the countdown runs to the new deadline, not on from the given-up one.
        synchronized (server) {
            // With a one-hour limit, the countdown started by the new accept must read 00:59 and
            // some seconds.
            server.tasks().get("12").hours = 1;
        }
        click(a.findViewById(R.id.tv_highPrice_acceptTask));
        waitUntil("new countdown", () -> text(a.getWindow().getDecorView(), R.id.tv_taskDetail_countdown).matches(".* 00:59:\\d\\d"));
    }

    @Test
    public void expiredSessionOpensLoginAndBannedUserGetsViolationDialog() {
        // An unknown token makes the page finish and start LoginActivity.
        HighPriceTaskDetailActivity stale = launch(HighPriceTaskDetailActivity.class, detail("12", "").putExtra("access_token", "expired"));
        waitUntil("login", stale::isFinishing);
        assertEquals(LoginActivity.class.getName(), nextStarted(stale).getComponent().getClassName());

        String uid = signIn("banned", "13800000025");
        // A user with status "hidden" gets the violation dialog on accept and no order; the
        // dialog's button opens AboutActivity.
        server.users().get(uid).status = "hidden";
        HighPriceTaskDetailActivity a = open("12", "");
        click(a.findViewById(R.id.tv_highPrice_acceptTask));
        click(supportDialog(a, "showAccountViolationDialog").findViewById(R.id.btn_accountViolation_kefu));
        assertEquals("", orders(uid));
        assertEquals(AboutActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    /**
     * Joins each order as taskId:status separated by spaces, e.g. "13:0" or "12:1"; gives an empty
     * string when the user has no orders.
     */
    private String orders(String uid) {
        StringBuilder sb = new StringBuilder();
        for (BackendServer.Order o : server.users().get(uid).orders) sb.append(o.taskId).append(':').append(o.status).append(' ');
        return sb.toString().trim();
    }
}
