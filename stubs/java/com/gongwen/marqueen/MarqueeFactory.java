/*
 * setData rebuilds every view from the list and, once attached, refills the MarqueeView.
 */
package com.gongwen.marqueen;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the marquee library's MarqueeFactory: turns each data item into a view for MarqueeView.
public abstract class MarqueeFactory<T extends View, E> {
    protected Context mContext;
    protected List<E> datas;
    private final List<T> views = new ArrayList<>();
    private MarqueeView marqueeView;

    public MarqueeFactory(Context mContext) {
        this.mContext = mContext;
    }

    protected abstract T generateMarqueeItemView(E data);

    public void setData(List<E> datas) {
        this.datas = datas;
        views.clear();
        for (E data : datas) views.add(generateMarqueeItemView(data));
        if (marqueeView != null) marqueeView.setMarqueeFactory(this);
    }

    public List<T> getMarqueeViews() {
        return views;
    }

    void attach(MarqueeView view) {
        marqueeView = view;
    }
}
