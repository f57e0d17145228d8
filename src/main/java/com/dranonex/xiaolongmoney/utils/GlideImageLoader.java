/*
 * All three display methods only build RequestOptions and share load. load always starts Glide
 * from the application context, so requests are not tied to the lifecycle of the screen that shows
 * the image.
 */
package com.dranonex.xiaolongmoney.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.youth.banner.loader.ImageLoader;

/**
 * Loads URLs and drawable ids into ImageViews through Glide: as is, circle-cropped
 * (displayImage_round) or with rounded corners (displayImage_roundConner).
 */
public class GlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        load(context, path, imageView, new RequestOptions());
    }

    public void displayImage_round(Context context, Object path, ImageView imageView) {
        load(context, path, imageView, RequestOptions.circleCropTransform());
    }

    public void displayImage_roundConner(Context context, String path, ImageView imageView) {
        load(context, path, imageView,
                new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(DisplayUtils.dp2px(context, 8))));
    }

    private void load(Context context, Object path, ImageView imageView, RequestOptions options) {
        Glide.with(context.getApplicationContext()).load(path).apply(options).into(imageView);
    }
}
