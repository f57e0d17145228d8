/*
 * Robolectric tests cover the screens the Mine tab opens: the account detail pages for income,
 * invitees and withdrawals, the three ranking boards, help, about and the lottery page. Data is
 * seeded on the BackendServer from stubserver, either through api calls or by editing its user
 * records directly. The screen is then launched, often with the Intent that fromMine captures from
 * a real tap. The paging tests use holdRequests, next and answer to keep a request waiting and
 * reply to it by hand, sometimes with a reply cut off. They also switch StringUtil.baseUrl to an
 * unreachable address to force network failures.
 */
package com.dranonex.xiaolongmoney;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.dranonex.xiaolongmoney.activity.homepage.PlayAd_LotteryActivity;
import com.dranonex.xiaolongmoney.activity.mine.AboutActivity;
import com.dranonex.xiaolongmoney.activity.mine.AccountDetailActivity;
import com.dranonex.xiaolongmoney.activity.mine.HelpCenterActivity;
import com.dranonex.xiaolongmoney.activity.mine.RankingActivity;
import com.dranonex.xiaolongmoney.event.PlayAdFinishEvent;
import com.dranonex.xiaolongmoney.fragment.mine.Fg_IncomeDetail;
import com.dranonex.xiaolongmoney.fragment.mine.Fg_InviteDetail;
import com.dranonex.xiaolongmoney.fragment.mine.Fg_Ranking;
import com.dranonex.xiaolongmoney.fragment.mine.Fg_WidthDrawDetail;
import com.dranonex.xiaolongmoney.utils.StringUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import stubserver.BackendServer;

public class MineScreensTest extends AppTestBase {

    @Test
    public void accountDetailShowsIncomeAndInviteeRecords() throws Exception {
        String boss = signIn("boss", "13800002222");
        // Task 1 is accepted and submitted for the signed-in user; then a second user is bound to
        // them as master and does task 2.
        earn(token(), "1");
        String pupil = server.login("pupil");
        api("bindMaster", "access_token", pupil, "master_uid", boss);
        earn(pupil, "2");
        // The Mine entry must carry type 0, which opens the pager on page 0, the income page.
        Intent i = fromMine(R.id.ll_accountDetail);
        assertEquals(0, i.getIntExtra("type", -1));
        AccountDetailActivity a = launch(AccountDetailActivity.class, i);
        assertEquals(0, ((android.support.v4.view.ViewPager) a.findViewById(R.id.vp_accountDetail)).getCurrentItem());
        View income = fragment(a, Fg_IncomeDetail.class).getView();
        // The income total of 1.60 equals 0.10 + 1.50, the two amounts in the listed rows.
        waitUntil("income", () -> text(income, R.id.tv_income_amount).equals("1.60"));
        String shown = rows(income.findViewById(R.id.rv_income_detail));
        assertTrue(shown, shown.contains("完成：体验天气日历") && shown.contains("+0.10元")
                && shown.contains("完成：试玩水果消消乐") && shown.contains("+1.50元"));
        View invite = fragment(a, Fg_InviteDetail.class).getView();
        assertEquals("1", text(invite, R.id.tv_invite_amount));
        // The invitee page counts one recruit and lists the pupil's nickname followed by the 徒弟
        // role cell.
        assertTrue(rows(invite.findViewById(R.id.rv_invite_detail)).contains(server.user(pupil).nickname + "|徒弟|"));
    }

