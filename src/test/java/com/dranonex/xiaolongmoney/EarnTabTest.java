/*
 * Drives the earn tab of MainActivity end to end against the stub BackendServer. Each test signs
 * in, opens the tab and waits for the quick task list, then checks the rows, paging, the status
 * tabs and the intents a tap starts. Server state is only edited inside synchronized (server)
 * blocks, so those edits don't interleave with the server answering the app's requests. Failures
 * come from three sources: held requests answered by hand, StringUtil.baseUrl pointed at a closed
 * port, or a stopped server. openEarnTab fills main, rv and refresh, which the tests and helpers
 * read after it.
 */
package com.dranonex.xiaolongmoney;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dranonex.xiaolongmoney.activity.login.LoginActivity;
import com.dranonex.xiaolongmoney.activity.task.HighPriceTaskDetailActivity;
import com.dranonex.xiaolongmoney.activity.task.QuickTaskDetailActivity;
import com.dranonex.xiaolongmoney.utils.SpUtils;
import com.dranonex.xiaolongmoney.utils.StringUtil;
import com.fc.tjcpl.sdk.TJSDK;
import com.mdad.sdk.mduisdk.AdManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.toomee.mengplus.manager.TooMeeManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.Socket;
import java.util.concurrent.BlockingQueue;

import stubserver.BackendServer;

public class EarnTabTest extends AppTestBase {
    /**
     * A code 1 reply carrying only a msg; the app is expected to show that msg as a toast and end
     * the load.
     */
    private static final String REFUSED = "{\"code\":1,\"msg\":\"请稍后再试\",\"data\":\"\"}";
    private MainActivity main;
    private RecyclerView rv;
    private SmartRefreshLayout refresh;

    /** Launches the app and taps the earn tab; waits for the quick list (mini-program row + tasks). */
    private void openEarnTab(int rows) {
        main = launch(MainActivity.class);
        click(main.findViewById(R.id.ll_bottom_SecondPage));
        rv = main.findViewById(R.id.rv_task);
        refresh = main.findViewById(R.id.refresh_task);
        // The count includes the mini-program row, so the default catalogue gives 7: that row plus
        // six tasks. Waiting on !isRefreshing as well keeps the next pull from starting while the
        // first is still marked as running.
        waitUntil("task list", () -> rv.getAdapter().getItemCount() == rows && !refresh.isRefreshing());
    }

    private static void tap(RecyclerView list, int position) {
        // rows is read first so the list has been rendered before the holder lookup; with no bound
        // holder at position, findViewHolderForAdapterPosition returns null and itemView would
        // throw.
        rows(list);
        click(list.findViewHolderForAdapterPosition(position).itemView);
    }

    /**
     * A null id means the intent carried no "id" extra, as for quick tasks. High-price tasks
     * always carry one: "" unless they were opened from a failed order.
     */
    private static void assertOpened(Class<?> type, String taskId, String id, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        assertEquals(taskId, intent.getStringExtra("taskID"));
        assertEquals(id, intent.getStringExtra("id"));
    }

    @Test
    public void quickListShowsTheCatalogueRefreshesAndOpensTasks() {
        signIn("grid", "13800000001");
        openEarnTab(7);
        // Row 0 is the mini-program entry; the tasks follow with their tags, remaining stock and
        // price.
        assertTrue(rows(rv), rows(rv).startsWith("小程序任务|试玩水果消消乐|新人专享|剩余50份|+1.50元|体验天气日历|"));
        synchronized (server) {
            // Lowering task 1's stock to 7 proves the pull-to-refresh fetches again rather than
            // keeping the first page.
            server.tasks().get("1").stock = 7;
        }
        refresh.autoRefresh();
        waitUntil("refresh", () -> !refresh.isRefreshing());
        assertTrue(rows(rv).contains("试玩水果消消乐|新人专享|剩余7份|"));
        // Row 1 is task 1, a quick task, and opens with no id extra; row 4 is task 11, a
        // high-price task, and opens with an empty id.
        tap(rv, 1);
        assertOpened(QuickTaskDetailActivity.class, "1", null, nextStarted(main));
        tap(rv, 4);
        assertOpened(HighPriceTaskDetailActivity.class, "11", "", nextStarted(main));
    }

