package com.previewlibrary;

// Replacement for ImagePreview's preview screen: the images through the registered loader in a ViewPager,
// starting at the given index, with a dot indicator; a tap closes it.

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.previewlibrary.enitity.IThumbViewInfo;

import java.util.ArrayList;

public class GPreviewActivity extends Activity {
    private ArrayList<IThumbViewInfo> data;
    private TextView indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        data = getIntent().getParcelableArrayListExtra(GPreviewBuilder.KEY_DATA);
        if (data == null) data = new ArrayList<>();
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(this);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return data.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView iv = new ImageView(GPreviewActivity.this);
                // A plain ImageView with no pinch zoom, no enter animation from getBounds and no
                // video playback, all of which the library's preview screen offers.
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                iv.setOnClickListener(v -> finish());
                if (ZoomMediaLoader.getInstance().getLoader() != null) {
                    ZoomMediaLoader.getInstance().getLoader().displayImage(GPreviewActivity.this, data.get(position).getUrl(), iv);
                }
                container.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        root.addView(pager);
        indicator = new TextView(this);
        indicator.setTextColor(Color.WHITE);
        indicator.setPadding(0, 0, 0, 48);
        root.addView(indicator, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        root.setOnClickListener(v -> finish());
        setContentView(root);
        int index = Math.max(0, Math.min(getIntent().getIntExtra(GPreviewBuilder.KEY_POSITION, 0), data.size() - 1));
        pager.setCurrentItem(index, false);
        showIndicator(index);
    }

    private void showIndicator(int position) {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < data.size(); i++) dots.append(i == position ? "●" : "○");
        indicator.setText(data.size() > 1 ? dots : "");
    }
}
