/*
 * Builds a ranking screen with three tabs, each an Fg_Ranking fragment given a type string ("0",
 * "1" or "2") and the access token from the launching intent. onCreate styles the status bar
 * through ImmersionBar, sets the layout and reads the token. It then fills the title and fragment
 * lists before initView runs, because initView sizes the pager from list and the navigator adapter
 * reads list_title. A MagicIndicator CommonNavigator shows the titles and is bound to the
 * ViewPager, so swipes and title taps stay in step.
 */
package com.dranonex.xiaolongmoney.activity.mine;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.dranonex.xiaolongmoney.R;
import com.dranonex.xiaolongmoney.base.BaseActivity;
import com.dranonex.xiaolongmoney.fragment.mine.Fg_Ranking;
import com.dranonex.xiaolongmoney.utils.DisplayUtils;
import com.gyf.barlibrary.ImmersionBar;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

/**
 *@Description : 排行榜
 */

public class RankingActivity extends BaseActivity{
    /**
     * Holds the activity itself; initView passes it to the CommonNavigator.
     */
    private Context context = RankingActivity.this;

    private TitleBar titleBar;
    private MagicIndicator indicator;
    private ViewPager viewPager;

    /**
     * list and list_title are parallel: the title at index i labels the fragment at index i, and
     * both adapters look them up by position.
     */
    private List<Fragment> list = new ArrayList<>();
    private List<String> list_title = new ArrayList<>();

    /**
     * Filled from the intent; getStringExtra gives null when the extra is absent, and that value
     * is what each fragment's arguments receive.
     */
    private String access_token = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .statusBarColor(R.color.yello)     //状态栏颜色
                .statusBarDarkFont(true, 0.2f)   //状态栏字体是深色
                .fitsSystemWindows(true)  //此处必须设置为true，否则将布局顶至状态栏内部
                .statusBarDarkFont(false)   //状态栏字体是亮色
                .navigationBarDarkIcon(false) //导航栏图标是亮色
                .flymeOSStatusBarFontColor(R.color.white)  //修改flyme OS状态栏字体颜色
                .init();

        setContentView(R.layout.layout_ranking);

        // Must be read before initTitle_Fragment, which copies it into every fragment's Bundle.
        access_token = getIntent().getStringExtra("access_token");

        // Runs before initView so the pager adapter and offscreen limit see all three fragments.
        initTitle_Fragment();

        initView();
    }

    @Override
    public void initView() {
        super.initView();
        titleBar = findViewById(R.id.tb_ranking);
        indicator = findViewById(R.id.indicator_ranking);
        viewPager = findViewById(R.id.vp_ranking);

        // getSupportFragmentManager is used because the pages are support-library Fragments.
        viewPager.setAdapter(new myFragmentAdapter(getSupportFragmentManager()));
        viewPager.setCurrentItem(0);
        // With three fragments the limit is 3, so every page stays attached once created instead
        // of being rebuilt when the user swipes away.
        viewPager.setOffscreenPageLimit(list.size());

        CommonNavigator navigator = new CommonNavigator(context);
        // adapter is a field initializer, so it already exists here even though it is declared
        // further down.
        navigator.setAdapter(adapter);
        navigator.setAdjustMode(true);
        navigator.setFollowTouch(true);
        indicator.setNavigator(navigator);
        // Feeds the pager's scroll and selection events to the indicator so the underline and
        // title colours follow swipes.
        ViewPagerHelper.bind(indicator, viewPager);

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
    }

    /**
     * 获取标题、Fragment数据
     *
     */
    private void initTitle_Fragment() {
        // Title order must match the order fragments are added below: day, week, total.
        list_title.add("日榜");
        list_title.add("周榜");
        list_title.add("总榜");

        Fg_Ranking fg_ranking_day = new Fg_Ranking();
        Bundle bundle_day = new Bundle();
        // The type string is the only argument that differs between the three fragments; the token
        // is the same for all.
        bundle_day.putString("type", "0");
        bundle_day.putString("access_token",access_token);
        fg_ranking_day.setArguments(bundle_day);
        list.add(fg_ranking_day);

        Fg_Ranking fg_ranking_week = new Fg_Ranking();
        Bundle bundle_week = new Bundle();
        bundle_week.putString("type","1");
        bundle_week.putString("access_token",access_token);
        fg_ranking_week.setArguments(bundle_week);
        list.add(fg_ranking_week);

        Fg_Ranking fg_ranking_total = new Fg_Ranking();
        Bundle bundle_total = new Bundle();
        bundle_total.putString("type","2");
        bundle_total.putString("access_token",access_token);
        fg_ranking_total.setArguments(bundle_total);
        list.add(fg_ranking_total);
    }

    /**
     * Serves fragments straight from list by position, so the page count equals list.size().
     */
    public class myFragmentAdapter extends FragmentPagerAdapter {
        public myFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return list.get(i);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * Because super is not called, a page leaving the offscreen range keeps its fragment
         * rather than having it detached.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            //不销毁页面，保留已创建的Fragment
        }
    }

    private CommonNavigatorAdapter adapter = new CommonNavigatorAdapter() {
        @Override
        public int getCount() {
            // Guards against a null title list; with an empty list the navigator shows no titles.
            return list_title == null ? 0 : list_title.size();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, int index) {
            ColorTransitionPagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
            // ColorTransitionPagerTitleView blends from the normal to the selected colour as a
            // page scrolls into place.
            simplePagerTitleView.setNormalColor(Color.parseColor("#FF666666"));
            simplePagerTitleView.setSelectedColor(Color.parseColor("#FF333333"));
            simplePagerTitleView.setTextSize(15);
            simplePagerTitleView.setText(list_title.get(index));
            simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping a title jumps the pager to the same index, which through the bind
                    // call also moves the indicator.
                    viewPager.setCurrentItem(index);
                }
            });
            return simplePagerTitleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            LinePagerIndicator indicator = new LinePagerIndicator(context);
            indicator.setColors(Color.parseColor("#FFFF9A53"));
            // The line height is 2 dp, converted to pixels for the current screen through
            // DisplayUtils.dp2px.
            indicator.setLineHeight(DisplayUtils.dp2px(context, 2));
            // MODE_WRAP_CONTENT makes the underline as wide as the selected title's text rather
            // than the whole tab.
            indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
            return indicator;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