    @Test
    public void pagingStopsAtLastPageAndEmptyOrFailedListsShowTheirRow() throws Exception {
        String boss = signIn("many", "13800003333");
        // With 31 recruits, the first page holds 30 rows and the second page holds the remaining
        // 1.
        for (int n = 0; n < 31; n++) api("bindMaster", "access_token", server.login("p" + n), "master_uid", boss);
        AccountDetailActivity a = launch(AccountDetailActivity.class,
                new Intent(context(), AccountDetailActivity.class).putExtra("access_token", token()).putExtra("type", 1));
        View invite = fragment(a, Fg_InviteDetail.class).getView();
        RecyclerView rv = invite.findViewById(R.id.rv_invite_detail);
        SmartRefreshLayout refresh = invite.findViewById(R.id.refresh_InviteDetail);
        waitUntil("page 1", () -> rv.getAdapter().getItemCount() == 30);
        // A refused and then a failed second page are asked again on the next pull.
        BlockingQueue<Socket> held = holdRequests();
        refresh.autoLoadMore();
        // The held second-page request gets a complete reply with code 1; its msg is shown as a
        // toast and loading stops without adding rows.
        answer(next(held, "/api/getAccountDetail"), "{\"code\":1,\"msg\":\"请稍后再试\",\"data\":\"\"}", true);
        waitUntil("refused page", () -> ShadowToast.showedToast("请稍后再试") && !refresh.isLoading());
        // With the base URL unreachable, the retry fails on the network and shows the
        // invitee-specific failure toast.
        StringUtil.baseUrl = "http://localhost:1";
        refresh.autoLoadMore();
        waitUntil("failed page", () -> ShadowToast.showedToast("获取收徒数据失败") && !refresh.isLoading());
        // Back on baseQiNiu, the third pull reaches the server and adds the last row, 30 + 1 = 31.
        StringUtil.baseUrl = StringUtil.baseQiNiu;
        refresh.autoLoadMore();
        waitUntil("page 2", () -> rv.getAdapter().getItemCount() == 31 && !refresh.isLoading());
        // A further pull after the last page ends at once with no-more-data set and no row added.
        refresh.autoLoadMore();
        assertTrue(refresh.isNoMoreData());
        assertFalse(refresh.isLoading());
        assertEquals(31, rv.getAdapter().getItemCount());

        View income = fragment(a, Fg_IncomeDetail.class).getView();
        View withdraw = fragment(a, Fg_WidthDrawDetail.class).getView();
        // This user has no incomes or withdrawals, so each list shows a single placeholder row.
        waitUntil("empty rows", () -> rows(income.findViewById(R.id.rv_income_detail)).equals("暂无数据|")
                && rows(withdraw.findViewById(R.id.rv_withdraw_detail)).equals("暂无数据|"));
        // With the base URL unreachable, a refresh of the income list replaces its rows with a
        // single network-error row.
        StringUtil.baseUrl = "http://localhost:1";
        ((SmartRefreshLayout) income.findViewById(R.id.refresh_IncomeDetail)).autoRefresh();
        waitUntil("network row", () -> rows(income.findViewById(R.id.rv_income_detail)).equals("网络异常|"));
    }

