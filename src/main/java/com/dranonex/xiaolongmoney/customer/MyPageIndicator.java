/*
 * Keeps a row of dot views matched to a ViewPager. The constructor paints the first row. After
 * that, every scroll or selection event runs update, which finds the pager once and then redraws
 * from its adapter's count and current item. drawDots remembers the last count and index it drew,
 * so the frequent scroll callbacks cost nothing when neither has changed.
 */
package com.dranonex.xiaolongmoney.customer;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Dot indicator drawn into a container. The page count may grow after construction, so on each
 * page event it looks up the pager in the same window and matches the dots to its adapter.
 */
public class MyPageIndicator implements ViewPager.OnPageChangeListener {
    private static final int COLOR_SELECTED = 0xFFFF9000;
    private static final int COLOR_NORMAL = 0xFFDDDDDD;

    private final Context context;
    private final LinearLayout container;
    /**
     * Found lazily on the first page event and then kept. If the window holds more than one pager,
     * the first one found depth-first is used.
     */
    private ViewPager pager;
    /**
     * Index last drawn as selected; starting at -1 forces the first drawDots call to paint, even
     * when the count already matches.
     */
    private int shown = -1;

    public MyPageIndicator(Context context, LinearLayout container, int pageCount) {
        this.context = context;
        this.container = container;
        drawDots(pageCount, 0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        update();
    }

    @Override
    public void onPageSelected(int position) {
        update();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void update() {
        if (pager == null) {
            pager = findPager(container.getRootView());
        }
        if (pager != null && pager.getAdapter() != null) {
            drawDots(pager.getAdapter().getCount(), pager.getCurrentItem());
        }
    }

    private void drawDots(int count, int selected) {
        if (container.getChildCount() == count && shown == selected) {
            return;
        }
        shown = selected;
        // Dots are rebuilt only when the count differs, so an adapter that grows from 3 to 5 pages
        // replaces all 3 dots with 5 new ones. Each dot is 6 dp with 4 dp side margins, taking 14
        // dp of width.
        if (container.getChildCount() != count) {
            container.removeAllViews();
            float density = context.getResources().getDisplayMetrics().density;
            for (int i = 0; i < count; i++) {
                View dot = new View(context);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (6 * density), (int) (6 * density));
                lp.setMargins((int) (4 * density), 0, (int) (4 * density), 0);
                container.addView(dot, lp);
            }
        }
        for (int i = 0; i < count; i++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i == selected ? COLOR_SELECTED : COLOR_NORMAL);
            container.getChildAt(i).setBackground(shape);
            container.getChildAt(i).setSelected(i == selected);
        }
    }

    /**
     * Depth-first search that returns the first ViewPager it meets, or null if the tree holds
     * none.
     */
    private static ViewPager findPager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ViewPager found = findPager(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
