/*
 * Shows the income, invite and withdrawal detail fragments as three swipeable pages, with a tab
 * strip above them. onCreate first gives every fragment the access_token extra as an argument.
 * initView then wires the ViewPager, the MagicIndicator tabs and the title bar, and finally jumps
 * to the page named by the type extra. The titles and fragments arrays are matched by index, so
 * tab i always drives page i.
 */
package com.dranonex.xiaolongmoney.activity.mine;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dranonex.xiaolongmoney.R;
import com.dranonex.xiaolongmoney.base.BaseActivity;
import com.dranonex.xiaolongmoney.fragment.mine.Fg_IncomeDetail;
import com.dranonex.xiaolongmoney.fragment.mine.Fg_InviteDetail;
import com.dranonex.xiaolongmoney.fragment.mine.Fg_WidthDrawDetail;
import com.dranonex.xiaolongmoney.utils.DisplayUtils;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

/**
 * 账户明细：收入明细 / 邀请明细 / 提现明细，按 type (0,1,2) 打开
 */
public class AccountDetailActivity extends BaseActivity {

    /**
     * Must keep the same length and order as fragments, because the navigator counts titles while
     * the pager counts fragments.
     */
    private String[] titles = {"收入明细", "邀请明细", "提现明细"};
    /**
     * Created once with the activity; the adapter returns these same instances, and they receive
     * their arguments in onCreate.
     */
    private Fragment[] fragments = {new Fg_IncomeDetail(), new Fg_InviteDetail(), new Fg_WidthDrawDetail()};
    private ViewPager viewPager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_detail);
        // Arguments are set before initView hands the fragments to the pager, because a fragment's
        // arguments can only be set before it is added.
        for (Fragment fragment : fragments) {
            Bundle bundle = new Bundle();
            bundle.putString("access_token", getIntent().getStringExtra("access_token"));
            fragment.setArguments(bundle);
        }
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        TitleBar titleBar = findViewById(R.id.tb_accountDetail);
        MagicIndicator indicator = findViewById(R.id.indicator_accountDetail);
        viewPager = findViewById(R.id.vp_accountDetail);

        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return fragments[i];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });
        // A limit of 3 keeps every page alive once created, so swiping never destroys and reloads
        // a detail list.
        viewPager.setOffscreenPageLimit(fragments.length);

        CommonNavigator navigator = new CommonNavigator(this);
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView titleView = new ColorTransitionPagerTitleView(context);
                titleView.setNormalColor(Color.parseColor("#FF666666"));
                titleView.setSelectedColor(Color.parseColor("#FF333333"));
                titleView.setTextSize(15);
                titleView.setText(titles[index]);
                // Tapping a title moves the pager to the same index, and the indicator then
                // follows through the binding made below.
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewPager.setCurrentItem(index);
                    }
                });
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator lineIndicator = new LinePagerIndicator(context);
                lineIndicator.setColors(Color.parseColor("#FFFF9A53"));
                lineIndicator.setLineHeight(DisplayUtils.dp2px(context, 2));
                // In wrap-content mode the 2 dp underline is as wide as the title text.
                lineIndicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                return lineIndicator;
            }
        });
        // Adjust mode spreads the three titles evenly across the full width instead of letting
        // them scroll.
        navigator.setAdjustMode(true);
        indicator.setNavigator(navigator);
        // Links the pager's scroll and selection callbacks to the indicator, so the underline and
        // the title colours follow swipes.
        ViewPagerHelper.bind(indicator, viewPager);
        // Runs after the binding so the indicator starts on the right tab. Type 0, 1 or 2 opens
        // income, invite or withdrawal, and ViewPager clamps any other value into 0..2.
        viewPager.setCurrentItem(getIntent().getIntExtra("type", 0));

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
}
