/*
 * Detaches each factory view from any old parent first, because a view can have only one parent.
 */
package com.gongwen.marqueen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

// Stand-in for the marquee library's MarqueeView: a ViewFlipper showing the factory's views in turn
// (re-filled when the factory gets new data); startFlipping()/showNext() come from ViewFlipper.
public class MarqueeView extends ViewFlipper {

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMarqueeFactory(MarqueeFactory factory) {
        factory.attach(this);
        removeAllViews();
        for (Object o : factory.getMarqueeViews()) {
            View view = (View) o;
            if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
            addView(view);
        }
    }
}
