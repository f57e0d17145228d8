package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

// Stand-in for MagicIndicator's ColorTransitionPagerTitleView: text colour moves between the normal and
// selected colours as the pager scrolls.
public class ColorTransitionPagerTitleView extends TextView implements IPagerTitleView {
    private static final ArgbEvaluator ARGB = new ArgbEvaluator();
    private int normalColor, selectedColor;

    public ColorTransitionPagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        setPadding(pad, 0, pad, 0);
        setSingleLine();
    }

    public void setNormalColor(int color) { normalColor = color; }

    public void setSelectedColor(int color) { selectedColor = color; }

    /**
     * Sets the colour directly, while MagicIndicator's version leaves colour changes to the enter
     * and leave blends.
     */
    @Override
    public void onSelected(int index, int totalCount) { setTextColor(selectedColor); }

    @Override
    public void onDeselected(int index, int totalCount) { setTextColor(normalColor); }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        setTextColor((Integer) ARGB.evaluate(leavePercent, selectedColor, normalColor));
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        setTextColor((Integer) ARGB.evaluate(enterPercent, normalColor, selectedColor));
    }
}