    @Test
    public void incomeAndWithdrawalPagesThatFailAreAskedAgain() throws Exception {
        String id = signIn("rich", "13800008888");
        BackendServer.User u = server.users().get(id);
        // Each pass adds one income of 10 cents and one withdrawal of 100 to the user's records;
        // 31 of each fill a first page of 30 and leave 1 for the second page.
        for (int n = 0; n < 31; n++) {
            BackendServer.Income in = new BackendServer.Income();
            in.id = "" + n;
            in.fromUid = id;
            in.taskId = in.cid = "1";
            in.title = "试玩" + n;
            in.cents = 10;
            u.incomes.add(in);
            BackendServer.Withdrawal w = new BackendServer.Withdrawal();
            w.type = "0";
            w.realname = "张三";
            w.alipay = w.wechat = "";
            w.money = 100;
            u.withdrawals.add(w);
        }
        AccountDetailActivity a = launch(AccountDetailActivity.class,
                new Intent(context(), AccountDetailActivity.class).putExtra("access_token", token()).putExtra("type", 0));
        View income = fragment(a, Fg_IncomeDetail.class).getView(), withdraw = fragment(a, Fg_WidthDrawDetail.class).getView();
        RecyclerView incomeRows = income.findViewById(R.id.rv_income_detail), withdrawRows = withdraw.findViewById(R.id.rv_withdraw_detail);
        waitUntil("first pages", () -> incomeRows.getAdapter().getItemCount() == 30 && withdrawRows.getAdapter().getItemCount() == 30);

        // Each second page is cut off midway or fails on the network, then is refused; each is asked again.
        BlockingQueue<Socket> held = holdRequests();
        SmartRefreshLayout moreIncome = income.findViewById(R.id.refresh_IncomeDetail);
        SmartRefreshLayout moreWithdrawals = withdraw.findViewById(R.id.refresh_WithdrawDetail);
        moreIncome.autoLoadMore();
        // Passing false sends the reply cut off midway, which ends the pull with the income
        // failure toast instead of adding rows.
        answer(next(held, "/api/getAccountDetail"), "{\"code\":0,\"msg\":\"获取成功\",\"data\":{}}", false);
        waitUntil("income pull ended", () -> ShadowToast.showedToast("获取收入数据失败") && !moreIncome.isLoading());
        moreIncome.autoLoadMore();
        // The next pull gets a complete refusal, and code 1 shows its msg as the toast.
        answer(next(held, "/api/getAccountDetail"), "{\"code\":1,\"msg\":\"请稍后再试\",\"data\":\"\"}", true);
        waitUntil("income refused", () -> ShadowToast.showedToast("请稍后再试") && !moreIncome.isLoading());
        moreWithdrawals.autoLoadMore();
        // The income refusal already showed this text, so the toast record is reset to keep the
        // next wait from passing on the earlier toast.
        ShadowToast.reset();
        answer(next(held, "/api/getAccountDetail"), "{\"code\":1,\"msg\":\"请稍后再试\",\"data\":\"\"}", true);
        waitUntil("withdrawals refused", () -> ShadowToast.showedToast("请稍后再试") && !moreWithdrawals.isLoading());
        // The withdrawal retry fails on the network instead and shows its own failure toast.
        StringUtil.baseUrl = "http://localhost:1";
        moreWithdrawals.autoLoadMore();
        waitUntil("withdrawal pull ended", () -> ShadowToast.showedToast("获取提现数据失败") && !moreWithdrawals.isLoading());
        StringUtil.baseUrl = StringUtil.baseQiNiu;
        // With the base URL restored, both lists are asked again and each gains its one remaining
        // row.
        moreIncome.autoLoadMore();
        moreWithdrawals.autoLoadMore();
        waitUntil("second pages", () -> incomeRows.getAdapter().getItemCount() == 31
                && withdrawRows.getAdapter().getItemCount() == 31);
    }

