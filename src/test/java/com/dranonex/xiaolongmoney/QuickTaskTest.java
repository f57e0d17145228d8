/*
 * Drives the quick-task detail page against the stub backend through its whole life: accept,
 * download, install, play the trial app long enough and get paid, plus the paths for a short
 * trial, switching tasks, giving up, an expired session and a banned user. The helpers build the
 * launch intent from the server's own task record. They also fake the trial package in
 * Robolectric's package manager and wire SpiderService into bindService, with usage stats and the
 * overlay permission granted. Each test checks both the screen and the server's order list, which
 * orders() flattens to "taskId:status" pairs. Order matters: the archive info must exist before
 * the download ends, and the spider bind must be wired before the open button is tapped.
 */
package com.dranonex.xiaolongmoney;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.dranonex.xiaolongmoney.activity.login.LoginActivity;
import com.dranonex.xiaolongmoney.activity.mine.AboutActivity;
import com.dranonex.xiaolongmoney.activity.task.QuickTaskDetailActivity;
import com.dranonex.xiaolongmoney.customer.progress.AnimDownloadProgressButton;
import com.dranonex.xiaolongmoney.service.SpiderService;
import com.dranonex.xiaolongmoney.utils.StringUtil;
import com.hjq.bar.TitleBar;
import com.lzy.okserver.OkDownload;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.io.File;
import java.time.Duration;

import stubserver.BackendServer;

public class QuickTaskTest extends AppTestBase {
    /**
     * Package of the fake trial app. The archive info, the installed package, the usage stats and
     * the spider's bind intent all use this one name, so the page and the service agree on which
     * app is the trial.
     */
    private static final String PKG = "com.example.fruitgame";

    /** The extras Fg_Task puts when a quick task is tapped. */
    private Intent detail(String id) {
        // Price, title and image come from the server's task, so the page header matches what the
        // backend serves. An id the server does not know gives a null task here.
        BackendServer.Task t = server.tasks().get(id);
        return new Intent(context(), QuickTaskDetailActivity.class).putExtra("access_token", token())
                .putExtra("taskID", id).putExtra("taskPrice", t.price).putExtra("taskTitle", t.title)
                .putExtra("taskImage", t.image);
    }

    private QuickTaskDetailActivity open(String id) {
        QuickTaskDetailActivity a = launch(QuickTaskDetailActivity.class, detail(id));
        // The step card is only in the layout once the detail reply has been rendered, so its
        // presence marks a loaded page.
        waitUntil("task detail", () -> a.findViewById(R.id.item_card_step) != null);
        return a;
    }

    private String orders(String uid) {
        StringBuilder sb = new StringBuilder();
        // Each order becomes "taskId:status", joined by spaces. One order for task 1 with status 0
        // gives "1:0"; no orders give "", which the give-up and banned-user checks rely on.
        for (BackendServer.Order o : server.users().get(uid).orders) sb.append(o.taskId).append(':').append(o.status).append(' ');
        return sb.toString().trim();
    }

    private static PackageInfo trial() {
        // Only the package names are filled in. That is enough for installPackage and for the
        // archive lookup the page does on the downloaded file.
        PackageInfo trial = new PackageInfo();
        trial.packageName = PKG;
        trial.applicationInfo = new ApplicationInfo();
        trial.applicationInfo.packageName = PKG;
        return trial;
    }

