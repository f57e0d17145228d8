/*
 * Item decoration that gives every cell the same offsets, whatever its column.
 */
package com.dranonex.xiaolongmoney.customer;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Grid spacing in px: horizontal space between columns, vertical space below each row.
 */
public class GridDivider extends RecyclerView.ItemDecoration {
    private final int horizontalSpace;
    private final int verticalSpace;

    public GridDivider(int horizontalSpace, int verticalSpace) {
        this.horizontalSpace = horizontalSpace;
        this.verticalSpace = verticalSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Half the gap goes on each side, so two neighbours add up to the full gap. For example,
        // 20 px gives 10 + 10 between columns and 10 at the outer edges; an odd value loses a
        // pixel to integer division.
        outRect.set(horizontalSpace / 2, 0, horizontalSpace / 2, verticalSpace);
    }
}
