package com.toomee.mengplus.common.loader;

// Stand-in for the TooMee SDK's image-loader interface (the app's TooMeeImageLoaderImpl implements it).

import android.content.Context;
import android.widget.ImageView;

public interface TooMeeImageLoader {
    void displayImage(Context context, String url, ImageView imageView);
}