    private static ComponentName installTrial(ShadowPackageManager pm, PackageInfo trial) {
        // Adds the package plus a MAIN/LAUNCHER activity PKG.Main, so a launch intent for PKG
        // resolves. The first test compares the started component with the name returned here.
        pm.installPackage(trial);
        ComponentName launcher = new ComponentName(PKG, PKG + ".Main");
        pm.addActivityIfNotPresent(launcher);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, f);
        return launcher;
    }

    /** Usage access and the overlay granted; SpiderService answers the page's bind. */
    private ShadowUsageStatsManager grantUsageAndBindSpider() {
        ShadowUsageStatsManager usage = shadowOf(context().getSystemService(UsageStatsManager.class));
        long now = System.currentTimeMillis();
        // One minute of daily usage for PKG ending now, so a usage-access query finds data for the
        // trial app.
        usage.addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(PKG).setFirstTimeStamp(now - 60000).setLastTimeStamp(now).build());
        ShadowSettings.setCanDrawOverlays(true);
        Intent bind = new Intent(context(), SpiderService.class).putExtra("packageName", PKG);
        // The service is created from the same intent the page binds with. Binding that intent
        // then hands the page this instance's binder; a bind with a different intent would not be
        // matched by this mapping.
        SpiderService spider = Robolectric.buildService(SpiderService.class, bind).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(context(), SpiderService.class), spider.onBind(bind));
        return usage;
    }

    @After
    public void forgetDownload() {
        // OkDownload is a process-wide instance keyed by the full APK URL. Removing the task after
        // each test makes the next test download afresh instead of finding a finished task.
        OkDownload.getInstance().removeTask(StringUtil.baseQiNiu + server.tasks().get("1").apk);
    }

    @Test
    public void acceptDownloadInstallPlayTrialAndGetPaid() {
        String uid = signIn("quick", "13800000011");
        // Granted up front because the download writes to external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The trial app: its APK (as the download saves it) holds package PKG.
        PackageInfo trial = trial();
        ShadowPackageManager pm = shadowOf(context().getPackageManager());
        // The archive info is keyed by the exact path the download saves to, the "download"
        // external files directory plus fruit.apk, so once saved the page reads PKG out of it.
        pm.setPackageArchiveInfo(new File(context().getExternalFilesDir("download"), "fruit.apk").getAbsolutePath(), trial);

        ActivityController<QuickTaskDetailActivity> c = Robolectric.buildActivity(QuickTaskDetailActivity.class, detail("1")).setup();
        QuickTaskDetailActivity a = c.get();
        View root = a.getWindow().getDecorView();
        waitUntil("task detail", () -> a.findViewById(R.id.item_card_step) != null);
        // Title and price appear in order in the page's visible text. The +1.50 here matches the
        // 150 credited to the user further down.
        assertTrue(shown(root).contains("试玩水果消消乐|+1.50|"));
        // The download area stays hidden until the task is accepted.
        assertEquals(View.GONE, a.findViewById(R.id.ll_download).getVisibility());

        click(a.findViewById(R.id.tv_bottom_accept_task));
        AnimDownloadProgressButton progress = a.findViewById(R.id.progress);
        // The button's label turns to the install text only after the download completes, which
        // also means the accept reply has come.
        waitUntil("download finished", () -> "安装".contentEquals(progress.getCurrentText()));
        assertEquals("1:0", orders(uid));
        assertEquals(View.GONE, a.findViewById(R.id.tv_bottom_accept_task).getVisibility());
        // Countdown shows remaining time as hours, minutes and seconds, two digits each.
        assertTrue(text(root, R.id.tv_taskDetail_countdown).matches("剩余时间 \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("100.00%", text(root, R.id.tvProgress));
        Intent install = nextStarted(a);
        assertEquals("application/vnd.android.package-archive", install.getType());

        // The installer puts the trial app on the device; back on the page it offers to open it.
        ComponentName launcher = installTrial(pm, trial);
        // Pausing and resuming makes the page look at the installed packages again, so it now
        // offers to open the trial app.
        c.pause().resume();
        assertEquals("打开试玩", progress.getCurrentText().toString());
        // Must come before the tap, because opening the trial app binds the spider service.
        ShadowUsageStatsManager usage = grantUsageAndBindSpider();

        click(progress);
        assertEquals(launcher, nextStarted(a).getComponent());
        // A resume event for PKG makes the trial app look like the foreground app to the usage
        // checks.
        usage.addEvent(PKG, System.currentTimeMillis(), UsageEvents.Event.ACTIVITY_RESUMED);
        // TRIAL_TIME is in milliseconds. It is turned into whole seconds plus one, so the main
        // looper runs just past the trial length and the service's timer fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(SpiderService.TRIAL_TIME / 1000 + 1));
        // Status 2 is the submitted state, reached without any further tap.
        waitUntil("quick task submitted", () -> orders(uid).equals("1:2"));
        assertEquals(150, server.users().get(uid).commission);

        // Back from the trial app, once the submit's answer has come, the page shows the success dialog.
        waitUntil("success on return", () -> {
            if (a.getSupportFragmentManager().findFragmentByTag("TaskSucceedDialog") != null) return true;
            c.pause().resume();
            return false;
        });
        assertEquals("恭喜您，任务完成！", text(supportDialog(a, "TaskSucceedDialog"), R.id.tv_taskSucceed_content));
        // A further resume must not stack a second success dialog; exactly one fragment carries
        // the tag.
        c.pause().resume();
        assertEquals(1, a.getSupportFragmentManager().getFragments().stream()
                .filter(f -> "TaskSucceedDialog".equals(f.getTag())).count());
        click(supportDialog(a, "TaskSucceedDialog").findViewById(R.id.btn_taskSucceed_sure));
        // Confirming the success dialog closes the page.
        assertTrue(a.isFinishing());
    }

    @Test
    public void trialNotPlayedLongEnoughFailsWithoutSubmitting() {
        String uid = signIn("idle", "13800000015");
        ActivityController<QuickTaskDetailActivity> first = Robolectric.buildActivity(QuickTaskDetailActivity.class, detail("1")).setup();
        waitUntil("task detail", () -> first.get().findViewById(R.id.item_card_step) != null);
        click(first.get().findViewById(R.id.tv_bottom_accept_task));
        waitUntil("accepted", () -> orders(uid).equals("1:0"));
        TextView countdown = first.get().findViewById(R.id.tv_taskDetail_countdown);
        waitUntil("countdown", () -> countdown.getText().toString().startsWith("剩余时间"));
        // Destroys the first page while the countdown runs. Idling three seconds afterwards must
        // leave its text unchanged, so the destroyed page's timer no longer updates it.
        first.pause().stop().destroy();
        String left = countdown.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(left, countdown.getText().toString());
        // The trial is installed and the spider bound, but no resume event is added, so the trial
        // app never counts as played.
        installTrial(shadowOf(context().getPackageManager()), trial());
        grantUsageAndBindSpider();

        // A fresh page for the already accepted task goes straight to offering to open the
        // installed trial.
        QuickTaskDetailActivity a = open("1");
        AnimDownloadProgressButton progress = a.findViewById(R.id.progress);
        waitUntil("open offered", () -> "打开试玩".contentEquals(progress.getCurrentText()));
        click(progress);
        // Runs the main looper a second past TIME_LIMIT, so the spider gives up and the page shows
        // the failure dialog and toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SpiderService.TIME_LIMIT + 1000));
        supportDialog(a, "TaskFaildDialog");
        assertEquals("任务失败", ShadowToast.getTextOfLatestToast());
        // Still status 0: the failed trial submitted nothing.
        assertEquals("1:0", orders(uid));
    }

    @Test
    public void acceptWithAnotherActiveTaskGivesUpTheOldOneAndGiveUpDropsTheTask() {
        String uid = signIn("switcher", "13800000012");
        click(open("1").findViewById(R.id.tv_bottom_accept_task));
        waitUntil("first task accepted", () -> orders(uid).equals("1:0"));

        // Opens a second task while task 1 is still active.
        QuickTaskDetailActivity a = open("3");
        click(a.findViewById(R.id.tv_bottom_accept_task));
        View old = supportDialog(a, "TaskGiveupOldDialog");
        // The prompt alone changes nothing on the server; the old order is dropped only on
        // confirm.
        assertEquals("1:0", orders(uid));
        click(old.findViewById(R.id.btn_taskGiveupOld_sure));
        // Only task 3's order is left, so confirming both gave up task 1 and accepted task 3.
        waitUntil("switched to the new task", () -> orders(uid).equals("3:0"));
        TitleBar bar = a.findViewById(R.id.tb_quickTaskDetail);
        // The title bar's right view, the give-up action, is only shown once the page has an
        // active task.
        waitUntil("give-up offered", () -> bar.getRightView().getVisibility() == View.VISIBLE);

        click(bar.getRightView());
        click(supportDialog(a, "TaskGiveupDialog").findViewById(R.id.btn_taskGiveup_sure));
        waitUntil("task given up", () -> orders(uid).isEmpty());
        waitUntil("accept offered again", () -> a.findViewById(R.id.tv_bottom_accept_task).getVisibility() == View.VISIBLE);
        // After the give-up the server reports a stock of 3 for task 3.
        assertEquals(3, server.tasks().get("3").stock);

        // Taken again, the countdown runs to the new deadline, not on from the given-up one.
        synchronized (server) {
            server.tasks().get("3").hours = 1;
        }
        click(a.findViewById(R.id.tv_bottom_accept_task));
        // With one hour to run, a fresh countdown starts at 00:59. Carrying on from the given-up
        // deadline would show a different value.
        waitUntil("new countdown", () -> text(a.getWindow().getDecorView(), R.id.tv_taskDetail_countdown).startsWith("剩余时间 00:59"));
    }

    @Test
    public void expiredSessionOpensLoginAndBannedUserGetsViolationDialog() {
        signIn("stale", "13800000013");
        // The stub does not accept the "expired" token, so the page finishes and starts
        // LoginActivity.
        QuickTaskDetailActivity stale = launch(QuickTaskDetailActivity.class, detail("1").putExtra("access_token", "expired"));
        waitUntil("login", stale::isFinishing);
        assertEquals(LoginActivity.class.getName(), nextStarted(stale).getComponent().getClassName());

        String uid = signIn("banned", "13800000014");
        // Status "hidden" marks the account as banned, so accept shows the violation dialog
        // instead of creating an order.
        server.users().get(uid).status = "hidden";
        QuickTaskDetailActivity a = open("1");
        click(a.findViewById(R.id.tv_bottom_accept_task));
        click(supportDialog(a, "showAccountViolationDialog").findViewById(R.id.btn_accountViolation_kefu));
        assertEquals("", orders(uid));
        assertEquals(AboutActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }
}
