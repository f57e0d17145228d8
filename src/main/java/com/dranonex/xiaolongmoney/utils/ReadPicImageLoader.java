/*
 * Loads the path unchanged, with no transformation. Glide is started from the application context,
 * so loads are not bound to the preview screen's lifecycle.
 */
package com.dranonex.xiaolongmoney.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.previewlibrary.loader.IZoomMediaLoader;

/**
 * Image loader of the preview screen, through Glide.
 */
public class ReadPicImageLoader implements IZoomMediaLoader {
    @Override
    public void displayImage(Context context, String path, ImageView imageView) {
        Glide.with(context.getApplicationContext()).load(path).into(imageView);
    }
}
