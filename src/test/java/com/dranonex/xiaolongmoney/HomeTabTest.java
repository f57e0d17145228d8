/*
 * Checks the home tab of MainActivity against the stub BackendServer: the banner, the marquee, the
 * suggested task list and the high-price entry, and what each of them opens. Another user's order
 * for task 1 is approved first, so the marquee has a completion line to show.
 */
package com.dranonex.xiaolongmoney;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;

import com.dranonex.xiaolongmoney.activity.homepage.PlayAdActivity;
import com.dranonex.xiaolongmoney.activity.task.HighPriceTaskDetailActivity;
import com.dranonex.xiaolongmoney.activity.task.QuickTaskDetailActivity;
import com.gongwen.marqueen.MarqueeView;
import com.toomee.mengplus.manager.TooMeeManager;
import com.youth.banner.Banner;

import org.junit.Test;

import stubserver.BackendServer;

public class HomeTabTest extends AppTestBase {
    @Test
    public void homeShowsBannerMarqueeSuggestedTasksAndHighPriceEntry() {
        BackendServer.User other = server.user(server.login("other"));
        BackendServer.Order o = new BackendServer.Order();
        o.id = "1";
        o.taskId = "1";
        o.status = 1;
        other.orders.add(o);
        // Approving the other user's order is what puts their id and task 1's reward into the
        // first marquee line.
        server.review(other.id, "1", true, "");
        String uid = signIn("home", "13800000001");
        MainActivity main = launch(MainActivity.class);
        ListView lv = main.findViewById(R.id.lv_homePage_task);
        Banner banner = main.findViewById(R.id.banner_homePage);
        MarqueeView marquee = main.findViewById(R.id.marquee_homePage);
        // Three suggested tasks and two banner pages mark the home data as loaded.
        waitUntil("home data", () -> lv.getCount() == 3 && banner.getPages().size() == 2);

        String lines = "";
        for (int i = 0; i < marquee.getChildCount(); i++) lines += text(marquee.getChildAt(i), R.id.tv_marqueen) + "|";
        assertTrue(lines, lines.startsWith("用户" + other.id + "完成「试玩水果消消乐」赚取1.50元|新人完成首个任务即可提现|"));
        assertTrue(marquee.isFlipping());
        // The ListView is measured and laid out by hand at 1080x1920 so that its child views exist
        // for shown and getChildAt.
        lv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 1080, 1920);
        assertTrue(shown(lv), shown(lv).startsWith("试玩水果消消乐|50份|+1.50元|注册理财账户|20份|+10.00元|"));

        click(banner.getPages().get(0));
        Intent ad = nextStarted(main);
        assertEquals(PlayAdActivity.class.getName(), ad.getComponent().getClassName());
        assertTrue(ad.getStringExtra("url").endsWith("/page/welcome"));
        // Item 0 (task 1) opens the quick-task page. Item 1 (task 11) opens the high-price page
        // with the signed-in token.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Intent quick = nextStarted(main);
        assertEquals(QuickTaskDetailActivity.class.getName(), quick.getComponent().getClassName());
        assertEquals("1", quick.getStringExtra("taskID"));
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        Intent high = nextStarted(main);
        assertEquals(HighPriceTaskDetailActivity.class.getName(), high.getComponent().getClassName());
        assertEquals("11", high.getStringExtra("taskID"));
        assertEquals(token(), high.getStringExtra("access_token"));

        // The high-price entry switches to the earn tab's high-price page: the TooMee wall for this user.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TooMeeManager.lastUserId = null;
        click(main.findViewById(R.id.ll_homePage_highPrice));
        FragmentManager fm = main.getSupportFragmentManager();
        waitUntil("earn tab", () -> fm.findFragmentByTag("secondPageFragment") != null);
        assertFalse(fm.findFragmentByTag("secondPageFragment").isHidden());
        assertTrue(fm.findFragmentByTag("homePageFragment").isHidden());
        assertEquals(uid, TooMeeManager.lastUserId);
    }
}
