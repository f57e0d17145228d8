package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

// Stand-in for Banner's ImageLoader: subclasses implement displayImage; pages are plain ImageViews.
public abstract class ImageLoader implements ImageLoaderInterface<ImageView> {
    @Override
    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