    @Test
    public void loadMoreFollowsPagecountAndStopsAtTheLastPage() throws Exception {
        // Twenty more tasks make 26 in all. The first page shows 24 of them plus the mini-program
        // row (25 rows), and page 2 adds the last two (27).
        for (int i = 0; i < 20; i++) {
            BackendServer.Task t = new BackendServer.Task();
            t.id = "p" + i;
            t.cid = "1";
            t.title = "分页" + i;
            t.image = "/files/icon/p.png";
            t.tags = "";
            t.price = "0.10";
            server.tasks().put(t.id, t);
        }
        String uid = signIn("pages", "13800000002");
        openEarnTab(25);
        // A second page cut off midway, then refused, ends each pull and is asked again on the next one.
        BlockingQueue<Socket> held = holdRequests();
        assertTrue(refresh.autoLoadMore());
        // This reply is cut off and its data is empty, so the pull ends with the failure toast and
        // loading stops.
        answer(next(held, "/api/taskList"), "{\"code\":0,\"msg\":\"获取成功\",\"data\":{}}", false);
        waitUntil("failed page", () -> ShadowToast.showedToast("获取任务列表失败") && !refresh.isLoading());
        assertTrue(refresh.autoLoadMore());
        // A refused reply shows its msg as a toast and also ends the pull, so load-more can be
        // asked again.
        answer(next(held, "/api/taskList"), REFUSED, true);
        waitUntil("refused page", () -> ShadowToast.showedToast("请稍后再试") && !refresh.isLoading());
        // baseUrl is set back to baseQiNiu before the load that must succeed.
        StringUtil.baseUrl = StringUtil.baseQiNiu;
        assertTrue(refresh.autoLoadMore());
        waitUntil("page 2", () -> rv.getAdapter().getItemCount() == 27 && !refresh.isLoading());
        // Page 2 was the last one, so the next load-more call is turned down at once: no-more-data
        // is set, nothing loads and the count stays 27.
        assertFalse(refresh.isNoMoreData());
        refresh.autoLoadMore();
        assertTrue(refresh.isNoMoreData());
        assertFalse(refresh.isLoading());
        assertEquals(27, rv.getAdapter().getItemCount());
        // A refresh returns to page 1 (25 rows) and clears the no-more-data flag so paging can
        // start again.
        refresh.autoRefresh();
        waitUntil("page 1 again", () -> rv.getAdapter().getItemCount() == 25 && !refresh.isRefreshing());
        assertFalse(refresh.isNoMoreData());

        // My tasks: after a second page of doing, another status shows its own first page.
        BackendServer.User u = server.users().get(uid);
        // One order per task gives 25 in the doing status (0) and task 11 alone in checking (1);
        // the deadline lies far in the future so no order expires.
        for (String task : server.tasks().keySet()) {
            BackendServer.Order o = new BackendServer.Order();
            o.id = "8" + task;
            o.taskId = task;
            o.status = task.equals("11") ? 1 : 0;
            o.deadline = Long.MAX_VALUE / 2;
            u.orders.add(o);
        }
        click(main.findViewById(R.id.ll_indicate_mine));
        RecyclerView mine = main.findViewById(R.id.rv_myTaskList);
        SmartRefreshLayout moreMine = main.findViewById(R.id.refresh_myTaskList);
        // Doing page 1 holds 24 of the 25 doing orders.
        waitUntil("doing page 1", () -> mine.getAdapter().getItemCount() == 24);
        // Nothing listens on port 1, so this load fails to connect and shows the my-task failure
        // toast.
        StringUtil.baseUrl = "http://localhost:1";
        moreMine.autoLoadMore();
        waitUntil("failed page", () -> ShadowToast.showedToast("获取我的任务失败") && !moreMine.isLoading());
        held = holdRequests();
        moreMine.autoLoadMore();
        // The refused toast from the task list above is still recorded; clearing it makes the next
        // wait need a fresh one.
        ShadowToast.reset();
        answer(next(held, "/api/getMyTask"), REFUSED, true);
        waitUntil("refused page", () -> ShadowToast.showedToast("请稍后再试") && !moreMine.isLoading());
        StringUtil.baseUrl = StringUtil.baseQiNiu;
        moreMine.autoLoadMore();
        waitUntil("doing page 2", () -> mine.getAdapter().getItemCount() == 25 && !moreMine.isLoading());
        // The checking status loads its own first page, which holds only task 11.
        click(main.findViewById(R.id.title_checking));
        waitUntil("checking", () -> rows(mine).equals("注册理财账户|+10.00元|"));
    }

