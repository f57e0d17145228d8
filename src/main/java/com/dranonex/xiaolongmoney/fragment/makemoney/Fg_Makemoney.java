/*
 * Builds a four-tab screen where a row of titles at the top is bound to a ViewPager of child
 * fragments. initTitle_Fragment fills two parallel lists once per instance, one of titles and one
 * of fragments, so that index i in one matches index i in the other. The title adapter reads the
 * title list and the pager adapter reads the fragment list, so the two must keep the same length
 * and order. onCreateView fills the lists before initView sets the pager adapter, sizes the
 * offscreen limit from the fragment list and binds the indicator to the pager.
 */
package com.dranonex.xiaolongmoney.fragment.makemoney;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranonex.xiaolongmoney.R;
import com.dranonex.xiaolongmoney.base.BaseFragment;
import com.dranonex.xiaolongmoney.utils.DisplayUtils;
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

/*
 * 赚钱板块
 */
public class Fg_Makemoney extends BaseFragment {

    /**
     * Set in onAttach and used by initView to build the navigator, so onAttach must run before the
     * view is created.
     */
    private Context context;
    private TitleBar titleBar;
    private MagicIndicator indicator;
    private ViewPager viewPager;
    /**
     * Pages in tab order; the pager adapter hands out these same instances rather than building
     * new ones.
     */
    private List<Fragment> list = new ArrayList<>();
    /**
     * Tab labels; entry i labels the page at list index i.
     */
    private List<String> list_title = new ArrayList<>();
    //顶部MagicIndicator标题数据适配器
    private CommonNavigatorAdapter adapter=new CommonNavigatorAdapter() {
        @Override
        public int getCount() {
            // An empty title list gives zero tabs.
            return list_title ==null?0: list_title.size();
        }
        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            // A new title view is built for each index, labelled from list_title, so index must
            // stay below getCount().
            ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
            colorTransitionPagerTitleView.setNormalColor(Color.parseColor("#FF666666"));
            colorTransitionPagerTitleView.setSelectedColor(Color.parseColor("#FF333333"));
            colorTransitionPagerTitleView.setTextSize(12);
            colorTransitionPagerTitleView.setText(list_title.get(index));
            colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping title i selects page i, which works only because titles and
                    // fragments share the same order.
                    viewPager.setCurrentItem(index);
                }
            });
            return colorTransitionPagerTitleView;
        }
        @Override
        public IPagerIndicator getIndicator(Context context) {
            LinePagerIndicator indicator = new LinePagerIndicator(context);
            indicator.setColors(Color.parseColor("#FFFF8E41"));
            indicator.setLineHeight(DisplayUtils.dp2px(context, 2f));
            // MODE_WRAP_CONTENT makes the line as wide as the title text instead of the whole tab
            // cell.
            indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
            return indicator;
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context=activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fg_makemoney,container,false);
        // This must run before initView: the pager adapter and the offscreen limit both read the
        // lists this fills. A view built again for the same instance keeps the lists it has.
        if (list_title.isEmpty()) {
            initTitle_Fragment();
        }
        initView(view);
        return view;
    }

    @Override
    public void initView(View view) {
        super.initView(view);

        // These ids must exist in fg_makemoney, because every line below uses the views without a
        // null check.
        titleBar = (TitleBar) view.findViewById(R.id.tb_makeMoney);
        indicator = (MagicIndicator) view.findViewById(R.id.indicator_makeMoney);
        viewPager = (ViewPager) view.findViewById(R.id.vp_makeMoney);

        //设置Vp适配器
        viewPager.setAdapter(new myFragmentAdapter(getChildFragmentManager()));
        //设置默认选中tab位置
        viewPager.setCurrentItem(0);
        //设置缓存的条目数,禁止回收
        viewPager.setOffscreenPageLimit(list.size());

        //构建topIndicator
        CommonNavigator navigator=new CommonNavigator(context);
        // The navigator reads its tab count and title views from the adapter field, which reads
        // list_title.
        navigator.setAdapter(adapter);
        //均分
        navigator.setAdjustMode(true);
        //指示器跟随手指滑动
        navigator.setFollowTouch(true);
        //绑定
        indicator.setNavigator(navigator);
        // Binding makes the indicator follow the pager's scrolling and page changes, while the
        // title click listeners move the pager, so each side keeps the other in step.
        ViewPagerHelper.bind(indicator,viewPager);

    }

    /**
     * Adds four titles and then one fragment per title: indexes 0 to 2 get a Fg_TaskList and index
     * 3 ("我的任务") gets a Fg_MyTaskList. A second call would append a duplicate set, which is why
     * onCreateView calls it only while list_title is empty.
     */
    private void initTitle_Fragment(){
        //初始化顶部bar数据
        list_title.add("快速任务");
        list_title.add("高价任务");
        list_title.add("游戏任务");
        list_title.add("我的任务");
        //初始化Fragment数据
        for (int i=0;i<list_title.size();i++){
            if (i==3){
                Fg_MyTaskList fragment=new Fg_MyTaskList();
                Bundle bundle=new Bundle();
                // The arguments are an empty Bundle, so no key is passed to the page.
                fragment.setArguments(bundle);
                list.add(fragment);
            }else {
                Fg_TaskList fragment=new Fg_TaskList();
                Bundle bundle=new Bundle();
                fragment.setArguments(bundle);
                list.add(fragment);
            }
        }
    }

    //定义一个Fragment加载适配器
    public class myFragmentAdapter extends FragmentPagerAdapter{
        /**
         * Gets this fragment's child manager from initView, so the pages live and go with this
         * fragment's view.
         */
        public myFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The pager calls this only for positions that have no fragment yet, and it gets back
            // the prebuilt instance.
            return list.get(position);
        }

        @Override
        public int getCount() {
            // The page count comes from the fragment list, not the title list, which is another
            // reason the two must stay the same length.
            return list.size();
        }

        /**
         * The empty body skips the superclass's detach, so a created page stays attached. Together
         * with an offscreen limit equal to the page count, all four pages keep their views.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            //不销毁页面，保留已创建的Fragment
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
