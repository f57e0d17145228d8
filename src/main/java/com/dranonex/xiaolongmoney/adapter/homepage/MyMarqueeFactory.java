/*
 * Marquee factory that builds one RelativeLayout per MarqueeBean from item_marquee and puts the
 * bean's text into its tv_marqueen view.
 */
package com.dranonex.xiaolongmoney.adapter.homepage;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranonex.xiaolongmoney.R;
import com.dranonex.xiaolongmoney.bean.homepage.MarqueeBean;
import com.gongwen.marqueen.MarqueeFactory;

/**
 * @描述:自定义跑马灯样式
 */
public class MyMarqueeFactory extends MarqueeFactory<RelativeLayout, MarqueeBean> {
    private LayoutInflater inflater;

    public MyMarqueeFactory(Context mContext) {
        super(mContext);
        // The inflater is created once here and reused for every item view.
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    protected RelativeLayout generateMarqueeItemView(MarqueeBean data) {
        RelativeLayout mView = (RelativeLayout) inflater.inflate(R.layout.item_marquee, null);

        TextView textView = (TextView) mView.findViewById(R.id.tv_marqueen);
        // Appending "" shows a null text as "null" rather than failing.
        textView.setText(data.getTxt() + "");
        return mView;
    }
}