    @Test
    public void rankingBoardsShowDayWeekAndTotalEarners() throws Exception {
        signIn("top", "13800004444");
        earn(token(), "1");
        String old = server.login("old");
        earn(old, "2");
        // Moving the old user's incomes 40 days back keeps them off the day and week boards while
        // they still count on the total board.
        server.user(old).incomes.forEach(x -> x.time -= 40 * 86400);
        RankingActivity a = launch(RankingActivity.class, fromMine(R.id.ll_mine_rank));
        String top = server.user(token()).nickname, former = server.user(old).nickname;
        String[] boards = new String[3];
        // Each ranking fragment's type argument, 0, 1 or 2, indexes boards. Waiting until the
        // total board names the former earner keeps that board from being read before its list
        // arrives.
        waitUntil("boards", () -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                if (!(f instanceof Fg_Ranking)) continue;
                boards[Integer.parseInt(f.getArguments().getString("type"))] = rows(f.getView().findViewById(R.id.rv_ranking));
            }
            return boards[0] != null && boards[1] != null && boards[2] != null && boards[2].contains(former);
        });
        assertTrue(boards[0].contains(top + "|") && !boards[0].contains(former));
        assertTrue(boards[1].contains(top + "|") && !boards[1].contains(former));
        // On the total board the 1.50元 amount comes before the former earner's name, and the last
        // row ends with 1.00元.
        assertTrue(boards[2], boards[2].indexOf("1.50元") < boards[2].indexOf(former) && boards[2].endsWith("1.00元|"));

        // Leaving while the boards load gives their requests up, and no result reaches the closed screen.
        BlockingQueue<Socket> held = holdRequests();
        // Built directly rather than through launch, so the test can drive pause, stop and destroy
        // while the leaderboard request is still held.
        ActivityController<RankingActivity> c = Robolectric.buildActivity(RankingActivity.class,
                new Intent(context(), RankingActivity.class).putExtra("access_token", token())).setup();
        Socket board = next(held, "/api/leaderboard");
        c.pause().stop().destroy();
        // Destroying the screen must cancel the held leaderboard request. Any reply that has
        // already arrived is then run and must not show the failure toast.
        assertTrue(cancelled(board));
        runArrivedReply();
        assertFalse(ShadowToast.showedToast("获取列表数据失败"));
    }

    @Test
    public void helpQuestionsExpandToAnswers() {
        signIn("help", "13800005555");
        HelpCenterActivity a = launch(HelpCenterActivity.class, fromMine(R.id.ll_mine_help));
        RecyclerView rv = a.findViewById(R.id.rv_helpCenter);
        waitUntil("questions", () -> rows(rv).equals("如何赚钱？|多久可以提现？|任务审核不通过怎么办？|"));
        // Tapping a question inserts its answer as the next row; tapping the same question again
        // removes the answer.
        click(rv.findViewHolderForAdapterPosition(0).itemView);
        assertEquals("如何赚钱？|在赚钱页选择任务，按步骤完成后即可获得奖励。|多久可以提现？|任务审核不通过怎么办？|", rows(rv));
        // While the first answer is open, question 3 sits at position 2. Its answer therefore
        // lands at position 3 and is shown in a WebView loaded with data.
        click(rv.findViewHolderForAdapterPosition(2).itemView);
        rows(rv);
        WebView answer = rv.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.web_item_helpCenter_answer);
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertTrue(shadowOf(answer).getLastLoadDataWithBaseURL().data.contains("完成至少一个任务并绑定微信后即可提现"));
        click(rv.findViewHolderForAdapterPosition(0).itemView);
        assertEquals("如何赚钱？|多久可以提现？|任务审核不通过怎么办？|", rows(rv));
    }

    @Test
    public void aboutShowsVersionAndService() {
        signIn("about", "13800006666");
        AboutActivity a = launch(AboutActivity.class, fromMine(R.id.ll_mine_about));
        assertTrue(shown(a.findViewById(android.R.id.content)).contains("当前版本：v1.0.0|客服"));
    }

    @Test
    public void lotteryPageShowsLinkAndPostsFinishAfterItsSeconds() {
        signIn("lucky", "13800007777");
        Intent i = fromMine(R.id.ll_lottery);
        // The lottery entry asks for 15 seconds, the same span the two idle steps below add up to.
        assertEquals(15, i.getIntExtra("seconds", 0));
        PlayAd_LotteryActivity a = launch(PlayAd_LotteryActivity.class, i);
        assertEquals(StringUtil.baseUrl + "/page/lottery", shadowOf((WebView) a.findViewById(R.id.web_playAd)).getLastLoadedUrl());
        Finished finished = new Finished();
        EventBus.getDefault().register(finished);
        // After 14 seconds no finish event has arrived; one more second brings exactly one event,
        // with type 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertTrue(finished.types.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of(3), finished.types);
    }

    /**
     * Records the type of each PlayAdFinishEvent posted on the default EventBus, in order of
     * arrival; its method is public, as EventBus requires of subscriber methods.
     */
    public static class Finished {
        final List<Integer> types = new ArrayList<>();

        @Subscribe
        public void on(PlayAdFinishEvent e) {
            types.add(e.getType());
        }
    }

    /** Opens the Mine tab of the launcher screen, taps an entry and returns the screen it starts. */
    private Intent fromMine(int entry) {
        // Launches MainActivity, taps the fourth tab and then the entry, and waits for the next
        // started Intent; the one-slot array lets the lambda hand that Intent out.
        MainActivity main = launch(MainActivity.class);
        click(main.findViewById(R.id.ll_bottom_FourPage));
        click(main.findViewById(entry));
        Intent[] next = new Intent[1];
        waitUntil("next screen", () -> (next[0] = nextStarted(main)) != null);
        return next[0];
    }

    /**
     * Accept must come before submit, for the same task and the same token.
     */
    private static void earn(String token, String task) throws Exception {
        api("acceptTask", "access_token", token, "task_id", task);
        api("submitQuickTask", "access_token", token, "task_id", task);
    }
}
