/*
 * Scales and fades each pager page according to its distance from the centre, moving linearly
 * between the minimum values and full size and opacity.
 */
package com.dranonex.xiaolongmoney.customer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Side pages of the poster pager shrink and fade; the centred page is full size and opaque.
 */
public class AlphaAndScalePageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.6f;

    @Override
    public void transformPage(View page, float position) {
        // f is 1 at the centre and 0 at one page away or more; for example, position 0.5 gives f
        // 0.5, scale 0.925 and alpha 0.8.
        float f = Math.max(0f, 1f - Math.abs(position));
        float scale = MIN_SCALE + (1f - MIN_SCALE) * f;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(MIN_ALPHA + (1f - MIN_ALPHA) * f);
    }
}