    @Test
    public void emptyAndFailedListsShowTheirRows() {
        signIn("empty", "13800000003");
        openEarnTab(7);
        synchronized (server) {
            // With no tasks left, the refresh leaves only the mini-program row.
            server.tasks().clear();
        }
        refresh.autoRefresh();
        waitUntil("empty list", () -> rv.getAdapter().getItemCount() == 1 && !refresh.isRefreshing());
        assertEquals("小程序任务|", rows(rv));

        click(main.findViewById(R.id.ll_indicate_mine));
        RecyclerView mine = main.findViewById(R.id.rv_myTaskList);
        // An empty status page shows a single placeholder row rather than an empty list.
        waitUntil("no tasks", () -> rows(mine).equals("暂无数据|"));

        // With the server stopped, loading another status replaces the list with a network-error
        // row and a failure toast. The quick list only toasts and keeps its mini-program row.
        server.stop();
        click(main.findViewById(R.id.title_checking));
        waitUntil("network row", () -> rows(mine).equals("网络异常|"));
        assertEquals("获取我的任务失败", ShadowToast.getTextOfLatestToast());
        click(main.findViewById(R.id.ll_indicate_quick));
        waitUntil("task list failed", () -> "获取任务列表失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("小程序任务|", rows(rv));
    }

    @Test
    public void expiredSessionOnTaskListsOpensLogin() {
        String uid = signIn("expired", "13800000004");
        main = launch(MainActivity.class);
        // Removing the user leaves the stored token unknown to the server, so the earn tab's first
        // request meets an expired session.
        synchronized (server) {
            server.users().remove(uid);
        }
        click(main.findViewById(R.id.ll_bottom_SecondPage));
        assertSentToLogin();

        uid = signIn("expired2", "13800000005");
        // This account loads the tab first, so the expired session is met by the my-tasks request
        // instead.
        openEarnTab(7);
        synchronized (server) {
            server.users().remove(uid);
        }
        click(main.findViewById(R.id.ll_indicate_mine));
        assertSentToLogin();
    }

    private void assertSentToLogin() {
        waitUntil("session cleared", () -> token().isEmpty());
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // The default "?" tells a removed key apart from one written as "": userID must stay
        // stored as an empty string.
        assertEquals("", SpUtils.get(context(), "userID", "?"));
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }

    @Test
    public void taskWallsGetTheUserId() {
        // The static lastUserId fields keep what each SDK was last given; nulling them first stops
        // values from earlier tests from passing the checks.
        TooMeeManager.lastUserId = TJSDK.lastUserId = AdManager.lastUserId = null;
        String uid = signIn("walls", "13800000006");
        openEarnTab(7);
        // Row 0, the mini-program entry, hands the user id to AdManager.
        tap(rv, 0);
        assertEquals(uid, AdManager.lastUserId);

        click(main.findViewById(R.id.ll_indicate_highPrice));
        // The high-price page asks for READ_PHONE_STATE first. TooMee gets the user id only once
        // the grant comes back through onRequestPermissionsResult.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked.requestedPermissions[0]);
        assertNull(TooMeeManager.lastUserId);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(uid, TooMeeManager.lastUserId);

        // The game page passes the id to TJSDK and still shows the toast checked below.
        click(main.findViewById(R.id.ll_indicate_game));
        assertEquals(uid, TJSDK.lastUserId);
        assertEquals("任务墙暂不可用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myTasksFromMineListEachStatusAndOpenTheDetail() {
        String uid = signIn("mytasks", "13800000007");
        BackendServer.User u = server.users().get(uid);
        String[] ids = {"1", "11", "2", "12"};
        // Order 90s gets status s, one task per status: 0 doing, 1 checking, 2 finished, 3 failed.
        // These match the status tabs clicked below.
        for (int s = 0; s < 4; s++) {
            BackendServer.Order o = new BackendServer.Order();
            o.id = "90" + s;
            o.taskId = ids[s];
            o.status = s;
            o.deadline = Long.MAX_VALUE / 2;
            u.orders.add(o);
        }
        main = launch(MainActivity.class);
        click(main.findViewById(R.id.ll_bottom_FourPage));
        click(main.findViewById(R.id.ll_mine_myTask));
        // Opening my tasks from the mine tab hides that tab's fragment and shows the my-task list.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("fourPageFragment").isHidden());
        RecyclerView mine = main.findViewById(R.id.rv_myTaskList);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_myTaskList).getVisibility());

        waitUntil("doing", () -> rows(mine).equals("试玩水果消消乐|+1.50元|"));
        tap(mine, 0);
        assertOpened(QuickTaskDetailActivity.class, "1", null, nextStarted(main));
        click(main.findViewById(R.id.title_checking));
        waitUntil("checking", () -> rows(mine).equals("注册理财账户|+10.00元|"));
        tap(mine, 0);
        assertOpened(HighPriceTaskDetailActivity.class, "11", "", nextStarted(main));
        click(main.findViewById(R.id.title_finish));
        waitUntil("finished", () -> rows(mine).equals("体验天气日历|+1.00元|"));
        // A finished task's row opens nothing.
        tap(mine, 0);
        assertNull(nextStarted(main));
        click(main.findViewById(R.id.title_faild));
        waitUntil("failed", () -> rows(mine).equals("关注公众号|+3.00元|"));
        tap(mine, 0);
        // A failed task opens with its order's own id (903) as the id extra, the value the detail
        // page resubmits with.
        assertOpened(HighPriceTaskDetailActivity.class, "12", "903", nextStarted(main));
    }
}
