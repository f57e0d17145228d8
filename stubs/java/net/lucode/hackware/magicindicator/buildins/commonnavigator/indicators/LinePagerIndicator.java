package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.ArrayList;
import java.util.List;

// Stand-in for MagicIndicator's LinePagerIndicator: a line at the bottom under the current title (the
// whole tab, or just its text in MODE_WRAP_CONTENT) that slides between titles as the pager scrolls.
public class LinePagerIndicator extends View implements IPagerIndicator {
    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_WRAP_CONTENT = 1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<View> titles = new ArrayList<>();
    private int mode = MODE_MATCH_EDGE, position;
    private float lineHeight, offset;

    public LinePagerIndicator(Context context) {
        super(context);
        lineHeight = 3 * getResources().getDisplayMetrics().density;
    }

    /**
     * Only the first colour is used in this stub; MagicIndicator's LinePagerIndicator cycles
     * through all given colours by page and blends between them while scrolling.
     */
    public void setColors(Integer... colors) { paint.setColor(colors[0]); }

    public void setLineHeight(float height) { lineHeight = height; }

    public void setMode(int mode) { this.mode = mode; }

    @Override
    public void onPositionDataProvide(List<View> titleViews) { titles = titleViews; }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        offset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        if (offset == 0) onPageScrolled(position, 0, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (position >= titles.size()) return;
        View next = titles.get(Math.min(position + 1, titles.size() - 1));
        float left = edge(titles.get(position), true), right = edge(titles.get(position), false);
        left += (edge(next, true) - left) * offset;
        right += (edge(next, false) - right) * offset;
        canvas.drawRect(left, getHeight() - lineHeight, right, getHeight(), paint);
    }

    private float edge(View v, boolean leftEdge) {
        float w = v.getWidth();
        if (mode == MODE_WRAP_CONTENT && v instanceof TextView) {
            TextView t = (TextView) v;
            w = Math.min(w, t.getPaint().measureText(t.getText().toString()));
        }
        float center = (v.getLeft() + v.getRight()) / 2f;
        return leftEdge ? center - w / 2 : center + w / 2;
    }
}
