/*
 * Lets the TooMee SDK draw an image URL into an ImageView through Glide.
 */
package com.dranonex.xiaolongmoney.TooMess;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.toomee.mengplus.common.loader.TooMeeImageLoader;

/**
 * Image loader handed to the TooMee SDK, through Glide.
 */
public class TooMeeImageLoaderImpl implements TooMeeImageLoader {
    private final Context context;

    public TooMeeImageLoaderImpl(Context context) {
        // Only the application context is kept, so the loader never holds on to an activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public void displayImage(Context context, String url, ImageView imageView) {
        Glide.with(this.context).load(url).into(imageView);
    }
}
