package com.youth.banner;

import android.support.v4.view.ViewPager;
import android.view.View;

// Stand-in for Banner's Transformer constants: page transformer classes for setBannerAnimation.
public class Transformer {
    public static Class<? extends ViewPager.PageTransformer> Default = Plain.class;

    public static class Plain implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
        }
    }
}
